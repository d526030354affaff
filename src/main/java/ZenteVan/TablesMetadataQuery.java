/*
 * Describes a six-column table of table entries and builds queries against it. The constructor
 * declares the columns and prepares three templates: a select, a six-value statement with
 * placeholders and a filter. The query methods copy a template's source and columns into a fresh
 * query. queryTables binds six values by position. The subtype methods build an AND of
 * comparisons: queryTablesForSubTypeArray inlines every value as a literal, while
 * queryTablesWithSubType binds the names as parameters and inlines type and subtype.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

 /**
  * Builds queries on a metadata table of tables.
  */
class TablesMetadataQuery extends BaseTablesQuery
{
    private final SelectFilter tablesQuery;
    private final StatementBase preparedTablesQuery;
    private final FilterQuery catalogQuery;
    
    public TablesMetadataQuery(ConnectionHandle2 table)
    {
    	initialize(table, 6);
      
        columns.add(column("Catalog", "VARCHAR", "512"));
        columns.add(column("Schema", "VARCHAR", "512"));
        columns.add(column("Name", "VARCHAR", "512"));
        columns.add(column("Type", "VARCHAR", "50"));
        columns.add(column("SubType", "VARCHAR", "50"));
        columns.add(column("Status", "VARCHAR", "5"));

        // queryTablesWithSubType reuses this template's source and column list but sets its own
        // where clause.
        tablesQuery = createSelect(new String[]{"Status"}, null, null, null);
        
        // Placeholders @p0 to @p5 follow the column order, so queryTables must bind Catalog as p0
        // through Status as p5 in the same order.
        preparedTablesQuery = createInsert(new String[] {"Catalog", "Schema", "Name",
        	"Type", "SubType", "Status"}, new Object[] { 
        	new Literal("@p0"), new Literal("@p1"), new Literal("@p2"),
            new Literal("@p3"), new Literal("@p4"), new Literal("@p5") });
        
        catalogQuery = createFilter((String[])null, (Object[])null);
    }

    public QueryResultSet queryTables(
    		String catalog, String schema, String tableName, String type, String subType, String status) {
    	// Every argument, null included, is bound to the placeholder for its column.
    	QuerySettings settings = new QuerySettings(6);
    	settings.add(new Parameter("p0", catalog));
    	settings.add(new Parameter("p1", schema));
    	settings.add(new Parameter("p2", tableName));
    	settings.add(new Parameter("p3", type));
    	settings.add(new Parameter("p4", subType));
    	settings.add(new Parameter("p5", status));
    	return new QueryResultSet(new SqlQuery(preparedTablesQuery), settings);
    }
    
    public QueryResultSet queryTablesForSubTypeList(String catalog, String schema, String tableName, String type, List<String> subtypes)
    {
    	String[] subtypeArray = null;
    	// A null list stays null, which leaves the SubType condition out entirely; an empty list
    	// becomes an empty array.
    	if (subtypes != null)
    		subtypeArray = subtypes.toArray(new String[subtypes.size()]);
    	return queryTablesForSubTypeArray(catalog, schema, tableName, type, subtypeArray);
    }
    
