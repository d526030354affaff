package ZenteVan;

public interface ResultSink extends OutputTarget 
{
	void startRow() throws SqlException;
	void setValue(int pvColumnIndex, Object pvValue) throws SqlException;
	void writeAt(int pvRowIndex, int pvColumnIndex, Object pvValue) throws SqlException;
	boolean isFull();
	void close();
}
