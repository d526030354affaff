/*
 * Wraps a ConnectionImpl built from the given settings in a ConnectionProxy and adds operations on
 * that connection's settings. The held settings object serves testConnection and the
 * ISchemaDefinition setter, while setConnectionProperty and the Object setter reach the session
 * through the wrapped AbstractConnection. As a PrivilegedExceptionAction, run obtains a GSS-API
 * token for the configured service principal and stores it in the session as "kerberostoken", so
 * anything that reads that property depends on run having completed. The static helpers register
 * functions and close pooled connections, turning failures into SQLException.
 */
package cdata.jdbc.googlebigquery;

import ZenteVan.ObjectSchemaProvider;
import ZenteVan.ConnectionProxy;
import ZenteVan.SchemaProvider;
import ZenteVan.FunctionDef;
import ZenteVan.AbstractConnection;
import ZenteVan.ConnectionPoolManager;
import ZenteVan.ConnectionImpl;
import ZenteVan.StringUtil;
import ZenteVan.LogScope;
import ZenteVan.ConnectionSettings2;
import ZenteVan.FunctionRegistry;
import ZenteVan.BigQueryExceptions;
import ZenteVan.Messages;
import ZenteVan.SchemaDefinitionProvider;

import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class GoogleBigQueryConnection extends ConnectionProxy implements PrivilegedExceptionAction<Boolean>, Connection {

   /**
    * The same object handed to ConnectionImpl, so verify and setSchemaProvider act on the wrapped
    * connection's settings.
    */
   private ConnectionSettings2 settings;

   public GoogleBigQueryConnection(ConnectionSettings2 props) {
      super(new ConnectionImpl(props));

      settings = props;
   }

   /**
    * The log scope is closed by try-with-resources, and any failure from verify reaches the caller
    * unchanged.
    */
   public void testConnection() throws Exception {
      try(LogScope log = LogScope.open()) {
         settings.verify();
      }
   }

   /**
    * An ISchemaDefinition argument, and also a bare null literal as the more specific overload,
    * binds here rather than to the Object version; null clears the provider.
    */
   public void setSchemaDefinition(ISchemaDefinition schemaDefinition) {
      if (schemaDefinition == null) {
         settings.setSchemaProvider((SchemaProvider) null);
      } else {
         settings.setSchemaProvider(new SchemaDefinitionProvider(schemaDefinition));
      }
   }

   @Override
   public Boolean run() throws Exception {
      try(LogScope log = LogScope.open()) {
         ConnectionSettings2 props = ((AbstractConnection)getImpl()).getSession();
         try {
            // A missing kerberosspn gives an empty principal, so the service name becomes just
            // "HTTP@".
            String servicePrincipalName = StringUtil.orDefault(props.getProperty("kerberosspn"), "");
            GSSName serverName = GSSManager.getInstance().createName("HTTP@" + servicePrincipalName, GSSName.NT_HOSTBASED_SERVICE,
                  new Oid("1.3.6.1.5.5.2"));

            GSSContext context = GSSManager.getInstance().createContext(serverName, new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
            context.requestMutualAuth(true);
            context.requestConf(true);
            context.requestInteg(true);
            context.requestReplayDet(true);
            context.requestSequenceDet(true);

            // With empty input, initSecContext produces the first outgoing token, which is encoded
            // with StringUtil.encode and saved as a connection property.
            byte[] token = context.initSecContext(new byte[0], 0, 0);

            props.setProperty("kerberostoken", StringUtil.encode(token));

            if (props.getLogger() != null)
               props.getLogger().log(3, Messages.AUTH, "Successfully obtained Kerberos Token. KerberosSPN={0}", servicePrincipalName);
         } catch (Exception e) {
            if (props.getLogger() != null)
               props.getLogger().logThrowable(3, Messages.AUTH, e);

            // Rethrowing after logging lets the caller see the original exception; true is
            // returned only once the token has been stored.
            throw e;
         }

         return true;
      }
   }

   /**
    * Writes to the session of the wrapped connection.
    */
   public void setConnectionProperty(String propertyName, Object value) {
      ((AbstractConnection)getImpl()).getSession().setProperty(propertyName, value);
   }

   public void setSchemaDefinition(Object schema) {
      ConnectionSettings2 props = ((AbstractConnection)getImpl()).getSession();
      if (schema == null) {
         props.setSchemaProvider((SchemaProvider) null);
      } else {
         props.setSchemaProvider(new ObjectSchemaProvider(schema));
      }
   }

   public static void registerFunction(FunctionDef definition) throws SQLException {
      try {
         FunctionRegistry.register(definition);
      } catch (Exception e) {
         // Any failure, checked or not, becomes an exception built from StringUtil.describe's
         // text.
         throw BigQueryExceptions.createException(StringUtil.describe(e));
      }
   }

   // CLEAR CONNECTIONS WITHIN THE POOL
   public static void clearPool(AbstractConnection connection) throws SQLException {
      try {
         // A null connection or a null session makes this a no-op; the pool to close is chosen by
         // the session's pool key.
         if (connection != null && connection.getSession() != null)
            ConnectionPoolManager.getInstance().closePool(connection.getSession().getPoolKey());
      } catch (Exception e) {
         throw BigQueryExceptions.toSQLException(e);
      }
   }

   // CLEAR CONNECTIONS WITHIN THE POOL
   public static void clearPool(java.sql.Connection connection) throws SQLException {
      // The cast sits outside any try, so an unwrapped object that is not an AbstractConnection
      // raises ClassCastException instead of SQLException.
      GoogleBigQueryConnection.clearPool((AbstractConnection) BigQueryExceptions.unwrap(connection));
   }

   // CLEAR ALL CONNECTIONS
   public static void clearAllPools() throws SQLException {
      try {
         // Closes every pool the manager holds.
         ConnectionPoolManager.getInstance().closeAll();
      } catch (Exception e) {
         throw BigQueryExceptions.toSQLException(e);
      }
   }
}
