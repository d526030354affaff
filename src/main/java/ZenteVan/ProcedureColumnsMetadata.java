/*
 * Defines a 20-column table of stored procedure parameter metadata and prepares three templates
 * over it: a select ordered by Index, a procedure filter, and a parameterized insert.
 * getProcedureColumns and getProcedures build fresh queries from those templates. Each adds an
 * equality test for every non-null catalog, schema or procedure name and joins the tests with AND.
 * readRows turns a row cursor into ProcedureColumnRow objects, reading columns by position and
 * using defaults where a value is absent.
 */
package ZenteVan;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the ProcedureColumns metadata resultset.
 */
class ProcedureColumnsMetadata extends BaseTablesQuery
{
   private FilterQuery procedureQuery;
   private SelectFilter query;
   private StatementBase insertStatement;

   public ProcedureColumnsMetadata(ConnectionHandle2 connection)
   {
      // Exactly 20 columns are added below, the same count that is passed here.
      initialize(connection, 20);

      columns.add(column("Index", "INTEGER", null));
      columns.add(column("Ordinal", "INTEGER", null));
      columns.add(column("Id", "VARCHAR", "2000"));
      columns.add(column("CatalogName", "VARCHAR", "512"));
      columns.add(column("SchemaName", "VARCHAR", "512"));
      columns.add(column("ProcedureName", "VARCHAR", "512"));
      columns.add(column("ParameterName", "VARCHAR", "512"));
      columns.add(column("ParamType", "INTEGER", null));
      columns.add(column("DataType", "INTEGER", null));
      columns.add(column("ColumnSize", "INTEGER", null));
      columns.add(column("Precision", "INTEGER", null));
      columns.add(column("Scale", "INTEGER", null));
      columns.add(column("IsNullable", "BIT", null));
      columns.add(column("IsRequired", "BIT", null));
      columns.add(column("DataTypeName", "VARCHAR", "512"));
      columns.add(column("Description", "TEXT", "5000"));
      columns.add(column("ExtraInfo", "TEXT", "10000"));
      columns.add(column("CreateTime", "TIMESTAMP", null));
      columns.add(column("Version", "VARCHAR", "50"));
      columns.add(column("Edition", "VARCHAR", "50"));

      // The select leaves out Index, Version and Edition, so its 17 columns start at Ordinal.
      // readRows reads positions 0 to 16 in this same order, with CreateTime at 16.
      String[] cols = new String[] { "Ordinal", "Id", "CatalogName", "SchemaName", "ProcedureName", "ParameterName", "ParamType", "DataType",
                                    "ColumnSize", "Precision", "Scale", "IsNullable", "IsRequired",  "DataTypeName", "Description", "ExtraInfo", 
                                    "CreateTime" };
      // Rows are ordered by Index, even though Index is not among the selected columns.
      query = createSelect(cols, null, null, new String[]{"Index"});
      // Passing null columns and values leaves the filter's columns, target and base criteria to
      // createFilter. getProcedures reuses all three.
      procedureQuery = createFilter((String[]) null, (Object[]) null);

      cols = new String[] { "Index", "Ordinal", "Id", "CatalogName", "SchemaName", "ProcedureName", "ParameterName", "ParamType", "DataType",
                                    "ColumnSize", "Precision", "Scale", "IsNullable", "IsRequired", "DataTypeName", "Description", "ExtraInfo", 
                                    "CreateTime", "Version", "Edition"};
      // Placeholders @p0 to @p17 bind the first 18 columns, Index through CreateTime, by position.
      // Version and Edition take the fixed values versionValue and editionValue instead of
      // parameters.
      insertStatement = createInsert(cols, new Object[] { new Literal("@p0"), new Literal("@p1"), new Literal("@p2"), new Literal("@p3"), new Literal("@p4"),
       new Literal("@p5"), new Literal("@p6"), new Literal("@p7"), new Literal("@p8"), new Literal("@p9"), new Literal("@p10"),
       new Literal("@p11"), new Literal("@p12"), new Literal("@p13"), new Literal("@p14"),  new Literal("@p15"), 
       new Literal("@p16"), new Literal("@p17"), versionValue, editionValue });
   }

