package ZenteVan;

/**
 * The last test of whether two column sources of the same name stand for the same column: they
 * come from the same source (the same parent, or parents that match in turn), or neither has one.
 */
final class ColumnMatcher
{
	private ColumnMatcher()
	{
	}

	static boolean matches(AuditRecord column, ColumnSource2 other, Block block) throws Exception
	{
		ColumnSource2 parent = column.getParent();
		ColumnSource2 otherParent = other instanceof AuditRecord ? ((AuditRecord) other).getParent() : null;
		if (parent == null || otherParent == null || parent == otherParent)
			return parent == otherParent || !(other instanceof AuditRecord);
		if (parent instanceof AuditRecord)
			return ((AuditRecord) parent).a(otherParent, block);
		return false;
	}
}
