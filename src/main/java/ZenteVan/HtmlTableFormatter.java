/*
 * Builds an HTML table from the record behind a row: one table row per key, with keys in sorted
 * order and each value passed through NameMapper.mapName. A key holding several values gets a
 * nested one-column table. Otherwise the cell shows the value read from the row itself.
 */
package ZenteVan;

import java.util.Arrays;
import java.util.Vector;

class HtmlTableFormatter implements ItemFormatter {

	@Override
	public String execute(InsertedRow row, String[] args) throws SqlException {
		String output = "<table>";
		
		// get target info
		LogTarget target = ((SchemaConnection)row).getRecord();

		// get the keys of everything we might write
		Vector<String> vlevels = target.getKeys("*", false);

		String[] levels = new String[vlevels.size()];
		for (int n = 0; n < vlevels.size(); n++) {
			levels[n] = (String) vlevels.elementAt(n);
		}
		// Sorting fixes the output order no matter what order getKeys returns.
		Arrays.sort(levels);

		for (int n = 0; n < levels.length; n++) {
			String r = "";
			Vector<String> values = target.getValues(levels[n], false);
			// A null list or a list with a single entry falls through to the else branch, which
			// reads the value from the row, not from the list.
			if (values != null && values.size() > 1) {
				r += "<table>";
				for (int x = 0; x < values.size(); x++) {
					r += "<tr><td>" + NameMapper.mapName((String) values.elementAt(x)) + "</td></tr>";
				}
				r += "</table>";
			} else {
				r += NameMapper.mapName(row.getValue(levels[n]));
			}
			output += "<tr><td>" + levels[n] + "</td><td>" + r + "</td></tr>";
		}
		output += "</table>";
		return output;
	}
}
