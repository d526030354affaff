package ZenteVan;

import java.util.Vector;

class ContentInfoBody
{
	public int version;
	public TaggedFields header;
	public AttributeBlock attributes;
	public AlgorithmIdentifier extensions;
	public byte[] payload;
	public KeyValuePair trailer;
	public SectionFile digest;
	public byte[] signature;
	public Vector<SequenceEntry> entries;
	
	public ContentInfoBody() {
		this.version = 1;
		this.header = new TaggedFields();
		this.attributes = new AttributeBlock();
		this.extensions = new AlgorithmIdentifier();
		this.payload = SystemConstants.EMPTY_BYTES;
		this.trailer = new KeyValuePair();
		this.digest = new SectionFile(48);
		this.signature = null;
		this.entries = null;
	}
	
	public void read(final AsnReader asnReader) {
		asnReader.beginSequence();
		this.version = asnReader.readInt();
		this.header.read(asnReader);
		this.attributes.read(asnReader);
		this.extensions.decode(asnReader);
		this.payload = asnReader.readOctets();
		this.trailer.readFrom(asnReader);
		this.digest.readFrom(asnReader);
		if (asnReader.hasMore() && asnReader.peekTag() == 3) {
			this.signature = asnReader.readBitString();
		}
		if (asnReader.hasMore() && asnReader.peekTag() == 48) {
			SequenceEntry.readAll(asnReader, this.entries = new Vector<SequenceEntry>());
		}
		asnReader.endSequence();
	}
}
