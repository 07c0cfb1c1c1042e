/*
 * Extends BaseHandler with one update callback taking two ints and a boolean array.
 */
package DorneRex;

public interface BooleanArrayHandler extends BaseHandler
{

    void update(int arg, int size, boolean[] newValues);
}
