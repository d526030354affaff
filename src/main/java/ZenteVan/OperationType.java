package ZenteVan;

/** The kind of an ALTER TABLE operation. */
public enum OperationType {
  ADD_COLUMN,
  DROP_COLUMN,
  ALTER_COLUMN,
  RENAME_COLUMN,
  RENAME_TABLE,
  ADD_FOREIGN_KEY
}
