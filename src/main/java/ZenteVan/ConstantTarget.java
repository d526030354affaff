package ZenteVan;

/**
 * A function whose value does not depend on the rows (such as the current date): the planner does not
 * take it as a target to push down with a table.
 */
public interface ConstantTarget extends FunctionDef
{
}
