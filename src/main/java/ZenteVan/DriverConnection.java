package ZenteVan;

/**
 * A connection session kept in the driver's connection pool: the settings of the connection it
 * was made for, the pool it belongs to and whether it is in use.
 */
public class DriverConnection extends ConnectionSettings2 {
  /** States: waiting in the pool, held by a connection, closed. */
  public static final int IDLE = 0;
  public static final int IN_USE = 1;
  public static final int CLOSED = 2;

  private final String key;
  private ConnectionPoolManager.Pool pool;
  private volatile int state = IDLE;
  private volatile long idleSince;

  public DriverConnection(String key) {
    this.key = key;
  }

  /** Takes the connection properties of the connection this session is made for. */
  public void applyConfig(ConnectionSettings2 source) {
    for (String name : source.getPropertyNames()) {
      String value = source.get(name);
      if (value != null) {
        setProperty(name, value);
      }
    }
  }

  /** The key of the pool this session is kept in (the pool key of the settings it was made for). */
  @Override
  public String getPoolKey() {
    return key != null ? key : super.getPoolKey();
  }

  /** The pool this session belongs to, or null when it is not pooled. */
  public ConnectionPoolManager.Pool getPooledConnection() {
    return pool;
  }

  public int getState() {
    return state;
  }

  void setPool(ConnectionPoolManager.Pool pool) {
    this.pool = pool;
  }

  void setState(int state) {
    this.state = state;
    if (state == IDLE) {
      idleSince = System.currentTimeMillis();
    }
  }

  long getIdleSince() {
    return idleSince;
  }
}
