package DorneRex;

/**
 * The byte buffer under the name Packet uses.
 */
class PacketBuffer extends DataBuffer
{
}
