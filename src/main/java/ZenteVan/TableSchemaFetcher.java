/*
 * Fetches one table's metadata over HTTP and maps chosen fields of the JSON response into results
 * through ResponseMapper. execute reads the project, dataset and table ids and the legacy-SQL flag
 * from the context, resolves them with splitTableName, and checks that none is empty. It then
 * issues a GET on the encoded table path and maps scalar values, primitive arrays, and the nested
 * arrays of schema fields and foreign keys.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;

public class TableSchemaFetcher extends ConnectorCommand implements Command {

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(ExecutionContext4 aContext) 
        throws SqlException {
        
        // Kept in the inherited settings field before any other step, since the ids and the mapper
        // below are read from it.
        settings = aContext;
        
        // Unset ids are read as empty strings, and UseLegacySQL falls back to true through
        // toBoolean's default argument. splitTableName returns project, dataset and table, in that
        // order.
        String[] name = splitTableName(
            StringUtil.valueOrDefault( settings.getText( "DataProjectId"), "" ),
            StringUtil.valueOrDefault( settings.getText( "DatasetId"), "" ),
            StringUtil.valueOrDefault( settings.getText( "TableId"), "" ),
            StringUtil.toBoolean( settings.getText( "UseLegacySQL" ), true )
        );

        String tableProjectId = name[0];
        String datasetId = name[1];
        String tableId = name[2];

        // A missing project id and a missing dataset id both raise code 327683 with a pointer to
        // the documentation, while a missing table id raises a separately wrapped error.
        if ( StringUtil.isEmpty( tableProjectId ) ) {
            throw ErrorMessages3.newErrorWithCode( 
                327683,
                "Could not determine data ProjectId for the operation. Please see the documentation for the ProjectId property.",
                new Object[0]);
        }

        if ( StringUtil.isEmpty( datasetId ) ) {
            throw ErrorMessages3.newErrorWithCode( 
                327683,
                "Could not determine DatasetId for the operation. Please see the documentation for the DatasetId property.",
                new Object[0]);
        }

        if ( StringUtil.isEmpty( tableId ) ) {
            throw ExceptionFactory.wrap( new ErrorInfo2( "TableId required to get table schema" ) );
        }


        String queryParams = "";
        // Each id is path-encoded separately; ids p, d and t give
        // p/datasets/d/tables/t?view=basic.
        String tableUrl = 
            StringUtil.encodePath( tableProjectId ) + "/datasets/" +
            StringUtil.encodePath( datasetId ) + "/tables/" +
            StringUtil.encodePath( tableId ) + "?view=basic";

        UploadRequest request = createRequest(tableUrl, null);
        
        RequestExecution uploader = new RequestExecution(request);
        HttpTransport transport = new HttpTransport();

        String jsonResultString;
        // The finally block closes the request execution whether the GET succeeds or throws.
        try {
            jsonResultString = transport.execute(uploader, "GET");
        }
        finally {
            uploader.close();
        }

        ResponseMapper resultMapper = new ResponseMapper( settings );
        
        // Keys are JSON paths under the /json root, and values are the output names the mapper
        // fills from them.
        Hashtable<String,String> scalarMappings = new Hashtable<String,String>();
        scalarMappings.put( "/json/kind", "Table_Kind" );
        scalarMappings.put( "/json/etag", "Table_Etag" );
        scalarMappings.put( "/json/type", "Table_Type" );
        scalarMappings.put( "/json/description", "TableDescription" );
        scalarMappings.put( "/json/view/useLegacySql", "Table_IsLegacyView" );
        
        scalarMappings.put( "/json/requirePartitionFilter", "FilterRequired" );
        
        scalarMappings.put( "/json/timePartitioning/field", "TimePartitionField" );
        scalarMappings.put( "/json/timePartitioning/type", "TimePartitionType" );
        
        scalarMappings.put( "/json/rangePartitioning/field", "RangePartitionField" );
        scalarMappings.put( "/json/rangePartitioning/range/start", "RangePartitionStart" );
        scalarMappings.put( "/json/rangePartitioning/range/end", "RangePartitionEnd" );
        scalarMappings.put( "/json/rangePartitioning/range/interval", "RangePartitionInterval" );
        
        scalarMappings.put( "/json/tableConstraints/primaryKey/columns", "PrimaryKeyCols" );

        Hashtable<String,String> primitiveMappings = new Hashtable<String,String>();

        // referenced table parts are scalars; column references are mapped as primitive arrays
        scalarMappings.put( "/json/tableConstraints/foreignKeys/referencedTable/projectId", "ForeignKeyRefTableProjectId" );
        scalarMappings.put( "/json/tableConstraints/foreignKeys/referencedTable/datasetId", "ForeignKeyRefTableDatasetId" );
        scalarMappings.put( "/json/tableConstraints/foreignKeys/referencedTable/tableId", "ForeignKeyRefTableTableId" );
        primitiveMappings.put( "/json/tableConstraints/foreignKeys/columnReferences/referencingColumn", "ForeignKeyColumnRefsReferencing" );
        primitiveMappings.put( "/json/tableConstraints/foreignKeys/columnReferences/referencedColumn", "ForeignKeyColumnRefsReferenced" );
        // Primitive mappings are set on the mapper before map runs, while scalar mappings are
        // passed to map directly.
        resultMapper.setPrimitiveMappings( primitiveMappings );

        // These paths are handled as nested arrays rather than scalars: the schema field list and
        // the foreign key list.
        ArrayList<String> nestedArrays = new ArrayList<String>();
        nestedArrays.add( "/json/schema/fields" );
        nestedArrays.add( "/json/tableConstraints/foreignKeys" );
        
        resultMapper.map( jsonResultString, scalarMappings, nestedArrays, true );
        
    }

}
