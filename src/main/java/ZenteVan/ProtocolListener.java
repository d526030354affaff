/*
 * Sets out five callbacks: a status code with or without detail, a column description, a raw
 * packet with its flag array, and a command failure.
 */
package ZenteVan;

public interface ProtocolListener
{
	public void reportCode(int state, String msg);

	public void reportCodeDetail(int state, String detail, String msg);

	public void reportColumn(int tick, String name, int colNum, String typeName, boolean bConsistent);

	public void reportPacket(String id, int dataLength, byte[] bData, String cmd, String status, String summary, boolean bMarks[]);

	public void reportFailure(String cmdID, int rc, String desc);
}
