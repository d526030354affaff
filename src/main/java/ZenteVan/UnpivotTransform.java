/*
 * Query result that turns value columns into rows, producing two output columns named by the first
 * two arguments of the call. Construction reads the argument list once, splitting names and
 * recording the longest value column name. loadColumns checks that all source columns share one
 * data type and builds the two output column descriptors, and openCursor hands the value column
 * names and the executed query to an unpivot row set that yields the rows. Incoming row events for
 * the two unpivot column names are withheld from the base processing.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

class UnpivotTransform extends AbstractQueryResults
{
    /**
     * Names of the columns whose values are turned into rows, in argument order.
     */
    private List<String> valueColumns;
    private List<String> unpivotColumns;
    /**
     * Length of the longest value column name, used as the size of the second output column; stays
     * 0 when only two arguments are given.
     */
    private int maxValueLength;
    
    public UnpivotTransform(final FunctionCall functionCall, final ColumnSource2 columnSource2) {
        super(functionCall.getName(), columnSource2);
        this.maxValueLength = 0;
        this.initColumns(functionCall);
    }
    
    // The first two arguments name the unpivot columns, the rest are the value columns
    private void initColumns(final FunctionCall functionCall) {
        this.valueColumns = new ArrayList<String>();
        this.unpivotColumns = new ArrayList<String>();
        for (final Expression2 expression2 : functionCall.getArguments()) {
            if (this.unpivotColumns.size() < 2) {
                this.unpivotColumns.add(((BaseExpression)expression2).getText());
            }
            else {
                final String text = ((BaseExpression)expression2).getText();
                // For arguments Name, Val, Q1, Q2 and Quarter4 the unpivot columns are Name and
                // Val, the value columns are Q1, Q2 and Quarter4, and this ends at 8.
                if (text.length() > this.maxValueLength) {
                    this.maxValueLength = text.length();
                }
                this.valueColumns.add(text);
            }
        }
    }
    
    @Override
    public void processRow(final RowEvent rowEvent, final RowEvent rowEvent2) {
        // Events whose column matches either unpivot name, ignoring case, are dropped; a null
        // second event always passes to the base class.
        if (rowEvent2 == null || (!StringUtil2.equalsIgnoreCase(rowEvent2.getColumnName(), this.unpivotColumns.get(0)) && !StringUtil2.equalsIgnoreCase(rowEvent2.getColumnName(), this.unpivotColumns.get(1)))) {
            super.processRow(rowEvent, rowEvent2);
        }
    }
    
    @Override
    protected void open(final Block block) throws Exception {
    }
    
    @Override
    protected ColumnDescriptor2[] loadColumns() throws Exception {
        final ColumnSource2[] columnTypes = this.getColumnTypes();
        // A call with no column sources cannot be typed, so it fails with error 393217.
        if (columnTypes == null || columnTypes.length == 0) {
            throw ExceptionFactory.create(new ErrorInfo2(393217, "Unpivot columns should be specified."));
        }
        ColumnDescriptor2[] array = null;
        // Holds the data type of the first source column; every later column must have the same
        // type.
        int i = Integer.MAX_VALUE;
        for (final ColumnSource2 columnSource2 : columnTypes) {
            int n = 0;
            for (final ColumnSource2 columnSource3 : columnSource2.getColumnSources()) {
                // The position n restarts at 0 for each outer source, so it indexes columns within
                // that source only.
                final ColumnDescriptor2 b = columnSource3.getColumnMetadata(columnSource3.getSource(), n);
                if (array == null) {
                    i = b.getDataType();
                    // The first output column copies the metadata of the first source column; the
                    // second has type code 12, is nullable and searchable, and is sized to the
                    // longest value column name.
                    array = new ColumnDescriptor2[] { new ColumnDescriptor2(this.getOwner(), b.getCatalogName(), b.getSchemaName(), this.getTableName(), this.getTableName(), this.unpivotColumns.get(0), this.unpivotColumns.get(0), b.getDataType(), b.getTypeModifier(), b.getColumnSize(), b.getPrecision(), b.getScale(), b.isKey(), b.isAutoIncrement(), b.isReadOnly(), b.isNullable(), b.isSearchable(), b.isHidden(), b.isGenerated(), null, null, null), new ColumnDescriptor2(this.getOwner(), "", "", this.getTableName(), this.getTableName(), this.unpivotColumns.get(1), this.unpivotColumns.get(1), 12, 0, this.maxValueLength, 0, 0, false, false, false, true, true, false, false, null, null, null) };
                }
                else if (b.getDataType() != i) {
                    // Mixed types fail, since one output column cannot hold values of differing
                    // types.
                    throw ExceptionFactory.create(new ErrorInfo2(393217, "Incomparable type of unpivot columns."));
                }
                ++n;
            }
        }
        // Stays null when no source has any column.
        return array;
    }
    
    @Override
    protected RowCursor openCursor(final ExecutionContext executionContext) throws Exception {
        // Reads the output columns after they are loaded, so loadColumns must have run before a
        // cursor is opened.
        return new UnpivotRowSet(this.valueColumns, this.executeQuery(executionContext), this.getColumns());
    }
    
    @Override
    protected QueryResult readRow(final RowCursor rowCursor, final int n) throws Exception {
        return (QueryResult)rowCursor.getObject(n);
    }
}
