package DorneRex;

/**
 * A tree part that can be copied.
 */
public interface CopyableNode {
    /**
     * Returned as Object, so a caller casts the copy to the node type it needs.
     */
    Object clone();
}
