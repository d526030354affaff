/*
 * Holds one decoded record: readFrom reads a version, header, body and byte payload, in that
 * order, from one AsnReader sequence.
 */
package ZenteVan;

class Snapshot {
	public int version = 4;
	public OptionalEntry header = new OptionalEntry();
	public AlgorithmIdentifier body = new AlgorithmIdentifier();
	public byte[] payload = SystemConstants.EMPTY_BYTES;

	public void readFrom(AsnReader r, int level) {
		r.beginSequence(level);
		version = r.readInt();
		header.readFrom(r);
		body.decode(r);
		payload = r.readBytes();
		r.endSequence();
	}
}