   public QueryResultSet getProcedureColumns(String catalog, String schema, String procedure)
   {
      // A new spec is built from the template's columns and source on every call, so per-call
      // criteria never change the template.
      SelectFilter spec = new SelectFilter(null);
      spec.setColumns(query.getColumns());
      spec.setFrom(query.getFrom());

      QuerySettings parameters = new QuerySettings();
      ArrayList<Expression> expressions = new ArrayList<Expression>();
      // A null name means no filter on that name, while an empty string is still compared.
      // Example: giving only the procedure yields ProcedureName = @ProcedureName with one bound
      // parameter.
      if (catalog != null)
      {
         expressions.add(new Comparison(new ColumnRef("CatalogName"), FilterOperator.EQUAL, new Literal("@CatalogName")));
         parameters.add(new Parameter("CatalogName", catalog));
      }
      if (schema != null)
      {
         expressions.add(new Comparison(new ColumnRef("SchemaName"), FilterOperator.EQUAL, new Literal("@SchemaName")));
         parameters.add(new Parameter("SchemaName", schema));
      }
      if (procedure != null)
      {
         expressions.add(new Comparison(new ColumnRef("ProcedureName"), FilterOperator.EQUAL, new Literal("@ProcedureName")));
         parameters.add(new Parameter("ProcedureName", procedure));
      }

      // When no names are given, no criteria is set and every row comes back in Index order.
      if (expressions.size() > 0)
      {
         spec.setCriteria(ConditionBuilder.combine(expressions, LogicalOperator.And));
      }

      spec.setOrderBy(query.getOrderBy());

      // Parameters are bound by name to the spec before the result set is created.
      return new QueryResultSet(new QuerySource(spec), this.bindParameters(spec, parameters));
   }

   public QueryResultSet getProcedures(String catalog, String schema, String procedure)
   {
      // Unlike getProcedureColumns, the names go in as string literals rather than bound
      // parameters, and the filter's own criteria is always kept as the first term.
      FilterQuery spec = new FilterQuery(null);
      spec.setColumns(procedureQuery.getColumns());
      spec.setTarget(procedureQuery.getTarget());

      List<Expression2> expressions = new ArrayList<Expression2>();
      expressions.add(procedureQuery.getCriteria());

      if (catalog != null)
      {
         expressions.add(new Comparison(new ColumnRef("CatalogName"), FilterOperator.EQUAL, new Literal(ValueKind.STRING, catalog)));
      }
      if (schema != null)
      {
         expressions.add(new Comparison(new ColumnRef("SchemaName"), FilterOperator.EQUAL, new Literal(ValueKind.STRING, schema)));
      }
      if (procedure != null)
      {
         expressions.add(new Comparison(new ColumnRef("ProcedureName"), FilterOperator.EQUAL, new Literal(ValueKind.STRING, procedure)));
      }
      
      spec.setCriteria(ConditionBuilder.combine(expressions, LogicalOperator.And));

      return new QueryResultSet(new QuerySource(spec), new QuerySettings());
   }

   /**
    * The schema source is the insert statement, so its column list includes Index, Version and
    * Edition.
    */
   public QuerySource getSchema()
   {
      return new QuerySource(insertStatement);
   }

   public ProcedureColumnRow[] readRows(RowCursor reader) throws Exception
   {
      RowList rows = new RowList();
       
      JsonSerializer serializer = new JsonSerializer();

      // Start ticks come only from the first row's CreateTime; later rows' times are not used for
      // this.
      boolean first = true;
      while (reader.moveNext())
      {
         if (first)
         {
            startTicks(reader.getValueAt(16, Types.TIMESTAMP));
            first = false;
         }
         int ordinal = readInt(reader, 0, 0);
         String id = readString(reader, 1, null);
         String catalog = readString(reader, 2, null);
         String schema = readString(reader, 3, null);
         String procedure = readString(reader, 4, null);
         String parameterName = readString(reader, 5, null);
         int paramType = readInt(reader, 6, 0);
         // Defaults used when a value is absent include VARCHAR type, size and precision 255,
         // nullable true and required false.
         int dataType = readInt(reader, 7, Types.VARCHAR);
         int columnSize = readInt(reader, 8, 255);
         int precision = readInt(reader, 9, 255);
         int scale = readInt(reader, 10, 0);
         boolean nullable = readBoolean(reader, 11, true);
         boolean required = readBoolean(reader, 12, false);
         String typeName = readString(reader, 13, null);
         String description = readString(reader,14, null);
         String extraInfo = readString(reader, 15, null);

         // ExtraInfo holds JSON text and is parsed for each row with one shared serializer.
         rows.add(new ProcedureColumnRow(ordinal, id, catalog, schema, procedure, parameterName, paramType, dataType, columnSize, precision, scale, nullable, required, typeName, description, serializer.parse(extraInfo)));
      }

      // An empty cursor gives an empty array.
      return rows.toArray();
   }
}
