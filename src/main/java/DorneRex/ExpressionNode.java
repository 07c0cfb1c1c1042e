/*
 * Extends the parser context with a table name as the left child and a literal expression as the
 * right child. The long constructor hands every other setting to ParserContext, and clone makes a
 * deep copy by building an empty node and copying this one into it.
 */
package DorneRex;

public class ExpressionNode
	extends ParserContext
{
	public ExpressionNode(ExpressionParser parser)
	{
		super(parser);
	}
	
	public ExpressionNode(
		TableName from,
		LiteralExpression join,
		ObjectList<SelectItem> selectList,
		ParseStep preParse,
		ParseStep postParse,
		ObjectList<ProjectionItem> projectList,
		ObjectList<Expression> filters,
		boolean isDistinct,
		TableName table,
		ObjectList<LiteralExpression> orderedFilters,
		boolean contextDistinct,
		Expression clonedSelectList,
		Expression contextJoin,
		boolean contextSelectRoots,
		ExpressionParser session)
	{
		super(selectList, preParse, postParse, projectList, filters, isDistinct, table, orderedFilters, contextDistinct, clonedSelectList, contextJoin, contextSelectRoots, session);
		m_leftChild = from;
		m_rightChild = join;
	}

	public LiteralExpression getRightChild()
	{
		return m_rightChild;
	}
	
	public TableName getLeftChild()
	{
		return m_leftChild;
	}
	
	public Object clone()
	{
		// copyFrom then fills the inherited state from this node and clones both children into the
		// new node.
		ExpressionNode result = new ExpressionNode(null);
		result.copyFrom(this);
		return result;
	}
	
	protected void copyFrom(AbstractTableItem original)
	{
		super.copyFrom(original);
		// The cast requires original to be an ExpressionNode. Null children stay null, and the
		// others are cloned so the copy shares no child object with the original.
		ExpressionNode o = (ExpressionNode)original;
		m_leftChild = (o.m_leftChild == null) ? null : (TableName)o.m_leftChild.clone();
		m_rightChild = (o.m_rightChild == null) ? null : (LiteralExpression)o.m_rightChild.clone();
	}
	
	private TableName m_leftChild;
	private LiteralExpression m_rightChild;
}
