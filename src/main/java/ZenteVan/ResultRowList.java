package ZenteVan;

/**
 * A list of ResultRow
 */
class ResultRowList extends BaseRowList  {

    public ResultRow getRow(int rowNumber)  {

        return (ResultRow)rows.get(rowNumber);

    }
}
