/*
 * Callback that receives a long value together with its int SQL type.
 */
package DorneRex;

interface LongIntCallback {

    void accept(long value, int sqlType);
}
