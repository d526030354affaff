/*
 * Holds one decoded record and fills it from an AsnReader within one sequence: five required items
 * in fixed order, then optional items chosen by peeking their tags.
 */
package ZenteVan;

import java.util.Vector;

/**
 * Record wrapper corresponding to a document record.
 */
class DocumentRecord {
    public int version = 1;
    public String name = "";
    public Payload header = new Payload();
    public byte[] data = SystemConstants.EMPTY_BYTES;
    public String text = "";
    public FieldHeader signature = null;
    public boolean flag = false;
    public byte[] digest = null;
    public AsnElement extension = null;
    public Vector<Extension> children = null;

    /**
     * Populates the document record from the reader.
     *
     * @param reader the reader to read from
     */
    public void readFrom(AsnReader reader) {
        // Fields are not reset first, so a reused object keeps optional values from an earlier
        // read when they are absent from this one.
        reader.beginSequence();

        // Required items are read in this order with no tag checks, so the reader must hold them
        // in exactly this order.
        version = reader.readInt();
        name = reader.readString();
        header.decode(reader);
        data = reader.readBytes();
        text = reader.readText();

        // Optional items are tried in the order of tags 48, 1, 2, 160, 161, each only while data
        // remains; an item placed before one that precedes it in this order is not read here.
        if (reader.hasMore()) {
            if (reader.peekTag() == 48) {
                signature = new FieldHeader();
                signature.readFields(reader);
            }

            if (reader.hasMore() && reader.peekTag() == 1) flag = reader.readBoolean();

            if (reader.hasMore() && reader.peekTag() == 2) digest = reader.readBytes();

            if (reader.hasMore() && reader.peekTag() == 160) {
                // The tag 160 wrapper is entered before the element is read and left after it.
                reader.enterTag(160);
                extension = new AsnElement();
                extension.readFrom(reader);
                reader.exitTag();
            }

            if (reader.hasMore() && reader.peekTag() == 161) {
                // children stays null unless tag 161 is present.
                children = new Vector<>();
                Extension.decodeAll(reader, 161, children);
            }
        }

        reader.endSequence();
    }
}
