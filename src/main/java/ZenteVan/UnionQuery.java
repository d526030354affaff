/*
 * Combines two sub-queries into one row stream: top rows come first, then bottom rows, each
 * converted to a shared column layout built by buildUnionItems. For UNION a DistinctFilter drops
 * repeated rows in fetchRow; UNION ALL returns all of them. The base query drives the calls:
 * openResult runs the top query and usually the bottom one, buildColumns builds the shared
 * columns, fetchRow pulls rows and closeResult drains an already-run bottom. With deferred
 * execution or a recursive query the bottom runs only after the top is exhausted, and for
 * recursion a RecursionLimiter feeds rows gathered by processRows back to it, one level per pass.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Implements UNION and UNION ALL queries.
 */
public class UnionQuery extends BaseQuery implements QueryStage {
	/**
	 * Column layouts of the top query, the bottom query and the combined result; unionItems[i] is
	 * the type that values at position i are converted to.
	 */
	private ColumnMetadata2[] topItems;
	private ColumnMetadata2[] bottomItems;
	private ColumnMetadata2[] unionItems;
	/**
	 * Lower-cased lookup keys to union columns, filled by buildUnionItems and handed over in
	 * registerExportedItems.
	 */
	private Hashtable<String, List<ColumnMetadata2>> itemsByName = new Hashtable<String, List<ColumnMetadata2>>();
	
	private RowCursor topResult;
	private RowCursor bottomResult;

	private RootNode topQuery;
	private RootNode bottomQuery;
	
	private TypeHandler converter;
	private boolean bottomFinished;
	/**
	 * Only created for UNION; null means UNION ALL, where fetchRow returns every row.
	 */
	private DistinctFilter distinctSet;

	/**
	 * True while the bottom query still has to run from fetchNextRow after the top rows; cleared
	 * once it has run, and closeResult drains only when it is false.
	 */
	private boolean recursive;
	/**
	 * Saved by openResult so that fetchNextRow can run the bottom query later with the same buffer
	 * and context.
	 */
	private ExecutionContext rowBuffer;
	private QueryExecution context;

	private String cteName;
	private boolean isRecursiveQuery;
	/**
	 * Set once the top rows are exhausted in recursive mode, so later fetches go straight to the
	 * bottom cursor.
	 */
	private boolean recursionDone;
	private RecursiveResult recursiveResult;

	/**
	 * Initializes a new UnionQuery object.
	 * @param context The context for the session and query.
	 * @param plan The execution plan to add the row source to.
	 * @param joinNode The set operation node holding the top and bottom queries.
	 * @param joinSource The join source passed to the base query.
	 * @param options the options to use in planning the query.
	 * @param isExisting flag passed to the base query.
	 * @param block Supplies the value converter and the distinct filter.
	 * @throws Exception on query generation error.
	 */
	UnionQuery(SessionContext2 context, QueryPlan plan, SchemaRefNode joinNode, JoinType joinSource, QueryOptions options, boolean isExisting, Block block) throws Exception {
		// The union is attached to the top query's connection.
		super(context, plan, joinNode.getTopQuery().getConnection(), joinSource, options, isExisting, block);
		
		if (joinNode.getOperator() == SetOperatorType.UNION)
			this.distinctSet = new DistinctFilter(block);
		
		// A labelled node supplies the name recursive rows are registered under and whether the
		// query is recursive.
		if (joinNode instanceof AliasedReference)
		{
			this.cteName = ((AliasedReference) joinNode).getLabel();
			this.isRecursiveQuery = ((AliasedReference) joinNode).isFlag();
		}

		topQuery = joinNode.getTopQuery();
		bottomQuery = joinNode.getBottomQuery();
		this.converter = block.createConverter(false);
	}

	@Override
	protected void resetResult(RowCursor result) throws Exception {
		super.resetResult(result);
		// The bottom cursor is reset as well so a reused union rereads both halves.
		if (bottomResult != null)
			bottomResult.reset();
	}
	
	private boolean hasRecursiveResult() {
		return recursiveResult != null;
	}

