package DorneRex;

import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Tracks the maximum value of the identity column while rows are read.
 */
public class MaxTrackingResultSet implements ColumnRequest
{
	/** constructor */
	public MaxTrackingResultSet(ColumnRequest source, ColumnCapabilities column) throws Exception
	{
		m_delegate = source;
		m_identityColumn = column;
		// The index must be found before the type can be read from the metadata.
		processMetaData();
		readColumnType();
	}

	public boolean first() throws Exception
	{
		return m_delegate.first();
	}

	/** move to the next row and track its value */
	public boolean next() throws Exception
	{
		boolean ret = m_delegate.next();

		// Stays inactive when the identity column was not found (index -1) or after the last row.
		if(m_columnIndex> -1 && ret)
		{
			track(m_delegate.getObjectAs(m_columnIndex, m_columnType));
		}
		return ret;
	}

	public boolean absolute(int newPosition) throws Exception
	{
		return m_delegate.absolute(newPosition);
	}

	public void close() throws Exception
	{
		m_delegate.close();
	}
	
	public ColumnInfo[] getMetaData() throws Exception 
	{
		if(m_metaData == null)
			m_metaData = m_delegate.getMetaData();
		return m_metaData;
	}	
	
	public Object getObject(int idx) throws Exception
	{
		return m_delegate.getObject(idx);
	}

	public Object getObjectAs(int index0, int jdbcType) throws Exception
	{
		return m_delegate.getObjectAs(index0, jdbcType);
	}
	
	public int getPosition()
	{
		return m_delegate.getPosition();
	}	
	
	public int getRowCount() throws Exception
	{
		return m_delegate.getRowCount();
	}

	/** get the max value of the identity column */
	public Object getMaxValue()
	{
		return m_value;
	}
	
	public void addMonitor(ProgressListener monitor)
	{
		m_delegate.addMonitor(monitor);
	}

	/** process the metadata */
	private void readColumnType() throws Exception
	{
		if(m_columnIndex> -1)
			m_columnType = m_delegate.getMetaData()[m_columnIndex].getType();
	}

	/** find the index for the column we're going to track */
	private void processMetaData() throws Exception
	{
		// now scan the metadata for the location of the identity column
		ColumnInfo[] info = m_delegate.getMetaData();
		for(int i = 0; i < info.length; i++)
		{
			// A label match is preferred; the column name is checked only when the label is null
			// or differs.
			if(info[i].getLabel() != null && StringUtil.equalsNoCase(m_identityColumn.name, info[i].getLabel()))
			{
				m_columnIndex = i;
				break;
			}
			else if(StringUtil.equalsNoCase(m_identityColumn.name, info[i].getName()))
			{
				m_columnIndex = i;
				break;
			}
		}
	}

	/** track the high water mark for the column we're tracking */
	private void track(Object datum) throws DatabaseException
	{
		// Null values never change the maximum.
		if(datum == null)
			return;

		if(m_columnType == Types.DATE)
		{
			// Values are converted to DateStamp or Clock first, so the casts in the comparisons
			// below hold.
			datum = DateStamp.fromDate((Date)datum);
		}
		else if (datum instanceof Timestamp)
		{
			datum = new Clock((Timestamp)datum);
		}
		if(m_value == null)
		{
			m_value = datum;
			return;
		}

		// Unrecognized column types keep the first non-null value seen.
		if(m_columnType == Types.TIMESTAMP)
		{
			if(((Clock)datum).compareTo((Clock)m_value) > 0)
				m_value = datum;
		}
		else if(m_columnType == Types.DATE)
		{
			if(((DateStamp)datum).compareTo((DateStamp)m_value) > 0)
				m_value = datum;
		}
		else if(m_columnType == Types.BIGINT)
		{
			if(((Long)datum).longValue() > ((Long)m_value).longValue())
				m_value = datum;
		}
		else if(m_columnType == Types.INTEGER)
		{
			if(((Integer)datum).intValue() > ((Integer)m_value).intValue())
				m_value = datum;
		}
		else if(m_columnType == Types.VARCHAR)
		{
			String value = (String)datum;
			String maxval = (String)m_value;
			
			// Hex strings are compared as text only when they have the same length, e.g. 0x0a >
			// 0x09; strings of different lengths are not compared.
			if(value.startsWith("0x") && maxval.startsWith("0x"))
			{
				if(value.length() == maxval.length())
				{
					if(value.compareTo(maxval) > 0)
						m_value = datum;
				}
			}
			else if( (!StringUtil.isNumber(value)) || !StringUtil.isNumber(maxval) )
			{
				// non-numeric values are not compared
			}
			else if(StringUtil.toLong(value, Long.MIN_VALUE) > StringUtil.toLong(maxval, Long.MIN_VALUE))
				m_value = datum;
		}
	}

	/** the max value for the column so far */
	private Object m_value;

	/** what is the position of the column we're tracking */
	private int m_columnIndex = -1;

	/** what is the jdbc type of the column we're tracking */
	private int m_columnType = Types.TIMESTAMP;

	/** column used to provide the value for the statement identity (if required) */
	private ColumnCapabilities m_identityColumn;

	/** delegate resultset */
	private ColumnRequest m_delegate;

	/** metadata store */
	private ColumnInfo[] m_metaData;
}
