package DorneRex;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is a utility class to make it easier to work with XML
 * by providing an XPath subset query mechanism.
 */
public class QueryNode extends BaseNode  {
	
  // This represents a node in the tree.  
  
  private QueryNode parent; // parent of this node.  or null if root
  private QueryNode prevSibling; // previous node on same level
  private QueryNode nextSibling; // next node on same level
  private QueryNode firstChild, lastChild;

  /**
   * Each entry is cast to NamespaceMapping by resolveNamespace, so only those belong here.
   */
  Vector mappings; // namespace mappings of this node
  /**
   * Each entry is cast to TagAttribute by matchesAttribute; the public constructors store the
   * caller's vector as given.
   */
  public Vector attributes; // the element's attributes
  
  /**
   * Built lazily by getChildren and set to null by every insert or remove, so it never outlives a
   * change to the child list.
   */
  Vector childCache; 
  /**
   * removeChild adds a node here when it names this node as parent but is not linked in;
   * insertAfter then skips that node for good.
   */
  Vector detached = new Vector();  // nodes that must not be added as children

  StringBuffer buffer = new StringBuffer(16); // buffer for text

  int position;
  int level;
  int length;
  int count;
  int flags;
  private int childCount;

  /**
   * True when this node created its own NodeName; false when the NodeName passed to the package
   * constructor is held as given.
   */
  private boolean ownsName;
  private NodeName qname;
  
  public Object userData = null; // user data attached to this node
  
  ParseContext context = null;

  /** Path of the script that a resolvelocal include in this node resolved at parse time. */
  String includePath;

  /**
   * Creates a new query node. 
   */
  public QueryNode() {
    mappings = new Vector();
    attributes = new Vector();
    qname = new NodeName();
    ownsName = true;
  }

  public QueryNode( QueryNode parent, 
                 String prefix, 
                 String uri, 
                 String localName, 
                 String name, 
                 Vector attributes, 
                 Vector mappings, 
                 int position,
                 int length, 
                 ParseContext context, 
                 int nodeFlags ) {
                 
    this.parent = parent;
    qname = new NodeName(localName, name, prefix, uri);
    ownsName = true;
    this.attributes = attributes;
    this.mappings = mappings;
    this.position = position;
    this.length = length;
    this.context = context;
    this.flags = nodeFlags;
  }

  /**
   * Keeps the given NodeName rather than building one, so nodes built this way hold the same name
   * object as the caller.
   */
  QueryNode( QueryNode parent, 
             NodeName qname, 
             Vector attributes, 
             Vector mappings, 
             int position,
             int length, 
             ParseContext context, 
             int nodeFlags ) {
    this.parent = parent;
    this.qname = qname;
    ownsName = false;
    this.attributes = attributes;
    this.mappings = mappings;
    this.position = position;
    this.length = length;
    this.flags = nodeFlags;
    this.context =  context;
  }

  /**
   * Checks whether the given node is a direct child of this node.
   * @param child node to look for.
   * @return true if it is in the list of children.
   */
  public boolean containsChild(QueryNode child) {
    QueryNode n = firstChild;
    while (n != null) {
      if (child == n) {
        return true;
      }
      n = n.nextSibling;
    }
    return false;
  }

  /**
   * The name of this node.
   * @return The name value
   */
  public String getName() {
    return qname.name;
  }

  /**
   * Namespace prefix for the tag that this QueryNode represents.  
   * @return Namespace prefix.
   */
  public String getPrefix() {
    return qname.prefix;
  }
  
  
  /**
   * Namespace URI for the tag that this QueryNode represents.
   * @return namespace URI.
   */
  public String getUri() {
    return qname.uri;  
  }
  

  /**
   * Returns non-namespace qualified name for this node.
   * @return The localName value.
   */
  public String getLocalName() {
    return qname.localName;  
  }

  
  /**
   * Gets the path.
   * @return The path value
   */
  public String getPath() {
    // The path is built from the root down, one "/name" per level, e.g. root "a" with child "b"
    // gives "/a/b".
    String path = "";
    if ( parent != null ) {
      path = parent.getPath();
    }
    return  path+"/"+getName();
  }
  
  
  /**
   * Gets the parent
   * @return The parent value
   */
  public QueryNode getParent() {
    return  parent;
  }
  