	private RowCursor executeUnionQuery(RecursiveResult recursive, RootNode query, QueryExecution context, ExecutionContext buffer, int mode, String queryName) throws Exception {
		// A passed recursive result is registered under the label so the bottom query can read the
		// rows produced so far; the instanceof test also skips a null query context.
		if (recursive != null && cteName != null) {
			QueryContext2 queryContext = context.getSession().getQueryContext();
			if (queryContext instanceof QueryContext2)
				queryContext.registerRecursiveResult(cteName, recursive);
		}
		
	    Exception originalException = null;
		RowCursor result = null;
		// The listener sees the start and finish of each run; onFinish receives the exception or
		// the cursor, and the exception is rethrown unchanged.
		ResultListener2 listener = ListenerFactory.createListener(context.getSession().getQueryContext());
		try {
			listener.onStart(query, "*** Executing " + queryName + " union query " + (mode == 2 ? "(Schema only) " : "") + "*** ");
			result = executeQuery(query, buffer, mode, context);
		}
		catch (Exception e) {
			originalException = e;
			throw(e);
		}
		finally {
			listener.onFinish(originalException, result);
		}
		return result;
	}	

	@Override
	protected RowCursor openResult(final QueryExecution context, ConnectionHandle2 block, ColumnMetadata2[] exportedItems, ExecutionContext buffer, int mode) throws Exception {
		this.rowBuffer = buffer;
		this.context = context;
		topResult = executeUnionQuery(null, this.topQuery, context, buffer, mode, "top");
		if (SqlModeUtil.needsMetadata(mode)) {
			// If both connections are the same, then discard the result.
			// If connections are distinct, we need to fetch the meta data from both connections.
			ConnectionHandle2 topBlock = topQuery.getConnection();
			ConnectionHandle2 bottomBlock = bottomQuery.getConnection();
			if (StringUtil.areEqual(topBlock.getName(), bottomBlock.getName()))
				mode = 2;
		}
		else if (!SqlModeUtil.isSchemaOnly(mode) && context.getSession().getExecutionSettings().isDeferred()) {
			// With deferred execution the bottom query is first run schema-only here so
			// buildColumns can read its columns; the full run happens in fetchNextRow once the top
			// is exhausted.
			recursive = true;
			mode = 2;
		}
	
		// A recursive query has no bottom run here: the limiter stands in as its source,
		// MaximumRecursion (default 100) caps the levels, and buildColumns uses the top columns
		// for both halves.
		if (isRecursiveQuery) {
			recursive = true;
			int maxRecursion = this.context.getSession().getProperties().getInt("MaximumRecursion", 100);
			setRecursiveResult(new RecursionLimiter(maxRecursion));
		}
		else
			bottomResult = executeUnionQuery(null, this.bottomQuery, context, buffer, mode, "bottom");

		return topResult;
	}

	@Override
	protected ColumnMetadata2[] buildColumns(RowCursor result, QueryExecution context) throws Exception {
		topItems = topResult.getColumnDefinitions();
		bottomItems = hasRecursiveResult() ? topItems : bottomResult.getColumnDefinitions();
		unionItems = buildUnionItems();

		if (hasRecursiveResult())
		{
			// The limiter reports the top query's columns, which the recursive bottom query sees
			// as the layout of the labelled rows.
			recursiveResult.setColumns(topItems);
		}

		return unionItems;
	}
	
