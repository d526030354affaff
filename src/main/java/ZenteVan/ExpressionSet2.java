/*
 * Hash set of ColumnSource2 values that adds no members.
 */
package ZenteVan;

import java.util.HashSet;

class ExpressionSet2 extends HashSet<ColumnSource2> {

}
