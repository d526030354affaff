package ZenteVan;

/** The kind of a parsed statement. */
public enum StatementType {
  SELECT,
  SELECTINTO,
  INSERT,
  UPDATE,
  DELETE,
  UPSERT,
  MERGE,
  MERGE_UPDATE,
  CREATE_TABLE,
  DROP_TABLE,
  ALTER_TABLE,
  TRUNCATE,
  CREATE_SCHEMA,
  DROP_SCHEMA,
  EXEC,
  CALL,
  SP,
  CACHE,
  REPLICATE,
  RESET,
  UNKNOWN
}
