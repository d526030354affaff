package ZenteVan;

public class CsvDriver extends BaseDriver {
	public CsvDriver(TableMetadataSource conn) {
		super(conn);
	}
	
	public static boolean isCsvDriver(String driverClassName) {
		return !StringUtil.isNullOrEmpty(driverClassName) && (StringUtil.matchesIgnoreCase(driverClassName, "csv") || StringUtil.matchesIgnoreCase(driverClassName, "cdata.jdbc.csv.CSVDriver"));	
	}
	
	@Override
	public ConnectionOptions getOptions() {
		ConnectionOptions options = super.getOptions();
		options.traceEnabled = true;
		options.includePatterns = new String[]{"CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT"};
		return options;
	}
	

	@Override
	public String getProviderName() {
		return "CDataCSV";
	}

}
