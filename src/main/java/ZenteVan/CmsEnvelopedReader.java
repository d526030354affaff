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
	private ArmorParser reader = new ArmorParser();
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
	
	@SuppressWarnings("unchecked")
	public void decryptStream(String contentType, InputStream fileData) {
		
		Base64Decoder base64Decoder = null;
		int bytesRead = 0;
		int sourceIndex = 0;
		int sourceLen = 0;
			
		byte[] tmp = new byte[4096];
		boolean checkBase64 = true;
		
		try
		{
			while ((bytesRead = fileData.read(tmp)) > 0) {
				sourceLen = bytesRead;
				byte[] data = tmp;
				sourceIndex = 0;
						
				if (reader.feed(tmp, 0, bytesRead)) {
						
					data = reader.getData();
					sourceIndex = reader.getOffset();
					sourceLen = reader.getLength();
						
					if (base64Decoder == null && reader.isBase64()) {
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
					data = base64Decoder.decode(data, sourceIndex, sourceLen);
					sourceLen = data.length;
				}
					
				consumeBlock(data, 0, sourceLen);
				
				if (outerParser.content instanceof CompositeCodec) {
					CompositeCodec mainAP = (CompositeCodec) outerParser.content;
					if (mainAP.trailerCodec.algorithm.complete) {
						processRecipients();
						return;
					}
				}
				
			}
		} catch (IOException x) {
			throw new DriverException(x);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void processRecipients() {
		
		try {
			CompositeCodec mainAP = (CompositeCodec) outerParser.content;
			if (!mainAP.trailerCodec.contentType.oid.equals("1.2.840.113549.1.7.1"))
				throw new DriverException(10193, "Unrecognized encrypted content type.");
			
			if (mainAP.bodyCodec.size() == 0) // no recipient infos
				throw new DriverException(10192, "No RecipientInfos specified.");
			
			for (int i = 0; i < mainAP.bodyCodec.size(); i++) {
				byte[] riNameBytes = ((RecipientInfo)mainAP.bodyCodec.get(i)).encryptedKey.bytes;
				String algName = AlgorithmNames.nameOf(((RecipientInfo)mainAP.bodyCodec.get(i)).keyAlgorithm.header.oid);
				
				String thumbNailPrint = HexUtil.toHex(((RecipientInfo)mainAP.bodyCodec.get(i)).subjectKeyId.bytes).toUpperCase();
				String riName = HexUtil.toHex(riNameBytes).toUpperCase();
				
				String keyAlg = mainAP.trailerCodec.algorithm.header.oid;
				if (!disableDerivation) {
					// derive the key algorithm, taking RC2's effective key length into account
					BlockCipher2 alg = mainAP.trailerCodec.algorithm.algorithmParams;	 
					int effectiveKeyLength = 0;
					if (alg.isPresent() && alg instanceof RC2Cipher)
						effectiveKeyLength = ((RC2Cipher)alg).getKeySize();
					keyAlg = CmsUtil.deriveKeyAlgorithm(mainAP.trailerCodec.algorithm.header.oid, effectiveKeyLength);
				}
				options.addRecipient(algName, thumbNailPrint, riName, keyAlg);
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
	
	private int consumeBlock(byte[] block, int offset, int count) {
		
		byte[] tmp = new byte[buffer.length + count];
		System.arraycopy(buffer, 0, tmp, 0, buffer.length);
		System.arraycopy(block, offset, tmp, buffer.length, count);
		
		int hwm = outerParser.parse(tmp, 0);
		buffer = new byte[tmp.length - hwm];
		
		System.arraycopy(tmp, hwm, buffer, 0, tmp.length - hwm);
		return hwm;
		
	}

}
