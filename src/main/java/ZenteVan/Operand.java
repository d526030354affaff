package ZenteVan;

/**
 * Where a constraint (Constraint) on a column comes from, in the order a constraint accepts others
 * (Constraint.accepts): a constraint taken over from an equal value (ValuePropagation).
 */
enum Operand
{
	ValuePropagation
}
