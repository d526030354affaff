package ZenteVan;

/**
 * A blob store client that takes a canned access policy (see BlobAccessHelper): 0 private,
 * 1 public-read, 2 public-read-write, 3 authenticated-read, 4 bucket-owner-read,
 * 5 bucket-owner-full-control.
 */
interface PermissionSetter
{
	void setAccessPolicy(int policy) throws SqlException;
}
