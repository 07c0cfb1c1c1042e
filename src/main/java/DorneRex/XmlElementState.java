package DorneRex;

/**
 * Stores namespace information for a single XML element: its id, its element
 * and attribute namespaces and the namespaces it uses.
 */
class XmlElementState {
  private int elementId;
  private NameList elementNs;
  private NameList attrNs;
  private NameList usedNs;
  public XmlElementState() {
    elementNs = new NameList();
    attrNs = new NameList();
    usedNs = new NameList();
    reset();
  } //end constructor
  /** Clears the namespace lists and the element id **/
  public void reset() {
    usedNs.clear();
	elementId = -1;
	elementNs.clear();
	attrNs.clear();
  } //end reset
  public int getElementId() {
	return elementId;
  } //end getElementId
  public void setElementId(int elementId) {
	this.elementId = elementId;
  } //end setElementId
  public void copyNamespacesTo(NamespaceSet namespaceSet) {
    namespaceSet.setElementNamespaces(elementNs);
	namespaceSet.setAttributeNamespaces(attrNs);
  } //end copyNamespacesTo
  public boolean matchesNamespace( String name, NameBuilder nameBuilder) {
    return( NamespaceSet.matches( this.elementNs, this.attrNs, name, nameBuilder));
  } //end matchesNamespace
  /**
   * Compares through a NameBuilder match rather than String.equals, so the matching rules are
   * those of NameBuilder.
   */
  public boolean isUsed(String namespaceId) {
    NameBuilder namespaceBuilder = new NameBuilder();
    namespaceBuilder.set( namespaceId);
    for( int i=0; i < usedNs.size(); i++) {
      if( namespaceBuilder.matches( usedNs.get(i))) {
        return( true);
      }//end if buffer matches name
    }//next i
    return( false);
  }// end isUsed
  public int usedCount() {
    return usedNs.size();
  }//end UsedCount
  /**
   * Keeps usedNs free of duplicates as judged by isUsed.
   */
  public void addUsed( String namespace) {
    if(! isUsed( namespace)) usedNs.add( namespace);
  }// end addUsed
  /**
   * Removes only the most recently added matching entry, scanning from the end.
   */
  public void removeUsed( String namespace) {
    NameBuilder namespaceBuilder = new NameBuilder();
    namespaceBuilder.set( namespace);
    for( int i=usedNs.size()-1;  i>=0; i--) {
      if( namespaceBuilder.matches( usedNs.get(i))) {
        usedNs.remove(i);
        break;
      }//end if matches
    }//next i
  }//end removeUsed
  /**
   * Replaces the snapshot's contents rather than adding to them.
   */
  public void copyUsedTo( NameList snapshot) {
    snapshot.clear();
    for( int i=0; i<usedNs.size(); i++) {
      snapshot.add( usedNs.get(i));
    }//next i
  }// end copyUsedTo
  @Override
  public String toString() {
      NameBuilder buffer = new NameBuilder();
      buffer.set("XmlElementId:");
      buffer.append( elementId+"");
      buffer.append(" UsedNS:");
      buffer.append( usedNs.toString());
      buffer.append(" EleNS:");
      buffer.append(this.elementNs.toString());
      return buffer.toString();
  }//end toString
}//end class XmlElementState
