/*
 * Lists stored-procedure parameters. execute resolves catalog, schema and procedure patterns from
 * the control row and context, and expands each empty pattern by listing catalogs, schemas or
 * PROCEDURE entries. For every procedure it fetches the routine parameters. Each named parameter
 * becomes one output row, written by setting fields on the connection and calling flush. The
 * connection field is set in execute and used by addParameterRow, so execute must run first.
 */
package ZenteVan;

import java.util.ArrayList;

/**
 * Loads parameter information for the procedures of the specified project, dataset and procedure.
 */
public class ProcedureParameterLoader implements Command {
  public ExecutionContext4 connection;

  @Override
  public String getName() { return ""; }

  /**
   * The ids are written into the shared controlRow before the fetch, overwriting those of the
   * previous procedure.
   */
  private void addRoutineParameters(ExecutionContext4 context, InsertedRow controlRow,
                                    String catalogName, String schemaName, String procedureId, String targetName) throws SqlException {
    controlRow.setValue("DataProjectId", catalogName);
    controlRow.setValue("DatasetId", schemaName);
    controlRow.setValue("RoutineId", procedureId);

    InsertedRow[] info = context.fetchAll(new RoutineParametersOperation(), controlRow);

    if (info.length == 0) {
      return;
    }
    // Only named parameters are counted, so ordinals stay 0-based and contiguous when unnamed
    // entries are skipped.
    int parameterCount = 0;
    for (InsertedRow row : info) {
      // Get parameter name
      String parameterName = StringUtil.valueOrDefault(row.getValue("name"), "");
      if(StringUtil.isNullOrEmpty(parameterName)) {
        continue;
      }

      // A missing mode is reported as IN.
      String mode = StringUtil.valueOrDefault(row.getValue("mode"), "IN");

      // ANY_TYPE arguments have no fixed type kind, so they are reported as String.
      if(StringUtil.matches(row.getValue("argumentKind"), "ANY_TYPE")) {
        addParameterRow(targetName, parameterName, "String", mode, parameterCount, catalogName, schemaName);
      } else {
        addParameterRow(targetName, parameterName, row.getValue("dataType_typeKind"), mode, parameterCount, catalogName, schemaName);
      }

      parameterCount ++;
    }
  }

  @Override
  public void execute(ExecutionContext4 context) throws SqlException {
    this.connection = context;
    InsertedRow controlRow = TableListing.createControlRow(context, true);
    boolean hiddenCatalogs = ConnectionStringParser.includeHidden(this.connection);
    TableListing.applyDefaults(controlRow, null, null);
    String catalogName = controlRow.getValue("DataProjectId");
    String schemaName = controlRow.getValue("DatasetId");
    // A non-empty CatalogName or SchemaName on the context overrides the control row defaults.
    if(!StringUtil.isNullOrEmpty(context.getText("CatalogName"))) {
      catalogName = context.getText("CatalogName");
    }
    if(!StringUtil.isNullOrEmpty(context.getText("SchemaName"))) {
      schemaName = context.getText("SchemaName");
    }
    // Legacy SQL is assumed when useLegacySQL is unset; the flag decides how splitTableName splits
    // the name.
    boolean isLegacySql = StringUtil.toBoolean(controlRow.getValue("useLegacySQL"), true);
    String targetName = controlRow.getValue("ProcedureName");
    // parts holds the catalog, schema and procedure patterns in that order; an empty part triggers
    // a listing at that level.
    String[] parts = ConnectorCommand.splitTableName(catalogName, schemaName, targetName, isLegacySql);
    String catalogPattern = parts[0];
    String schemaPattern = parts[1];
    String tablePattern = parts[2];

    ArrayList<String> catalogsToQuery = new ArrayList<String>();
    if(!StringUtil.isNullOrEmpty(catalogPattern)) {
      catalogsToQuery.add(catalogPattern);
    } else {
      TableEntry[] catInfo = TableListing.listCatalogs(connection, controlRow);
      for (TableEntry info : catInfo) {
        catalogsToQuery.add(info.name);
      }
    }

    for (String db : catalogsToQuery) {
      if (!hiddenCatalogs && StringUtil.matches(db, "CData")) {
        continue;
      }

      ArrayList<String> schemasToQuery = new ArrayList<String>();
      if(!StringUtil.isNullOrEmpty(schemaPattern)) {
        schemasToQuery.add(schemaPattern);
      } else {
        TableEntry[] schemaInfo = TableListing.listSchemas(connection, controlRow, db);
        for (TableEntry info : schemaInfo) {
          schemasToQuery.add(info.name);
        }
      }

      for (String sc : schemasToQuery) {
        if (!hiddenCatalogs && StringUtil.matches(sc, "Google BigQuery")) {
          continue;
        }

        ArrayList<String> tablesToQuery = new ArrayList<String>();
        if(!StringUtil.isNullOrEmpty(tablePattern)) {
          tablesToQuery.add(tablePattern);
        } else {
          TableEntry[] tableInfo = TableListing.listTables(connection, controlRow, db, sc, "PROCEDURE");
          for (TableEntry info : tableInfo) {
            tablesToQuery.add(info.name);
          }
        }

        for (String tb : tablesToQuery) {
          // Without a ProcedureName, each listed procedure id is also used as the reported
          // procedure name.
          String procedureName = targetName;
          if (StringUtil.isNullOrEmpty(procedureName)) {
            procedureName = tb;
          }
          addRoutineParameters(connection, controlRow, db, sc, tb, procedureName);
        }
      }
    }

  }

  /**
   * Each setText call fills one field of the pending output row, and flush at the end emits it.
   * IsRequired is always "true".
   */
  private void addParameterRow(String procedureName, String parameterName, String dataType, String mode, int ordinal, String catalogName, String schemaName) throws SqlException {
    connection.setText("ParameterName", parameterName);
    connection.setText("ProcedureName", procedureName);
    connection.setText("other:dataType", dataType);
    connection.setText("Direction", mode);
    connection.setText("IsRequired", "true");
    connection.setText("Ordinal", ordinal + "");

    ConnectorCommand.setColumnMetadata(connection.getStoredValue(), dataType, "REQUIRED", false);

    if(!StringUtil.isNullOrEmpty(schemaName)) {
      connection.setText("BaseSchemaName", schemaName);
      connection.setText("SchemaName", schemaName);
    }

    if(!StringUtil.isNullOrEmpty(catalogName)) {
      connection.setText("BaseCatalogName", catalogName);
      connection.setText("CatalogName", catalogName);
    }

    connection.flush();
  }

}
