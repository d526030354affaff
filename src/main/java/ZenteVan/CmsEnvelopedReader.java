/*
 * Reads a CMS enveloped message from a stream and feeds its bytes to an incremental ASN.1 parser.
 * Armored input and base64 input are both recognised and decoded before parsing. Bytes that the
 * parser has not yet consumed are kept in buffer and prepended to the next block. Once the parsed
 * envelope's trailing algorithm reports complete, each recipient entry is converted to a key
 * algorithm name, a hex key id, a hex encrypted key and a content algorithm, and passed to the
 * options' addRecipient. oidNames maps distinguished-name attribute identifiers to short names
 * such as CN and O.
 */
package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

class CmsEnvelopedReader {

	private ConnectionOptions2 options = null;
	private AsnStreamParser outerParser = null;
	private byte[] buffer = new byte[0];
	@SuppressWarnings("rawtypes")
	
	protected Hashtable oidNames = new Hashtable();
	private ArmorParser armor = new ArmorParser();
	/**
	 * When true, processRecipients passes the raw content algorithm OID instead of a name derived
	 * through CmsUtil.
	 */
	private boolean disableDerivation = false;
		
	CmsEnvelopedReader(ConnectionOptions2 options) {
	
		this.options = options;
		this.outerParser = new AsnStreamParser();
		
		SysUtil.mapPut(oidNames, "1.2.840.113549.1.9.1", "E");
		SysUtil.mapPut(oidNames, "2.5.4.3", "CN");
		SysUtil.mapPut(oidNames, "2.5.4.6", "C");
		SysUtil.mapPut(oidNames, "2.5.4.7", "L");
		SysUtil.mapPut(oidNames, "2.5.4.8", "S");
		SysUtil.mapPut(oidNames, "2.5.4.9", "STREET");
		SysUtil.mapPut(oidNames, "2.5.4.10", "O");
		SysUtil.mapPut(oidNames, "2.5.4.11", "OU");
		SysUtil.mapPut(oidNames, "2.5.4.12", "T");
		SysUtil.mapPut(oidNames, "2.5.4.17", "PostalCode");

	}
	
	public void setDerivationDisabled(boolean disable) {
		this.disableDerivation = disable;
	}
	
	/**
	 * Reads the stream in 4096-byte chunks, unwrapping armor and base64 as needed, until the
	 * envelope is complete. If the stream ends first, the method returns without adding any
	 * recipients.
	 */
	@SuppressWarnings("unchecked")
	public void decryptStream(String contentType, InputStream fileData) {
		
		Base64Decoder base64Decoder = null;
		int bytesRead = 0;
		int sourceIndex = 0;
		int sourceLen = 0;
			
		byte[] chunk = new byte[4096];
		// Base64 detection is tried only on the first chunk, and it is skipped if the armor has
		// already selected base64.
		boolean checkBase64 = true;
		
		try
		{
			while ((bytesRead = fileData.read(chunk)) > 0) {
				sourceLen = bytesRead;
				byte[] data = chunk;
				sourceIndex = 0;
						
				// When the armor accepts the chunk, the bytes to parse are the armor's data slice
				// rather than the raw chunk.
				if (armor.feed(chunk, 0, bytesRead)) {
						
					data = armor.getData();
					sourceIndex = armor.getOffset();
					sourceLen = armor.getLength();
						
					// The decoder is created at most once and is then applied to every later
					// chunk.
					if (base64Decoder == null && armor.isBase64()) {
						checkBase64 = false;
						base64Decoder = new Base64Decoder();
					}
						
				}
						
				if (checkBase64) {
						
					checkBase64 = false;
					if (CmsUtil.isBase64Encoded(data, sourceIndex, sourceLen)) {
						base64Decoder = new Base64Decoder();
					}
				}
						
				if (base64Decoder != null) {
					// Decoded output starts at index 0, and its length replaces sourceLen.
					data = base64Decoder.decode(data, sourceIndex, sourceLen);
					sourceLen = data.length;
				}
					
				consumeBlock(data, 0, sourceLen);
				
				// Reading stops as soon as the envelope is complete, so any remaining bytes in the
				// stream are left unread.
				if (outerParser.content instanceof CompositeCodec) {
					CompositeCodec envelope = (CompositeCodec) outerParser.content;
					if (envelope.trailerCodec.algorithm.complete) {
						processRecipients();
						return;
					}
				}
				
			}
		} catch (IOException x) {
			// Read failures surface as an unchecked DriverException.
			throw new DriverException(x);
		}
	}
	
