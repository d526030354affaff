package ZenteVan;

/**
 * What edits the columns of a select list as the planner rewrites them (passed to each column,
 * AuditRecord.a(ColumnEditor); a column of a table takes no edit).
 */
public interface ColumnEditor
{
}
