/*
 * Packet with descriptor 116 whose encode sets the flags to 0x00c1, or to 0x00d1 when the body
 * exceeds 255 bytes, before the base encoding runs.
 */
package ZenteVan;

class FlaggedPacket extends BaseFormat {
    public FlaggedPacket() {
        setDescriptor(ulongValue(116L));
        setFlags(0x00c1);
    }
    @Override
    public byte[] encode() {
        int flags=0x00c1;
        if (getBody().length>255)
            flags=0x00d1;
        setFlags(flags);
        return super.encode();
    }
}
