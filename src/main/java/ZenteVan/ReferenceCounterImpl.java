package ZenteVan;

import java.util.Hashtable;

/**
 * The shared value SharedObjectPool keeps per key: a reference-counted table of
 * shared objects, one per set of arguments (url, auth, ok, ext). create makes the
 * object for the arguments if it is not there yet; lookup only finds it.
 */
class ReferenceCounterImpl extends ReferenceCounter {
	private final Hashtable<String, Object> objects = new Hashtable<String, Object>();

	@Override
	public Object create(String url, String auth, String ok, String ext) throws Exception {
		String key = keyOf(url, auth, ok, ext);
		synchronized (objects) {
			Object value = objects.get(key);
			if (value == null) {
				value = new Hashtable<String, Object>();
				objects.put(key, value);
			}
			return value;
		}
	}

	@Override
	public Object lookup(String url, String auth, String ok, String ext) throws Exception {
		return objects.get(keyOf(url, auth, ok, ext));
	}

	private static String keyOf(String url, String auth, String ok, String ext) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { url, auth, ok, ext }) {
			String s = part == null ? "" : part;
			sb.append(s.length()).append(':').append(s);
		}
		return sb.toString();
	}
}
