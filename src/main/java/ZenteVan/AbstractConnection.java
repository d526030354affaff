/*
 * Implements JDBC connection behaviour on top of a ConnectionSettings2 session, leaving statement
 * and metadata creation to the StatementFactory that subclasses supply. Commit, rollback,
 * auto-commit and isolation calls reach the session only when the SupportTransaction setting is
 * enabled; otherwise they change nothing there, and auto-commit reports true. When the
 * TransactionAsBatch setting is on, turning auto-commit off opens a DriverStatement held in batch,
 * commit executes that batch and opens a new one, and rollback or close discards it. Closing
 * discards any batch and releases the session to ConnectionPoolManager under a private lock, and
 * abort runs the same close on a caller's executor.
 */
package ZenteVan;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Partial implementation of the java.sql.Connection interface.
 */
public abstract class AbstractConnection {

    /**
     * Returned as-is by getClientInfo(); setClientInfo(Properties) replaces the whole object
     * rather than merging into it.
     */
    private Properties clientInfo = new Properties();

    protected ConnectionSettings2 session;
    
    protected RuntimeException lastError;
    
    /**
     * Starts at TRANSACTION_NONE and changes only through setTransactionIsolation while
     * SupportTransaction is enabled.
     */
    private int isolation = Connection.TRANSACTION_NONE;
            
    private String label;
    
    /**
     * Non-null only while a batch transaction is open: created by setAutoCommit(false) under
     * TransactionAsBatch, replaced by commit, and set back to null by discardBatch.
     */
    private DriverStatement batch;
    
    /**
     * Serialises closeSession, so close() and the asynchronous close started by abort() cannot
     * discard the batch or release the session at the same time.
     */
    private final Object lock = new Object();

    protected AbstractConnection(ConnectionSettings2 session) {
        this.session = session;
    }
    
    public void clearWarnings() throws SQLException {
    	
	}

	public void close() throws SQLException {
    	closeSession();
    } 
    
    public void commit() throws SQLException
    {
    	// The queued statements must run before the session commit so that their work is part of
    	// it; flushBatch leaves batch null even if execution fails.
    	if (batch != null) {
    		flushBatch();
    		// A new batch statement is opened right away, so the connection stays in batch mode
    		// after each commit until auto-commit is turned back on.
    		batch = (DriverStatement)BigQueryExceptions.unwrap(
    				createStatement());
    	}
    	
    	// The setting defaults to false, so without it a commit only flushes the batch.
    	if (this.session.isSettingEnabled(ConnectionSetting.SupportTransaction, false)) {
            try {
                this.session.commit();
            }
            catch (Exception ex) {
            	throw BigQueryExceptions.toSQLException(ex);
            }
    	}        
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw BigQueryExceptions.createException(
                MessageUtil.format("Feature is not supported."));
    }

    public Blob createBlob() throws SQLException {
        throw BigQueryExceptions.createException(
                MessageUtil.format("Feature is not supported."));
    }

    public abstract StatementFactory getStatementFactory();
    
    public Clob createClob() throws SQLException {
        throw BigQueryExceptions.createException(
                MessageUtil.format("Feature is not supported."));
    }

    public NClob createNClob() throws SQLException {
        throw BigQueryExceptions.createException(
                MessageUtil.format("Feature is not supported."));
    }

    public SQLXML createSQLXML() throws SQLException {
        throw BigQueryExceptions.createException(
                MessageUtil.format("Feature is not supported."));
    }

    /**
     * Uses forward-only, read-only, close-at-commit cursors, the only holdability that
     * checkCursorOptions accepts.
     */
    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        // Rejects unsupported options before the factory creates anything.
        checkCursorOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
        return getStatementFactory().createStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement(resultSetType, resultSetConcurrency,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw BigQueryExceptions.createException(
                MessageUtil.format("Feature is not supported."));
    }

    public boolean getAutoCommit() throws SQLException {
    	// Only with transaction support is the session asked; any failure there is converted to a
    	// SQLException.
    	if (this.session.isSettingEnabled(ConnectionSetting.SupportTransaction, false)) {
            try {
                return this.session.getAutoCommit();
            }
            catch (Exception ex) {
            	throw BigQueryExceptions.toSQLException(ex);
            }
    	}
        return true;
    }

    public String getCatalog() throws SQLException {
        return this.session.getCatalog();
    }

    public Properties getClientInfo() throws SQLException {
        return clientInfo;
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public int getHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return getStatementFactory().createDatabaseMetaData(this);
    }

    public int getTransactionIsolation() throws SQLException {
        return isolation;
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw BigQueryExceptions.createException("getTypeMap() is not supported.");
    }
    
    public String getLabel() {
        return label;
    }
    
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    /**
     * A null session counts as closed. A session that is a pooled DriverConnection counts as open
     * only while its state is IN_USE and it is still connected, so a connection handed back to the
     * pool reports closed even when the link is still up.
     */
    public boolean isClosed() throws SQLException {
    	boolean open = false;
        
        if (this.session != null)
        {
        	if (this.session instanceof DriverConnection && ((DriverConnection)this.session).getPooledConnection() != null)
        	{
        		open = ((DriverConnection)this.session).getState()==DriverConnection.IN_USE &&
                		this.session.isConnected();	
        	}
        	else
        	{
        		open = this.session.isConnected();
        	}
        }
        return !open;
    }

