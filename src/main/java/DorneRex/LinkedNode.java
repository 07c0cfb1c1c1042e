package DorneRex;

/**
 * A node of a doubly linked list; a node can itself be a list of nodes (LinkedNodeList).
 */
public abstract class LinkedNode {
    private LinkedNode next;
    private LinkedNode prev;
    private LinkedNodeList list;

    public abstract int getSize();

    public abstract LinkedNode getHead();

    public abstract LinkedNode getTail();

    public abstract int getKind();

    public abstract void append(LinkedNode node);

    public abstract void insert(LinkedNode node, int kind);

    public LinkedNode getNext() {
        return next;
    }

    /**
     * Only this end of the link is set; the neighbour's prev and the list are left as they are.
     */
    public void setNext(LinkedNode next) {
        this.next = next;
    }

    public void setPrev(LinkedNode prev) {
        this.prev = prev;
    }

    public LinkedNodeList getList() {
        return list;
    }

    public void setList(LinkedNodeList list) {
        this.list = list;
    }
}
