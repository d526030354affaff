/*
 * Produces one output row per named argument of the matching routines. execute settles the
 * project, dataset and routine name from defaults, the context's catalog and schema names, and the
 * function name. It then walks every matching project, dataset and routine. When no routine name
 * is given, it enumerates both scalar and table-valued functions. For each routine, listArguments
 * fetches the arguments and writeParameter writes and flushes the rows through the context, which
 * execute stores in the request field.
 */
package ZenteVan;

import java.util.ArrayList;

public class RoutineListHandler implements Command {
    /**
     * Assigned at the start of execute; writeParameter writes through it, so it is only usable
     * once execute has begun.
     */
    public ExecutionContext4 request;

    @Override
    public String getName() {
        return "";
    }

    /**
     * Overwrites the shared request row with this routine's ids; the same row is then passed to
     * the later listing calls in execute.
     */
    private void listArguments(ExecutionContext4 request, InsertedRow requestContext, String projectId, String datasetId, String routineId, String procName) throws SqlException {
        requestContext.set("DataProjectId", projectId);
        requestContext.set("DatasetId", datasetId);
        requestContext.set("RoutineId", routineId);
        InsertedRow[] arguments = request.fetchAll(new RoutineParametersOperation(), requestContext);
        if (arguments.length == 0) {
            return;
        }

        // Ordinal counts only named arguments, so arguments named a, empty, b get ordinals 0 and
        // 1.
        int ordinal = 0;
        for (InsertedRow argument : arguments) {
            String name = StringUtil.valueOrDefault(argument.get("name"), "");
            if (StringUtil.isEmpty(name)) {
                continue;
            }

            // An argument without a mode is reported with direction IN.
            String direction = StringUtil.valueOrDefault(argument.get("mode"), "IN");
            // ANY_TYPE arguments carry no concrete data type, so they are reported as String.
            if (StringUtil.equalsIgnoreCase(argument.get("argumentKind"), "ANY_TYPE")) {
                writeParameter(procName, name, "String", direction, ordinal, projectId, datasetId);
            } else {
                String type = argument.get("dataType_typeKind");
                writeParameter(procName, name, type, direction, ordinal, projectId, datasetId);
            }

            ordinal++;
        }
    }

    @Override
    public void execute(ExecutionContext4 context) throws SqlException {
        this.request = context;
        InsertedRow requestContext = TableListing.createRequest(context, true);
        boolean systemObjects = ConnectionStringParser.isInternalRequest(this.request);
        // Default dataset values are filled first; non-empty CatalogName and SchemaName from the
        // context then override them.
        TableListing.setDataset(requestContext, null, null);
        String projectId = requestContext.get("DataProjectId");
        String datasetId = requestContext.get("DatasetId");
        if (!StringUtil.isEmpty(context.getText("CatalogName"))) {
            projectId = context.getText("CatalogName");
        }
        if (!StringUtil.isEmpty(context.getText("SchemaName"))) {
            datasetId = context.getText("SchemaName");
        }
        // Legacy SQL is assumed unless useLegacySQL says otherwise, and the flag is passed on to
        // splitTableName.
        boolean useLegacySql = StringUtil.toBoolean(requestContext.get("useLegacySQL"), true);
        String functionName = requestContext.get("FunctionName");
        // names holds project, dataset and routine in that order; an empty part means that level
        // is enumerated in the loops below.
        String[] names = ConnectorCommand.splitTableName(projectId, datasetId, functionName, useLegacySql);
        String routineProject = names[0];
        String routineDataset = names[1];
        String routineName = names[2];

        ArrayList<String> projects = new ArrayList<String>();
        // A known project limits the walk to that project; otherwise every listed project is
        // visited.
        if (!StringUtil.isEmpty(routineProject)) {
            projects.add(routineProject);
        } else {
            for (TableEntry entry : TableListing.listProjects(this.request, requestContext)) {
                projects.add(entry.name);
            }
        }

        for (String project : projects) {
            // built-in projects and datasets are listed only for internal requests
            if (!systemObjects && StringUtil.equalsIgnoreCase(project, "CData")) {
                continue;
            }
            ArrayList<String> datasets = new ArrayList<String>();
            if (!StringUtil.isEmpty(routineDataset)) {
                datasets.add(routineDataset);
            } else {
                for (TableEntry entry : TableListing.listDatasets(this.request, requestContext, project)) {
                    datasets.add(entry.name);
                }
            }
            for (String dataset : datasets) {
                if (!systemObjects && StringUtil.equalsIgnoreCase(dataset, "Google BigQuery")) {
                    continue;
                }
                ArrayList<String> routines = new ArrayList<String>();
                if (!StringUtil.isEmpty(routineName)) {
                    routines.add(routineName);
                } else {
                    for (TableEntry entry : TableListing.listRoutines(this.request, requestContext, project, dataset, "SCALAR_FUNCTION")) {
                        routines.add(entry.name);
                    }
                    for (TableEntry entry : TableListing.listRoutines(this.request, requestContext, project, dataset, "TABLE_VALUED_FUNCTION")) {
                        routines.add(entry.name);
                    }
                }
                for (String routine : routines) {
                    // With no function name in the request, each routine's rows carry that
                    // routine's own name.
                    String procName = functionName;
                    if (StringUtil.isEmpty(procName)) {
                        procName = routine;
                    }
                    listArguments(this.request, requestContext, project, dataset, routine, procName);
                }
            }
        }
    }

    /**
     * Writes one parameter row: fields are set on the context, column metadata is set with
     * REQUIRED, schema and catalog names are added only when non-empty, and flush emits the row.
     */
    private void writeParameter(String procName, String name, String typeName, String direction, int ordinal, String catalogName, String schemaName) throws SqlException {
        request.setText("ParameterName", name);
        request.setText("FunctionName", procName);
        request.setText("other:dataType", typeName);
        request.setText("Direction", direction);
        request.setText("IsRequired", "true");
        request.setText("Ordinal", ordinal + "");
        ConnectorCommand.setColumnMetadata(request.getStoredValue(), typeName, "REQUIRED", false);
        if (!StringUtil.isEmpty(schemaName)) {
            request.setText("BaseSchemaName", schemaName);
            request.setText("SchemaName", schemaName);
        }
        if (!StringUtil.isEmpty(catalogName)) {
            request.setText("BaseCatalogName", catalogName);
            request.setText("CatalogName", catalogName);
        }
        request.flush();
    }
}