    public QueryResultSet queryTablesForSubTypeArray(String catalogName, String schemaName, String tableName, String type, String[] subtypes)
    {    
    	// A fresh query receives the template's target and columns, so the where clause set below
    	// stays on this query only.
    	FilterQuery query = new FilterQuery(null);
        query.setTarget(catalogQuery.getTarget());
        query.setColumns(catalogQuery.getColumns());

        ArrayList clauses = new ArrayList();
        
        // Type is always tested with equality, even when null, unlike the three name columns
        // below.
        clauses.add(
        		new Comparison(
        				new ColumnRef("Type"), FilterOperator.EQUAL, 
        					new Literal(ValueKind.STRING, type)));

        
        if(subtypes != null)
        {
        	// One subtype gives SubType = value and several give SubType IN (...); an empty array
        	// also takes the IN branch, with no values.
        	if(subtypes.length == 1)
        		clauses.add(
        				new Comparison(
                				new ColumnRef("SubType"), FilterOperator.EQUAL, 
                					new Literal(ValueKind.STRING, subtypes[0])));
        	else
        	{
        		Expression2[] exprs = new Expression2[subtypes.length];
        		for(int i = 0; i < subtypes.length; i++)
        			exprs[i] = new Literal(ValueKind.STRING, subtypes[i]);
        		
        		clauses.add(
        				new Comparison(
                				new ColumnRef("SubType"), FilterOperator.IN, 
                					new ArgumentList(exprs)));
        	}
        }
        
        // Each name column is tested with = when given and IS NULL when null. So catalog null,
        // schema s and name t match only rows with no catalog, schema s and table t.
        if(catalogName != null)
        	clauses.add(
        			new Comparison(
        					new ColumnRef("Catalog"), FilterOperator.EQUAL, 
        						new Literal(ValueKind.STRING, catalogName)));
        else
        	clauses.add(
        			new Comparison(
        					new ColumnRef("Catalog"), FilterOperator.IS, 
        						new Literal(LiteralValue.nullValue())));
        
        if(schemaName != null)
        	clauses.add(
        			new Comparison(
        					new ColumnRef("Schema"), FilterOperator.EQUAL, 
        						new Literal(ValueKind.STRING, schemaName)));
        else
            clauses.add(
                    new Comparison(
                            new ColumnRef("Schema"), FilterOperator.IS, 
                                new Literal(LiteralValue.nullValue())));
        
        if(tableName != null)
        	clauses.add(
        			new Comparison(
        					new ColumnRef("Name"), FilterOperator.EQUAL, 
        						new Literal(ValueKind.STRING, tableName)));
        else
            clauses.add(
                    new Comparison(
                            new ColumnRef("Name"), FilterOperator.IS, 
                                new Literal(LiteralValue.nullValue())));
        

        
        // The Type clause is always present, so a where clause is always set here.
        if(clauses.size() > 0)
            query.setWhere(ConditionBuilder.combine(clauses, LogicalOperator.And));
        
        // All values are inlined as literals, so the settings passed with the query are empty.
        return new QueryResultSet(new SqlQuery(query), new QuerySettings());

    }
    
    
    /**
     * Builds a query for entries of the given type and subtype. A given name
     * matches entries with that name or a null one; a null name matches only
     * null entries.
     * @param catalogName The name of the catalog.
     * @param schemaName The name of the schema.
     * @param tableName The name of the table.
     * @param type The type to match.
     * @param subType The subtype to match.
     */
    public QueryResultSet queryTablesWithSubType(String catalogName, String schemaName, String tableName, String type, String subType)
    {
        SelectFilter query = new SelectFilter(null);
        query.setFrom(tablesQuery.getFrom());
        query.setColumns(tablesQuery.getColumns());
        
        QuerySettings settings = new QuerySettings();
        
        // Unlike queryTablesForSubTypeArray, a given name is bound as a named parameter (@Catalog,
        // @Schema, @Name), and each parameter is added to settings only in its non-null branch.
        List clauses = new ArrayList();
        
        if(catalogName == null)
            clauses.add(
            		new Comparison(
            				new ColumnRef("Catalog"), FilterOperator.IS, new Literal(LiteralValue.nullValue())));
        else
        {
        	clauses.add(
            		new OrCondition(
            				new Comparison(new ColumnRef("Catalog"), FilterOperator.EQUAL, new Literal("@Catalog")),
            				LogicalOperator.Or, 
            				new Comparison(new ColumnRef("Catalog"), FilterOperator.IS, new Literal(LiteralValue.nullValue()))
            		)
            		);

        	settings.add(new Parameter("Catalog", catalogName));
        }
        
        if(schemaName == null)
            clauses.add(
            		new Comparison(
            				new ColumnRef("Schema"), FilterOperator.IS, new Literal(LiteralValue.nullValue())));
        else
        {
        	clauses.add(
            		new OrCondition(
            				new Comparison(new ColumnRef("Schema"), FilterOperator.EQUAL, new Literal("@Schema")),
            				LogicalOperator.Or, 
            				new Comparison(new ColumnRef("Schema"), FilterOperator.IS, new Literal(LiteralValue.nullValue()))
            		)
            		);
        	settings.add(new Parameter("Schema", schemaName));        	
        }
        if(tableName == null)
            clauses.add(
            		new Comparison(
            				new ColumnRef("Name"), FilterOperator.IS, new Literal(LiteralValue.nullValue())));
        else
        {
        	clauses.add(
            		new OrCondition(
            				new Comparison(new ColumnRef("Name"), FilterOperator.EQUAL, new Literal("@Name")),
            				LogicalOperator.Or, 
            				new Comparison(new ColumnRef("Name"), FilterOperator.IS, new Literal(LiteralValue.nullValue()))
            		)
            		);
        	settings.add(new Parameter("Name", tableName));        	
        }
        
        // Type and subType are inlined as string literals, not parameters, and both are always
        // tested with equality.
        clauses.add(
        		new Comparison(
        				new ColumnRef("Type"), FilterOperator.EQUAL, 
            				new Literal(ValueKind.STRING, type)));

        clauses.add(
        		new Comparison(
        				new ColumnRef("SubType"), FilterOperator.EQUAL, 
            				new Literal(ValueKind.STRING, subType)));
        
        query.setWhere(ConditionBuilder.combine(clauses, LogicalOperator.And));
 
        // bindParameters receives parameters only for the names that were supplied; with all three
        // names null the settings stay empty.
        return new QueryResultSet(new SqlQuery(query), 
        		bindParameters(query, settings));
    }
}
