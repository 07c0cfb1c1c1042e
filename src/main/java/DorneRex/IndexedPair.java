package DorneRex;

/**
 * A key/value pair whose index starts at zero.
 */
public class IndexedPair extends Pair {
  /**
   * Always sets the index to 0 after construction.
   */
  public IndexedPair( Object key, Object obj) {
	super( key, obj);
	this.setIndex( 0);
  } //end .ctor
} //end class IndexedPair
