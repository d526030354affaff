package ZenteVan;

public interface ResultSink extends OutputTarget 
{
	void flush() throws SqlException;
	void writeValue(int pvColumnIndex, Object pvValue) throws SqlException;
	void writeAt(int pvRowIndex, int pvColumnIndex, Object pvValue) throws SqlException;
	boolean isOpen();
	void close();
}
