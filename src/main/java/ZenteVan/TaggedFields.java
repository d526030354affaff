/*
 * Decodes a DER SEQUENCE with three optional context-tagged members, tags 160, 161 and 162. They
 * must appear in that order, and any member that is absent stays null.
 */
package ZenteVan;

import java.util.Vector;

class TaggedFields
{
	public MessageBuffer first;
	public Vector<AsnElement> second;
	public TaggedValue third;
	
	public TaggedFields() {
		this.first = null;
		this.second = null;
		this.third = null;
	}
	
	public void read(final AsnReader asnReader) {
		asnReader.beginSequence();
		if (asnReader.hasMore() && asnReader.peekTag() == 160) {
			(this.first = new MessageBuffer()).serialize(asnReader, 160);
		}
		if (asnReader.hasMore() && asnReader.peekTag() == 161) {
			AsnElement.readAll(asnReader, 161, this.second = new Vector<AsnElement>());
		}
		if (asnReader.hasMore() && asnReader.peekTag() == 162) {
			asnReader.enterTag(162); (this.third = new TaggedValue()).decode(asnReader); asnReader.exitTag();
		}
		asnReader.endSequence();
	}
}
