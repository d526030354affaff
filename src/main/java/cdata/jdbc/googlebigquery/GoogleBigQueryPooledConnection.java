package cdata.jdbc.googlebigquery;

import ZenteVan.BigQueryExceptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A physical connection held for a connection pool (GoogleBigQueryConnectionPoolDataSource). The
 * application gets logical handles to it: closing a handle tells the pool's listeners that the
 * connection is free again instead of closing it.
 */
public class GoogleBigQueryPooledConnection implements PooledConnection {
   private Connection physicalConnection;
   private Connection handle;
   private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<ConnectionEventListener>();
   private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<StatementEventListener>();

   public GoogleBigQueryPooledConnection(Connection physicalConnection) {
      this.physicalConnection = physicalConnection;
   }

   /** A new handle to the physical connection; the handle given before is closed. */
   @Override
   public synchronized Connection getConnection() throws SQLException {
      if (physicalConnection == null) {
         throw BigQueryExceptions.createException("The pooled connection is closed.");
      }
      if (handle != null) {
         ((Handle) Proxy.getInvocationHandler(handle)).closed = true;
      }
      handle = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
            new Handle(physicalConnection));
      return handle;
   }

   @Override
   public synchronized void close() throws SQLException {
      if (physicalConnection == null) {
         return;
      }
      try {
         physicalConnection.close();
      } finally {
         physicalConnection = null;
         handle = null;
      }
   }

   @Override
   public void addConnectionEventListener(ConnectionEventListener listener) {
      if (listener != null) {
         listeners.add(listener);
      }
   }

   @Override
   public void removeConnectionEventListener(ConnectionEventListener listener) {
      listeners.remove(listener);
   }

   @Override
   public void addStatementEventListener(StatementEventListener listener) {
      if (listener != null) {
         statementListeners.add(listener);
      }
   }

   @Override
   public void removeStatementEventListener(StatementEventListener listener) {
      statementListeners.remove(listener);
   }

   private void fireClosed() {
      ConnectionEvent event = new ConnectionEvent(this);
      for (ConnectionEventListener listener : listeners) {
         listener.connectionClosed(event);
      }
   }

   private void fireError(SQLException e) {
      ConnectionEvent event = new ConnectionEvent(this, e);
      for (ConnectionEventListener listener : listeners) {
         listener.connectionErrorOccurred(event);
      }
   }

   /** A logical connection: every call goes to the physical one until the handle is closed. */
   private class Handle implements InvocationHandler {
      private final Connection target;
      private volatile boolean closed;

      Handle(Connection target) {
         this.target = target;
      }

      @Override
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
         String name = method.getName();
         if (name.equals("close") && method.getParameterCount() == 0) {
            if (!closed) {
               closed = true;
               fireClosed();
            }
            return null;
         }
         if (name.equals("isClosed") && method.getParameterCount() == 0) {
            return closed || target.isClosed();
         }
         if (method.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) {
               return proxy == args[0];
            }
            if (name.equals("hashCode")) {
               return System.identityHashCode(proxy);
            }
            return method.invoke(this, args);
         }
         if (closed) {
            throw BigQueryExceptions.createException("The connection is closed.");
         }
         try {
            return method.invoke(target, args);
         } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SQLException && target.isClosed()) {
               fireError((SQLException) cause);
            }
            throw cause;
         }
      }
   }
}
