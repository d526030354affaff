/*
 * Holds a named attribute as raw bytes with an integer type and, when built from a string, the
 * original text. getDecodedValue passes the bytes through an optional AttributeConverter, which
 * turns names ending in GUID or Sid into converted strings. getEncoding reports UTF8 for
 * converters of version 3 or later and defers to BaseDelimiterSet otherwise.
 */
package ZenteVan;

public class AttributeValue extends BaseDelimiterSet {
	
	private int type;
	private String name;
	private byte[] rawValue;
	private String text = null;
	private AttributeConverter converter;
	
	public AttributeValue() {
		this("", "", 0);
	}
	
	public AttributeValue(String name, String text, int type) {
		// Text is stored after delegating, so getText returns the exact string passed in; the
		// byte-only constructors leave it null.
		this(name, ArrayUtils.toBytes(text), type);
		this.text = text;
	}
	
	public AttributeValue(String name, byte[] rawValue, int type) {
		this(null, name, rawValue, type);
	}
	
	public AttributeValue(AttributeConverter converter, String name, byte[] rawValue, int type) {
		this.converter = converter;
		this.type = type;
		this.name = name;
		this.rawValue = rawValue;
	}
	
	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public byte[] getRawValue() {
		return rawValue;
	}
	
	public byte[] getDecodedValue() {
		return decodeBinary(getRawValue());
	}
	
	public String getText() {
		return text;
	}
	
	public void setRawValue(byte[] rawValue) {
		this.rawValue = rawValue;
		// Clearing text keeps getText from returning a string that no longer matches the new
		// bytes.
		this.text = null;
	}

	public void setConverter(AttributeConverter converter) {
		this.converter = converter;
	}
	
	private byte[] decodeBinary(byte[] array) {
		byte[] result = array;
		try {
			if (converter != null && !ArrayUtils.isNullOrEmpty(name) && array != null && array.length > 0) {
				if (converter.convertsGuid() && name.endsWith("GUID")) {
					result = converter.encode(ArrayUtils.formatGuid(array));
				} else if (converter.convertsSid() && name.endsWith("Sid")) { 
					// Read order is a leading byte, a sub-authority count byte, a 6-byte value via
					// readBigEndian, then count 4-byte values via readLittleEndian; a count of 2
					// consumes 2+6+8=16 bytes.
					if (array.length >= 8) { // sid bytes
						int offset = 0;
						String sidValue = "S" + "-" + array[offset++];

						byte subAuthCount = array[offset++];
						sidValue += "-" + ArrayUtils.readBigEndian(array, offset, 6);
						offset += 6;
						// A count larger than the remaining bytes makes a read fail, and the catch
						// then returns the raw bytes unchanged.
						for (int i = 0; i < subAuthCount; i++) {
							sidValue += "-" + ArrayUtils.readLittleEndian(array, offset, 4);
							offset += 4;
						}
						result = converter.encode(sidValue);
					}
				}
			}
		} catch (Exception e) {
			// fall back on original value
		}
		return result;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
    public String getEncoding() {
    	if (converter != null  
			&& converter.getVersion() >= 3) {
    		return "UTF8";
    	}
    	
    	return super.getEncoding();
    }	
}
