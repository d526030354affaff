/*
 * Kinds of SQL clause, with NONE meaning no clause.
 */
package ZenteVan;

public enum SqlClauseType {
    NONE,
    COLUMNS,
    TABLE,
    CRITERIA,
    GROUPBY,
    WITH,
    HAVING,
    ORDERBY,
    NESTED_QUERY,
    OFFSET,
    LIMIT,
    VALUES,
}
