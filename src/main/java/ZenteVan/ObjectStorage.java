/*
 * Declares reading and writing of stored objects by URI, as streams or as text, plus lookup of the
 * last-modified value. Every call may throw IOException or SqlException.
 */
package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ObjectStorage {
	InputStream openInputStream(String uri, String databaseName, boolean fullUri) throws IOException, SqlException;
	OutputStream openOutputStream(String uri, String databaseName, boolean fullUri) throws IOException, SqlException;
	String readText(String uri) throws IOException, SqlException;
	long getLastModified(String uri) throws IOException, SqlException;
}
