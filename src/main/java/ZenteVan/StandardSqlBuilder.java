/*
 * Renders a parsed query tree as BigQuery Standard SQL by overriding the base writer's hooks for
 * table names, columns, literals, comparisons, functions and clause assembly. prepareQuery
 * registers the query's scope with the optional resolver, lets the base writer build each clause,
 * then rewrites FROM, LIMIT and the filter clause. Table and column metadata come first from the
 * catalog provider and otherwise from tableInfos, and that metadata steers JSON wrapping, typed
 * comparison values and partition filters. The flags unqualifiedNames and inProjection are set
 * around nested writes and change how column references are written. Child builders for subqueries
 * copy the configuration but start with empty defaultValues, hiddenColumns and partitionFilters
 * collections.
 */
package ZenteVan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class StandardSqlBuilder extends BaseSqlWriter {
	/**
	 * Handles function calls and string concatenation. It is built with this writer, so it can
	 * call back into this builder's write methods.
	 */
	protected FunctionWriter functionWriter;
	/**
	 * Renders SQL type names, for example in the CAST(NULL AS ...) written for array-child
	 * columns. It is a field initializer, so it is already set when the constructor body passes it
	 * to FunctionWriter.
	 */
	protected BigQueryTypeParser typeMapper = new BigQueryTypeParser();
	/**
	 * Filled while projections are written. recordColumnDefault keys entries by column name and
	 * wrapJsonColumn keys them by column alias with a "string:<sql type>" value. Nothing in this
	 * class clears it, so entries build up across queries written by one instance.
	 */
	protected Hashtable<String, String> defaultValues = new Hashtable<String, String>();
	/**
	 * Holds the alias of each projected pseudocolumn, with the alias used as both key and value.
	 */
	protected Hashtable<String, String> hiddenColumns = new Hashtable<String, String>();
	/**
	 * Holds one backtick-qualified column text for each table written whose metadata marks a
	 * partition-filter column. The same text can appear more than once; prepareQuery removes
	 * duplicates when it builds the filter.
	 */
	protected ArrayList<String> partitionFilters = new ArrayList<String>();
	/**
	 * Fallback metadata keyed by the lowercased full table name. It may be null, and
	 * copySettingsFrom shares the same map with child builders.
	 */
	protected Hashtable<String, ColumnList2> tableInfos;
	/**
	 * When true, prepareQuery empties the select, limit and having clauses after the base writer
	 * fills them, and adds no partition filters.
	 */
	protected boolean inlineMode;
	private boolean partitionFilterEnabled;
	protected boolean resolveViewNames;
	/**
	 * When false, any query that has a limit has its LIMIT text replaced by "0".
	 */
	private boolean rowCountEnabled = true;
	/**
	 * Zero or less turns sampling off. A value of 10 appends " TABLESAMPLE SYSTEM (10 PERCENT)" to
	 * each plain table that the catalog provider does not return as a view.
	 */
	private int sampleRatePercent = 0;
	protected String defaultCatalog;
	protected String defaultSchema;
	/**
	 * True only while expression lists, order lists and predicates are written. It changes which
	 * binding is looked up and which column name is chosen.
	 */
	private boolean unqualifiedNames = false;
	/**
	 * Flattened FROM items collected by prepareQuery. findTableName searches them first when
	 * resolving a column qualifier.
	 */
	private ArrayList<ConnectionHandle2> columnOrigins;
	/**
	 * True while the base writer writes the select list. writeFunction saves and clears it, and
	 * writeComparison clears it.
	 */
	private boolean inProjection = false;
	/**
	 * When true, table names are rewritten with the dataset and table ids that the resolver found,
	 * and column lookups use the resolver's extended table search.
	 */
	private boolean resolveNames = false;
	/**
	 * Optional. When it is null, every lookup helper below returns null and registerScope does
	 * nothing.
	 */
	private SchemaBuilder resolver;
	/**
	 * Set from the copied builder's current query. registerScope uses its scope as the parent when
	 * it adds a new node.
	 */
	private QueryNode parentResolver;
	/**
	 * First source of column and view metadata. Any exception it throws is swallowed and the
	 * lookup falls back.
	 */
	private CatalogProvider catalogProvider;

	/**
	 * Identifiers are quoted with backticks through the "`%s`" pattern and "?" is passed as the
	 * parameter marker. functionWriter is created only after super() so that it receives this
	 * fully constructed writer.
	 */
	public StandardSqlBuilder(QueryBuilder settings) {
		super(settings);
		functionWriter = new FunctionWriter(this, typeMapper);
		ParserOptions parserOptions = new ParserOptions("`%s`", "?", false, false);
		parserOptions.setQuoteIdentifiers(true);
		this.setOptions(parserOptions);
	}

	public void setCatalogProvider(CatalogProvider catalogProvider) {
		this.catalogProvider = catalogProvider;
	}

	public void setResolver(SchemaBuilder resolver) {
		this.resolver = resolver;
	}

	public void setDefaultCatalog(String defaultCatalog) {
		this.defaultCatalog = defaultCatalog;
	}

	public void setDefaultSchema(String defaultSchema) {
		this.defaultSchema = defaultSchema;
	}

	public void setTableInfos(Hashtable<String, ColumnList2> tableInfos) {
		this.tableInfos = tableInfos;
	}

	public void setInlineMode(boolean inlineMode) {
		this.inlineMode = inlineMode;
	}

	public void setRowCountEnabled(boolean enabled) {
		this.rowCountEnabled = enabled;
	}

	public void setPartitionFilterEnabled(boolean enabled) {
		partitionFilterEnabled = enabled;
	}

	public void setResolveNames(boolean resolveNames) {
		this.resolveNames = resolveNames;
	}

	public void setSampleRatePercent(int sampleRate) {
		this.sampleRatePercent = sampleRate;
	}

	public Hashtable<String, String> getDefaultValues() {
		return this.defaultValues;
	}

	public Hashtable<String, String> getHiddenColumns() {
		return this.hiddenColumns;
	}

	@Override
	public QueryBuilder createSession(AbstractExpressionVisitor context) throws Exception {
		return createChildContext("");
	}

	@Override
	public QueryBuilder createChildContext(String escapeCh) throws Exception {
		QueryBuilder settings = QueryBuilder.forDialect("MySQL");

		StandardSqlBuilder child = new StandardSqlBuilder(baseSettings);
		child.copySettingsFrom(this);
		settings.setWriter(child);
		return settings;
	}

	/**
	 * Copies configuration only. The accumulators (defaultValues, hiddenColumns, partitionFilters,
	 * columnOrigins) start empty in the copy. tableInfos, resolver and catalogProvider are shared
	 * by reference, and parentResolver points at this builder's current query so that the child's
	 * registerScope can attach to it.
	 */
	protected void copySettingsFrom(StandardSqlBuilder other) {
		inlineMode = other.inlineMode;
		tableInfos = other.tableInfos;
		partitionFilterEnabled = other.partitionFilterEnabled;
		rowCountEnabled = other.rowCountEnabled;
		resolveViewNames = other.resolveViewNames;
		sampleRatePercent = other.sampleRatePercent;
		defaultCatalog = other.defaultCatalog;
		defaultSchema = other.defaultSchema;
		catalogProvider = other.catalogProvider;
		resolver = other.resolver;
		parentResolver = other.query;
		resolveNames = other.resolveNames;
	}

	@Override
	public void appendSetOperator(RootNode result) {
		if (SetOperatorType.UNION == ((SchemaRefNode) result).getSetOperator())
			sql.append("UNION DISTINCT");
		else if (SetOperatorType.UNION_ALL == ((SchemaRefNode) result).getSetOperator())
			sql.append("UNION ALL");
		else if (SetOperatorType.EXCEPT == ((SchemaRefNode) result).getSetOperator())
			sql.append("EXCEPT");
		else if (SetOperatorType.INTERSECT == ((SchemaRefNode) result).getSetOperator())
			sql.append("INTERSECT");
	}

	/**
	 * Replaces schema and table with the resolver's dataset and table ids where those are
	 * non-null, keeps the catalog, and copies the alias, arguments and join details. Any
	 * exception, including one from a missing resolver or scope, returns the input unchanged.
	 */
	private ConnectionHandle2 qualifyTableName(ConnectionHandle2 tableName) {
		try {
			NodeResult scope = resolver.getNodeResult(query);
			TableReference resolved = scope.findTable(query, tableName);
			ConnectionHandle2.Builder tableNameBuilder = ConnectionHandle2.builder(tableName.getCatalog(),
					StringUtil.coalesce(resolved.getDatasetId(), tableName.getSchema()),
					StringUtil.coalesce(resolved.getTableId(), tableName.getTable()));
			if (tableName.hasAlias())
				tableNameBuilder.withAlias(tableName.getAlias());

			tableNameBuilder.withArguments(tableName.getArguments()).withJoinType(tableName.getJoinType())
					.withJoinedTable(tableName.getJoinedTable()).withJoinCondition(tableName.getJoinCondition())
					.build();
			return tableNameBuilder.build();
		} catch (Exception e) {
			return tableName;
		}
	}

	@Override
	protected String writeTableName(ConnectionHandle2 tableName) throws Exception {
		if (resolveNames)
			tableName = qualifyTableName(tableName);

		// Picks the first column whose "other:partitionFilterReq" property is true. For a table
		// orders aliased o with partition column dt, the recorded text is "`o`.`dt`"; without an
		// alias the table name is used instead.
		if (partitionFilterEnabled) {
			ColumnList2 table = this.getTableMetadata(tableName);
			if (table != null) {
				String partitionColumn = null;
				for (int i = 0; i < table.getCount(); i++) {
					if (StringUtil.toBoolean(table.getColumn(i).getProperty("other:partitionFilterReq"), false)) {
						partitionColumn = table.getColumnName(i);
						break;
					}
				}
				if (partitionColumn != null) {
					String filter = "`" + StringUtil.defaultIfEmpty(tableName.getAlias(), tableName.getTable()) + "`.`" + partitionColumn + "`";
					partitionFilters.add(filter);
				}
			}
		}

		ConnectionHandle2 original = tableName;
		// A table function is rebuilt without its alias before the base writer renders it.
		if (original.isTableFunction()) {
			tableName = ConnectionHandle2.builder(original.getCatalog(), original.getSchema(), original.getTable())
					.withAlias(null).withArguments(original.getArguments()).build();
		}
		// Subqueries, table functions and inline tables are written by the base writer directly,
		// with no catalog qualification and no sampling.
		if (tableName.isSubquery() || tableName.isTableFunction() || tableName.isInlineTable())
			return super.writeTableName(tableName);

		// When writing names for a view, a missing catalog or schema is filled from the defaults.
		// If either is still empty, an error is thrown rather than writing a partly qualified
		// name.
		if (resolveViewNames) {
			String catalogRef = StringUtil.defaultIfEmpty(tableName.getCatalog(), defaultCatalog);
			String schemaRef = StringUtil.defaultIfEmpty(tableName.getSchema(), defaultSchema);
			if (StringUtil.isEmpty(catalogRef))
				throw ExceptionFactory
						.create(new ErrorInfo2("Could not resolve catalog for table [" + tableName.getDisplayName()
								+ "] within CREATE VIEW AS"));
			if (StringUtil.isEmpty(schemaRef))
				throw ExceptionFactory
						.create(new ErrorInfo2("Could not resolve schema for table [" + tableName.getDisplayName()
								+ "] within CREATE VIEW AS"));
			tableName = ConnectionHandle2.builder(catalogRef, schemaRef, tableName.getTable())
					.withAlias(tableName.getAlias()).build();
		} else if (StringUtil.isEmpty(tableName.getCatalog()) && !StringUtil.isEmpty(tableName.getSchema())
				&& !StringUtil.isEmpty(defaultCatalog))
			tableName = ConnectionHandle2.builder(defaultCatalog, tableName.getSchema(), tableName.getTable())
					.withAlias(tableName.getAlias()).build();

		if (sampleRatePercent > 0) {
			String tableSyntax = super.writeTableName(tableName);

			// findTableEntry searches views, so a sampling clause is only added when no view
			// matches. Without a catalog provider it returns null and sampling always applies.
			TableEntry table = findTableEntry(tableName, true);
			if (table != null)
				return tableSyntax;

			return tableSyntax + " TABLESAMPLE SYSTEM (" + sampleRatePercent + " PERCENT)";
		}

		return super.writeTableName(tableName);
	}

	/**
	 * Prefers the resolver's projectId for the table and falls back to the table's own alias. A
	 * null input gives null.
	 */
	private String resolveTableAlias(ConnectionHandle2 tableName) {
		if (tableName == null)
			return null;

		TableReference table = getResolvedTable(tableName);
		return StringUtil.defaultIfEmpty(table != null ? table.projectId : null, tableName.getAlias());
	}

	@Override
	public String quotedTableAlias(ConnectionHandle2 name) {
		if (name.hasAlias())
			return "`" + resolveTableAlias(name) + "`";

		return "";
	}

	@Override
	public String writeSubquery(WrappedExpression node) throws Exception {
		StandardSqlBuilder child = new StandardSqlBuilder(QueryBuilder.forParser(new BigQueryTypeParser()));
		child.copySettingsFrom(this);
		child.setOptions(getSettings());
		child.setQuery(node.getExpression());

		StringBuilder result = new StringBuilder();
		result.append("(");
		result.append(child.buildSql());
		result.append(")");

		String[] parameters = child.getParameterNames();
		if (parameters != null && parameters.length > 0) {
			// Each parameter name the child collected is passed to the base writeLiteral as a new
			// literal.
			for (String item : parameters)
				super.writeLiteral(new Literal(item));
		}
		return result.toString();
	}

	/**
	 * Returns a copy of a projected item carrying the alias it should have, or null to keep the
	 * item as it is. Null is returned when the item has no alias, is not a function call, does not
	 * qualify for its own inner alias and qualification is not forced.
	 */
	private BaseExpression createQualifiedColumn(BaseExpression sqlNode, AliasedColumn mapping,
			boolean forceQualification) {
		boolean sqlNodeWithTableReference = sqlNode.hasAlias() || sqlNode instanceof FunctionCall;
		// The conditional covers the whole conjunction. Only an unaliased item whose binding
		// points at a subquery is tested with isSimpleIdentifier; every other case uses
		// isPlainName.
		boolean requiresQualification = !sqlNodeWithTableReference && mapping != null
				&& mapping.table != null && mapping.table.isSubquery() ? QueryTranslator.isSimpleIdentifier(sqlNode.getName())
						: QueryTranslator.isPlainName(sqlNode.getName());
		boolean useInnerAlias = sqlNode instanceof ColumnExpression && !sqlNodeWithTableReference
				&& !requiresQualification;
		if (!sqlNodeWithTableReference && !useInnerAlias && !forceQualification)
			return null;

		// A forced column keeps its own name as the alias. Every other case takes the binding's
		// display name, so a null mapping is only usable on the forced column path.
		String newName = sqlNode instanceof ColumnExpression && forceQualification ? sqlNode.getName()
				: mapping.getDisplayName();
		if (StringUtil.isEmpty(newName))
			return null;

		if (sqlNode instanceof ColumnExpression) {
			ColumnExpression column = (ColumnExpression) sqlNode;
			return new ColumnExpression(column.getTable(), column.getName(), newName, column.getExpression(), true);
		} else if (sqlNode instanceof FunctionCall) {
			FunctionCall call = (FunctionCall) sqlNode;
			FunctionCall copy = (FunctionCall) call.clone();
			copy.setAlias(mapping.getDisplayName());
			return copy;
		} else if (sqlNode instanceof ParameterExpression) {
			ParameterExpression param = (ParameterExpression) sqlNode;
			return new ParameterExpression(mapping.getDisplayName(), (Literal) param.getExpression());
		} else if (sqlNode instanceof ArrayExpression) {
			ArrayExpression array = (ArrayExpression) sqlNode;
			return new ArrayExpression(mapping.getDisplayName(), (WrappedExpression) array.getExpression());
		} else if (sqlNode instanceof CaseExpression) {
			CaseExpression expr = (CaseExpression) sqlNode;
			return new CaseExpression(mapping.getDisplayName(), (BinaryExpression) expr.getExpression());
		}
		return null;
	}

	/**
	 * An unqualified column belongs to the main table. Otherwise the qualifier is matched by alias
	 * or table name, and the qualifier itself is returned when nothing matches.
	 */
	private ConnectionHandle2 resolveColumnTable(BaseExpression colExpression) {
		ConnectionHandle2 tableName = colExpression.getTable();
		if (tableName == null)
			return getMainTable();

		ConnectionHandle2 table = findTable(tableName.hasAlias() ? tableName.getAlias() : tableName.getTable());
		return table == null ? tableName : table;
	}

	/**
	 * Reads only tableInfos, never the catalog provider, so tableInfos must be set when a
	 * RootNode's column list is written. Default values are keyed by column name and pseudocolumns
	 * by the column's alias.
	 */
	private void recordColumnDefault(ColumnExpression colExpr) throws Exception {
		ConnectionHandle2 tableName = resolveColumnTable(colExpr);
		String columnName = colExpr.getName();

		ColumnList2 table = tableInfos.get(StringUtil.toLowerCase(tableName.getFullName()));
		if (table != null && table.hasColumn(columnName, null)) {
			String defValue = table.getColumnByName(columnName).getProperty("other:defaultValue");
			if (!StringUtil.isEmpty(defValue))
				this.defaultValues.put(columnName, defValue);

			if (StringUtil.toBoolean(table.getColumnByName(columnName).getProperty("other:ispseudocolumn"), false))
				this.hiddenColumns.put(colExpr.getAlias(), colExpr.getAlias());
		}
	}

	/**
	 * Quotes each dot-separated segment on its own, so "a.b" becomes "`a`.`b`".
	 */
	private String quoteIdentifierPath(String name) {
		String[] segments = StringUtil.split(name, '.');
		StringBuilder quoted = new StringBuilder();
		for (String segment : segments) {
			if (quoted.length() != 0)
				quoted.append(".");

			quoted.append("`").append(segment).append("`");
		}
		return quoted.toString();
	}

	@Override
	public void prepareQuery(RootNode result) throws Exception {
		if (result instanceof SelectStatement) {
			// columnOrigins is recreated on every pass of this loop, so afterwards it holds the
			// flattened form of the last FROM item.
			for (ConnectionHandle2 table : ((SelectStatement) result).getTables()) {
				columnOrigins = new ArrayList<ConnectionHandle2>();
				QueryTranslator.flattenTables(table, columnOrigins);
			}
		}

		// The scope must be registered before the base writer runs, because the binding lookups
		// made during clause writing read it.
		registerScope(result);
		super.prepareQuery(result);

		if (inlineMode) {
			selectClause.setLength(0);
			limitClause.setLength(0);
			havingClause.setLength(0);
		}

		if (result instanceof SelectStatement) {
			SelectStatement selectNode = (SelectStatement) result;
			// With several FROM items the clause is rebuilt as a comma-separated list, and each
			// join item is put in parentheses, giving for example "a, (b JOIN c ...)".
			if (selectNode.getTables().size() > 1) {
				this.fromClause.setLength(0);

				for (ConnectionHandle2 tableName : selectNode.getTables()) {
					if (this.fromClause.length() > 0)
						this.fromClause.append(", ");

					if (tableName.isJoin())
						this.fromClause.append("(");

					this.fromClause.append(this.writeTableReference(tableName));

					if (tableName.isJoin())
						this.fromClause.append(")");
				}
			}
		}

		if (!rowCountEnabled && result.getLimit() != null) {
			limitClause.setLength(0);
			limitClause.append("0");
		}

		// Each distinct recorded column adds "(col IS NULL OR col IS NOT NULL)", joined by AND.
		// With an existing filter "x > 1" and "`o`.`dt` recorded twice", the result is "x > 1 AND
		// ((`o`.`dt` IS NULL OR `o`.`dt` IS NOT NULL))", because the duplicate is skipped.
		if (partitionFilterEnabled && partitionFilters.size() > 0 && !inlineMode) {
			boolean hasExisting = this.filterClause.length() > 0;
			if (hasExisting)
				this.filterClause.append(" AND (");

			boolean first = true;
			HashMap<String, String> distinct = new HashMap<String, String>();
			for (String text : partitionFilters) {
				if (distinct.containsKey(text))
					continue;

				distinct.put(text, text);

				if (!first)
					this.filterClause.append(" AND ");
				first = false;
				this.filterClause.append("(").append(text).append(" IS NULL OR ");
				this.filterClause.append(text).append(" IS NOT NULL)");
			}

			if (hasExisting)
				this.filterClause.append(")");
		}
	}

	@Override
	public String writeSelectPrefix() {
		String prefix = super.writeSelectPrefix();
		return this.query.getColumns().size() == 0 ? prefix + "()" : prefix;
	}

	@Override
	public String writeColumnList(ExpressionList<BaseExpression> list) throws Exception {
		boolean complexColumns = this.query instanceof RootNode
				&& ((RootNode) this.query).isDistinct();
		if (!complexColumns && this.query instanceof RootNode) {
			RootNode queryInfo = (RootNode) this.query;
			for (Expression2 item : queryInfo.getGroupBy()) {
				if (!isSupportedColumn(item, true)) {
					complexColumns = true;
					break;
				}
			}
			if (!complexColumns) {
				for (OrderByItem order : queryInfo.getOrderBy()) {
					if (!isSupportedColumn(order.getExpression(), true)) {
						complexColumns = true;
						break;
					}
				}
			}
		}
		ExpressionList<BaseExpression> tempList = new ExpressionList<BaseExpression>();
		ArrayList<AliasedColumn> colMaps = this.getColumnBindings();
		// The bindings list is indexed in step with the select list, so it must have at least as
		// many entries as list.
		for (int i = 0; i < list.size(); i++) {
			BaseExpression item = (BaseExpression) asColumnExpression(list.get(i));
			BaseExpression transformed = null;
			if (colMaps != null && colMaps.get(i) != null)
				transformed = this.createQualifiedColumn(item, colMaps.get(i), false);
			else
				transformed = item;

			// When the binding gives no alias but the resolver can place the name in a table, the
			// column is forced to carry its own name as its alias.
			if (transformed == null && getResolvedTableByName(item.getName()) != null)
				transformed = createQualifiedColumn(item, null, true);

			if (transformed == null)
				transformed = item;
			if (complexColumns)
				tempList.add((BaseExpression) this.wrapJsonColumn(transformed, true, false));
			else
				tempList.add(transformed);
		}
		if (this.query instanceof RootNode) {
			for (BaseExpression item : tempList) {
				if (item instanceof ColumnExpression)
					this.recordColumnDefault((ColumnExpression) item);
			}
		}

		// Reset in finally so that a failed write cannot leave later expressions treated as
		// projections.
		inProjection = true;
		try {
			return super.writeColumnList(tempList);
		} finally {
			inProjection = false;
		}
	}

	@Override
	public String writeColumnReference(ColumnExpression ref) throws Exception {
		if (ref.isWildcard())
			return "*";

		// While unqualifiedNames is set, the flag passed to the lookup is true.
		AliasedColumn mapping = getColumnBinding(ref, unqualifiedNames);
		ColumnMetadata2 colDef = mapping != null ? mapping.column : null;
		ConnectionHandle2 tableName = mapping != null ? mapping.table : findTableName(ref.getTable());
		if (resolveNames)
			tableName = qualifyTableName(tableName);

		String tableAlias = resolveTableAlias(tableName);
		String columnAlias = null;

		// Picks the column name: under unqualified naming the display name, for a subquery source
		// the label or else the name, and otherwise the binding's name. Without a binding, only
		// the column metadata is looked up.
		if (mapping != null) {
			if (unqualifiedNames) {
				columnAlias = mapping.getDisplayName();
			} else if (mapping.table != null && mapping.table.isSubquery()) {
				columnAlias = StringUtil.defaultIfEmpty(mapping.label, mapping.name);
			} else {
				columnAlias = mapping.name;
			}
		} else {
			ColumnList2 table = getTableMetadata(tableName);
			if (table != null && table.hasColumn(ref.getName(), null)) {
				colDef = table.getColumnByName(ref.getName());
			}
		}
		String colName = StringUtil.defaultIfEmpty(columnAlias, ref.getName());

		StringBuilder refbuilder = new StringBuilder();
		if (ref.getTable() != null) {
			if (tableName.hasAlias())
				refbuilder.append("`").append(resolveTableAlias(tableName)).append("`");
			else
				refbuilder.append("`").append(tableName.getTable()).append("`");
		} else if (!this.unqualifiedNames && StringUtil.equalsIgnoreCase(colName, tableAlias)) {
			refbuilder.append("`").append(tableName.getAlias()).append("`");
		}

		if (refbuilder.length() > 0)
			refbuilder.append(".");

		// Array-child columns are replaced by a NULL of the column's rendered type, and any
		// qualifier already built is discarded.
		if (colDef != null && StringUtil.toBoolean(colDef.getProperty("other:arraychild"), false)) {
			int colSqlType = colDef.getSqlType();
			String dbType = typeMapper.renderString(SqlTypes.getTypeName(colSqlType));
			return "CAST(NULL AS " + dbType + ")";
		}

		refbuilder.append(quoteIdentifierPath(colName));

		return refbuilder.toString();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public String writeExpressionList(ExpressionList<Expression2> list) throws Exception {
		// Reset to false in finally rather than to its previous value, so after a nested call
		// returns the flag is false.
		unqualifiedNames = true;
		try {
			ExpressionList<Expression2> replaced = new ExpressionList();
			for (Expression2 listItem : list) {
				Expression2 item = asColumnExpression(listItem);
				if (item instanceof Expression) {
					// predicates are written as CASE expressions yielding 1 or 0
					ExpressionList<Expression2> operands = new ExpressionList();
					operands.add(null);
					operands.add(item);
					operands.add(new Literal(ValueKind.NUMBER, "1"));
					operands.add(new Comparison(new ParenExpr(item), FilterOperator.IS_NOT, Literal.nullLiteral()));
					operands.add(new Literal(ValueKind.NUMBER, "0"));
					operands.add(Literal.nullLiteral());

					replaced.add(new FunctionCall("CASE", operands));
				} else if (item instanceof ColumnExpression) {
					// Columns are resolved against select aliases and wrapped as needed, without
					// registering defaults.
					replaced.add(wrapJsonColumn(item, false, true));
				} else {
					replaced.add(item);
				}
			}

			return super.writeExpressionList(replaced);
		} finally {
			this.unqualifiedNames = false;
		}
	}

	@Override
	public String writeOrderList(ExpressionList<OrderByItem> orders) throws Exception {
		unqualifiedNames = true;
		try {
			ExpressionList<OrderByItem> rewritten = new ExpressionList<OrderByItem>();
			for (OrderByItem order : orders) {
				Expression2 expr = this.wrapJsonColumn(asColumnExpression(order.getExpression()), false, true);
				rewritten.add(new OrderByItem(expr, order.isDescending(), order.getNullOrder(),
						order.getCollation()));
			}
			return super.writeOrderList(rewritten);
		} finally {
			this.unqualifiedNames = false;
		}
	}

	@Override
	public String writePredicate(Expression2 node) throws Exception {
		unqualifiedNames = true;
		try {
			return super.writePredicate(node);
		} finally {
			unqualifiedNames = false;
		}
	}

	/**
	 * True for a literal, or a constant expression, whose value kind is NULL. When no value holder
	 * is present the result is false.
	 */
	private boolean isNullLiteral(Expression2 expr) {
		LiteralValue holder = null;
		if (expr instanceof Literal)
			holder = ((Literal) expr).getValue();
		else if (expr.isConstant())
			holder = expr.getValue();

		if (holder == null)
			return false;

		return holder.getType() == ValueKind.NULL;
	}

	@Override
	public String writeLiteral(Literal node) {
		return super.writeStringLiteral(node);
	}

	@Override
	public String writeParameter(ParameterExpression node) throws Exception {
		return this.writeValue(node.getExpression());
	}

	@Override
	public String writeBinaryExpression(BinaryExpression node) throws Exception {
		if (node.getOperator() == BinaryOperator.CONCAT)
			return functionWriter.translateConcatPair(node);

		if (isNullLiteral(node.getLeft()))
			return "NULL";

		if (isNullLiteral(node.getRight()))
			return "NULL";

		String left = this.writeValue(node.getLeft());
		String right = writeValue(node.getRight());

		if (StringUtil.equalsIgnoreCase(left, "null") || StringUtil.equalsIgnoreCase(right, "null"))
			return "NULL";

		// Modulus becomes a function call, so a % 3 is written as MOD(a, 3). Every other operator
		// is written in parentheses, for example "(a + b)".
		if (node.getOperator() == BinaryOperator.MODULUS) {
			return "MOD(" + left + ", " + right + ")";
		}

		return "(" + left + " " + node.getOperatorText() + " " + right + ")";
	}

	@Override
	public String writeFunction(FunctionCall code) throws Exception {
		// The flag is restored to its saved value afterwards, but not in a finally block, so an
		// exception leaves it false.
		boolean savedInProjection = this.inProjection;
		this.inProjection = false;

		String sql = functionWriter.translateFunction(code);
		if (StringUtil.isEmpty(sql))
			sql = super.writeFunction(code);

		this.inProjection = savedInProjection;
		return sql;
	}

	/**
	 * Accepts anything BigDecimal parses, such as "1e3" or "-0.5". Surrounding spaces and "NaN"
	 * are rejected.
	 */
	private static boolean isNumericText(String text) {
		try {
			new BigDecimal(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Renders the value side of a comparison to fit the column's type. The caller has already
	 * checked that the column exists in table. Argument lists, as used by IN, are written as
	 * parenthesised tuples with each item handled the same way.
	 */
	private String writeComparisonValue(BaseExpression leftExpr, Expression2 rightExpr,
			ColumnList2 table) throws Exception {
		if (rightExpr instanceof ArgumentList) {
			StringBuilder tupleBuilder = new StringBuilder();
			tupleBuilder.append("(");
			Expression2[] arguments = ((ArgumentList) rightExpr).getItems();
			for (int i = 0; i < arguments.length; i++) {
				if (i > 0)
					tupleBuilder.append(", ");

				tupleBuilder.append(writeComparisonValue(leftExpr, arguments[i], table));
			}
			tupleBuilder.append(")");
			return tupleBuilder.toString();
		}

		ColumnMetadata2 def = table.getColumnByName(leftExpr.getName());
		boolean zonedTimestamp = def.getSqlType() == java.sql.Types.TIMESTAMP
				&& StringUtil.toBoolean(def.getProperty("other:timestamp"), false);
		boolean intervalType = StringUtil.equalsIgnoreCase(def.getProperty("other:dataType"), "INTERVAL");

		switch (def.getSqlType()) {
			case java.sql.Types.TINYINT :
			case java.sql.Types.BIGINT :
			case java.sql.Types.INTEGER :
			case java.sql.Types.SMALLINT :
			case java.sql.Types.FLOAT :
			case java.sql.Types.DOUBLE :
				// A string literal holding a number is written unquoted, so '42' compared with an
				// INTEGER column becomes 42. A missing value yields the text NULL. DECIMAL,
				// NUMERIC and REAL are not listed here and take the default branch.
				if (rightExpr instanceof Literal && ((Literal) rightExpr).getSqlType() == java.sql.Types.VARCHAR) {
					String numText = rightExpr.getValue().asString("NULL");
					if ("NULL".equals(numText) || isNumericText(numText))
						return numText;
				}

				return super.writeValue(rightExpr);
			case java.sql.Types.BOOLEAN :
				if (rightExpr instanceof Literal) {
					Literal literal = (Literal) rightExpr;
					switch (literal.getSqlType()) {
						case java.sql.Types.INTEGER :
							// For an integer literal only the value 1 gives TRUE; 0, 2 or any
							// other value gives FALSE.
							if (StringUtil.equalsIgnoreCase(literal.getValue().asString("0"), "1"))
								return "TRUE";

							return "FALSE";
						case java.sql.Types.VARCHAR :
						case java.sql.Types.BOOLEAN : {
							// The text is upper-cased, so 'true' or 'False' is written as TRUE or
							// FALSE. Any other text goes to the base writer.
							String boolText = literal.getValue().asString("FALSE").toUpperCase();
							if ("TRUE".equals(boolText) || "FALSE".equals(boolText))
								return boolText;

							return super.writeValue(rightExpr);
						}
						default :
							return super.writeValue(rightExpr);
					}
				}

				return super.writeValue(rightExpr);
			case java.sql.Types.DATE : {
				// A literal that cannot be parsed as a date, or an argument that is not a literal,
				// makes formatDateLiteral return null, and the value is then wrapped in a CAST
				// instead.
				String translated = formatDateLiteral(rightExpr, "yyyy-MM-dd", false);
				if (StringUtil.isEmpty(translated))
					return "CAST(" + this.writeValue(rightExpr) + " AS DATE)";
				else
					return translated;
			}
			case java.sql.Types.TIME : {
				String translated = formatDateLiteral(rightExpr, "HH:mm:ss", false);
				if (StringUtil.isEmpty(translated))
					return "CAST(" + this.writeValue(rightExpr) + " AS TIME)";
				else
					return translated;
			}
			case java.sql.Types.TIMESTAMP : {
				// A timestamp whose "other:timestamp" property is true is formatted with a zone
				// and cast to TIMESTAMP. Otherwise it is formatted without a zone and cast to
				// DATETIME.
				String translated = formatDateLiteral(rightExpr,
						zonedTimestamp ? "yyyy-MM-dd HH:mm:ss.ffffffzzz" : "yyyy-MM-dd HH:mm:ss.ffffff", false);
				if (StringUtil.isEmpty(translated)) {
					if (zonedTimestamp)
						return "CAST(" + this.writeValue(rightExpr) + " AS TIMESTAMP)";
					else
						return "CAST(" + this.writeValue(rightExpr) + " AS DATETIME)";
				} else
					return translated;
			}
			default :
				if (intervalType)
					return "CAST(" + this.writeValue(rightExpr) + " AS INTERVAL)";

				return super.writeValue(rightExpr);
		}
	}

	@Override
	public String writeComparison(Expression expr) throws Exception {
		// Cleared here and not restored when this method returns.
		this.inProjection = false;
		if (expr instanceof QuantifiedComparison) {
			QuantifiedComparison quanExpr = (QuantifiedComparison) expr;
			FilterOperator operator = quanExpr.getOperator();
			// = ANY is rewritten to IN and != ALL to NOT IN. Any other quantified operator apart
			// from IN or NOT IN throws.
			if (!quanExpr.isAll() && operator == FilterOperator.EQUAL) {
				return writeComparison(
						new Comparison(quanExpr.getLeft(), FilterOperator.IN, quanExpr.getRight()));
			} else if (quanExpr.isAll() && operator == FilterOperator.NOT_EQUAL) {
				return writeComparison(new Comparison(quanExpr.getLeft(), FilterOperator.NOT_IN,
						quanExpr.getRight()));
			} else if (operator == FilterOperator.IN || operator == FilterOperator.NOT_IN) {
				// Continue Below
			} else
				throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220,
						"BigQuery only supports = ANY and != ALL. Other qualified comparisons are not supported."));
		}

		if (expr instanceof Comparison) {
			Comparison compExpr = (Comparison) expr;
			Expression2 leftExpr = asColumnExpression(compExpr.getLeft());
			Expression2 rightExpr = asColumnExpression(compExpr.getRight());
			BaseExpression colExpr = null;
			Expression2 valExpr = null;
			if (compExpr.getOperator() == FilterOperator.IS || compExpr.getOperator() == FilterOperator.IS_NOT)
				return super.writeComparison(compExpr);
			else if (isNullLiteral(leftExpr) || isNullLiteral(rightExpr)) {
				return "FALSE";
			}
			// The left side is preferred as the column. When neither side is a column, the base
			// writer handles the comparison.
			if ((leftExpr instanceof ColumnExpression)) {
				colExpr = (ColumnExpression) leftExpr;
				valExpr = rightExpr;
			} else if ((rightExpr instanceof ColumnExpression)) {
				colExpr = (ColumnExpression) rightExpr;
				valExpr = leftExpr;
			} else
				return super.writeComparison(compExpr);

			ColumnList2 table = getTableMetadata(resolveColumnTableName(colExpr));
			if (table != null && table.hasColumn(colExpr.getName(), null)) {
				String valSql = writeComparisonValue(colExpr, valExpr, table);
				// The original side order is kept, so '5' = qty against an INTEGER column is
				// written with 5 first and the column after the operator.
				if (leftExpr instanceof ColumnExpression)
					return this.writeExpression(colExpr) + " " + compExpr.getOperatorText() + " "
							+ valSql;
				else
					return valSql + " " + compExpr.getOperatorText() + " "
							+ this.writeExpression(colExpr);
			} else {
				return super.writeComparison(compExpr);
			}
		}
		return super.writeComparison(expr);
	}

	@Override
	public String writeStringLiteral(Literal node) {
		// A parameter whose text starts with "@@" is written verbatim. Other parameters go to the
		// base writer unless literals are inlined.
		if (node.isParameter() && node.getText().startsWith("@@"))
			return node.getText();

		if (node.isParameter() && !options.isInlineLiterals())
			return super.writeStringLiteral(node);

		LiteralValue val = node.getValue();
		if (val.getType() == ValueKind.STRING) {
			String text = val.asString("");
			// String values are single-quoted. CR and LF become \r and \n, and a backslash or
			// quote gets a backslash in front, so it's becomes 'it\'s'.
			StringBuilder builder = new StringBuilder("'");
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				if (ch == '\r')
					builder.append("\\r");
				else if (ch == '\n')
					builder.append("\\n");
				else {
					if (ch == '\\' || ch == '\'') {
						builder.append('\\');
					}
					builder.append(ch);
				}
			}

			builder.append("'");
			return builder.toString();
		} else
			return super.writeStringLiteral(node);
	}

	/**
	 * Returns null when the node is not a literal or its text does not parse, and callers then
	 * fall back to a CAST. A parsed value is reformatted with the given pattern and written as a
	 * DATETIME-kind literal. Every caller in this class passes false for allowCurrentTimeTokens.
	 */
	private String formatDateLiteral(Expression2 node, String format,
			boolean allowCurrentTimeTokens) throws Exception {
		if (node instanceof ArgumentList) {
			StringBuilder tupleBuilder = new StringBuilder();
			tupleBuilder.append("(");
			for (Expression2 childNode : ((ArgumentList) node).getItems()) {
				// the builder already holds the opening parenthesis
				if (tupleBuilder.length() > 1)
					tupleBuilder.append(", ");

				tupleBuilder
						.append(formatDateLiteral(childNode, format, allowCurrentTimeTokens));
			}
			tupleBuilder.append(")");
			return tupleBuilder.toString();
		}

		if (!(node instanceof Literal))
			return null;

		String valText = node.getValue().asString(null);

		DateTimeValue value = null;
		try {
			value = DateTimeValue.parse(valText, allowCurrentTimeTokens, true);
		} catch (Exception e) {
			return null;
		}

		valText = value.format(format, allowCurrentTimeTokens);

		LiteralValue newVal = new LiteralValue(ValueKind.DATETIME, valText);
		return this.writeValue(new Literal(newVal));
	}

	/**
	 * An unqualified column maps to the main table. A qualifier is looked up first in
	 * columnOrigins, with lookup errors ignored, then through findTable, and is returned unchanged
	 * when neither finds it.
	 */
	private ConnectionHandle2 findTableName(ConnectionHandle2 sourceTableName) {
		if (sourceTableName == null)
			return getMainTable();

		ConnectionHandle2 found = null;
		// the qualifier as the column reference wrote it
		String qualifier = sourceTableName.hasAlias() ? sourceTableName.getAlias() : sourceTableName.getTable();
		if (columnOrigins != null) {
			try {
				found = QueryTranslator.findTable(qualifier, columnOrigins);
			} catch (SqlException e) {
			}
		}
		if (found == null)
			found = findTable(qualifier);
		if (found == null)
			return sourceTableName;

		return found;
	}

	/**
	 * With a resolver, the binding's table wins. Without a resolver, or when there is no binding,
	 * the column's qualifier is resolved through findTableName.
	 */
	private ConnectionHandle2 resolveColumnTableName(BaseExpression colExpr) {
		if (resolver != null) {
			SymbolScope scope = resolver.getNodeInfo(query);
			AliasedColumn mapping = scope.lookup(query, colExpr, false);
			return mapping != null ? mapping.table : findTableName(colExpr.getTable());
		}
		return findTableName(colExpr.getTable());
	}

	/**
	 * Subqueries have no metadata. The name parts are normalised when splitting succeeds and kept
	 * as they are otherwise. The catalog provider is asked first; if it is absent or fails,
	 * tableInfos is looked up by the original lowercased full name. Null is returned when neither
	 * source has the table.
	 */
	protected ColumnList2 getTableMetadata(ConnectionHandle2 sourceTableName) {
		if (sourceTableName.isSubquery()) {
			return null;
		}
		String catalog = sourceTableName.getCatalog();
		String schema = sourceTableName.getSchema();
		String table = sourceTableName.getTable();

		try {
			String[] parts = ConnectorCommand.splitTableName(catalog, schema, table, false);

			catalog = parts[0];
			schema = parts[1];
			table = parts[2];
		} catch (SqlException e) {
		}

		if (catalogProvider != null) {
			try {
				return new ColumnList2(catalogProvider.getColumns(catalog, schema, table));
			} catch (Exception e) {
			}
		}

		if (tableInfos != null) {
			return tableInfos.get(sourceTableName.getFullName().toLowerCase());
		}

		return null;
	}

	/**
	 * Returns the first matching view or table. Null is returned for a subquery, a missing
	 * provider, an empty result or any failure.
	 */
	protected TableEntry findTableEntry(ConnectionHandle2 tableName,
			boolean lookupViews) {
		if (tableName.isSubquery())
			return null;

		String catalog = tableName.getCatalog();
		String schema = tableName.getSchema();
		String table = tableName.getTable();

		try {
			String[] parts = ConnectorCommand.splitTableName(catalog, schema, table, false);

			catalog = parts[0];
			schema = parts[1];
			table = parts[2];
		} catch (SqlException e) {
		}

		if (catalogProvider != null) {
			try {
				TableEntry[] matches = null;
				if (lookupViews)
					matches = catalogProvider.getViews(catalog, schema, table);
				else
					matches = catalogProvider.getTables(catalog, schema, table);
				if (matches.length == 0)
					return null;

				return matches[0];
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Returns a copy with its alias set to null, or the same node when it has no alias. Node kinds
	 * other than those listed give null.
	 */
	protected BaseExpression stripTableQualifier(BaseExpression node) {
		if (!node.hasAlias())
			return node;

		if (node instanceof ColumnExpression) {
			ColumnExpression column = (ColumnExpression) node;
			return new ColumnExpression(column.getTable(), column.getName(), null, column.getExpression(), false);
		} else if (node instanceof FunctionCall) {
			FunctionCall call = (FunctionCall) node;
			FunctionCall copy = (FunctionCall) call.clone();
			copy.setAlias(null);
			return copy;
		} else if (node instanceof ParameterExpression) {
			ParameterExpression param = (ParameterExpression) node;
			return new ParameterExpression(null, (Literal) param.getExpression());
		} else if (node instanceof ArrayExpression) {
			ArrayExpression array = (ArrayExpression) node;
			return new ArrayExpression(null, (WrappedExpression) array.getExpression());
		} else if (node instanceof CaseExpression) {
			CaseExpression expr = (CaseExpression) node;
			return new CaseExpression(null, (BinaryExpression) expr.getExpression());
		}
		return null;
	}

	/**
	 * Non-columns and columns with no metadata or no data type count as supported. Record,
	 * geography, json and repeated-mode columns do not; all of these checks ignore case.
	 */
	protected boolean isSupportedColumn(Expression2 expr, boolean unqualifyRequired)
			throws Exception {
		// When the column cannot be matched to a select alias, the original expression is kept.
		if (unqualifyRequired) {
			Expression2 original = expr;
			expr = this.unqualifyColumn(expr);
			if (expr == null)
				expr = original;
		}

		if (!(expr instanceof ColumnExpression))
			return true;

		ColumnExpression column = (ColumnExpression) expr;

		ColumnList2 table = getTableMetadata(this.resolveColumnTableName(column));
		ColumnMetadata2 def = table == null ? null : table.getColumnByName(column.getName());
		if (def == null)
			return true;

		String dataType = def.getProperty("other:dataType");
		String columnMode = def.getProperty("other:mode");
		if (StringUtil.isEmpty(dataType))
			return true;

		return !StringUtil.equalsIgnoreCase(dataType, "record") && !StringUtil.equalsIgnoreCase(dataType, "geography")
				&& !StringUtil.equalsIgnoreCase(dataType, "json") && !StringUtil.equalsIgnoreCase(columnMode, "repeated");
	}

	protected Expression2 wrapJsonColumn(Expression2 expr, boolean registerDefault,
			boolean unqualifyRequired) throws Exception {

		boolean unqualified = false;
		// The clone is what gets returned or wrapped, so the caller's expression is never altered.
		Expression2 current = (Expression2) expr.clone();

		if (unqualifyRequired) {
			expr = this.unqualifyColumn(expr);
			if (expr == null)
				expr = current;
			else
				unqualified = true;
		}

		if (isSupportedColumn(expr, !unqualifyRequired))
			return current;

		ColumnExpression column = (ColumnExpression) expr;

		ColumnList2 table = getTableMetadata(this.resolveColumnTableName(column));
		ColumnMetadata2 def = table.getColumnByName(column.getName());
		String dataType = StringUtil.defaultIfEmpty(def.getProperty("other:dataType"), "").toUpperCase();
		String mode = StringUtil.defaultIfEmpty(def.getProperty("other:mode"), "").toUpperCase();
		String autoAlias = column.getAlias();

		// The default value is recorded under the column's alias as "string:" plus the SQL type
		// derived from the data type and mode.
		if (registerDefault) {
			String sqlType = ConnectorCommand.getSqlType(dataType, mode);
			defaultValues.put(autoAlias, "string:" + sqlType);
		}

		// A reference that was resolved through a select alias is returned unwrapped.
		if (unqualified)
			return current;

		// The expression with its alias removed becomes the argument of a TO_JSON_STRING call, and
		// the column's alias is moved onto the call.
		ExpressionList<Expression2> params = new ExpressionList<Expression2>();
		if (current instanceof BaseExpression)
			params.add(stripTableQualifier((BaseExpression) current));
		else
			params.add(current);

		FunctionCall json = new FunctionCall("TO_JSON_STRING", params);
		json.setAlias(autoAlias);
		return json;
	}

	/**
	 * Qualified columns, and names that match no select alias, give null. An unqualified name
	 * matching a select item's alias, ignoring case, gives that item without its alias, so ORDER
	 * BY total with SUM(x) AS total yields SUM(x).
	 */
	protected Expression2 unqualifyColumn(Expression2 expr) {
		if (!(expr instanceof ColumnExpression))
			return expr;

		ColumnExpression ref = (ColumnExpression) expr;

		if (ref.getTable() != null)
			return null;

		for (BaseExpression column : query.getColumns()) {
			if (StringUtil.equalsIgnoreCase(column.getAlias(), ref.getName()))
				return stripTableQualifier(column);
		}

		return null;
	}

	/**
	 * A query node the resolver does not yet know is added with the result and scope of
	 * parentResolver's node as its parent.
	 */
	protected void registerScope(QueryNode node) throws Exception {
		if (resolver == null)
			return;

		NodeResult result = resolver.getNodeResult(node);
		if (result == null) {
			NodeResult parentResult = resolver.getNodeResult(parentResolver);
			SymbolScope parentScope = resolver.getNodeInfo(parentResolver);
			resolver.addNode(node, parentResult, parentScope);
		}
	}

	/**
	 * Returns null when there is no resolver or no scope for the current query.
	 */
	protected TableReference getResolvedTable(ConnectionHandle2 tableName) {
		if (resolver == null)
			return null;

		NodeResult scope = resolver.getNodeResult(query);
		if (scope == null)
			return null;

		return scope.findTable(query, tableName);
	}

	protected TableReference getResolvedTableByName(String tableName) {
		if (resolver == null)
			return null;

		NodeResult scope = resolver.getNodeResult(query);
		if (scope == null)
			return null;

		// When resolveNames is set, the lookup is made with the extra flag set to true.
		if (resolveNames)
			return scope.findTableForColumn(query, tableName, true);

		return scope.findTableForColumn(query, tableName);
	}

	/**
	 * Returns the symbols of the current query's scope, which writeColumnList reads by the same
	 * index as the select list.
	 */
	protected ArrayList<AliasedColumn> getColumnBindings() {
		if (resolver == null)
			return null;

		SymbolScope scope = resolver.getNodeInfo(query);
		if (scope == null)
			return null;

		return scope.getSymbols();
	}

	/**
	 * Returns null when there is no resolver or no scope for the current query. Otherwise the
	 * scope looks up the column's binding.
	 */
	protected AliasedColumn getColumnBinding(BaseExpression colExpr, boolean wildcardRequired) {
		if (resolver == null)
			return null;

		SymbolScope scope = resolver.getNodeInfo(query);
		if (scope == null)
			return null;

		return scope.lookup(query, colExpr, wildcardRequired);
	}

}