	private ColumnMetadata2[] buildUnionItems() throws Exception {
		if (topItems.length != bottomItems.length) {
			throw ExceptionFactory.create(
					new ErrorInfo2(393217, 
							String.format("Queries combined using a UNION must have an equal number of items in their target lists. Top query items: %s. Bottom query items: %s",
									topItems.length,
									bottomItems.length)));
		}
		
		Hashtable<String, List<ColumnMetadata2>> noSourceMap = new Hashtable<String, List<ColumnMetadata2>>();
		List<ColumnMetadata2> columns = new ArrayList<ColumnMetadata2>();
		for (int i = 0; i < topItems.length; ++i) {
			ColumnMetadata2 topCol = topItems[i];

			// Determine which one is more specific.
			ColumnMetadata2 greaterItem;
			ColumnMetadata2 lesserItem;
			// The item whose getColumnSize compares lower (the top one on a tie) becomes
			// lesserItem and supplies the result's getColumnSize and getDecimalDigits; the pair
			// must pass isCompatible or the query fails.
			if (ValueHolder.comparator.compare(topItems[i].getColumnSize(), bottomItems[i].getColumnSize()) <= 0) {
				lesserItem = topItems[i];
				greaterItem = bottomItems[i];
			}
			else {
				greaterItem = topItems[i];
				lesserItem = bottomItems[i]; 
			}

			if (!ValueHolder.comparator.isCompatible(lesserItem.getColumnSize(), greaterItem.getColumnSize())) {
				throw ExceptionFactory.create(
						new ErrorInfo2(393217,
								"Incompatible data types in UNION query: " + 
								SqlTypes.getTypeName(topItems[i].getColumnSize()) + " and " +
								SqlTypes.getTypeName(bottomItems[i].getColumnSize())));
			}
		
			int decimalDigits = lesserItem.getRadix();
			int numPrecRadix = lesserItem.getNullable();
			int charOctetLength = lesserItem.getCharOctetLength();
			// The other metrics are merged only when both sides have the same getColumnSize;
			// otherwise the lesser item's values are kept.
			if (lesserItem.getColumnSize() == greaterItem.getColumnSize()) {
				// Take largest scale, precision and length.
				decimalDigits = pickItemCount(decimalDigits, greaterItem.getRadix());
				numPrecRadix = pickItemCount(numPrecRadix, greaterItem.getNullable());
				charOctetLength = pickItemCount(charOctetLength, greaterItem.getCharOctetLength());
			}

			ColumnMetadata2 column = new ColumnDescriptor2(topCol.getDataType(), 
					topCol.getCatalog(), 
					topCol.getSchemaName(), 				
					topCol.getTableName(), 
					topCol.getDefaultValue(), 
					topCol.getColumnName(), 
					topCol.getCollation(),
					lesserItem.getColumnSize(), 
					lesserItem.getDecimalDigits(), 
					decimalDigits, 
					numPrecRadix, 
					charOctetLength, 
					topCol.isAutoIncrement(), 
					topCol.isReadOnly(), 
					topCol.isCaseSensitive(),
					topCol.isUnsigned(),
					topCol.isCurrency(), 
					topCol.isMultiValued(),
					topCol.isGenerated(),
					topCol.getComment(), 
					topCol.getDescription(),
					ListUtils.toList((ColumnSource) topCol));
		
			String columnName = column.getColumnName();
			String tableName = column.getCollation();
			
			// Columns with an empty getCollation are keyed by column name alone. For column "Id"
			// with getCollation "T", itemsByName gets key "t" and noSourceMap gets "id".
			if (StringUtil2.isEmpty(tableName))
				tableName = columnName;
			
			String tableKey = tableName.toLowerCase();
			String columnKey = columnName.toLowerCase();

			/* Always pair up by alias.tblName, only if it is a null table, pair up by colName only */
			addToNameMap(itemsByName, tableKey, column, true);
			if (!StringUtil.areEqual(columnKey, tableKey))
				addToNameMap(noSourceMap, columnKey, column, false);
		
			columns.add(column);
		}

		/* Add all col names without matching alias.colname. */
		for (String key : noSourceMap.keySet()) {
			// A bare column-name key is added only if no primary key has the same text, so primary
			// entries win on a clash.
			if (!itemsByName.containsKey(key))
				itemsByName.put(key, noSourceMap.get(key));
		}

		return columns.toArray(new ColumnMetadata2[columns.size()]);
	}

	private int pickItemCount(int currentCount, int nextCount) {
		// A negative value on either side is kept, otherwise the larger wins: (3, 5) gives 5, (5,
		// 3) gives 5, (-1, 5) gives -1 and (5, -1) gives -1.
		return (currentCount < 0 || (currentCount >= nextCount && nextCount >= 0)) ? currentCount : nextCount;
	}

	private void addToNameMap(Hashtable<String, List<ColumnMetadata2>> map, String key, ColumnMetadata2 column, boolean checkDup) {
		List<ColumnMetadata2> items;
		// With checkDup a column joins an existing list unless one with the same column name and
		// getCollation is already there; without it an existing key is left as is.
		if (map.containsKey(key)) {
			if (!checkDup)
				// Already entered under primary name.
				return;

			// Ignore duplicates.
			items = map.get(key);
			for (ColumnMetadata2 current : items) {
				if (StringUtil.areEqual(current.getColumnName(), column.getColumnName()) &&
					StringUtil.areEqual(current.getCollation(), column.getCollation()))
					return;
			}
		}
		else {
			items = new ArrayList<ColumnMetadata2>();
			map.put(key, items);
		}
		items.add(column);
	}

	@Override
	protected void registerExportedItems(ConnectionHandle2 block, QueryExecution context, ColumnMetadata2[] exportedItems) throws Exception {
		// The union's own connection is its only exporter, and the name map lets outer references
		// find the union columns.
		List<ConnectionHandle2> exporters = new ArrayList<ConnectionHandle2>();
		exporters.add(block);
		context.registerExporters(block, exporters, itemsByName, exportedItems, 0);
	}	