    public boolean isReadOnly() throws SQLException {    	
        return true;
    }

    /**
     * Valid means not closed and session.validate() returned without throwing; any exception from
     * validate gives false instead of propagating.
     */
    public boolean isValid(int timeout) throws SQLException {
        boolean valid = false;
        if (!isClosed()) {
            try {
            	this.session.validate();                
                valid = true;
            }
            catch (Exception ex) {
                valid = false;
            }
        }
        return valid;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public String nativeSQL(String sql) throws SQLException {
        return sql;
    }

    /**
     * Callable statements go through the same cursor check as plain and prepared statements.
     */
    public CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkCursorOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
        return getStatementFactory().createCallableStatement(sql,  this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }
    
    public CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }  
    
  public PreparedStatement prepareStatement(String sql, int resultSetType,
          int resultSetConcurrency) throws SQLException {
      return prepareStatement(sql, resultSetType, resultSetConcurrency,
              ResultSet.CLOSE_CURSORS_AT_COMMIT);
          }

  /**
   * Delegates with the default cursor options, giving the same statement as prepareStatement(sql).
   */
  public PreparedStatement prepareStatement(String sql, String[] columnNames)
          throws SQLException
  {
      return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
              ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType,
          int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
      checkCursorOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
      return getStatementFactory().createPreparedStatement(sql, this, Statement.NO_GENERATED_KEYS,
              resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public PreparedStatement prepareStatementInternal(String sql, int autoGeneratedKeys,
          int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
      checkCursorOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
      return getStatementFactory().createPreparedStatement(sql, this, autoGeneratedKeys,
              resultSetType, resultSetConcurrency, resultSetHoldability);
  }
  
  public PreparedStatement prepareStatement(String sql) throws SQLException {
      return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
              ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }
  
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
        throws SQLException
  {
      return prepareStatementInternal(sql, autoGeneratedKeys,
              ResultSet.TYPE_FORWARD_ONLY,
              ResultSet.CONCUR_READ_ONLY,
              ResultSet.CLOSE_CURSORS_AT_COMMIT);
        }
  
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
          throws SQLException
  {
      return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
              ResultSet.CONCUR_READ_ONLY,
              ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
	  
  }

	public void rollback() throws SQLException {
		
		// Queued batch statements are dropped without being executed.
		if (batch != null) {
    		discardBatch();
    	}
		
	    if (this.session.isSettingEnabled(ConnectionSetting.SupportTransaction, false)) {
	        try {
	        	this.session.rollback();
	        }
	        catch (Exception ex) {
	        	throw BigQueryExceptions.toSQLException(ex);
	        }
	    }
	} 


    /**
     * The savepoint is not used; the whole transaction is rolled back.
     */
    public void rollback(Savepoint savepoint) throws SQLException {       
        rollback();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // the following session setting controls to use batch transactions
    	// off  => need to have a dml transaction on
    	// on   => batch mode
    	if (session.getBoolean("TransactionAsBatch", false))
    	{
    		// Turning auto-commit on executes any open batch and leaves batch null. Turning it off
    		// opens a batch only if none exists, so two calls to setAutoCommit(false) in a row
    		// share one batch.
    		if (autoCommit) // auto commit on,  flush and close batch if present
    		{    			
    			if (batch != null) 
    			{
    				flushBatch();
				}
    		}
    		else
    		{
    			if (batch == null) {
    				batch = (DriverStatement)BigQueryExceptions.unwrap(
    						createStatement());
    			}
    		}    		
    	}
    	
        // The session sees the auto-commit change only after the batch has been flushed or opened.
        if (this.session.isSettingEnabled(ConnectionSetting.SupportTransaction, false)) {
            try {
                this.session.setAutoCommit(autoCommit);
            }
            catch (Exception ex) {
                throw BigQueryExceptions.toSQLException(ex);
            }
        }
    } 
        
    public void setCatalog(String catalog) throws SQLException {
    	try {
			this.session.setCatalog(catalog);
			return;
		} catch (Exception e) {
			throw BigQueryExceptions.toSQLException(e);
		}
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        this.clientInfo = properties;
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
    	// The key is normalised before use, and an OEMKey value is also written into the license
    	// info, if there is one, before being stored like any other entry.
    	String key = StringUtil.normalize(name);
    	if (StringUtil.isEqual(key, "OEMKey"))
    	{
    		LicenseInfo info = DriverInfo.getLicenseInfo();
    		if (info != null)
    		{
    			info.setValue(1, value);
    		}
    	}
        // Stored under the normalised key, not the name as passed.
        this.clientInfo.put(key, value);
    }
    
    public void setHoldability(int holdability) throws SQLException {
        // Do nothing.
    }
        
    /**
     * Read only is not supported! Ignore the call and make the connection read-only.
     */
    public void setReadOnly(boolean readonly) throws SQLException {
    	return;
    }

    public Savepoint setSavepoint() throws SQLException {
        throw BigQueryExceptions.createException("This operation is not supported.");
    }
    
    public Savepoint setSavepoint(String name) throws SQLException {
        throw BigQueryExceptions.createException("This operation is not supported.");
    }

    /**
     * Nothing happens unless SupportTransaction is enabled. The field is set before the session
     * call, so it keeps the new level even if the session then throws.
     */
    public void setTransactionIsolation(int level) throws SQLException {
		if (this.session.isSettingEnabled(ConnectionSetting.SupportTransaction, false)) {
			this.isolation = level;
            try {
            	// JDBC levels map to the session's own flag values, e.g.
            	// TRANSACTION_READ_COMMITTED becomes 0x00001000; a level outside the four cases is
            	// sent as -1.
            	int iso = -1; 
            	switch (isolation) {
                case Connection.TRANSACTION_READ_UNCOMMITTED:
    				iso = 0x00000100;
    				break;    			
    			case Connection.TRANSACTION_READ_COMMITTED:
    				iso = 0x00001000;
    				break;    			
    			case Connection.TRANSACTION_REPEATABLE_READ:
    				iso = 0x00010000;
    				break;    			
    			case Connection.TRANSACTION_SERIALIZABLE:	
    				iso = 0x00100000;
    				break;    			
    			}
                this.session.setTransactionIsolation(iso);
            }
            catch (Exception ex) {
                throw BigQueryExceptions.toSQLException(ex);
            }
        }
	}

    public void setTypeMap(Map<String, Class<?>> typeMap) throws SQLException {
    }

    /**
     * Only this object itself can be unwrapped; any other interface gives a SQLException.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isAssignableFrom(getClass())) {
            return iface.cast(this);
        }
        else {
            throw new SQLException("Cannot unwrap to " + iface.getName());
        }
    }
    
    public void setSchema(String schema) throws SQLException {
    	return;
    }
    
    public String getSchema() throws SQLException
    {
    	if (this.session != null)
    	{
    		return this.session.getSchema();
    	}
    	return null;
    }

	public void abort(Executor executor) throws SQLException {
		// A null executor is rejected before any work is queued.
		if (null == executor) {
            throw BigQueryExceptions.createException(
                    MessageUtil.format("Invalid '{0}' parameter value: {1}.", "executor", "null"));            
        }
		
		// The close runs later on the executor and its failures are swallowed, so abort returns
		// before the session is released.
		executor.execute(() -> {
        	try {
				closeSession();
			} catch (Exception e) {
				// ignore
			}
		});		
	}

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {    
    	return;
    }
    
	public int getNetworkTimeout() throws SQLException
	{
		if (this.session != null)
    	{
    		// Session timeout is in seconds and is returned in milliseconds, e.g. 30 gives 30000;
    		// with no session the result is 0.
    		return this.session.getTimeoutSeconds() * 1000;
    	}
    	return 0;
	}

	public ConnectionSettings2 getSession() {
		return session;
	}
	
	public void setupFromProperties(ConnectionPropertyValidator validator, Properties properties) 
	{
		// has to be implemented in implementation class
	}
	
	public void setLabel(String value)
	{
		this.label = value;
	}
	
	/**
	 * Accepts forward-only and scroll-insensitive types, and close-at-commit holdability only;
	 * anything else throws.
	 */
	private void checkCursorOptions(int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        // We do not yet support other options.
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY && resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE) {
            throw BigQueryExceptions.createException("This driver only supports TYPE_FORWARD_ONLY cursors.");
        }
        else if (resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw BigQueryExceptions.createException("This driver only supports closing cursors at commit.");
        }
    }

	protected DriverStatement getBatch() {
		return batch;
	}

	/**
	 * Executes the queued statements; the finally block discards the batch even when executeBatch
	 * throws, and that exception still reaches the caller.
	 */
	protected void flushBatch() throws SQLException {
		if (batch != null) {
			try {
				batch.executeBatch();
			}
			finally {
				discardBatch();
			}
		}
		
	}
	
	/**
	 * The nested finally blocks make sure the statement is closed even if clearBatch fails, and
	 * that batch is null even if close fails.
	 */
	protected void discardBatch() throws SQLException {
		if (batch !=  null)
		{
			try
			{
				batch.clearBatch();
			}
			finally {
				try {
					batch.close();
				} finally {
					batch = null;
				}				
			}
		}
		
	}
	
	/**
	 * Does nothing when there is neither a batch nor a session. Otherwise, under the lock, it
	 * discards the batch and then releases the session to the pool, rethrowing any release failure
	 * as a driver exception carrying only the message.
	 */
	private void closeSession() throws SQLException {		
    	
		if (batch != null || session != null)
		{
			synchronized(this.lock) {
				discardBatch();
				
				try {
					ConnectionPoolManager.getInstance().releaseConnection(session);
				} catch (Exception e) {
					throw BigQueryExceptions.createException(e.getMessage());
				}			          
	        }
		}		
    }
}