  /**
   * Sets the parent node for this node.
   * @param node new parent.
   */
  public void setParent(QueryNode node) {
    this.parent = node; 
  }

  /**
   * Gets the childCount attribute of the QueryNode object
   * @return The childCount value
   */
  public  int getChildCount() {
    return  childCount;
  }
  

  /**
   * Returns a vector of this node's children nodes.
   * @return a Vector, length is current number of children.
   */
  public Vector getChildren() {
    // cache for performance
    if ( childCache == null ) {
      // Sized from childCount, which insertAfter raises before linking, so the count and the list
      // agree whenever the cache is rebuilt.
      childCache = new Vector(childCount);
      QueryNode child = firstChild;
      while ( child != null ) {
        childCache.add(child);
        child = child.nextSibling;
      }
    }
    return childCache;
  }
  
  /**
   * Resolves a namespace prefix or URI to its URI, searching up to the root.
   * @param name namespace prefix or URI to resolve.
   * @return an empty string if it cannot be resolved.
   */
  public String resolveNamespace( String name ) {

    // Matches either a prefix or a URI, so passing a URI that is already mapped returns that same
    // URI.
    for ( int i = 0; i < mappings.size(); i++ ) {
      NamespaceMapping mapping = (NamespaceMapping)mappings.get(i);
      if ( mapping.getPrefix().equals(name) || mapping.getUri().equals(name) ) {
        return mapping.getUri();
      }
    }
    // go to the root
    return parent!=null ? parent.resolveNamespace(name) : "";
  }


