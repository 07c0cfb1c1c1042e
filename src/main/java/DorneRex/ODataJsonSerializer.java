/*
 * Streams query results as an OData JSON feed, one row at a time. begin derives the entry type
 * name and URL, and writeHeader opens the document in the layout of the configured OData version.
 * writeRow then appends each row as an object holding its related records and selected columns,
 * separates rows with commas and flushes output periodically. An optional callback name wraps the
 * output and is validated before use.
 */
package DorneRex;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Writes OData results as JSON.
 */
class ODataJsonSerializer extends ODataSerializer
{

	/** rows are written one at a time */
	protected boolean isRowwise(){ 
		return true; 
	}

	/**
	 * Counts the rows written, so every row after the first is preceded by a comma separator.
	 */
	private int m_entryCount = 0;
	private String m_entryName = null;
	private String m_entryUrl = null;
	private boolean m_wroteEntry = false;

	/** called at the start of processing */
	public void begin(ExecutionContext resultset) throws DatabaseException
	{
		super.begin(resultset);
		// E.g. namespace Model and entity Orders give the type name Model.Orders, which is used in
		// pre-version-3 metadata.
		m_entryName = namespace + "." + entityName;
		m_entryUrl = baseUrl + feedTitle;
	}

	/** called when processing fails */
	protected void handleError(ExecutionContext resultset, DatabaseException e) throws DatabaseException
	{
		super.handleError(resultset, e);
		m_wroteEntry = true;
	}
	
	/** writes the opening of the response */
	protected void writeHeader(ExecutionContext resultset, DataItem row) throws DatabaseException
	{
		// A valid callback name wraps the JSON as callback( ... ; an invalid one throws before
		// anything is written.
		String callback = checkCallback(props.getAttribute("odata:callback", true));
		if(!TextUtil.isEmpty(callback))
		{
			output.append(callback).append("(");
		}
		
		// Version 4 opens with @odata.context and version 3 with odata.metadata, and both put the
		// rows in a value array. Version 1 writes {"d" : [ and version 2 nests the array as {"d" :
		// {"results": [.
		if(version >= 3)
		{
			if(version >= 4)
				output.append("{\"@odata.context\":\"");
			else
				output.append("{\"odata.metadata\":\"");
			output.append(baseUrl).append("$metadata#").append(StringUtil.escape(feedTitle)).append("\",");

			String inlineCount = "";
			String strRemainingRows = props.getAttribute("odata:return_count", true);
			// is inline count allowed?
			if(version < 4)
			{
				if(StringUtil.areEqual(props.getAttribute("odata:inlinecount", true), "allpages"))
				{
					inlineCount = "\"odata.count\":" + (strRemainingRows == null ? "0" : strRemainingRows) + ",";
				}
			}
			else // case odata 4.0
			{
				// In version 4 a count is written when odata:count parses true, or when
				// odata:return_count is set at all. A missing count value is written as 0.
				if(StringUtil.parseBoolean(props.getAttribute("odata:count", true), false))
					inlineCount = "\"@odata.count\":" + (strRemainingRows == null ? "0" : strRemainingRows) + ",";
				else if(!StringUtil.isEmpty(props.getAttribute("odata:return_count", false)))
					inlineCount = "\"@odata.count\":" + (strRemainingRows == null ? "0" : strRemainingRows) + ",";				
			}
			if(!StringUtil.isEmpty(inlineCount))
				output.append(inlineCount);

			output.append("\"value\":[");
		}
		else
		{
			if(version == 1) 
			{ 
				output.append("{\r\n");
				output.append("\"d\" : "); 
			}
			else 
			{ 
				output.append("{\r\n");
				output.append("\"d\" : {\r\n");
				output.append("\"results\": ");
			}
			output.append("[");
		}
	}

