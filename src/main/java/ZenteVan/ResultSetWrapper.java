/*
 * Adapts a ResultSetBuffer created by the constructor to ItemResultSet by forwarding each call,
 * with the no-argument hasMoreRows passing -1 as the timeout. Iterators read the same buffer; next
 * only calls currentRow, so each next must follow a hasNext as in the usual loop.
 */
package ZenteVan;

import java.util.Iterator;

/**
 *
 *         Wraps a result set buffer as an iterable query result.
 */
public class ResultSetWrapper implements ItemResultSet {

  /**
   * Field initialisers run before the constructor body, so the null default declared below does
   * not overwrite the buffer set here.
   */
  public ResultSetWrapper(RssFeedWriter reader, Command query, InsertedRow config) throws SqlException {
	    resultSet = ResultSetBuffer.create(reader, query, config);
	  }
  private ResultSetBuffer resultSet = null;

  @Override
  public void setMaxRows(int maxRows) throws SqlException {
    resultSet.setMaxRows(maxRows);
  }

  @Override
  public void setFirstRow(int firstRow) throws SqlException {
    resultSet.setFirstRow(firstRow);
  }

  @Override
  public void setFetchSize(int size) throws SqlException {
    resultSet.setFetchSize(size);
  }

  @Override
  public boolean hasMoreRows() throws SqlException {
    return resultSet.hasMoreRows(-1);
  }

  @Override
  public boolean hasMoreRows(int timeout) throws SqlException {
    return resultSet.hasMoreRows(timeout);
  }

  @Override
  public InsertedRow currentRow() throws SqlException {
    return resultSet.currentRow();
  }

  @Override
  public void close() throws SqlException {
    // The cast selects the SqlException overload of close for the null argument.
    resultSet.close((SqlException) null);
  }

  @Override
  public boolean isClosed() {
    return resultSet.isClosed();
  }

  // Lets ResultSetWrapper be iterable; every RowIterator reads
  // from the same underlying result set.
  @Override
  public Iterator<InsertedRow> iterator() {
    return new RowIterator();
  }

  // Implements an iterator interface for the result set.
  class RowIterator implements Iterator {

    @Override
    public boolean hasNext() {
      try {
        return resultSet.hasMoreRows(-1);
      } catch (SqlException ex) {
        // Iterator methods cannot throw checked exceptions, so the SqlException is wrapped in an
        // unchecked one.
        throw new RuntimeException(ex);
      }
    }

    public InsertedRow nextRow() {
      try {
        return resultSet.currentRow();
      } catch (SqlException ex) {
        throw new RuntimeException(ex);
      }
    }

    @Override
    public void remove() {
      throw new RuntimeException("Remove is not supported.");
    }

    @Override
    public Object next() {
      return nextRow();
    }
  }
}
