package ZenteVan;

class QueryException extends DerAlgorithmDecoder {}
