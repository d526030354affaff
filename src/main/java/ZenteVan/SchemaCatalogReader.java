/*
 * Lists schemas as rows on the command context, one row per schema. execute keeps the context in a
 * field, reads the settings and either lists schemas for the requested catalog or, with no
 * catalog, adds the default catalog and, when an OAuth access token is set, the schemas of every
 * listed project. addSchemas writes the schema, catalog and region of each dataset and flushes
 * after each one. When case-sensitive tables are enabled and the default schema is asked for, the
 * written schema name goes through a name map and the listed name is kept as
 * other:originalschemaname.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class SchemaCatalogReader implements Command
{
  public ExecutionContext4 connection;

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName()
  {
    return "";
  }

  private void addSchemas(InsertedRow connection, String catalog, boolean addDefaultSchema) throws SqlException 
  {
    // The default catalog gets one fixed schema row and no dataset listing.
    if(addDefaultSchema && StringUtil.sameText(catalog, "ExampleVendor")) {
      this.connection.setText("BaseSchemaName", "Google BigQuery");
      this.connection.setText("BaseCatalogName", "ExampleVendor");
      this.connection.flush();
      return;
    }
    ArrayList schemaList = TableListing.listDatasets(this.connection, connection, catalog);
    boolean caseSensitive = StringUtil.toBoolean(connection.getProperty("SupportCaseSensitiveTables"),false);
    // Project enumeration passes false, so names are only remapped for a requested or default
    // catalog.
    boolean keepCase = (caseSensitive && addDefaultSchema);
    Hashtable mappedeSchemaMap = new Hashtable();
    if(keepCase)
    {
      Hashtable schemaMap = TableMetadataFetcher.resolveTableNames(schemaList);

      for (Enumeration e = schemaMap.keys(); e.hasMoreElements();) 
      {
        String key = (String) e.nextElement();
        // The map is inverted so a dataset's listed name finds the key resolveTableNames paired
        // with it.
        mappedeSchemaMap.put(schemaMap.get(key), key);
      }
    }

    for (Iterator i = schemaList.iterator(); i.hasNext();) 
    {
      TableEntry table = (TableEntry) i.next();
      if(keepCase)
      {
        this.connection.setText("BaseSchemaName", (String) mappedeSchemaMap.get(table.name));
        this.connection.setText("other:originalschemaname", (String) table.name);
      }
      else
      {
        this.connection.setText("BaseSchemaName", table.name);
      }
      this.connection.setText("BaseCatalogName", table.properties.getValue("datasetReference_projectId"));
      this.connection.setText("other:region", table.properties.getValue("location"));
      this.connection.flush();

    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(ExecutionContext4 commandData) throws SqlException
  {
    connection = commandData;

    // This local settings row shadows the context field of the same name; addSchemas receives the
    // settings, not the context.
    InsertedRow connection = TableListing.getSettings(commandData, true);

    boolean skipDefaultCatalog = ConnectionStringParser.skipsDefaultCatalog(this.connection);

    String catalog = commandData.getText("CatalogName");

    if (!StringUtil.isEmpty(catalog))
    {
      // catalog
      addSchemas(connection, catalog, !skipDefaultCatalog);

    }
    else
    {
      // no catalog
      // default to system tables
      if (!skipDefaultCatalog)
      {
        addSchemas(connection, "ExampleVendor", true);
      }
      String accesToken = connection.getProperty("OAuthAccessToken");
      // get all the catalogs
      boolean authorized = !StringUtil.isEmpty(accesToken);
      if(authorized) {
        for (TableEntry table : TableListing.listProjects(this.connection, connection)) {
          try {
            addSchemas(connection, table.name, false);
          }
          catch (SqlException e) {
             ConnectionSettings2 meta = (ConnectionSettings2)this.connection.readAttribute("connection");
             boolean isApiException = ConnectionSettings2.isApiError(meta, e);
             // A failing project is skipped unless the error is an API error, which stops the
             // whole listing.
             if(isApiException){
                 throw e;
             }
          }          
        }
        
      }
    }
  }
}
