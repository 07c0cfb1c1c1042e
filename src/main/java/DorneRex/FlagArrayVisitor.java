package DorneRex;

/**
 * A callback that marks which entries in a range are to be included.
 */
public interface FlagArrayVisitor extends ProcessingCallback {
    // sets each flag for the entries between firstOffset and nextOffset to
    // true or false depending on whether that entry is to be included.
    void fillFlags(int firstOffset, int nextOffset, boolean[] flags);
}
