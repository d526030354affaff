package ZenteVan;

/**
 * <p>
 * Base class with empty evaluation defaults and helpers for reading
 * connection options.
 * 
 *
 */

public abstract class AbstractCapabilities implements QueryEvaluator {
	

	private Boolean supportsNegativePrecisionScale;
	
	/**
	 * Constructs a <code>AbstractCapabilities</code>.
	 */
	protected AbstractCapabilities() { super(); }
	
	@Override
	public Object evaluate(ConnectionContext2 context, RowCursor context2)
			throws Exception {
		return null;
	}

	@Override
	public ResultType compile(ConnectionContext2 context)
			throws Exception {
		return null;
	}

	@Override
	public FunctionDef resolve(ConnectionContext2 context)
			throws Exception {
		return null;
	}

	@Override
	public boolean isReady() throws Exception {
		return false;
	}

	/**
	 * Returns true if the NegativePrecisionScale connection option has been set to true; false otherwise.
	 * The value is read once and cached.
	 * 
	 * @param metadata connection metadata
	 * @return true if negative scale is supported and false otherwise.
	 */
	protected boolean supportsNegativeScale(TableMetadataSource metadata) {
		if(supportsNegativePrecisionScale == null) {
			supportsNegativePrecisionScale = readBooleanOption(metadata, ConnectionSetting.SupportsNegativePrecisionScale, false);
		}
		return supportsNegativePrecisionScale.booleanValue();
	}
	
	/**
	 * Return a boolean option that was set through a connection.
	 * 
	 * @param metadata	connection metadata
	 * @param setting	connection setting code
	 * @param defaultValue value returned if the value has not been set.
	 * @return the option value, or defaultValue if it is not a boolean.
	 */
	protected boolean readBooleanOption(TableMetadataSource metadata, ConnectionSetting setting, boolean defaultValue) {
		Object parsedValue = metadata.getParameter(setting);
		//first check if the value is set
		if(parsedValue instanceof Boolean) {
			return parsedValue.equals(Boolean.TRUE);
		}
		return defaultValue;
	}

}
