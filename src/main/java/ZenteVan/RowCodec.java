/*
 * Encodes and decodes a tagged sequence of header, body and trailer codecs, an optional null mask
 * tagged 0xA1, a data block and an optional flags field tagged 0xA2. Encoding writes each part
 * into a local buffer, wraps the buffer in this codec's tag and writes the bytes to the output.
 * Decoding goes part by part and returns the position reached as soon as a part reports that it is
 * incomplete. Two booleans record that the presence of each optional field has already been
 * decided, so the next tag is probed only once.
 */
package ZenteVan;

class RowCodec extends CompositeCodec {
    BlockCipher2 nullMask = new BlockCipher2();
    AsnCodecBase dataBlock = new AsnCodecBase();
    OtherCertificate flagsField = new OtherCertificate();
    private boolean nullMaskRead = false;
    private boolean flagsRead = false;

    public RowCodec() {
        // Both optional fields start absent; decoding marks them present from the next tag, and
        // only present ones are encoded.
        nullMask.setPresent(false);
        nullMask.tag = 0xA1;
        flagsField.setPresent(false);
        flagsField.tag = 0xA2;
    }

    public RowCodec(ByteWriter byteWriter) {
        super(byteWriter);
        nullMask.setPresent(false);
        nullMask.tag = 0xA1;
        flagsField.setPresent(false);
        flagsField.tag = 0xA2;
    }

    @Override
    public void encode(AsnWriter out) throws DriverException {
        AsnWriter localOut = new AsnWriter();
        headerCodec.encode(localOut);
        bodyCodec.encode(localOut);
        trailerCodec.encode(localOut);
        if (nullMask.isPresent()) {
            // The tag is set again right before encoding, so the written element always carries
            // 0xA1 whatever tag it held before.
            nullMask.setTag(0xa1);
            nullMask.encode(localOut);
        }
        dataBlock.encode(localOut);
        if (flagsField.isPresent()) {
            flagsField.setTag(0xa2);
            flagsField.encode(localOut);
        }
        // Encloses everything written to the local buffer in this codec's own tag before it goes
        // to the output.
        localOut.wrap(tag);
        out.write(localOut.toByteArray());
    }

    @Override
    protected int decodeBody(byte[] data, int start) {
        start = headerCodec.decode(data, start);
        if (!headerCodec.complete) {
            return start;
        }
        start = bodyCodec.decode(data, start);
        if (!bodyCodec.complete) {
            return start;
        }
        start = trailerCodec.decode(data, start);
        if (!trailerCodec.complete) {
            return start;
        }

        if (!nullMaskRead) {
            // With no bytes left the mask cannot be probed, so decoding stops without setting
            // nullMaskRead.
            if (start >= data.length) {
                return start;
            }
            readNullMask(data, start);
        }

        if (nullMask.isPresent()) {
            start = nullMask.decode(data, start);
            if (!nullMask.complete) {
                return start;
            }
        }

        start = dataBlock.decode(data, start);
        if (!dataBlock.complete) {
            return start;
        }

        // the trailing optional field is only present when bytes remain
        if (start < data.length) {
            if (!flagsRead) {
                readFlags(data, start);
            }
            if (flagsField.isPresent()) {
                start = flagsField.decode(data, start);
            }
        }

        start = decodeEnd(data, start);
        return start;
    }

    protected void readNullMask(byte[] data, int start) {
        // Peeks at the tag without consuming it: 0xA1 at start marks the mask present, and any
        // other tag marks it absent.
        if (peekTag(data, start) == 0xa1) {
            nullMask.setPresent(true);
        } else {
            nullMask.setPresent(false);
        }
        nullMaskRead = true;
    }

    protected void readFlags(byte[] data, int start) {
        // Same probe as readNullMask, for 0xA2 and the flags field.
        if (peekTag(data, start) == 0xa2) {
            flagsField.setPresent(true);
        } else {
            flagsField.setPresent(false);
        }
        flagsRead = true;
    }
}
