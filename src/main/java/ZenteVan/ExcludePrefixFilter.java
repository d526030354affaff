/*
 * Drops each binding whose column name starts with any configured prefix and stores the rest, in
 * their original order, as the resolved bindings. With no prefixes set, the binding set is left as
 * it is.
 */
package ZenteVan;

import java.util.ArrayList;

public class ExcludePrefixFilter implements BindingFilter {
	private String[] excludedPrefixes = null;

	public void setExcludedPrefixes(String[] prefixes) {
		this.excludedPrefixes = prefixes;
	}

	@Override
	public void filter(BindingSet bindingSet) throws Exception {
		if (this.excludedPrefixes != null) {
			ArrayList kept = new ArrayList();
			String[] prefixes = this.excludedPrefixes;
			ColumnInfo[] columns = bindingSet.bindings;
			int columnCount = columns.length;

			for(int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
				ColumnInfo column = columns[columnIndex];
				boolean excluded = false;
				String[] candidates = prefixes;
				int prefixCount = prefixes.length;
				int prefixIndex = 0;

				while(true) {
					if (prefixIndex >= prefixCount) {
						break;
					}
					String prefix = candidates[prefixIndex];
					// The test is case-sensitive, so "tmp_" excludes "tmp_id" but not "TMP_id"; an
					// empty prefix excludes every column.
					if (column.getColumnName().startsWith(prefix)) {
						excluded = true;
						break;
					}

					++prefixIndex;
				}

				if (!excluded) {
					kept.add(column);
				}
			}

			// The input bindings are kept as they were; only resolvedBindings is replaced.
			bindingSet.resolvedBindings = (ColumnInfo[])kept.toArray(new ColumnInfo[0]);
		}

	}
}
