/*
 * Carries per-execution state for a Connection2: the settings source and log sink given at
 * construction, a numeric id from a class-wide counter, a passthrough flag read from the settings,
 * and a table of named variables created on first use. Several accessors use fields their names do
 * not suggest. getHost returns the id, getPort and setPort use state, and isConnected and
 * setReadOnly use the passthrough flag. getResultSet returns the log sink, while getResultSet2
 * returns the ConnectionContext.
 */
package ZenteVan;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

public class ExecutionContext2 implements Connection2 {
	private final ContextMetadata resultInfo = new ContextMetadata(null);
    private static AtomicLong idCounter = new AtomicLong();

    static {
        idCounter.set(0L);
    }

    private LogSink2 connection;
    private Hashtable<String, String> properties;
    private boolean queryPassthrough;
    private ConnectionContext resultSet;
    private QuerySettings statement;
    private int state;
    private TableMetadataSource settings;
    private String queryId;

    public ExecutionContext2(final TableMetadataSource props, final LogSink2 connection) {
        this.settings = props;
        this.connection = connection;
        queryId = nextId()+"";
        try {
            // Any exception while reading or parsing the QueryPassthrough setting leaves the flag
            // false.
            queryPassthrough = StringUtil.toBoolean(this.settings.quoteIdentifier("QueryPassthrough"), false);
        } catch (Exception e) {
            queryPassthrough = false;
        }
    }

    private static long nextId() {
        // The counter starts at 0 and is incremented before use, so the first id is 1.
        long v = idCounter.incrementAndGet();
        if (v >= Integer.MAX_VALUE) { // wrap around before leaving the int range
        	v = 0;
        }
        return v;
    }
    
    @Override
    public TableMetadataSource getOptions() {
        return this.settings;
    }

    @Override
    public String getHost() {
        return this.queryId;
    }

    @Override
    public void reconnect() throws Exception {
    }

    @Override
    public LogSink2 getResultSet() {
        return this.connection;
    }

    @Override
    public QuerySettings getStatement() {
        return this.statement;
    }

    @Override
    public void setStatement(final QuerySettings value) {
        this.statement = value;
    }

    @Override
    public int getPort() {
        return this.state;
    }

    @Override
    public void setPort(final int value) {
        this.state = value;
    }

    @Override
    public boolean isConnected() {
        return this.queryPassthrough;
    }

    @Override
    public void setReadOnly(final boolean value) {
        this.queryPassthrough = value;
    }

    @Override
    public String getVariable(String name) {
        if (properties == null) {
            return null;
        } else {
            // setVariable stores names lowercased, so lookups ignore case: after
            // setVariable("Timeout", ...), getVariable("TIMEOUT") finds the value.
            if (properties.containsKey(name.toLowerCase())) {
                return properties.get(name.toLowerCase());
            } else {
                return null;
            }
        }
    }

    @Override
    public void setVariable(String name, String value) {

        // Null or empty names are ignored. A repeated name replaces the earlier value, and
        // Hashtable rejects a null value with NullPointerException.
        if (StringUtil.isNullOrEmpty(name)) {
            return;
        }

        if (properties == null) {
            properties = new Hashtable<>();
        }

        name = name.toLowerCase();
        properties.put(name, value);
    }

    @Override
    public ContextMetadata getMetadata() {
        return this.resultInfo;
    }
    
    void setResultSet(ConnectionContext resultSet) {
    	this.resultSet = resultSet;
    }

	public ConnectionContext getResultSet2() {
		return this.resultSet;
	}
}
