package ZenteVan;

/**
 * Events of the SSH channel client (SshChannel): host verification, entries, data, server key, transfers, log.
 */
public interface ChannelEvents
{
	void onHostVerification(String ip, String defIp, String fingerPrint, String keyAlg, boolean[] verifyResults, String[] providers, boolean[] bLen, int[] guid, String[] tags);
	void onPacket(String packId, int role);
	void onDeviceInfo(String pin, String devName, String uri, String devCapa, String serial, int vendor, String verType, String[] grades, String serNum, int pid);
	void onEntry(int index, String name, String path, String owner, String group, String permissions, int type, String linkTarget, long size, String modified, boolean[] flags);
	void onMessage(int id, String challenge);
	void onLog(int status, String operation, String userName);
	void onData(int size, byte[] keys, int range, String tag);
	void onServerKey(byte[] data, String str, String str2, String pin, boolean[] bLen);
	void onStatus(String pin);
	void onChoice(int alg, String[] algKeys, String rsaPublic, String fingerPrint, String randomart, String rsaPrivate);
	void onTransfer(int ctr, String pack1, String pack2, String hostKey, String rnd, String tag, long length, byte[] guData);
}
