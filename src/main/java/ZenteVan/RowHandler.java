package ZenteVan;

import java.util.ArrayList;

/**
 * Receives the rows a ResponseMapper reads from a JSON response (used for error responses):
 * each row in the context's stored value, then all of them.
 */
public interface RowHandler {
    void handleRow(ExecutionContext4 context) throws SqlException;

    void handleRows(ArrayList<InsertedRow> rows) throws SqlException;
}
