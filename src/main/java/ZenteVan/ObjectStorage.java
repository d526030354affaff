package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ObjectStorage {
	InputStream openInputStream(String uri, String databaseName, boolean fullUri) throws IOException, ApiException2;
	OutputStream openOutputStream(String uri, String databaseName, boolean fullUri) throws IOException, ApiException2;
	String readText(String uri) throws IOException, ApiException2;
	long getSize(String uri) throws IOException, ApiException2;
}
