package ZenteVan;

/**
 * The root a remote listing is made under: the entries outside it (and the root's own entry) are
 * excluded, and the paths of the others are made relative by cutting its prefix ("root/").
 */
class RootPathFilter {
	private String prefix = "";

	public void setPath(String root) {
		String path = root == null ? "" : root.replace('\\', '/');
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		this.prefix = path.length() == 0 ? "" : path + "/";
	}

	/** @return whether the entry of the path is not under the root, or is the root itself */
	public boolean isExcluded(String path) {
		if (prefix.length() == 0 || path == null) {
			return path == null;
		}
		String p = path.replace('\\', '/');
		if (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return !(p + "/").startsWith(prefix) || p.length() + 1 == prefix.length();
	}

	public String getPrefix() {
		return prefix;
	}

	public int length() {
		return prefix.length();
	}
}
