package ZenteVan;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The node id of the machine the driver runs on (the script item _about.nodeid): a short id made
 * from the machine's host name, or on EC2 from its instance id (_about.ec2nodeid).
 */
public class NodeInfo
{
	private static String nodeId;
	private static boolean known = false;

	/** This machine's node id, made from its host name; null when the host name is not known. */
	public static synchronized String getNodeId()
	{
		if (!known)
		{
			try
			{
				String host = SysUtil.localHostName();
				nodeId = StringUtil.isNullOrEmpty(host) ? null : toNodeId(host);
			}
			catch (DriverException e)
			{
				nodeId = null;
			}
			known = true;
		}
		return nodeId;
	}

	/** The node id of a machine name: the first 8 bytes of its SHA-256 hash, as XXXX-XXXX-XXXX-XXXX. */
	public static String toNodeId(String name)
	{
		byte[] hash;
		try
		{
			hash = MessageDigest.getInstance("SHA-256").digest(name.toLowerCase().getBytes(StandardCharsets.UTF_8));
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder(19);
		for (int i = 0; i < 8; i++)
		{
			if (i > 0 && i % 2 == 0)
			{
				sb.append('-');
			}
			sb.append(String.format("%02X", hash[i] & 0xFF));
		}
		return sb.toString();
	}
}