  /**
   * Evaluates a path expression.
   * @param tokens tokens of the path expression
   * @param beginning true if the first step is matched against this node
   * @return The selected node, or null if none matches
   */
  public QueryNode select(StringTokenizer tokens, boolean beginning) {

    QueryNode parent = null;
    QueryNode current = this;
    
    // Throws NoSuchElementException when the tokenizer is empty; callers must pass at least one
    // token.
    String token = tokens.nextToken();

    // look for each type of token in the tree
    if (token.equals(".")) {
      parent = this;
    }
    
    else if (token.equals("..")) {
      parent = this.parent;
    }

    else {
        
      String name;
      
      int index;
      int count = 0;
      String condition = "";

      // A step like "item[2]" splits into the name "item" and the condition "2"; a '[' without a
      // later ']' throws.
      if ( (index=token.indexOf('[')) > -1  ) {
        condition = token.substring(index+1, token.indexOf(']',index)).trim();
        token = token.substring(0,index).trim();
      }
      
      // try to resolve namespace prefix
      if ( (index=token.indexOf(':')) != -1 ) {
        // resolve namespace
        name = this.resolveNamespace(token.substring(0, index).trim() );
        // An unknown prefix makes the whole path fail rather than fall back to an unqualified
        // name.
        if ( name.length() == 0 ) {
          return null; // cannot resolve namespace.
        }
        else if ( !name.endsWith("/") ) {
          // The URI and the local name are joined with a "/", e.g. "urn:x" and "b" give "urn:x/b",
          // the form then passed to matchesName.
          name += "/";
        }
        // get local part of variable name
        token = name + token.substring(index + 1).trim();
      }
      
      // On the first step the name is checked against this node itself instead of against its
      // children.
      if ( token.length() > 0 && beginning ) {
        // must be a match on the root
        if ( !matchesName(token) ) {
          return null;
        }
      }

      // A condition on a node with no children is ignored, so the step falls through with current
      // still this node.
      if ( condition.length() > 0 && firstChild != null ) {
        
        if ( isAllDigits(condition) ) {
          // condition is numeric
          int match = parseInt(condition);
          // Positions are 1-based and checked against all children, not just those whose name
          // matches, so "[3]" with three children of which one matches passes here and then finds
          // nothing.
          if ( match <= 0 || match > childCount ) {
            return null; // invalid filter
          }
          if ( !beginning ) {
            current = this.firstChild;
            while ( current != null ) {
              // Counts down only over children whose name matches, e.g. "b[2]" picks the second
              // "b" child.
              if ( current.matchesName(token) )
               match--;
              if ( match == 0 )
                break;
              current = current.nextSibling;
            }
          }
          else {
            // The root has no siblings, so only position 1 can select it.
            if (match != 1)
              return null; // this is a root element!
          }
        }
        
        else if ( condition.startsWith("@")  ) {
          String filterName = "";
          String filterValue = "";
          int q;
          // The '=' must come after at least one name character; "@=x" is read as an exists test
          // on "=x".
          if ( (q=condition.indexOf('=',1)) > 1 ) {
            // get filter name and value
            filterName = condition.substring(1, q).trim();
            q++;
            int e = condition.length() - 1;  
            char qc = condition.charAt(e);
            if ( qc == '"' || qc == '\'') {
              // Skips every leading quote of the same kind as the final character, so both "'v'"
              // and "''v''" give v.
              while ( q < e && condition.charAt(q)==qc)
                q++;
            }
            qc = condition.charAt(e);
            if ( qc == '"' || qc == '\'') {
              while ( e >= q && condition.charAt(e)==qc)
                e--;
            }
            // For an exists test filterValue is null, so matchesAttribute accepts any value of the
            // attribute.
            filterValue = condition.substring(q, e+1).trim();
          }
          else {
            // attribute exists filter
            filterName = condition.substring(1).trim();
            filterValue = null;
          }
          if ( !beginning ) {
            // search children for
            current = this.firstChild;
            while ( current != null ) {
              if ( current.matchesName(token) ) {
                if ( current.matchesAttribute(filterName, filterValue) ) {
                  break;
                }
              }
              current = current.nextSibling;
            }
          }
          else {
            // filter on this node
            if ( !this.matchesAttribute(filterName, filterValue) ) {
              return null;
            }
          }
        }
        
        else if ( condition.startsWith("last()") ) {
          int index2 = 0;
          // "last()-1" picks the second to last matching child; with no '-' the offset is 0, the
          // last one.
          if ( (index = condition.indexOf('-'))  > -1 ) {
            String offset = condition.substring(index+1).trim();
            if ( !isAllDigits(offset) ) {
              return null;
            }
            index2 = parseInt(offset);
          }
          // previous index from end
          current = this.lastChild;
          while ( current != null ) {
            if ( current.matchesName(token) ) {
              if ( index2 == 0 )
                break;
              index2--;
            }
            current = current.prevSibling;
          }
        }
        
        else {
          // bad expression
          return null;
        }
      }
      
      else {
        if ( !beginning ) {
          current = this.firstChild;
          while ( current != null ) {
            if ( current.matchesName(token) )
              break;
            current = current.nextSibling;
          }
        }
      }
 
      // When no child matches, current is null, so the step and the whole path give null.
      parent = current;
    }
    // the first step of the path always resolves to this node
    if ( beginning ) {
      // This overrides whatever the first step computed, including "." and "..", so the walk
      // always starts from this node.
      parent = this;
    }
    // descend to next nodes
    if ( tokens.hasMoreTokens() && parent != null ) {
      return parent.select(tokens, false);
    }
    return parent;
  }


  /**
   * Compares a names to this name.
   * @param path name in path.
   * @return true if the names match
   */
  public boolean matchesName(String path) {
    // An empty step or "*" matches any name.
    if ( path.length() == 0 || path.equals("*") )
      return true;
    return qname.matches(path); 
  }

  /**
   * Returns true if the string contains all digits.
   * @param value a String
   * @return boolean  true if it is.
   */
  private static boolean isAllDigits(String value) {
     for (int i = 0; i < value.length(); i++ ) {
       char ch = value.charAt(i);
       if ( ! Character.isDigit(ch)) {
         return false;
       }
     }
     return true;
  }

  /**
   * convert String to int
   * @param str a String
   * @return int  numeric value
   */
  private static int parseInt(String str) {
     // No overflow check: more than nine or ten digits wrap around and may turn negative.
     int num = 0;
     for (int i = 0; i < str.length(); i++) {
       num = num * 10 + (str.charAt(i) - '0');
     }
     return num;
  }