	private void drainBottom() throws Exception {
		/* Ensure bottom result is always drained, even if our consumer doesn't get through
		 * the whole row set. */
		bottomResult.isRowSelected(RowState.DRAIN_ALL);
		bottomFinished = true;
	}
	
	@Override
	protected void closeResult(RowCursor result) throws Exception {
		super.closeResult(result);
	    // A bottom run still pending is not drained; the distinct set is cleared so a reused union
	    // starts with no rows seen.
	    if (!recursive)
	        drainBottom();
	    if (distinctSet != null)
			distinctSet.clear();
	}

	private ExecutionContext fetchNextRow(RowCursor result, ExecutionContext buffer) throws Exception {
	    if (!recursionDone) {
            // Top rows come first; each value is converted from the top column type to the union
            // type, and only a changed value replaces its buffer entry.
            ExecutionContext row = super.fetchRow(result, buffer);
			if (row != null) {
	            for (int i = 0; i < result.getColumnCount(); ++i) {
	                Object val = result.getObject(i);
	                Object converted = convertValue(topItems[i], unionItems[i], val);
	                if (val != converted) {
	                    // Point buffer to our converted value.
	                    buffer.set(i, new ScaledValue(converted, unionItems[i].getColumnSize(), getValueContext()));
	                }
	            }
	            return row;
	        }

			// When the top is exhausted in recursive mode, the limiter is told to start a pass
			// with the rows queued so far, and the top is not read again.
			if (hasRecursiveResult()) {
	            recursionDone = true;
				this.recursiveResult.requestRestart();
	        }
	    }

		// The pending bottom query runs once, with the session's query mode and the limiter
		// registered; drainBottom and the cleared flag keep it from running again.
		if (!bottomFinished && recursive) {
			int queryMode = context.getSession().getQueryMode();
			bottomResult = executeUnionQuery(recursiveResult, bottomQuery, context, rowBuffer, queryMode, hasRecursiveResult() ? "recursive" : "bottom");
			drainBottom();
			recursive = false;
		}
		
		onRecursionStep();
		
		// The end of the bottom rows ends the union; returning null stops fetchRow.
		if (!bottomResult.moveNext()) {
			bottomFinished = false;
			return null;
		}

		int itemCount = bottomResult.getColumnCount();
		// Bottom values are appended, converted to the union types, to the buffer that fetchRow
		// cleared.
		for (int i = 0; i < itemCount; ++i) {
			Object val = bottomResult.getObject(i);
			val = convertValue(bottomItems[i], unionItems[i], val);
			buffer.addValue(new ScaledValue(val, unionItems[i].getColumnSize(), getValueContext()));
		}
		
		return buffer;
	}
	
	/**
	 * Hook called before each bottom row is read; it does nothing here.
	 */
	protected void onRecursionStep() {
	}

	@Override
	protected ExecutionContext fetchRow(RowCursor result, ExecutionContext buffer) throws Exception {
		ExecutionContext row = null;
		
		while (true) {
			// Clear buffer before each try.
			buffer.clear();
			row = fetchNextRow(result, buffer);			
			// With no distinct filter, or at the end, the row goes out at once; for UNION a row
			// already seen makes the loop fetch again.
			if (row == null || distinctSet == null)
				return row;
	
			// Stop at the first row not seen before.
			if (distinctSet.addRow(row))
				break;
		}

		return row;
	}

	private Object convertValue(ColumnMetadata2 fromCol, ColumnMetadata2 toCol, Object val) throws Exception {
		// Identical descriptors skip conversion; otherwise the value is normalized and converted
		// to the target's getColumnSize and getCharOctetLength.
		if (fromCol == toCol)
			return val;

		// Convert to appropriate type. 
		return converter.convert(
				converter.normalize(val), 
				toCol.getColumnSize(), 
				toCol.getCharOctetLength());
	}
	
	public void setRecursiveResult(RecursiveResult result) {
		this.recursiveResult = result;
	}

	@Override
	protected void addResultListener(RowCursor result, ThrowingConsumer fn) {
		// Listeners go on the bottom cursor too, so both halves report to the same callback.
		result.addListener(fn);
		if (bottomResult != null)
			bottomResult.addListener(fn);
	}

	@Override
	protected boolean processRows(List<ExecutionContext> rows) throws Exception {
		// In recursive mode produced rows are queued in the limiter for the next level; the result
		// says whether work remains: rows in this call, rows pending in the base query, or rows
		// still queued.
		if (hasRecursiveResult() && rows != null) {
			recursiveResult.addRows(rows);
			return rows.size() > 0 || hasPendingRows() || !recursiveResult.isEmpty();
		}

		return true;
	}
	
