/*
 * Passes each ResultSetMetaData call to a wrapped instance, opening a ResourceScope before the
 * call and closing it afterwards. When the call throws, any error from closing the scope is
 * attached as suppressed so the original exception propagates. When the call succeeds, a close
 * error propagates in its own right. getImpl and isProxyFor expose the wrapped object without
 * opening a scope.
 */
package ZenteVan;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class WrappedResultSetMetaData implements ProxyWrapper, ResultSetMetaData   {
  private final ResultSetMetaData obj;


  public WrappedResultSetMetaData(ResultSetMetaData metaData) {
    this.obj = metaData;
  }

  /**
   * The cast is unchecked: the caller chooses T, and through erasure a wrong type shows up as a
   * ClassCastException where the result is used.
   */
  @Override
  public <T> T getImpl() {
    T impl = (T)this.obj;
    return impl;
  }

  @Override
  public boolean isProxyFor(Class<?> type) {
    return type.isInstance(this.obj);
  }

  /**
   * Pattern shared by every method below: the scope is closed only when open returned one, and the
   * failure variable decides whether close errors are suppressed or thrown.
   */
  @Override
  public int getColumnCount() throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    int result;
    try {
      result = this.obj.getColumnCount();
    } catch (Throwable t) {
      failure = t;
      // Rethrowing a Throwable compiles here because Java's precise rethrow sees only SQLException
      // or unchecked throwables coming from the try body.
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            // addSuppressed keeps the call's exception as the one thrown, with the close error
            // attached to it.
            failure.addSuppressed(closeError);
          }
        } else {
          // On success a close error is not caught, so it is thrown and the result is lost.
          scope.close();
        }
      }

    }

    return result;
  }
  /**
   * Column indexes are 1-based under JDBC and are passed on unchanged, so range checking is left
   * to the wrapped object.
   */
  @Override
  public boolean isAutoIncrement(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    boolean result;
    try {
      result = this.obj.isAutoIncrement(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }
  /**
   * Case sensitivity is whatever the wrapped metadata reports; the scope is released before the
   * value is returned.
   */
  @Override
  public boolean isCaseSensitive(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    boolean result;
    try {
      result = this.obj.isCaseSensitive(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Under JDBC this tells whether the column may appear in a WHERE clause; the value is returned
   * only after the scope closes without error.
   */
  @Override
  public boolean isSearchable(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    boolean result;
    try {
      result = this.obj.isSearchable(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Under JDBC this tells whether the column holds a cash value; a close failure after a
   * successful call replaces the result with that exception.
   */
  @Override
  public boolean isCurrency(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    boolean result;
    try {
      result = this.obj.isCurrency(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Returns the int code columnNoNulls, columnNullable or columnNullableUnknown from the wrapped
   * metadata, without mapping it.
   */
  @Override
  public int isNullable(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    int result;
    try {
      result = this.obj.isNullable(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Under JDBC this tells whether values in the column are signed numbers; the wrapped answer is
   * passed through as is.
   */
  @Override
  public boolean isSigned(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    boolean result;
    try {
      result = this.obj.isSigned(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Under JDBC this is the column's normal maximum width in characters, passed through without
   * adjustment.
   */
  @Override
  public int getColumnDisplaySize(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    int result;
    try {
      result = this.obj.getColumnDisplaySize(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Under JDBC the suggested display label may differ from getColumnName when an alias is used;
   * the two calls are delegated separately.
   */
  @Override
  public String getColumnLabel(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    String result;
    try {
      result = this.obj.getColumnLabel(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * The underlying column name from the wrapped metadata; a null from it is returned as is.
   */
  @Override
  public String getColumnName(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    String result;
    try {
      result = this.obj.getColumnName(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Under JDBC an empty string means not applicable, and that value reaches the caller unchanged.
   */
  @Override
  public String getSchemaName(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    String result;
    try {
      result = this.obj.getSchemaName(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }


    return result;
  }

  /**
   * Declared column size, which under JDBC is the digit count for numbers and the length for
   * character data, taken straight from the wrapped metadata.
   */
  @Override
  public int getPrecision(int column) throws SQLException {


    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    int result;
    try {
      result = this.obj.getPrecision(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;

  }

  /**
   * Under JDBC this is the number of digits to the right of the decimal point, with 0 where scale
   * does not apply.
   */
  @Override
  public int getScale(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    int result;
    try {
      result = this.obj.getScale(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * An empty result, JDBC's signal for not applicable, is not replaced here.
   */
  @Override
  public String getTableName(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    String result;
    try {
      result = this.obj.getTableName(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * The catalog name comes from the wrapped metadata inside its own scope, like the other getters.
   */
  @Override
  public String getCatalogName(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    String result;
    try {
      result = this.obj.getCatalogName(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * A java.sql.Types code, e.g. Types.VARCHAR, passed through without mapping.
   */
  @Override
  public int getColumnType(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    int result;
    try {
      result = this.obj.getColumnType(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * A database-specific type name, which can be more precise than the getColumnType code.
   */
  @Override
  public String getColumnTypeName(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    String result;
    try {
      result = this.obj.getColumnTypeName(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Read-only, writable and definitely-writable are each asked separately, and no consistency
   * between them is enforced here.
   */
  @Override
  public boolean isReadOnly(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    boolean result;
    try {
      result = this.obj.isReadOnly(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Under JDBC, true means a write might succeed, not that it will; compare isDefinitelyWritable.
   */
  @Override
  public boolean isWritable(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    boolean result;
    try {
      result = this.obj.isWritable(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Under JDBC, true means a write will succeed; the answer comes unchanged from the wrapped
   * metadata.
   */
  @Override
  public boolean isDefinitelyWritable(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    boolean result;
    try {
      result = this.obj.isDefinitelyWritable(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Under JDBC this is the fully qualified Java class name that getObject returns for the column.
   */
  @Override
  public String getColumnClassName(int column) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    String result;
    try {
      result = this.obj.getColumnClassName(column);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Asks the wrapped metadata, so the result depends on what that object implements, not on this
   * wrapper; getImpl returns the wrapped object itself.
   */
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    T result;
    try {
      result = this.obj.unwrap(iface);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }

  /**
   * Delegated inside a scope, unlike isProxyFor, which checks the wrapped object's class without
   * opening one.
   */
  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    ResourceScope scope = ResourceScope.open();
    Throwable failure = null;

    boolean result;
    try {
      result = this.obj.isWrapperFor(iface);
    } catch (Throwable t) {
      failure = t;
      throw t;
    } finally {
      if (scope != null) {
        if (failure != null) {
          try {
            scope.close();
          } catch (Throwable closeError) {
            failure.addSuppressed(closeError);
          }
        } else {
          scope.close();
        }
      }

    }

    return result;
  }
}
