package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The driver's connection pools (UseConnectionPooling=True), one per pool key: sessions are
 * taken from a pool when a connection opens and go back to it when the connection closes.
 * PoolMaxSize bounds the sessions of a pool, PoolWaitTime how long a request waits for one to
 * come back, PoolIdleTimeout how long a session may wait unused (PoolMinSize of them stay).
 */
public class ConnectionPoolManager {
  private static final ConnectionPoolManager instance = new ConnectionPoolManager();

  private final Map<String, Pool> pools = new HashMap<String, Pool>();

  public static ConnectionPoolManager getInstance() {
    return instance;
  }

  /** The sessions kept for one pool key. */
  public static class Pool {
    private final String key;
    private final int maxSize;
    private final int minSize;
    private final long idleTimeout;
    private final long waitTime;
    private final LinkedList<DriverConnection> idle = new LinkedList<DriverConnection>();
    private int total;
    private boolean closed;

    Pool(String key, ConnectionSettings2 settings) {
      this.key = key;
      this.maxSize = Math.max(1, settings.getInt("PoolMaxSize", 100));
      this.minSize = Math.max(0, settings.getInt("PoolMinSize", 1));
      this.idleTimeout = settings.getInt("PoolIdleTimeout", 60) * 1000L;
      this.waitTime = Math.max(0, settings.getInt("PoolWaitTime", 60)) * 1000L;
    }

    public String getKey() {
      return key;
    }

    /** Closes the sessions idle for longer than PoolIdleTimeout, keeping PoolMinSize of them. */
    private void expireIdle(long now) {
      if (idleTimeout <= 0) {
        return;
      }
      Iterator<DriverConnection> it = idle.iterator();
      while (it.hasNext() && total > minSize) {
        DriverConnection c = it.next();
        if (now - c.getIdleSince() >= idleTimeout) {
          it.remove();
          discard(c);
        }
      }
    }

    private void discard(DriverConnection c) {
      total--;
      c.setState(DriverConnection.CLOSED);
      try {
        c.close();
      } catch (Exception e) {
        // the session is gone either way
      }
    }
  }

  /**
   * A session for the settings from their pool: an idle one, else a new one while the pool has
   * fewer than PoolMaxSize, else the first to come back within PoolWaitTime.
   */
  public DriverConnection getConnection(ConnectionSettings2 settings) throws SqlException {
    String key = settings.getPoolKey();
    Pool pool;
    synchronized (pools) {
      pool = pools.get(key);
      if (pool == null) {
        pool = new Pool(key, settings);
        pools.put(key, pool);
      }
    }
    long deadline = System.currentTimeMillis() + pool.waitTime;
    synchronized (pool) {
      while (true) {
        long now = System.currentTimeMillis();
        pool.expireIdle(now);
        DriverConnection c = pool.idle.pollLast();
        if (c != null) {
          c.setState(DriverConnection.IN_USE);
          return c;
        }
        if (pool.total < pool.maxSize) {
          DriverConnectionFactory factory = new DriverConnectionFactory(settings);
          c = factory.find(key);
          factory.store(c);
          c.setPool(pool);
          c.setState(DriverConnection.IN_USE);
          pool.total++;
          return c;
        }
        if (pool.closed || now >= deadline) {
          throw new SqlException("ConnectionPoolManager",
              "No connection of the pool became available within PoolWaitTime (" + pool.waitTime / 1000 + " seconds).");
        }
        try {
          pool.wait(deadline - now);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw new SqlException("ConnectionPoolManager", "Interrupted while waiting for a connection of the pool.", e);
        }
      }
    }
  }

  /**
   * Gives back the session of a closing connection: a pooled session waits in its pool for the
   * next connection; any other session (or one whose pool was closed) is closed.
   */
  public void releaseConnection(ConnectionSettings2 session) throws Exception {
    if (session == null) {
      return;
    }
    if (session instanceof DriverConnection && ((DriverConnection) session).getPooledConnection() != null) {
      DriverConnection c = (DriverConnection) session;
      Pool pool = c.getPooledConnection();
      synchronized (pool) {
        if (c.getState() != DriverConnection.IN_USE) {
          return;
        }
        if (pool.closed) {
          pool.discard(c);
        } else {
          c.setState(DriverConnection.IDLE);
          pool.idle.addLast(c);
        }
        pool.notifyAll();
      }
      return;
    }
    session.close();
  }

  /** Closes the pool of the key: its idle sessions now, those in use when they come back. */
  public void closePool(String key) throws Exception {
    Pool pool;
    synchronized (pools) {
      pool = pools.remove(key);
    }
    if (pool == null) {
      return;
    }
    synchronized (pool) {
      pool.closed = true;
      while (!pool.idle.isEmpty()) {
        pool.discard(pool.idle.removeFirst());
      }
      pool.notifyAll();
    }
  }

  /** Closes every pool. */
  public void closeAll() throws Exception {
    List<String> keys;
    synchronized (pools) {
      keys = new ArrayList<String>(pools.keySet());
    }
    for (String key : keys) {
      closePool(key);
    }
  }
}
