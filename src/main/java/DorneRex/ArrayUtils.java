/*
 * Copies length bytes between arrays; overlapping ranges within one array copy correctly.
 */
package DorneRex;

/**
 * Array helpers.
 */
class ArrayUtils {
    static void copy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
}