	/**
	 * Writes one row as an entry.
	 */
	protected void writeRow(ExecutionContext results, DataItem row) throws DatabaseException
	{
		rowNumber++;
		writeKeys(row);

		if(formatAsEntry)
		{
			String callback = checkCallback(props.getAttribute("odata:callback", true));
			if(!TextUtil.isEmpty(callback))
			{
				output.append(callback).append("(");
			}
		}

		if(m_entryCount > 0)
			output.append(", ");
		
		output.append("{");
		if(formatAsEntry)
		{
			if(version >= 3)
			{
				if(version >= 4)
					output.append("\"@odata.context\":\"").append(baseUrl).append("$metadata#").append(StringUtil.escape(feedTitle)).append("/$entity\"");
				else
					output.append("\"odata.metadata\":\"").append(baseUrl).append("$metadata#").append(StringUtil.escape(feedTitle)).append("/@Element\"");
				writeIndent();
			}
			else
				output.append("\"d\" : {\r\n");
		}
		if(version < 3)
			writeMetadata(m_entryUrl, m_entryName, "");				

		DataItem cols =  results.getMetaItem();
		// Relationship attributes are indexed from 1. Each relationship that has matching attr:*
		// columns in the metadata becomes one property holding its related records.
		for(int i=1; i<=row.getCount("relationship:name"); i++)
		{
			String name = row.getIndexedValue("relationship:name", i);
			String attr = StringUtil.normalize(name);
			String table = row.getIndexedValue("relationship:table", i);
			String arity = row.getIndexedValue("relationship:type", i);
			
			Vector list =  cols.findNames(attr+":*");
			if(list.size() > 0)
			{
				// did the calling code "expand" these values?
				Vector expand = (Vector)expandedColumns.get(attr);

				int relationCount = StringUtil.toInt(row.getString(attr + "_count"), 0);

				// if toOne, then the result is not an array
				if(StringUtil.parseCardinality(arity) == 1)
					relationCount = 1;
				String[] label = new String[list.size()];
				String[] column = new String[list.size()];
				String[] type = new String[list.size()];
				
				// setup a list of the columns that will be output
				if(version < 3)
					writeIndent();
				output.append("\"").append(name).append("\": ");
				Boolean isEmpty = true;
				StringBuffer buffer = new StringBuffer();
				// column, label and type run parallel to list. Entries that are not expanded or
				// not under attr: stay null and are skipped when values are written. For attr
				// Orders and column Orders:Id, the type is read from Orders_Id_type.
				for(int j=0; j<list.size(); j++)
				{
					String varName = list.get(j).toString();
					if(expand != null && !expand.contains(varName))
						continue;
					if(varName.startsWith(attr + ":"))
					{
						column[j] = varName;
						label[j] = cols.getAttribute(varName, true);
						type[j] = cols.getString(attr + "_" + varName.substring(attr.length()+1) + "_type");
					}
				}

				for(int j=0; j<relationCount; j++)
				{
					buffer.append("{");
					if(version < 3)
					{
						// Pre-version-3 key suffix: a string key abc becomes ('abc'), and any
						// other key such as 5 becomes (5).
						String key = row.getIndexedValue(attr + "_key", j+1);
						if(!StringUtil.isEmpty(key))
						{
							if(StringUtil.equalsNoCase(row.getIndexedValue(attr+"_key_type", j+1), "string"))
								key = "'" + key + "'";
							key = "(" + key + ")";
						}
						writeMetadataTo(baseUrl + table, namespace + "." + table, key, buffer);
						appendSeparator(buffer);
					}
					boolean wroteKeyValue = false;
					for(int k=0; k<list.size(); k++)
					{
						if(null != column[k])
						{
							// Values of the j-th related record are stored as the column name plus
							// _j, e.g. Orders:Id_0 for the first record.
							String value = row.getString(column[k] + "_" + j);
							if(isEmpty && !StringUtil.isEmpty(value))
								isEmpty = false;
							if(wroteKeyValue)
								appendSeparator(buffer);
							writePropertyTo(label[k], type[k], value, buffer);
							wroteKeyValue = true;
						}
					}
					buffer.append("}");
					if(j < relationCount-1)
						appendSeparator(buffer);
				}

				// isEmpty covers all related records together. If none had a non-empty value, a
				// to-many relationship writes [] and a to-one writes null instead of the buffer.
				if(isEmpty)
				{
					if(StringUtil.parseCardinality(arity) == 0) // many?
						output.append("[]");
					else
						output.append("null");
				}
				else if(StringUtil.parseCardinality(arity) == 0) // many?
					output.append("[").append(buffer).append("]");
				else
					output.append(buffer);
				if(version > 2)
					writeIndent();		
			}
		}

		boolean hasVal = false;
		Enumeration e;
		// All row names are written when allColumns is set; otherwise only the mapped columns are
		// written, under their display names.
		if(allColumns)
		{
			e = row.listNames(null, false).elements();
		}
		else
		{
			e = columnMap.keys();
		}
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			ColumnMapping col = getColumn(key);
			String attr = StringUtil.normalize(col.displayName);
			// A selection list without * limits the output to the selected normalized names.
			if(selectedColumns.size() > 0 && !selectedColumns.containsKey("*"))
			{
				if(!selectedColumns.containsKey(attr))
					continue;
			}
			// Values are looked up by key first, then by normalized display name, and only the
			// first value is written.
			Vector v = row.getValues(key, true);
			if(null == v)
				v = row.getValues(attr, true);

			if(version < 3 || hasVal)
				writeIndent();
			String type = col.typeName;
			if(!allColumns)
				key = col.displayName;
			writeProperty(key, type, v == null ? null : (String)v.elementAt(0));
			hasVal = true;			
		}

