/*
 * Keeps a stack of named element entries in a Vector, with top as the index of the newest one.
 * Push and pop work at the top, while the methods ending in All walk every entry from the bottom
 * (index 0) up to top, so text appended, replaced or set reaches each open element at once.
 */
package DorneRex;

import java.util.Vector;

public class ElementStack {
	private Vector<ElementEntry> items;
	/**
	 * Index of the top entry, -1 when empty; size() is always top+1, kept in step with the Vector
	 * by push and pop.
	 */
	private int top = -1;
	private boolean enabled = true;
	/** Create an empty ElementStack; new entries are created enabled **/
	public ElementStack() {
		items = new Vector<ElementEntry>();
		top = -1;
	}
	public boolean isEmpty() {
		return( top < 0);
	} //end isEmpty
	public int size() {
		return( top+1);
	}
	public void push( String name) {
		items.add( new ElementEntry( name, enabled));
		++top;
	}
	/**
	 * Closes the top entry before removing it; the stack must not be empty here.
	 */
	public void pop() throws DatabaseException {
		items.get( top).close();
		items.remove( top);
		--top;
	}
	public boolean isTopSet() {
		if( top<0) return( false);
		else return( items.get( top).isSet());
	}
	public boolean containsName( String name) {
		for(int i=0; i<=top;  i++) {
			if( items.get( i).getName().equals( name)) return( true);
		} //next i
		return( false);
	}
	public String peek() {
  	  return ( items.get( top).getName());
	}
	public String peekString() {
	  return( items.get( top).toString());
	}
	/**
	 * Depth counts from the bottom: 0 is the first entry pushed and top is the latest.
	 */
	public void setAt( String value, int depth) throws DatabaseException {
      	  items.get( depth).append( value);
	}
	public void addToAll( String input) throws DatabaseException {
      for( int i=0; i<=top; i++) {
      	items.get( i).append( input);
      }//next i
	} //end addToAll
	public void finishAll() throws DatabaseException {
      for( int i=0; i<=top; i++) {
      	items.get( i).finish();
      }//next i
	} //end finishAll
	public void replaceAll( String toReplace, String replacement) throws DatabaseException {
      for( int i=0; i<=top; i++) {
      	items.get( i).replace( toReplace, replacement);
      }//next i
	} //end replaceAll
	public void replaceAt( String toReplace, String replacement, int depth) throws DatabaseException {
      	items.get( depth).replace( toReplace, replacement);
	} //end replaceAt
  	public void setAllOf( String contents) throws DatabaseException {
    	for( int i=0; i<=top; i++) {
      		items.get( i).setContents( contents);
    	}//next i
	} //end setAllOf
} //end class ElementStack
