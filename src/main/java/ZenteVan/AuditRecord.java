package ZenteVan;

import java.util.List;

/**
 * A column of a query the driver evaluates: a table column, a constant or parameter, or an
 * expression, with its table, its position in the row frame, its value and its metadata
 * (BaseColumn). The one-letter members keep the names the first commit gives them in BaseColumn.
 */
public interface AuditRecord extends ColumnSource2
{
	/** A copy of the column at that ordinal position of the column list. */
	AuditRecord copyFor(int ordinalPosition, NodeTree list) throws Exception;

	/** The source the column belongs to, or null. */
	ColumnSource2 getParent();

	/** The table of the column. */
	ConnectionHandle2 getTable();

	/** The name of the column. */
	String getColumnName();

	/** The expression of a computed column (null for a table column). */
	Expression2 getExpression();

	/** Sets the index of the column's value in the row frame. */
	void setColumnIndex(int index);

	/** True for a pseudo column (one that is not part of the rows, such as an input setting). */
	boolean isPseudoColumn();

	AuditRecord r() throws Exception;

	NodeTree K();

	boolean d(Object other);

	boolean a(List<Object> list);

	boolean j();

	Expression2 g();

	void a(ColumnSource2 parent);

	void b(ConnectionHandle2 table);

	String s();

	String p();

	boolean m();

	void a(ColumnEditor editor);

	QueryResult d(ExecutionContext sourceContext);

	int q();

	void a(int index);

	int u();

	List<RowEvent> l();

	boolean a(ColumnSource2 other, Block block) throws Exception;

	QueryResult y();

	void a(int columnIndex, ColumnMetadata2 metadata);

	void a(boolean isPseudo);

	boolean x();

	int J();
}