  /**
   * Matches an attribute and value to a filter.
   * @param name attribute name.
   * @param value attribute value.
   * @return true if a filter was found
   */
  public boolean matchesAttribute(String name, String value) {
    String lName = name;
    String prefix = "";
    // With a prefix both prefix and local name must match; without one any prefix is accepted.
    int i = name.indexOf(':');
    if ( i>= 0 ) {
      prefix = name.substring(0, i);
      lName = name.substring(i+1);
    }
    for ( i = 0; i < attributes.size(); i++ ) {
      TagAttribute ta = (TagAttribute)attributes.elementAt(i);
      if ( (prefix.length() == 0 || ta.getPrefix().equals(prefix) ) 
           && ta.getName().equals(lName) ) {
        if ( value == null || ta.getValue().equals(value) ) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Adds a tag at the end of the list of children of the node
   * @param child
   */
  public void appendChild(QueryNode child) {
    // make sure the parent of the child is this class
    child.parent = this;
    // lastChild is passed, so with any children present the new node is linked after the tail.
    insertAfter(lastChild, child);
  }

  /**
   * Inserts a tag after the already existing child
   * @param already
   * @param child
   */
  private void insertAfter(QueryNode already, QueryNode child) {
    // nodes marked as detached are never added
    if ( detached.indexOf(child) != -1 )
      return;

    // Counted before linking on every path, including the addFirst branch.
    childCount++;
    // validate child
    if ( firstChild == null || lastChild == null || already == null ) {
      // With no children or no anchor the node goes through addFirst, which puts it in front of the
      // first child, not at the end.
      addFirst ( child );
      return;
    }
    // insert it in a specific position
    QueryNode nextNode = already.nextSibling;
    already.nextSibling = child;
    child.prevSibling = already;
    child.nextSibling = nextNode;
    // if nextNode is null, just update the tail
    if ( nextNode == null ) {
        lastChild = child;
    }
    // Cleared so getChildren rebuilds from the new links.
    childCache = null;
  }
  
  /**
   * Inserts a node in front of the first child
   * @param ln
   */
  private void addFirst(QueryNode ln) {
    // Adding to an empty list clears the node's stale sibling links; adding in front leaves its
    // prevSibling as it was.
    if ( firstChild == null ) {
      this.lastChild = ln;
      this.firstChild = ln;
      // reset the links
      ln.nextSibling = null;
      ln.prevSibling = null;
    }
    else {
      ln.nextSibling = firstChild;
      firstChild.prevSibling = ln;
      firstChild = ln;
    }
    childCache = null;
  }
  
  /**
   * Removes a child from this element
   * @param child
   */
  public void removeChild(QueryNode child) {
    // be sure we are removing correct item
    if ( child.parent != this ) {
      return;
    }
    // A node naming this node as parent but not found in the list is put on the detached list so
    // it can never be inserted later.
    if ( !containsChild(child) ) {
      detached.add(child);
      return;
    }
    childCount--;

    QueryNode prev = child.prevSibling;
    QueryNode next = child.nextSibling;
    
    // Removing the head or tail moves firstChild or lastChild; the removed node keeps its own
    // sibling and parent fields.
    if ( prev == null )
      firstChild = next;
    else
      prev.nextSibling = next;
    
    if ( next == null )
      lastChild = prev;
    else
      next.prevSibling = prev;
      
    childCache = null; // rebuild on demand
  }
  
  
  /**
   * Returns the child at position 'index'
   * @param index
   * @return The element stored at 'index'
   */
  public QueryNode getChildAt(int index) {
    QueryNode current = firstChild;
    // Walks index steps from the head; an index past the end gives null, and a negative index
    // gives the first child.
    while ( index --> 0 && current != null ) {
      current = current.nextSibling;
    }
    return current;
  }
 
  /**
   * CData text for this node.
   * @return The CData
   */
  public String getText() {
    return buffer.toString();
  }

  /**
   * Makes a shallow copy of this query node.
   * @return An instance of query node.
   * @throws CloneNotSupportedException
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // A shallow copy: the clone shares the sibling links, vectors, name and buffer of this node.
    return super.clone();
  }
  
  
};
