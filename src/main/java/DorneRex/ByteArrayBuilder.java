package DorneRex;

/**
 * The growable byte buffer under the name the HPACK integer coder uses.
 */
class ByteArrayBuilder extends ByteAccumulator
{
}
