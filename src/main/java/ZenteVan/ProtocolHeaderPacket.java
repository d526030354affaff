/*
 * Encodes and decodes a type-2 packet whose payload is a short format value followed by one flags
 * byte.
 */
package ZenteVan;

class ProtocolHeaderPacket extends BasePacket {
    private int format;
    private int flags;

    public ProtocolHeaderPacket() {
        this.format = 0;
        this.flags = 0;
    }

    @Override
    public byte[] toBytes() {
        PacketBuffer writer = new PacketBuffer();
        writer.writeShort(format);
        writer.writeByte((byte) flags);
        // toBytes sets the type and payload on the base packet before delegating, so each call
        // overwrites them.
        setPacketType(2);
        setPayload(writer.getBytes());
        return super.toBytes();
    }

    @Override
    public void fromBytes(byte[] data) {
        super.fromBytes(data);
        final PacketBuffer reader = new PacketBuffer(getPayload());
        this.format = reader.readShort();
        // Masking turns the signed byte into 0 to 255, so a byte of -1 reads back as 255.
        this.flags = reader.readByte() & 0xff;
    }
}
