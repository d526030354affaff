/*
 * Turns a row cursor into a statement that returns one row value per fetch. initialize stores the
 * options, calls the subclass open hook, loads the column descriptors and builds one shared
 * all-null result with a column for each. fetchResult opens a cursor lazily and converts its
 * current row through readRow. When there is no cursor or the rows run out, it returns that shared
 * empty result instead. Column sources and metadata are derived from the loaded descriptors.
 */
package ZenteVan;

public abstract class AbstractQueryResults extends BaseStatement implements ResultProvider
{
  private RowCursor _reader;
  private ResultColumns _resultSet;
  private ColumnDescriptor2[] _columns;
  private Block _options;

  protected AbstractQueryResults(String query, ColumnSource2 parent)
      {  super(query, parent); }

  private void reopen(Block options)
      throws Exception
  {
    closeCursor();
    open(options);
  }

  private void ensureCursor(ExecutionContext context)
      throws Exception
  {
    if(_reader == null)
      _reader = openCursor(context);
  }

  protected void closeCursor()
      throws Exception
  {
    // The reference is cleared in every case, so the next fetchResult goes through openCursor
    // again and reading starts from a fresh cursor.
    if(_reader != null)
      _reader.reset();
    _reader = null;
  }

  private void initResult()
      throws Exception
  {
    if(_columns == null) 
      _columns = loadColumns();

    // the empty result has one column per loaded column
    if(_resultSet == null)
    {
      _resultSet = new ColumnSet(getSqlType(), _options);
      for (int i = 0; i < _columns.length; i++)
        _resultSet.addColumn(ColumnType.NULL_VALUE);
    }
  }
  
  private RowValue buildResult()
      throws Exception
  {
    RowValue value = new RowValue(getSqlType(), null, _options);
    // The column count comes from the cursor itself, and the subclass readRow builds each value
    // from the cursor's current row.
    for (int i = 0; i < _reader.getColumnCount(); i++) 
      value.add(readRow(_reader, i));
    return value;
  }

  protected abstract void open(Block options)
      throws Exception;

  protected abstract RowCursor openCursor(ExecutionContext context)
      throws Exception;

  protected abstract ColumnDescriptor2[] loadColumns()
      throws Exception;

  protected abstract QueryResult readRow(RowCursor reader, int columnIndex)
      throws Exception;
  
  protected BaseStatement executeQuery(ExecutionContext context)
      throws Exception
  {
    return (BaseStatement) super.fetchResult(context);
  }
  
  protected ColumnSource2[] getColumnTypes()
  {
    return super.getColumnSources();
  }

  protected ColumnMetadata2[] getColumns()
  {
    return _columns;
  }

  @Override
  public void initialize(Block options)
      throws Exception
  {
    this._options = options;
    super.initialize(options);
    // Options are stored first because initResult passes them to the empty result. reopen runs
    // before initResult so that open has run before loadColumns is called.
    reopen(options);
    initResult();
  }

  @Override
  public QueryResult fetchResult(ExecutionContext context)
      throws Exception
  {
    ensureCursor(context);

    if (_reader == null)
      return _resultSet;

    // An exhausted cursor is closed so the following call starts a new pass, and this call returns
    // the all-null result as its end marker.
    if (!_reader.moveNext())
    {
      closeCursor();
      return _resultSet;
    }

    return buildResult();
  }

  @Override
  public void close()
      throws Exception
  {
    closeCursor();
    super.close();
  }

  @Override
  public ColumnSource2[] getColumnSources()
  {
    int i = this._columns.length;
    ColumnSource2[] sources = new ColumnSource2[i];
    // Fills the array from the end with one entry per loaded column, each pointing back at this
    // object; with three columns the result is {this, this, this}.
    while (i > 0)
      sources[--i] = this;
    return sources;
  }

  @Override
  public ColumnDescriptor2 getColumnMetadata(int provider, int column)
  {
    if (column >= 0 && column < this._columns.length) {
      ColumnDescriptor2 col = _columns[column];
      return ColumnDescriptor2.create(provider, col.getCatalog(),col.getSchema(),col.getColumnName(),col.getLabel(),col);
    }

    // placeholder metadata for an index outside the loaded columns
    String name = getName();
    if (name == null)
      name = "";

    // Indexes outside the loaded columns, negatives included, get a descriptor built from this
    // statement's own name, type and size. The name is empty when getName returns null.
    return new ColumnDescriptor2(provider, "", "",
        name, name,
        getSqlType(), getTypeName(),
        2000, 0, size(),
        0, 0, false, false,
        false, true, true,
        false, false, null, null, null);

  }
}
