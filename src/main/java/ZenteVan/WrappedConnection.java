package ZenteVan;

/**
 * A file-system connection that adds behaviour around another one (listing depth, recursive
 * listing or deletion, directory entries).
 */
interface WrappedConnection extends FileSystemConnection
{
	FileSystemConnection getDelegate();
}
