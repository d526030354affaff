/*
 * Interface for a connection. It covers host and port, connection state, read-only mode, the
 * current statement settings, named variables, metadata and a reconnect call that may throw.
 */
package ZenteVan;

public interface Connection2
{	
	TableMetadataSource getOptions();
		
	String getHost();
			
	int getPort();
			
	void setPort(int value);
			
	boolean isConnected();
				
	void setReadOnly(boolean value);
				
	LogSink2 getResultSet();
			
	QuerySettings getStatement();
	
	void setStatement(QuerySettings value);
	
	void reconnect() throws Exception;	
			
	String getVariable(String name);
	
	void setVariable(String name, String value);
	
	ContextMetadata getMetadata();	
}
