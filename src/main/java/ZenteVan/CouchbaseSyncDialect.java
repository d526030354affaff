/*
 * Provides the SyncCouchbase dialect on top of BaseDialect: its name, empty identifier quoting,
 * trace-enabled features and a fixed list of six data types. isSyncCouchbaseDriver recognises a
 * driver value by either of two names, ignoring case. ensureTableExists looks up the target
 * table's columns. Only when some columns are found does it build a statement for that table from
 * TableStatement and run it as an update.
 */
package ZenteVan;

import java.sql.SQLException;
import java.util.Vector;

public class CouchbaseSyncDialect extends BaseDialect {
	public CouchbaseSyncDialect(TableMetadataSource tableMetadataSource) {
		super(tableMetadataSource);
	}
	
	@Override
	public String getDialectName() {
		return "SyncCouchbase";
	}
	
	/**
	 * An empty value returns false; otherwise either the short name or the full driver class name
	 * matches, ignoring case.
	 */
	public static boolean isSyncCouchbaseDriver(String driverClass) {
        if (StringUtil.isEmpty(driverClass))
            return false;

        return StringUtil.equalsIgnoreCase(driverClass, "SyncCouchbase") ||
        	StringUtil.equalsIgnoreCase(driverClass, "cdata.jdbc.couchbasesync.CouchbaseSyncDriver"); 
    }
	
	@Override
	public ConnectionOptions getFeatures() {
		// Starts from the base features and changes only the trace flag.
		ConnectionOptions result = super.getFeatures();
		result.traceEnabled = true;
		return result;
	}

	@Override
	public String getIdentifierQuote(boolean isToUpdate) throws Exception {
		// An empty quote string leaves identifiers unquoted for both reads and updates.
		return "";
	}

	@Override
	protected Vector getTypeInfo() throws SQLException {
		// The entries are returned in a fixed order: VARCHAR, BIT, INTEGER, DATE, TIME, TIMESTAMP.
		Vector result = new Vector();
			
		DataTypeInfo dataType = new DataTypeInfo();
		dataType.typeName = "VARCHAR";
		dataType.dataType = 12; // (VARCHAR)
		// VARCHAR gets the largest int precision; createFormat fills {0} from the length
		// parameter, so a length of 255 gives VARCHAR(255).
		dataType.precision = Integer.MAX_VALUE;
		dataType.createFormat = "VARCHAR({0})";
		dataType.createParams = "length";
		dataType.localTypeName = "VARCHAR";
		dataType.aggregatable = false;
		dataType.searchable = true;
		dataType.literalPrefix = null;
		dataType.literalSuffix = null;
		result.add(dataType);
		
		dataType = new DataTypeInfo();
		dataType.typeName = "BIT";
		dataType.dataType = 16; // (BOOLEAN)
		dataType.precision = 1;
		dataType.createFormat = "BIT";
		dataType.createParams = null;
		dataType.localTypeName = "BIT";
		dataType.aggregatable = true;
		dataType.searchable = true;
		dataType.literalPrefix = null;
		dataType.literalSuffix = null;
		result.add(dataType);

		dataType = new DataTypeInfo();
		dataType.typeName = "INTEGER";
		dataType.dataType = 4; // (INTEGER)
		dataType.precision = 10;
		dataType.createFormat = "INTEGER";
		dataType.createParams = null;
		dataType.localTypeName = "INTEGER"; // (INTEGER)
		dataType.aggregatable = true;
		dataType.searchable = true;
		dataType.literalPrefix = null;
		dataType.literalSuffix = null;
		result.add(dataType);

		dataType = new DataTypeInfo();
		dataType.typeName = "DATE";
		dataType.dataType = 91;// Types.DATE;
		dataType.precision = 3;
		dataType.createFormat = "DATE";
		dataType.createParams = null;
		dataType.localTypeName = "DATE";
		dataType.aggregatable = true;
		dataType.searchable = true;
		dataType.literalPrefix = null;
		dataType.literalSuffix = null;
		result.add(dataType);

		dataType = new DataTypeInfo();
		dataType.typeName = "TIME";
		dataType.dataType = 92; //Types.TIME;
		dataType.precision = 5;
		dataType.createFormat = "TIME";
		dataType.createParams = null;
		dataType.localTypeName = "TIME";
		dataType.aggregatable = true;
		dataType.searchable = true;
		dataType.literalPrefix = null;
		dataType.literalSuffix = null;
		result.add(dataType);

		dataType = new DataTypeInfo();
		dataType.typeName = "TIMESTAMP";
		// TIMESTAMP is the only entry whose dataType is not a standard code, so its standard JDBC
		// type is set separately in standardType; its local name is TIMESTAMP_TZ.
		dataType.dataType = 132184;
		dataType.standardType = 93; // Types.TIMESTAMP
		dataType.precision = 8;
		dataType.createFormat = "TIMESTAMP";
		dataType.createParams = null;
		dataType.localTypeName = "TIMESTAMP_TZ";
		dataType.aggregatable = true;
		dataType.searchable = true;
		dataType.literalPrefix = null;
		dataType.literalSuffix = null;
		result.add(dataType);
		
		return result;
	}

	@Override
	public void ensureTableExists(Database database, boolean preDDL) throws Exception {
		
		// Any lookup error is swallowed and treated as a missing table, in which case the method
		// does nothing.
		boolean tableExists = false;
		try {
			ColumnInfo[] columns = getColumns(database.getCatalog(), database.getSchema(), database.getTableName(), (String) null);
			// A null or empty column array also counts as a missing table.
			tableExists = columns != null && columns.length > 0;
		} catch (Exception e) {
			
		}
		
		if (tableExists){		
			
			// The statement is built for the database's table, rendered to SQL, parsed and run as
			// a single update.
			TableStatement modifiable = new TableStatement(null);
			modifiable.setTable(database);
			
			BaseSettings2 query = BaseSettings2.create();
			query.add(modifiable);
			
			LogSink2 result = new LogSink2(SqlQuery.parse(query.toSql()), 1);
			executeUpdate(result, null, 0);
			
		}
		
	}
	
}
