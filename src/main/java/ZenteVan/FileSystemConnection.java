package ZenteVan;

import java.io.InputStream;

/**
 * A connection to a file system or cloud storage (Azure Files and Blob, ADLS Gen2, SharePoint,
 * FTP, HTTP, ...), made by a storage provider (ConnectionBase) for a ConnectionSession. The
 * wrappers (WrappedConnection) add listing depth, recursion and directory entries on top of one.
 * (The database connection interface is Connection2.)
 */
interface FileSystemConnection
{
	/** Fetches the file (its content or status) the task names. */
	void download(RemoteFileTask task) throws SqlException;

	/** The entries under the task's path. */
	FileList list(RemoteFileTask task) throws SqlException;

	void close();

	/** Checks the task's path on the file system (existence or write access; ADLS Gen2 and the recursive service delete a directory here). */
	boolean exists(RemoteFileTask task) throws SqlException;

	/** Writes the content to the task's path. */
	void upload(RemoteFileTask task, InputStream content) throws SqlException;

	/** Ends the pending work of the connection (token source, client) without closing it. */
	void flush();
}
