package ZenteVan;

/** Visits the statements of the query model. */
public interface StatementVisitor {
  void visit(Command2 statement) throws Exception;
}
