package ZenteVan;

import java.util.ArrayList;

/**
 * A list of texts in the order added (the parts of a split setting, a parser's table keys, a JOSE
 * header's certificate and critical names).
 */
public class TransformList extends ArrayList<String>
{
	private static final long serialVersionUID = 1L;
}
