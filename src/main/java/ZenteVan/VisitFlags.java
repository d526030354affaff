package ZenteVan;

/** How a dialect walks a statement; DEFAULT walks every node. */
public enum VisitFlags {
  DEFAULT,
  SKIP_SUBQUERIES
}
