package ZenteVan;

import java.util.ArrayList;

/** Constraints that all hold together (joined by AND), such as the two bounds of a range. */
class ConstraintSet extends ArrayList<Constraint>
{
}