	/**
	 * Requires a complete envelope. It rejects other content types with code 10193 and an empty
	 * recipient list with code 10192, then adds one recipient per entry. Any failure, including
	 * those two, is rethrown as a DecryptionException with code 10192, and the message carries the
	 * original code.
	 */
	@SuppressWarnings("deprecation")
	private void processRecipients() {
		
		try {
			CompositeCodec envelope = (CompositeCodec) outerParser.content;
			if (!envelope.trailerCodec.contentType.oid.equals("1.2.840.113549.1.7.1"))
				throw new DriverException(10193, "Unrecognized encrypted content type.");
			
			if (envelope.bodyCodec.size() == 0) // no recipient infos
				throw new DriverException(10192, "No RecipientInfos specified.");
			
			for (int i = 0; i < envelope.bodyCodec.size(); i++) {
				byte[] encryptedKeyBytes = ((RecipientInfo)envelope.bodyCodec.get(i)).encryptedKey.bytes;
				String keyAlgorithm = AlgorithmNames.nameOf(((RecipientInfo)envelope.bodyCodec.get(i)).keyAlgorithm.header.oid);
				
				String subjectKeyId = HexUtil.toHex(((RecipientInfo)envelope.bodyCodec.get(i)).subjectKeyId.bytes).toUpperCase();
				String encryptedKey = HexUtil.toHex(encryptedKeyBytes).toUpperCase();
				
				String contentAlgorithm = envelope.trailerCodec.algorithm.header.oid;
				if (!disableDerivation) {
					// derive the key algorithm, taking RC2's effective key length into account
					BlockCipher2 params = envelope.trailerCodec.algorithm.algorithmParams;	 
					int effectiveKeyLength = 0;
					// Only RC2 parameters supply an effective key length; for any other cipher 0
					// is passed.
					if (params.isPresent() && params instanceof RC2Cipher)
						effectiveKeyLength = ((RC2Cipher)params).getKeySize();
					contentAlgorithm = CmsUtil.deriveKeyAlgorithm(envelope.trailerCodec.algorithm.header.oid, effectiveKeyLength);
				}
				options.addRecipient(keyAlgorithm, subjectKeyId, encryptedKey, contentAlgorithm);
			}
		} catch (Exception x) {
			String message = "Unable to decrypt message: get recipient info - " + DriverException.messageOf(x);
			if (x instanceof DriverException)
				message += " (Code " + ((DriverException)x).getCode() + ")";
			throw new DecryptionException(
					10192,
					message);
		}
		
	}
	
	/**
	 * Joins the leftover bytes with the new block, parses from the start and keeps the unparsed
	 * tail; for example, 10 leftover bytes plus 4096 new bytes with 4000 parsed leaves 106 bytes
	 * for the next call.
	 */
	private int consumeBlock(byte[] block, int offset, int count) {
		
		byte[] pending = new byte[buffer.length + count];
		System.arraycopy(buffer, 0, pending, 0, buffer.length);
		System.arraycopy(block, offset, pending, buffer.length, count);
		
		int parsed = outerParser.parse(pending, 0);
		buffer = new byte[pending.length - parsed];
		
		System.arraycopy(pending, parsed, buffer, 0, pending.length - parsed);
		return parsed;
		
	}

}
