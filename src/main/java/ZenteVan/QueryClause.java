package ZenteVan;

/**
 * Identifies the type of clause where a problem is located
 */
public enum QueryClause {
    /**
     * Indicates that a problem is located in a select list item that does not reference a table
     */
    NoTableSelectListItem,
    /**
     * Indicates no particular clause
     */
    None,
    /**
     * Indicates a problem is located in the where predicate
     */
    Where,
    /**
     * Indicates a problem is located in a join clause
     */
    Join,
    /**
     * Indicates a problem is located in a group clause
     */
    Grouping,
    /**
     * Indicates a problem is located in the having predicate
     */
    Having,
    /**
     * Indicates a problem is located in the order clause
     */
    OrderBy,
    /**
     * Indicates a problem is located in the limit clause
     */
    Limit,
    /**
     * Indicates a problem is located in the offset clause
     */
    Offset,
    /**
     * Indicates a problem is located in a subselect clause
     */
    SubSelect,
    /**
     * Indicates a problem is located in a union
     */
    Union,
    /**
     * Indicates a problem is located in a select list item that references a table
     */
    SelectListItem,
    /**
     * Ordinals follow declaration order, so inserting or reordering constants changes ordinal()
     * and compareTo for any code that stores or compares them.
     */
    Full
}
