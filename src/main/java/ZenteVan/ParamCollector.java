/*
 * Collects name-value pairs from a row into a flat list such as [name1, value1, name2, value2]. It
 * skips names given at construction, and entries whose name or value is null or empty. Names come
 * from getNames when the row has no properties, and otherwise from the property key set. collect
 * returns null rather than an empty list when nothing qualifies.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class ParamCollector {

    public ParamCollector(String[] options) {
        names = options;
    }

    public List<String> collect(InsertedRow config) throws SqlException {
        ArrayList<String> params = new ArrayList<>(30);

        if (!config.hasProperties()) {

            String[] keys = config.getNames();

            for (int i = 0; i < keys.length; ++i) {
                addIfPresent(params, config, keys[i], names);
            }
        } else {
            for (String key : (Set<String>) config.getProperties().keySet()) {
                addIfPresent(params, config, key, names);
            }
        }

        if (params.size() > 0) {
            return params;
        }

        return null;
    }

    private static void addIfPresent(List<String> args, InsertedRow config, String name, String[] exclude) throws SqlException {

        if (!StringUtil.isNullOrEmpty(name) && !StringUtil.contains(exclude, name)) {
            // Only the value at index 0 is read for each name.
            String value = config.getValue(name, 0);

            if (!StringUtil.isNullOrEmpty(value)) {
                args.add(name);
                args.add(value);
            }
        }
    }

    private final String[] names;

}
