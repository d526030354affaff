package ZenteVan;

public interface ResultSink extends OutputTarget 
{
	void flush() throws ApiException2;
	void writeValue(int pvColumnIndex, Object pvValue) throws ApiException2;
	void writeAt(int pvRowIndex, int pvColumnIndex, Object pvValue) throws ApiException2;
	boolean isOpen();
	void close();
}
