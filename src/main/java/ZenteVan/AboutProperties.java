/*
 * Serves a fixed list of node and application properties as a log target named "_about", computing
 * each value on request from the node info, the root context's info object or the EC2 instance
 * metadata. Most known keys turn a missing value into an empty string, while unknown keys yield
 * null.
 */
package ZenteVan;

import java.util.Vector;

/**
 * Only reads are supported: the key list is fixed in the constructor, and writes through setValue
 * have no effect.
 */
class AboutProperties extends LogBase {
	private ExecutionContext5 rootContext = null;
	public String pattern = "*";
	Vector keys = new Vector();

	public AboutProperties(ExecutionContext5 rootContext) {
		this.name = "_about";
		this.rootContext = rootContext;
		this.keys.add("nodeid");
		this.keys.add("ec2nodeid");
		this.keys.add("ec2instanceid");
		this.keys.add("sno");
		this.keys.add("approot");
		this.keys.add("appbin");
		this.keys.add("env");
	}

	@Override
	public LogTarget withPattern(String pattern, boolean flag) {
		// Returns a new instance sharing the same root context, with the pattern stored on it; the
		// flag is ignored.
		AboutProperties copy = new AboutProperties(this.rootContext);
		copy.pattern = pattern;
		return copy;
	}

	@Override
	public String getValue(String key, boolean flag) {
		if (key.equalsIgnoreCase("nodeid")) {
			return NodeInfo.getNodeId() == null ? "" : NodeInfo.getNodeId();
		} else if (key.equalsIgnoreCase("sno")) {
			return this.rootContext.info.serialNumber == null ? "" : this.rootContext.info.serialNumber;
		} else if (key.equalsIgnoreCase("approot")) {
			return this.rootContext.info.appRoot == null ? "" : this.rootContext.info.appRoot;
		} else if (key.equalsIgnoreCase("appbin")) {
			return this.rootContext.info.appBin == null ? "" : this.rootContext.info.appBin;
		} else if (key.equalsIgnoreCase("env")) {
			return "jdbc" == null ? "" : "jdbc";
		} else if (key.equalsIgnoreCase("ec2nodeid")) {
			String instanceId = Ec2Metadata.getInstanceId();
			// The node id is derived from the instance id only when one is available; with no
			// instance id the result is an empty string rather than a converted value.
			return StringUtil.isNullOrEmpty(instanceId) ? "" : NodeInfo.toNodeId(instanceId);
		} else {
			// The ec2instanceid key returns the metadata value as is, so it can be null, unlike
			// the other known keys; any other key yields null.
			return key.equalsIgnoreCase("ec2instanceid") ? Ec2Metadata.getInstanceId() : null;
		}
	}

	@Override
	public Vector getKeys(String pattern, boolean flag) {
		String effectivePattern;
		if (pattern == null) {
			effectivePattern = "*";
		}

		// The pattern does not narrow the result: every call returns this instance's own seven-key
		// vector, so a caller that changes it changes the keys of this target.
		return this.keys;
	}

	/**
	 * Writes are ignored.
	 */
	@Override
	public void setValue(String key, String value) {
	}
}
