package ZenteVan;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * A java.sql.Array holding the elements of an array column, already converted to their JDBC types.
 */
public class DriverArray implements Array {
  private final int baseType;
  private final String baseTypeName;
  private List<Object> elements;

  public DriverArray(int baseType, String baseTypeName, List<Object> elements) {
    this.baseType = baseType;
    this.baseTypeName = baseTypeName;
    this.elements = elements;
  }

  @Override
  public String getBaseTypeName() throws SQLException {
    checkFreed();
    return baseTypeName != null ? baseTypeName : SqlTypes.getTypeName(baseType);
  }

  @Override
  public int getBaseType() throws SQLException {
    checkFreed();
    return baseType;
  }

  @Override
  public Object getArray() throws SQLException {
    checkFreed();
    return elements.toArray();
  }

  @Override
  public Object getArray(Map<String, Class<?>> map) throws SQLException {
    return getArray();
  }

  @Override
  public Object getArray(long index, int count) throws SQLException {
    checkFreed();
    int from = checkIndex(index, count);
    return elements.subList(from, from + count).toArray();
  }

  @Override
  public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
    return getArray(index, count);
  }

  @Override
  public ResultSet getResultSet() throws SQLException {
    throw BigQueryExceptions.createException(MessageUtil.format("Feature is not supported."));
  }

  @Override
  public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
    return getResultSet();
  }

  @Override
  public ResultSet getResultSet(long index, int count) throws SQLException {
    return getResultSet();
  }

  @Override
  public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
    return getResultSet();
  }

  @Override
  public void free() throws SQLException {
    elements = null;
  }

  private void checkFreed() throws SQLException {
    if (elements == null) {
      throw BigQueryExceptions.createException("The array has been freed.");
    }
  }

  private int checkIndex(long index, int count) throws SQLException {
    if (index < 1 || index > elements.size()) {
      throw BigQueryExceptions.createException(MessageUtil.format(
          "{0} out of range: The '{1}' must be between {2} and {3}.", "Index", "index", 1, elements.size()));
    }
    if (count < 0 || index - 1 + count > elements.size()) {
      throw BigQueryExceptions.createException(MessageUtil.format(
          "{0} out of range: The '{1}' must be less than {2}.", "Length", "count", elements.size() - index + 2));
    }
    return (int) index - 1;
  }
}
