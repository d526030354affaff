/*
 * Callback that receives each InsertedRow and may raise SqlException.
 */
package ZenteVan;

public interface ElementVisitor {
	public void visit(InsertedRow row) throws SqlException;
}
