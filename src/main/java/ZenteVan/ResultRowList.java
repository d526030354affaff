package ZenteVan;

/**
 * A list of Row
 */
class ResultRowList extends BaseRowList  {

    public Row getRow(int rowNumber)  {

        // The stored element must be a Row, or the cast throws ClassCastException.
        return (Row)rows.get(rowNumber);

    }
}
