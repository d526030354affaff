/*
 * Dialect for CSV connections: it recognises the driver by class name and, on top of the base
 * features, turns tracing on and sets the statement patterns to include.
 */
package ZenteVan;

public class CsvDriver extends BaseDialect {
	public CsvDriver(TableMetadataSource conn) {
		super(conn);
	}
	
	public static boolean isCsvDriver(String driverClassName) {
		// Null or empty names are rejected before either case-insensitive match is tried.
		return !StringUtil.isNullOrEmpty(driverClassName) && (StringUtil.matchesIgnoreCase(driverClassName, "csv") || StringUtil.matchesIgnoreCase(driverClassName, "cdata.jdbc.csv.CSVDriver"));	
	}
	
	@Override
	public ConnectionOptions getFeatures() {
		ConnectionOptions options = super.getFeatures();
		options.traceEnabled = true;
		options.includePatterns = new String[]{"CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT"};
		return options;
	}
	

	@Override
	public String getDialectName() {
		return "CDataCSV";
	}

}
