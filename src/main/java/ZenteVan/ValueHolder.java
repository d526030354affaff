/*
 * Reads one value: raw bytes when the next tag is 0x80, otherwise a nested AsnElement, leaving the
 * other field null.
 */
package ZenteVan;

class ValueHolder {

	public AsnElement nestedValue = null;
	public byte[] rawBytes = null;

	public void readFrom(final AsnReader asnReader) {
		if (asnReader.peekTag() == 0x80) {
			this.rawBytes = asnReader.readBytes();
		} else {
			this.nestedValue = new AsnElement();
			this.nestedValue.readFrom(asnReader);
		}
	}
}
