/*
 * Callbacks for a row read: count, progress, rows, end, finish.
 */
package ZenteVan;

public interface RowEventListener
{
  public void onRowCount(int total);

  public void onProgress(int done);

  public void onEnd(boolean eof);

  public void onRow(ReadRequest row);

  public void onFinish() throws SqlException;
}
