package ZenteVan;

class UrlUtils {
	public static String stripTrailingSlash(String url) {
		// Removes only one trailing slash or backslash, so "a//" becomes "a/". An empty string
		// comes back unchanged.
		return url.endsWith("/") || url.endsWith("\\")? url.substring(0, url.length() - 1) : url;
	}

	/**
	 * Join two path parts into a relative path.
	 *
	 * Note this function does NOT URI encode the path, so you have already encoded it before
	 * passing it to this function!
	 *
	 * @param first first path part
	 * @param next path part to append
	 * @param addLeadingSlash - if true will prepend the final output with / if required
	 * @return normalized joined path
	 */
	public static String joinPath(String first, String next, boolean addLeadingSlash) {
		String output;

		// First join the parts together
		output = StringUtil.format("{0}{1}{2}", new String[]{(addLeadingSlash && !first.startsWith("/") ? "/" + first : first),
								!next.startsWith("/") && next.length() != 0 ? "/" : "",
								next});

		// Then normalize the joined path
		output = StringUtil.normalizePath(output);

		return output;
	}

	public static String buildDfsUrl(String url, String containerName, String cloudType) {
		return StringUtil.format("http{0}://{1}.{2}/", new String[]{url.startsWith("abfss://") ? "s" : "", containerName, getDfsHost(cloudType)});
	}

	/**
	 * Given a cloud type, what is the DFS service host that we need to map generic abfss:// URL types to so we can talk to
	 * it properly.
	 * @param cloudType from global options
	 * @return appropriate host name for the DFS subsystem.
	 */
	private static String getDfsHost(String cloudType) {
		// Every cloud type other than USGOVT, including null, maps to the public host.
		if (StringUtil.isEqual(cloudType, "USGOVT"))
			return "dfs.core.usgovcloudapi.net";


		return "dfs.core.windows.net";
	}
}
