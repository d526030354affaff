package ZenteVan;

import java.util.Vector;

/** What a CMS reader found for its caller: the recipients of an encrypted message. */
class ConnectionOptions2
{
	/** Each: key-transport algorithm, subject key id (hex), encrypted key (hex), content cipher. */
	public final Vector<String[]> recipients = new Vector<String[]>();

	public void addRecipient(String algorithm, String subjectKeyId, String encryptedKey, String contentAlgorithm)
	{
		recipients.add(new String[] { algorithm, subjectKeyId, encryptedKey, contentAlgorithm });
	}
}
