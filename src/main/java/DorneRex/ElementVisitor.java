package DorneRex;

/**
 * Visits a parsed node.
 * 
 **/
interface ElementVisitor
{
	/**
	 * Process a parsed node
	 * 
	 * @param node
	 *            the node to process
	 * 
	 * @throws TagException
	 */
	public void visit(QueryNode node) throws TagException;
}