	@Override
	protected boolean isReusable() {
		// A recursive union is not reused, since one run consumes its limiter's queue and
		// counters.
		return !hasRecursiveResult();
	}

	@Override
	protected void closeResultObject(Object result) throws Exception {
		closeResult((RowCursor) result);
	}

	@Override
	protected Object openResultObject(QueryExecution context, ConnectionHandle2 block, ColumnMetadata2[] exportedItems, ExecutionContext buffer, int mode) throws Exception {
		return openResult(context, block, exportedItems, buffer, mode);
	}

	@Override
	protected void resetResultObject(Object result) throws Exception {
		resetResult((RowCursor)result);
	}	
	
	/**
	 * Serves both as the sink that processRows fills and as the cursor the recursive bottom query
	 * reads; rows leave in the order they were added, one level after another.
	 */
	class RecursionLimiter implements RecursiveResult, RowCursor {
		private ExecutionContext currentRow;
		private RowQueue pendingRows = new RowQueue();
		private ColumnMetadata2[] currentItems;

		private int iterations = 0;
		private int pendingCount;
		private int remainingInPass;
		private boolean restartPending;
		private int maxRecursion;
		
		public RecursionLimiter(int maxRecursion) {
			this.maxRecursion = maxRecursion;
		}
		
		// Counts down the rows of the current pass; each finished pass is one recursion level.
		private void advancePass() throws Exception {
			// After requestRestart the pass length becomes the number of rows queued so far. Each
			// later read counts the pass down; at zero a level is complete, the level counter
			// rises, the run fails once it reaches maxRecursion, and the rows queued during that
			// pass become the next pass.
			if (restartPending) {
				remainingInPass = pendingCount;
				pendingCount = 0;
				restartPending = false;
			}
			else {
				--remainingInPass;
				if (remainingInPass > 0)
					return;
				++iterations;
				if (iterations >= maxRecursion)
					throw ExceptionFactory.create(
							new ErrorInfo2("The maximum recursion " + maxRecursion + " has been exhausted before statement completion."));
				remainingInPass = pendingCount;
				pendingCount = 0;
			}
		}

		@Override
		public void setColumns(ColumnMetadata2[] columns) {
			currentItems = columns;
		}

		@Override
		public void addRows(List<ExecutionContext> rows) {
			for (ExecutionContext row : rows) {
				pendingRows.add(row);
			}
			pendingCount += rows.size();
		}
		
		@Override
		public void requestRestart() {
			restartPending = true;
		}

		@Override
		public boolean isEmpty() {
			return pendingRows.size() == 0;
		}

		@Override
		public boolean nextResult() throws Exception {
			return false;
		}

		@Override
		public boolean moveNext() throws Exception {
			currentRow = null;
			// Each read takes the oldest queued row and updates the pass count.
			if (pendingRows.size() > 0) {
				currentRow = pendingRows.poll();
				advancePass();
			}

			return currentRow != null;
		}

		@Override
		public boolean isRowSelected(int mask) throws Exception {
			// Reports whether rows are queued without taking any, and drops the current row.
			currentRow = null;
			return pendingRows.size() > 0;
		}

		@Override
		public void reset() throws Exception {			
		}

		@Override
		public ColumnMetadata2[] getColumnDefinitions() throws Exception {
			return currentItems;
		}

		@Override
		public Object getObject(int column) throws Exception {
			// Values come from the current row's value holders; with no current row every column
			// reads as null.
			return currentRow == null ? null : currentRow.getValue(column).getValue();
		}

		@Override
		public Object getValueAt(int offset, int column) throws Exception {
			return getObject(offset);
		}

		@Override
		public int getColumnCount() {
			return currentItems.length;
		}

		@Override
		public int getRowCount() throws Exception {
			return pendingRows.size();
		}

		@Override
		public void addListener(ThrowingConsumer fn) {
		}
		
		/**
		 * First-in first-out queue, so rows of one level are read before rows queued for the next.
		 */
		class RowQueue {
			private Queue<ExecutionContext> rows;

			private RowQueue() {
				rows = new LinkedList<ExecutionContext>();
			}

			public int size() {
				return rows.size();
			}

			public void add(ExecutionContext row) {
				rows.add(row);
			}

			public ExecutionContext poll() {
				return rows.poll();
			}
		}
	}
}
