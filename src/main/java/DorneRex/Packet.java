/*
 * Holds a packet's type and sequence, both -1 until set. The two-argument constructor writes its
 * bytes into buffer and leaves data empty.
 */
package DorneRex;

class Packet {
    public int type = -1;
    public int sequence = -1;
    public PacketBuffer buffer = new PacketBuffer();
    public byte[] data = EmptyBytes.EMPTY;

    public Packet() {}

    public Packet(final int type, final byte[] data) {
        this.type = type;
        buffer.write(data);
    }
}
