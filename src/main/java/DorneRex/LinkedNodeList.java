/*
 * A list of LinkedNode items that is itself a LinkedNode, reporting kind 0 and tracking head, tail
 * and size. append and insert both mark the node as belonging to this list first. append links the
 * node after the tail through linkAfter, which hands an empty list or a missing anchor over to
 * addFirst.
 */
package DorneRex;

class LinkedNodeList extends LinkedNode {

  private LinkedNode head = null;
  private LinkedNode tail = null;

  private int size = 0;

  @Override
  public int getSize() {
    return size;
  }
  
  @Override
  public LinkedNode getHead() {
    return head;
  }

  @Override
  public LinkedNode getTail() {
    return tail;
  }

  @Override
  public int getKind() {
    return 0;
  }

  @Override
  public void append(LinkedNode ln) {
    ln.setList(this);
    linkAfter(tail, ln);
  }

  @Override
  public void insert(LinkedNode ln, int kind) {
    ln.setList(this);
    // Kind 1 makes ln the only element: head, tail and size are reset and the earlier nodes are
    // dropped from the list.
    if (kind == 1) {
      this.tail = ln;
      this.head = ln;
      this.size = 1;
    } else {
      append(ln);
    }
  }

  private void linkAfter( LinkedNode already, LinkedNode child ) {
  	// The count goes up before either path is taken, so a node placed by addFirst is counted too.
  	size++;
    // validate child
    if ( head == null || tail == null || already == null ) {
      addFirst ( child );
      return;
    }
    // insert it in a specific position
    LinkedNode nextNode = already.getNext();
    already.setNext(child);
    child.setNext(nextNode);
    // if nextNode is null, just update the tail
    if ( nextNode == null ) {
        tail = child;
    }
  }
  
  /**
   * With an existing head the node goes in front of it; with none it becomes both head and tail
   * and its links are cleared.
   */
  private void addFirst( LinkedNode ln ) {
    LinkedNode start = head;
    if ( start != null ) {
      ln.setNext(start);
      ln.setPrev(null);
      start.setPrev(ln);
      head = ln;
    }
    else {
      tail = ln;
      head = ln;
      // reset the links
      ln.setPrev(null);
      ln.setNext(null);
    }
  }
  
};
