package ZenteVan;

/**
 * A source of a column of a result the driver evaluates: a column or expression of a select list
 * (AuditRecord, BaseColumn), a nested result (AbstractQueryResults), a ROWVALUE. It is a value too
 * (QueryResult): its value for the current row once evaluated.
 * <p>
 * The one-letter members keep the names the first commit gives them in BaseColumn, their only
 * implementation, where nothing else names them.
 */
public interface ColumnSource2 extends QueryResult
{
	/** The name of the source as a column of its result. */
	String getName();

	/** The columns the source gives (a single column gives itself). */
	ColumnSource2[] getColumnSources();

	/** The metadata of the column at that position, described for the result of that index. */
	ColumnDescriptor2 getColumnMetadata(int index, int column);

	/** Prepares the source for evaluation in the context (binds parameters, makes constants). */
	void initialize(Block context) throws Exception;

	/** The value of the source for the row of the frame. */
	QueryResult evaluate(ExecutionContext context) throws Exception;

	/** The index of the source's value in the frame of the source rows (-1 when it has none). */
	int getSource();

	/** Takes the event of a row passing through the source. */
	void processRow(RowEvent event, RowEvent source);

	/** Puts the copy in place of the column among the children of the source. */
	void replaceChild(AuditRecord column, AuditRecord copy);

	/** True when the source is an expression of the outer query (a correlated reference). */
	boolean isOuterScope();

	boolean n();

	boolean B();

	boolean C();

	boolean D();

	boolean E();

	boolean F();

	boolean G();

	boolean o();

	/** Sets the position of the source in its result. */
	void b(int position);
}
