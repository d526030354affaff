/*
 * Holds one decoded DER SEQUENCE. read fills the members in a fixed order, and the constructor
 * supplies defaults for any member not yet read.
 */
package ZenteVan;

import java.util.Vector;

class ContentInfoBody
{
	public int version;
	public TaggedFields header;
	public AsnElement attributes;
	public AlgorithmIdentifier extensions;
	public byte[] payload;
	public KeyValuePair trailer;
	public SectionFile digest;
	public byte[] signature;
	public Vector<AsnElement> entries;
	
	public ContentInfoBody() {
		this.version = 1;
		this.header = new TaggedFields();
		this.attributes = new AsnElement();
		this.extensions = new AlgorithmIdentifier();
		this.payload = SystemConstants.EMPTY_BYTES;
		this.trailer = new KeyValuePair();
		this.digest = new SectionFile(48);
		this.signature = null;
		this.entries = null;
	}
	
	/**
	 * Members must appear in exactly this order. The trailing BIT STRING (tag 3) and nested
	 * SEQUENCE (tag 48) are optional, so signature and entries stay null when either is absent.
	 */
	public void read(final AsnReader asnReader) {
		asnReader.beginSequence();
		this.version = asnReader.readInt();
		this.header.read(asnReader);
		this.attributes.readFrom(asnReader);
		this.extensions.decode(asnReader);
		this.payload = asnReader.readOctets();
		this.trailer.readFrom(asnReader);
		this.digest.readFrom(asnReader);
		if (asnReader.hasMore() && asnReader.peekTag() == 3) {
			this.signature = asnReader.readBitString();
		}
		if (asnReader.hasMore() && asnReader.peekTag() == 48) {
			AsnElement.readAll(asnReader, this.entries = new Vector<AsnElement>());
		}
		asnReader.endSequence();
	}
}
