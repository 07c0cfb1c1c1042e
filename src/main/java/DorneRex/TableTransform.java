package DorneRex;

/**
 * Transforms the metadata of a named table.
 */
public class TableTransform extends TransformBase
{
	/** constructor */
	public TableTransform()
	{
	}
	
	/** read the table name from the connection and look the table up */
	public void configure(Connection2 connection) throws DatabaseException
	{
		m_tableName = connection.getProperty("transform:tableName");
		// The table is resolved once, when configured; process relies on m_table being set by this
		// point.
		m_table = CatalogUtil.getTable((ConnectionBase)connection.getObject("connection"), m_tableName);
	}

	/** apply the transformation to the received properties */
	public void process(ConnectionProperties props) throws DatabaseException
	{
		CatalogUtil.transform(props.getContent(), m_table, "other:internalname");
		m_transformed = true;
	}
	
	/** true while the transformation is still pending */
	public boolean needsInput() 
	{
		// The complete flag is never set in this class, so in practice this returns whether
		// process has not yet run.
		if(complete)
			return true;
		return !m_transformed;
	}

	/** table we're trying to transform */
	protected MetadataRepository m_table;

	/** did we do our transformation */
	protected boolean m_transformed = false;

	/** all done */
	private boolean complete = false;

	/** table name */
	protected String m_tableName;
}
