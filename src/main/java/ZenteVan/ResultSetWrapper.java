package ZenteVan;

import java.util.Iterator;

/**
 *
 *         Wraps a result set buffer as an iterable query result.
 */
public class ResultSetWrapper implements QueryResult {

  public ResultSetWrapper(RssFeedWriter reader, Executable query, Config2 config) throws ApiException2 {
	    resultSet = ResultSetBuffer.create(reader, query, config,
	                                       null, null, false);
	  }
  private ResultSetBuffer resultSet = null;

  @Override
  public void setMaxRows(int maxRows) throws ApiException2 {
    resultSet.setMaxRows(maxRows);
  }

  @Override
  public void setFirstRow(int firstRow) throws ApiException2 {
    resultSet.setFirstRow(firstRow);
  }

  @Override
  public void setFetchSize(int size) throws ApiException2 {
    resultSet.setFetchSize(size);
  }

  @Override
  public boolean hasMoreRows() throws ApiException2 {
    return resultSet.hasMoreRows(-1);
  }

  @Override
  public boolean hasMoreRows(int timeout) throws ApiException2 {
    return resultSet.hasMoreRows(timeout);
  }

  @Override
  public Config2 currentRow() throws ApiException2 {
    return resultSet.currentRow();
  }

  @Override
  public void close() throws ApiException2 {
    resultSet.close((ApiException2) null);
  }

  @Override
  public boolean isClosed() {
    return resultSet.isClosed();
  }

  // Lets ResultSetWrapper be iterable; every RowIterator reads
  // from the same underlying result set.
  @Override
  public Iterator<Config2> iterator() {
    return new RowIterator();
  }

  // Implements an iterator interface for the result set.
  class RowIterator implements Iterator {

    @Override
    public boolean hasNext() {
      try {
        return resultSet.hasMoreRows(-1);
      } catch (ApiException2 ex) {
        throw new RuntimeException(ex);
      }
    }

    public Config2 nextRow() {
      try {
        return resultSet.currentRow();
      } catch (ApiException2 ex) {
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
