package DorneRex;

import java.util.Enumeration;

/**
 * Element that runs its child elements.
 * 
 **/
public class AttributeElement 
implements Statement
{
	/** static list of recognizable attributes */
	static final KeywordSet ELEMENT_DEF	= new KeywordSet("first", "rsb:first", "api:first", "arc:first");

	/** constructor */
	public AttributeElement(QueryNode node)
	throws TagException
	{
		m_node=node;
		m_elementName = ELEMENT_DEF.nameOf(m_node);
		
		// The parent is validated before its handler type is checked.
		StatementParser.parseStatement(m_node.getParent());

		// only allowed within a call or an enum
		if(!(m_node.getParent().userData instanceof CallTag || m_node.getParent().userData instanceof EnumTag))
		{
			throw new TagException(getElementName(), getElementName() + " can only be within "+KeywordSet.keyword(getElementName(), "call") + " or " + KeywordSet.keyword(getElementName(), "enum")+".", m_node);
		}
		// The element accepts no attributes at all.
		if(node.attributes!=null && node.attributes.size()!=0)
		{
			throw new TagException(getElementName(), getElementName()+" should not have any attributes.", m_node);
		}
	}

	/** process the child elements */
	public void process(RenderContext rt) 
	throws DatabaseException
	{
		// The flags and context push apply to all children; the finally block pops the context
		// even when a child fails.
		rt.setFlags(m_node.flags);
		rt.push(this);
		try
		{
			Enumeration iter = 
					m_node.getChildren().elements();
			QueryNode child;
			Statement statement;
			while (iter.hasMoreElements())
			{
				child = (QueryNode)iter.nextElement();
				statement = 
				(Statement)child.userData;
				// Children with no handler are skipped.
				if(statement != null)
				{
					statement.process(rt);
				}
			}
		}
		catch(DatabaseException ex)
		{
			// The error is reported with this element as context and then thrown again to the
			// caller.
			rt.reportError(this, ex);
			throw ex;
		}
		finally
		{
			rt.pop(this);
		}
	}	

	/** get the name of the element */
	public String getElementName()
	{
		return m_elementName;
	}

	/** name of this element */
	private String m_elementName = null;

	/** the tag that described this element */
	private QueryNode m_node;
}
