package ZenteVan;

class ApiError extends SqlException {}
