package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a list of rows: holds the rows, in order, for the typed getters of its subclasses
 * (ResultRowList).
 */
abstract class BaseRowList
{
	protected final List<Object> rows = new ArrayList<Object>();
}