		// If no column was written, a trailing comma-space is removed from the output.
		if(!hasVal)
			trimSeparator(output);
		// The extra brace closes the "d" object that single-entry output opens before version 3.
		if(formatAsEntry && version <= 2)
			output.append("}");
		output.append("}");

		pendingCount++;

		// flush every 150 rows
		if(pendingCount > 150)
		{
			flush(results);
			pendingCount = 0;
		}
		m_entryCount++;
	}
		
	/** a callback name must be a dotted script identifier */
	private String checkCallback(String callback) throws DatabaseException
	{
		if(TextUtil.isEmpty(callback))
			return callback;
		// The -1 limit keeps empty parts, so a.b passes but a..b or a trailing dot fails on the
		// empty part. Each part must start with an identifier-start character and contain only
		// identifier characters.
		String[] parts = callback.split("\\.", -1);
		for(int i = 0; i < parts.length; i++)
		{
			String part = parts[i];
			boolean valid = part.length() > 0 && Character.isJavaIdentifierStart(part.charAt(0));
			for(int j = 0; valid && j < part.length(); j++)
			{
				char c = part.charAt(j);
				valid = Character.isJavaIdentifierPart(c) && !Character.isIdentifierIgnorable(c);
			}
			if(!valid)
				throw AthenaException.create("Invalid callback name.");
		}
		return callback;
	}

	private void writeMetadata(String self, String typeName, String url)
	{
		writeMetadataTo(self, typeName, url, output);
	}	
	
	private void writeMetadataTo(String self, String typeName, String url, StringBuffer buffer)
	{
		// Writes a __metadata object holding uri, which is self plus url (or the current key path
		// when url is empty), and type, with a separator between them when both are present.
		buffer.append("\r\n\"").append(ODataJsonSerializer.METADATA_KEY).append("\": {\r\n");

		if(self != null)
		{
			if(StringUtil.isEmpty(url))
				url = keyPath.toString();
			buffer.append("\"").append(ODataJsonSerializer.URI_KEY).append("\": \"").append(self).append(url).append("\"");
		}

		if(typeName != null)
		{
			if(self != null)
				appendSeparator(buffer);
			buffer.append("\"").append(ODataJsonSerializer.TYPE_KEY).append("\": \"").append(typeName).append("\"\r\n");
		}

		buffer.append("}");
	}
	
	/** removes a trailing separator */
	private void trimSeparator(StringBuffer buffer)
	{
		// Removes one trailing comma-space so the object does not end with a dangling separator.
		if(StringUtil.areEqual(", ", buffer.substring(buffer.length() - ", ".length())))
			buffer.delete(buffer.length() - ", ".length(), buffer.length());		
	}

	public static String METADATA_KEY = "__metadata";
	public static String URI_KEY = "uri";
	public static String TYPE_KEY = "type";
}
