/*
 * initialize reads the request properties once and fixes everything later steps use: the output
 * mode, the table, the base URL, the select and expand lists, columnMap and the key columns.
 * processRow writes the feed header before the first row in feed mode, then hands each row to
 * writeRow, which builds an entry through writeKeys, the row's relationship values and
 * writeProperty. flush and onError each set the response status at most once, sharing
 * headerWritten. onError also switches to entry mode, so writeEnd then appends resultXml instead
 * of the base class ending.
 */
package DorneRex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes query rows as an Atom feed, or as a single Atom entry when formatAsEntry is set. Feed
 * header, entries and the optional count are appended to responseBody; in entry mode the result
 * goes to resultXml, which the end step sends.
 */
public class FeedWriter extends AbstractWriter {
    /**
     * Entry mode allows only one row; writeRow throws when this is already set.
     */
    private boolean entryWritten = false;
    /**
     * Taken from the request state in initialize unless already assigned.
     */
    protected RowData props = null;
    /**
     * Holds the XML declaration plus the single entry in entry mode. writeRow replaces it for each
     * row.
     */
    private String resultXml = "";
    protected String baseUrl = "";
    protected String feedTitle = "";
    protected boolean formatAsEntry = false;
    private String httpMethod = null;
    /**
     * Maps a lowercased display name, or a lowercased select item, to the select item as it was
     * given. An entry "*" selects every column.
     */
    protected Hashtable selectedColumns = new Hashtable();
    /**
     * Maps the text before the first ':' of each expand item to the list of full items, for
     * example "Items" to ["Items:qty"].
     */
    protected Hashtable expandedColumns = new Hashtable();
    /**
     * Reused for every entry and cleared at the start of buildEntry.
     */
    private StringBuffer entryBuffer = new StringBuffer();
    private StringBuffer entryAttributes = new StringBuffer();
    /**
     * keyPath and keyValues are rebuilt by writeKeys for each row before buildEntry reads them.
     */
    protected StringBuffer keyPath = new StringBuffer();
    String keyValues = "";
    /**
     * Lowercased column name mapped to ColumnInfo(alias, type). It is filled only when allColumns
     * is false and a table is known, so otherwise every lookup through it returns an empty string.
     */
    protected Hashtable columnMap = new Hashtable();
    private Vector<String> keyColumns = new Vector();
    /**
     * Counts entries appended since the last flush in feed mode.
     */
    protected int pendingCount = 0;
    protected int rowNumber = 0;
    /**
     * Value of odata:top, or -1 when it is missing. Only 0 has an effect: it suppresses every row.
     */
    protected int top = -1;
    protected boolean headerWritten = false;
    /**
     * When true, entries list every name present in the row instead of the columns in columnMap.
     */
    protected boolean allColumns = false;

    @Override
    public void initialize(RequestState myState) throws ServiceException {
        super.initialize(myState);
        if (TextUtils.isEnabled("FormatAsEntry", myState.scope))
            formatAsEntry = true;

        if (props == null)
            props = myState.getProperties();

        httpMethod = props.get("data:httpmethod");
        // The table comes from the top frame when one exists, otherwise from the tables registered
        // under the _opname property.
        if (myState.scope.frames.size() > 0) {
            Frame cf = (Frame) myState.scope.frames.peek();
            if (cf != null)
                table = cf.getTable();
        } else {
            String opname = props.lookup("_opname", false);
            if (opname != null)
                table = (TableInfo) myState.scope.tables.get(opname);
        }

        if (props != null && props.get("odata:title") != null) {
            feedTitle = props.get("odata:title");
            baseUrl = props.get("odata:link");
            if (baseUrl == null) {
                baseUrl = "";
            }
            // Cut the link right after the resource name
            int index = baseUrl.indexOf(".rsc");
            if (index > -1)
                baseUrl = baseUrl.substring(0, index + 4) + "/";

            String queryPart = Urls.pathSuffix(ContextHolder.current());
            if (!StringUtils.isEmpty(queryPart))
                baseUrl += "@" + queryPart + "/";
        }

        // A stand-alone entry has no enclosing feed element, so it must declare the namespaces and
        // xml:base on itself.
        if (formatAsEntry && entryAttributes != null) {
            entryAttributes.append(" xmlns:d=\"").append(getDataNamespace()).append("\"");
            entryAttributes.append(" xmlns=\"").append("http://www.w3.org/2005/Atom").append("\"");
            entryAttributes.append(" xmlns:m=\"").append(getMetadataNamespace()).append("\"");
            entryAttributes.append(" xmlns:info=\"").append("http://www.vendor.example/ns?Ops/v2/").append("\"");
            entryAttributes.append(" xml:base=\"").append(TextUtils.escapeXml(baseUrl)).append("\"");
        }

        String selectColumns = props.lookup("odata:select", true);
        if (!TextUtils.isBlank(selectColumns)) {
            String[] selectedValues = StringUtils.split(selectColumns, true);
            for (int i = 0; i < selectedValues.length; i++) {
                String s = getColumnName(selectedValues[i].toLowerCase());
                if (TextUtils.isBlank(s))
                    // Not a known column: keep the select item as given
                    s = selectedValues[i];
                selectedColumns.put(s.toLowerCase(), selectedValues[i]);
            }
        }
        String expandString = props.lookup("odata:expand_select", true);
        if (!TextUtils.isBlank(expandString)) {
            String[] expandedValues = StringUtils.split(expandString, true);
            for (int i = 0; i < expandedValues.length; i++) {
                // The key is the text before the first ':'. An item with no colon makes indexOf
                // return -1, and substring then throws StringIndexOutOfBoundsException.
                String key = expandedValues[i].substring(0, expandedValues[i].indexOf(':'));
                if (!expandedColumns.containsKey(key))
                    expandedColumns.put(key, new Vector());
                ((Vector) expandedColumns.get(key)).add(expandedValues[i]);
            }
        }

        // allColumns can only be true when nothing was selected, so the select filter in
        // buildEntry never applies in that mode.
        allColumns = ((selectedColumns.size() <= 0) && (usesAllColumns(table)));
        if (table != null && !allColumns) {
            // Each column is stored under its lowercased name, with its alias (or its name when
            // the alias is empty) and its type. Primary-key columns become key columns, in table
            // order.
            for (int j = 0; j < table.columns.size(); j++) {
                ColumnDef column = table.columns.get(j);
                String columnName = column.name;
                String displayName = column.alias;
                if (StringUtils.isEmpty(displayName))
                    displayName = columnName;
                String type = column.type;
                columnMap.put(columnName.toLowerCase(), new ColumnInfo(displayName, type));
                if (column.primaryKey)
                    keyColumns.add(columnName);
            }
        } else {
            // Without a table, or in all-columns mode, keys come from the odata:key values, read
            // with 1-based indexes.
            if (props.count("odata:key") > 0) {
                // use the key metadata passed in
                int keyCount = props.count("odata:key");
                for (int i = 1; i <= keyCount; i++) {
                    keyColumns.add(props.getAt("odata:key", i));
                }
            }
        }
        // just in case we got the tablename prepended
        for (int i = 0; i < keyColumns.size(); i++) {
            String s = keyColumns.get(i);
            // For example, "Orders:id" becomes "id". Only the text after the first colon is kept.
            if (s != null && s.indexOf(':') > -1)
                keyColumns.setElementAt(s.substring(s.indexOf(':') + 1), i);
        }


        top = StringUtils.toInt(props.get("odata:top"), -1);
    }

    @Override
    public void processRow(RequestState myState, RowData row) throws ServiceException {
        // rendered is set by writeFeed, so the header is written once, before the first row. Entry
        // mode writes no feed header.
        if (!rendered && !formatAsEntry) {
            writeFeed(myState, row);
        }

        boolean writeRow = true;

        if (top == 0)
            writeRow = false;

        if (writeRow)
            writeRow(myState, row);
    }


    /**
     * Builds keyPath, for example "('A1')" for one string key or "(id=5,name='x')" for several,
     * and keyValues, for example "5,x". A key missing from the row, or having no key columns at
     * all, falls back to rowNumber. String keys are XML-escaped when xml is set.
     */
    protected void writeKeys(RowData row, boolean xml) throws ServiceException {
        keyPath.setLength(0);
        keyPath.append("(");
        keyValues = "";
        int keysWritten = 0;
        // Only non-null key names count. The count also decides whether each key is written as
        // name=value.
        for (int i = 0; i < keyColumns.size(); i++) {
            if (keyColumns.get(i) != null)
                keysWritten++;
        }
        if (keysWritten > 0) {
            for (int k = 0; k < keyColumns.size(); k++) {
                String key = keyColumns.get(k);
                if (key != null) {
                    String s = row.get(key);
                    if (s == null)
                        s = "" + rowNumber;
                    if (!TextUtils.isBlank(keyValues)) {
                        keyValues += ",";
                        keyPath.append(",");
                    }
                    keyValues += s;
                    String type = getColumnTypeName(key.toLowerCase());
                    // With a single key only the value appears, as in "('A1')". With several keys
                    // each value is preceded by its name.
                    if (keysWritten > 1)
                        keyPath.append(key).append("=");
                    // A type that is blank, including every key missing from columnMap, is quoted
                    // as a string.
                    if (TextUtils.isBlank(type) ||
                            type.toLowerCase().equals("string")) {
                        keyPath.append("'" + (xml ? TextUtils.escapeXml(s) : s) + "'");
                    } else
                        keyPath.append(s);
                }
            }
        } else {
            keyValues = "" + rowNumber;
            keyPath.append(keyValues);
        }
        keyPath.append(")");
    }

    protected String getColumnType(String columnName) {
        return resolveColumnType(columnName, null);
    }

    /**
     * A null columnTypeName is looked up in columnMap by name. Names are compared in lower case,
     * and each case picks the _V3 constant below protocol 4.0. For example, "Integer" at 4.0 gives
     * INT, and "date" at 3.0 gives DATETIME_V3 because DATE exists only from 4.0. An empty or
     * unknown name falls through to the string constant.
     */
    protected String resolveColumnType(String columnName, String columnTypeName) {
        if (columnTypeName == null) {
            columnTypeName = getColumnTypeName(columnName);
        }
        if (columnTypeName == null || columnTypeName.toLowerCase().equals("string"))
            return protocolVersion < 4.0 ? STRING_V3 : STRING;

        columnTypeName = columnTypeName.toLowerCase();
        if (protocolVersion >= 4.0 && columnTypeName.equals("date"))
            return DATE;
        else if (columnTypeName.equals("datetime") || columnTypeName.equals("date"))
            return protocolVersion < 4.0 ? DATETIME_V3 : DATETIME;
        else if (columnTypeName.equals("int") || columnTypeName.equals("integer"))
            return protocolVersion < 4.0 ? INT_V3 : INT;
        else if (columnTypeName.equals("bool") || columnTypeName.equals("boolean"))
            return protocolVersion < 4.0 ? BOOL_V3 : BOOL;
        else if (columnTypeName.equals("double"))
            return protocolVersion < 4.0 ? DOUBLE_V3 : DOUBLE;
        else if (columnTypeName.equals("decimal"))
            return protocolVersion < 4.0 ? DECIMAL_V3 : DECIMAL;
        else if (columnTypeName.equals("binary") ||
                columnTypeName.equals("base64binary") ||
                columnTypeName.equals("hexbinary"))
            return protocolVersion < 4.0 ? BINARY_V3 : BINARY;
        else if (columnTypeName.equals("guid"))
            return protocolVersion < 4.0 ? GUID_V3 : GUID;

        return protocolVersion < 4.0 ? STRING_V3 : STRING;
    }

    @Override
    protected void flush(RequestState state) throws ServiceException {
        // headerWritten is shared with onError, so the status is applied once, before the first
        // base flush.
        if (!headerWritten) {
            initResponse(state);
            headerWritten = true;
        }

        super.flush(state);
    }

    protected void initResponse(RequestState state) throws ServiceException {
        applyStatusCode(state, false);
    }

    protected void applyStatusCode(RequestState state, boolean isErrorResponse) throws ServiceException {
        // Nothing is set when Settings.isSet(0) is true. GET-style methods never get a status
        // here.
        if (!Settings.isSet(0)) {
            if (isErrorResponse) {
                ProtocolContext cont = ContextHolder.current();
                // An error keeps an existing status of 400 or above and otherwise forces 400.
                if (cont == null || cont.getResponse().getStatusCode() < 400)
                    state.getItem("_response").set("statuscode", "400");
            } else if (StringUtils.isEqual(httpMethod, "put") ||
                    StringUtils.isEqual(httpMethod, "patch") ||
                    StringUtils.isEqual(httpMethod, "merge")) {
                // Update methods get a status only when _httpheaders is present and the protocol
                // version is exactly 4.0: 200 if a body has been written, 204 if it is empty.
                if (state.getItem("_httpheaders") != null && protocolVersion == 4.0) {
                    if (responseBody != null && responseBody.length() > 0)
                        state.getItem("_response").set("statuscode", "200");
                    else
                        state.getItem("_response").set("statuscode", "204");
                }
            } else if (StringUtils.isEqual(httpMethod, "delete") && state.getItem("_httpheaders") != null)
                state.getItem("_response").set("statuscode", "204");
        }
    }

    @Override
    protected void onError(RequestState state, ServiceException e) throws ServiceException {
        try {
            if (!headerWritten) {
                applyStatusCode(state, true);
                headerWritten = true;
            }
        } catch (Exception ex) {
            // In error case we still want to output the error even if we get an exception above
        }

        super.onError(state, e);

        // Entry mode after an error makes writeEnd append resultXml rather than the base class
        // feed ending.
        formatAsEntry = true;
    }

    @Override
    protected void writeEnd(RequestState state) throws ServiceException {
        if (formatAsEntry)
            responseBody.append(resultXml);
        else
            super.writeEnd(state);
    }

    protected void writeFeedHeader(RequestState myState, RowData row) throws ServiceException {
        responseBody.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        responseBody.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" ");
        responseBody.append("xml:base=\"" + TextUtils.escapeXml(baseUrl) + "\" ");
        responseBody.append("xmlns:m=\"" + getMetadataNamespace() + "\" ");
        responseBody.append("xmlns:info=\"" + "http://www.vendor.example/ns?Ops/v2/" + "\" ");
        responseBody.append("xmlns:d=\"").append(getDataNamespace()).append("\"");
        responseBody.append(">\n");
        responseBody.append(indent + "<title type=\"text\">");
        responseBody.append(feedTitle);
        responseBody.append("</title>\n");
        responseBody.append(indent + "<id>" + TextUtils.escapeXml(baseUrl) + TextUtils.escapeXml(feedTitle) + "/</id>\n");
        responseBody.append(indent + "<updated>");
        // A supplied atom:updated value replaces the current time. The same rule is used for
        // inline feeds and inline entries.
        if (props.lookup("atom:updated", true) == null)
            responseBody.append(TextUtils.now());
        else
            responseBody.append(props.lookup("atom:updated", true));
        responseBody.append("</updated>\n");
        // Table information is included unless odata:atomdisablersbinfo is true, and only when a
        // table is known.
        if (!StringUtils.toBoolean((props.lookup("odata:atomdisablersbinfo", true)), false) &&
                table != null)
            responseBody.append(indent).append(table.toXml()).append("\n");
        responseBody.append(indent + "<link rel=\"self\" title=\"" + feedTitle + "\" href=\"" + feedTitle + "\" />\n");
        String countInfo = "";
        String metadataValue = props.lookup("odata:return_count", true);
        // Below 4.0 a count is written only for inlinecount=allpages. From 4.0 it is written when
        // odata:count is true or return_count is present. A missing return_count is written as 0.
        if (protocolVersion < 4.0) {
            if (StringUtils.isEqual(props.lookup("odata:inlinecount", true), "allpages"))
                countInfo = "<m:count>" + (metadataValue == null ? "0" : metadataValue) + "</m:count>";
        } else {
            if ((StringUtils.parseBoolean(props.lookup("odata:count", true), false)) ||
                    (!StringUtils.isEmpty(props.lookup("odata:return_count", false))))
                countInfo = "<m:count>" + (metadataValue == null ? "0" : metadataValue) + "</m:count>";
        }
        if (!StringUtils.isEmpty(countInfo))
            responseBody.append(indent + countInfo);
    }

    protected void writeRow(RequestState myState, RowData row) throws ServiceException {
        // Incremented before the entry is built, so the fallback key of the first row is 1.
        rowNumber++;
        if (formatAsEntry) {
            if (entryWritten) {
                errorOccurred = true;
                throw new ServiceException("rsb:dataservices", "Multiple entries found for key-based query.");
            }
            resultXml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>";
            resultXml += buildEntry(myState, row);
            entryWritten = true;
        } else {
            responseBody.append(buildEntry(myState, row));
            pendingCount++;
            // Entries are flushed after every 151st row, when the counter passes 150.
            if (pendingCount > 150) {
                flush(myState);
                pendingCount = 0;
            }
        }
    }

    /**
     * A blank or unknown name yields a mapping with empty alias and type, never null. The two
     * lookups below also return "" in that case.
     */
    protected FeedWriter.ColumnInfo getColumnMapping(String name) {
        if (!TextUtils.isBlank(name) && columnMap.containsKey(name))
            return (ColumnInfo) columnMap.get(name);
        return new ColumnInfo("", "");
    }

    protected String getColumnName(String name) {
        if (!TextUtils.isBlank(name) && columnMap.containsKey(name))
            return ((ColumnInfo) columnMap.get(name)).alias;
        return "";

    }


    protected String getColumnTypeName(String name) {
        if (!TextUtils.isBlank(name) && columnMap.containsKey(name))
            return ((ColumnInfo) columnMap.get(name)).type;
        return "";

    }

    private void writeFeed(RequestState myState, RowData row) throws ServiceException {
        // Set before the header is written, so a header that fails is reported through reportError
        // and not tried again.
        rendered = true;
        try {
            writeFeedHeader(myState, row);
        } catch (ServiceException e2) {
            reportError(myState, e2);
        }
    }

    private String buildEntry(RequestState myState, RowData row) throws ServiceException {
        entryBuffer.setLength(0);

        writeKeys(row, true);

        if (formatAsEntry) {
            entryBuffer.append(indent + "<entry");
            entryBuffer.append(entryAttributes.toString());
            entryBuffer.append(">\n");
        } else
            entryBuffer.append(indent + "<entry>\n");
        // keyValues is the comma-joined key values from writeKeys, for example "5,x".
        entryBuffer.append(indent2 + "<title>").append(StringUtils.encode(keyValues)).append("</title>\n");
        entryBuffer.append(indent2 + "<id>").append(TextUtils.escapeXml(baseUrl) + TextUtils.escapeXml(feedTitle) + keyPath.toString()).append("</id>\n");
        if (categoryTerm != null && categoryTerm.length() > 0) {
            entryBuffer.append(indent2 + "<category term=\"" + categoryTerm + "." + feedTitle + "\" scheme=\"").append(getScheme()).append("\"/>\n");
        }

        // the edit link needs at least one key with a value
        int foundKeys = 0;
        // The loop stops at the first key column with a non-blank value in the row; one such value
        // is enough for the edit link.
        for (int i = 0; i < keyColumns.size() && foundKeys == 0; i++) {
            if (!TextUtils.isBlank(keyColumns.get(i)) && !TextUtils.isBlank(row.get(keyColumns.get(i))))
                foundKeys++;
        }
        if (foundKeys != 0) {
            entryBuffer.append(indent2 + "<link rel=\"edit\" title=\"").append(feedTitle).append("\" href=\"").append(feedTitle)
                    .append(keyPath.toString()).append("\"/>\n");
        }

        RowData schema = myState.getProperties();

        // Each relationship's values sit in the row itself. The names of the related columns come
        // from the request properties under "prefix:*". Their values come from the row as
        // "prefix:column_N" with N counting from 0, while keys and key types are read with getAt
        // at N+1.
        for (int i = 1; i <= row.count("relationship:name"); i++) {
            String relName = row.getAt("relationship:name", i);
            String prefix = StringUtils.toIdentifier(relName);
            String relTable = row.getAt("relationship:table", i);
            String relType = row.getAt("relationship:type", i);

            entryBuffer.append(indent2 + "<link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/").append(relName).append("\" type=\"application/atom+xml;type=feed\" ");
            entryBuffer.append("title=\"").append(relName).append("\" href=\"").append(feedTitle).append(keyPath.toString()).append("/").append(relName).append("\">\n");

            // Inline this table

            Vector expandedColumnNames = (Vector) expandedColumns.get(prefix);
            StringBuffer inlineTableHeader = new StringBuffer();
            StringBuffer inlineRows = new StringBuffer();

            Boolean isEmpty = true;

            inlineTableHeader.append(indent3).append("<inline>\n");
            inlineTableHeader.append(indent4).append("<feed>\n");
            inlineTableHeader.append(indent5).append("<id>").append(TextUtils.escapeXml(baseUrl) + TextUtils.escapeXml(feedTitle) + keyPath.toString() + "/" + relName).append("</id>\n");
            inlineTableHeader.append(indent5).append("<title>").append(relName).append("</title>\n");
            inlineTableHeader.append(indent5).append("<updated>");
            if (props.lookup("atom:updated", true) == null)
                inlineTableHeader.append(TextUtils.now());
            else
                inlineTableHeader.append(props.lookup("atom:updated", true));
            inlineTableHeader.append("</updated>\n");

            inlineTableHeader.append(indent5).append("<link rel=\"self\" ");
            inlineTableHeader.append("title=\"").append(relName).append("\" href=\"").append(feedTitle).append(keyPath.toString()).append("/").append(relTable).append("\"/>\n");
            Vector allColumnNames = schema.findNames(prefix + ":*");

            if (allColumnNames.size() > 0) {
                // The number of related rows is read from prefix_count, defaulting to 0. A
                // relationship of cardinality 1 always writes exactly one row.
                int index = StringUtils.toInt(row.get(prefix + "_count"), 0);
                if (StringUtils.toCardinality(relType) == 1)
                    index = 1;
                for (int idx = 0; idx < index; idx++) {
                    String key = TextUtils.escapeXml(row.getAt(prefix + "_key", idx + 1));
                    String keyStr = "";
                    if (!StringUtils.isEmpty(key)) {
                        String s = key;
                        // A key whose prefix_key_type is "string" is quoted, for example (7)
                        // becomes ('7').
                        if (StringUtils.equalsIgnoreCase(row.getAt(prefix + "_key_type", idx + 1), "string"))
                            s = "'" + s + "'";

                        keyStr = "(" + s + ")";
                    }

                    inlineRows.append(indent5).append("<entry>\n");
                    inlineRows.append(indent5 + indent).append("<id>").append(TextUtils.escapeXml(baseUrl) + TextUtils.escapeXml(relName) + keyStr).append("</id>\n");
                    inlineRows.append(indent5 + indent).append("<title type=\"text\">").append(key).append("</title>\n");
                    inlineRows.append(indent5 + indent).append("<updated>");
                    if (props.lookup("atom:updated", true) == null)
                        inlineRows.append(TextUtils.now());
                    else
                        inlineRows.append(props.lookup("atom:updated", true));
                    inlineRows.append("</updated>\n");
                    inlineRows.append(indent5 + indent).append("<link rel=\"edit\" title=\"").append(relName).append("\" href=\"").append(relTable + keyStr).append("\"/>\n");

                    inlineRows.append(indent5 + indent + "<link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/").append(feedTitle).append("\" type=\"application/atom+xml;type=entry\" ");
                    inlineRows.append("title=\"").append(feedTitle).append("\" href=\"").append(relTable + keyStr).append("/").append(feedTitle).append("\"/>\n");

                    for (int x = 1; x <= row.count("relationship:name"); x++) {
                        String rName = row.getAt("relationship:name", x);
                        String rTable = row.getAt("relationship:table", x);
                        // Links are added for the other relationships only. The check compares
                        // each relationship name against the identifier form of the current one.
                        if (!StringUtils.equalsIgnoreCase(rName, prefix)) {
                            inlineRows.append(indent5 + indent + "<link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/").append(rTable).append("\" type=\"application/atom+xml;type=entry\" ");
                            inlineRows.append("title=\"").append(feedTitle).append("\" href=\"").append(relTable + keyStr).append("/").append(rTable).append("\"/>\n");
                        }
                    }
                    if (categoryTerm != null && categoryTerm.length() > 0) {
                        inlineRows.append(indent5 + indent).append("<category term=\"" + categoryTerm + "." + relTable + "\" scheme=\"").append(getScheme()).append("\"/>\n");
                    }
                    inlineRows.append(indent5 + indent).append("<content type=\"application/xml\">\n");
                    inlineRows.append(indent5 + indent2).append("<m:properties>\n");
                    for (int fieldIdx = 0; fieldIdx < allColumnNames.size(); fieldIdx++) {
                        String column = allColumnNames.get(fieldIdx).toString(); // column = prefix:column name
                        // did the user ask for this column?
                        if (null == expandedColumnNames || (expandedColumnNames.contains(column))) {
                            if (column.startsWith(prefix + ":")) {
                                String columnNm = schema.get(column);
                                // For example, with prefix "Items" the second related row reads
                                // "Items:qty_1". Its type comes from the property
                                // "Items_qty_type", resolved through resolveColumnType.
                                String value = row.get(column + "_" + idx);

                                // Find column type in child table
                                String typeColumn = column.substring(prefix.length() + 1);
                                String colType = resolveColumnType(typeColumn, schema.get(prefix + "_" + typeColumn + "_type"));
                                inlineRows.append(indent5 + indent3).append("<d:").append(columnNm);
                                if (!TextUtils.isBlank(colType)) {
                                    // An empty value for any non-string type is written as m:null
                                    // instead of an empty element.
                                    if ("".equals(value) && !colType.equals(protocolVersion < 4.0 ? STRING_V3 : STRING))
                                        value = null;
                                    inlineRows.append(" m:type=\"").append(colType).append("\"");
                                    if (value == null)
                                        inlineRows.append(" m:null=\"true\"");
                                    else {
                                        value = formatValue(value, colType, protocolVersion, getDateFormat());
                                    }
                                }

                                if (value == null)
                                    inlineRows.append("/>\n");
                                else {
                                    if (isEmpty) {
                                        isEmpty = false;
                                    }
                                    inlineRows.append(">").append(TextUtils.escapeXml(value)).append("</d:").append(columnNm).append(">\n");
                                }
                            }
                        }
                    }

                    inlineRows.append(indent5 + indent2).append("</m:properties>\n");
                    inlineRows.append(indent5 + indent).append("</content>\n");
                    inlineRows.append(indent5).append("</entry>\n");
                }
            }

            inlineRows.append(indent4).append("</feed>\n");
            inlineRows.append(indent3).append("</inline>\n");

            // isEmpty stays true unless some related value was written. In that case the built
            // inline rows are discarded: a 1:1 relationship gets an empty inline element and
            // others get an empty inline feed.
            if (isEmpty) {
                // If the related is 1:1, still need a node inline
                if (StringUtils.toCardinality(relType) == 1)
                    entryBuffer.append(indent3).append("<inline/>\n");
                else {
                    entryBuffer.append(inlineTableHeader).append("</feed>\n");
                    entryBuffer.append(indent3).append("</inline>\n");
                }
            } else
                entryBuffer.append(inlineTableHeader).append(inlineRows);

            entryBuffer.append(indent2).append("</link>\n");
        }
        // write the rest of the columns
        entryBuffer.append(indent2).append("<content type=\"application/xml\">\n");
        entryBuffer.append(indent3).append("<m:properties>\n");

        Enumeration keys;
        // In columnMap mode the properties come out in the Hashtable's enumeration order, not
        // table order.
        if (allColumns)
            keys = row.findNames(null).elements();
        else
            keys = columnMap.keys();
        while (keys.hasMoreElements()) {
            String name = (String) keys.nextElement();
            if (selectedColumns.size() > 0) {
                String columnName = getColumnName(name).toLowerCase();
                // A "*" select keeps every column. Otherwise the column's lowercased display name
                // must be one of the selected keys.
                if (selectedColumns.containsKey("*"))
                    writeProperty(row, name);
                else {
                    if (!selectedColumns.containsKey(columnName))
                        continue;
                    writeProperty(row, name);
                }
            } else {
                writeProperty(row, name);
            }
            entryBuffer.append("\n");
        }
        entryBuffer.append(indent3).append("</m:properties>\n");
        entryBuffer.append(indent2).append("</content>\n");
        entryBuffer.append(indent).append("</entry>\n");

        return entryBuffer.toString();
    }

    private void writeProperty(RowData row, String name) throws ServiceException {
        // The value is looked up by column name first and then by its alias.
        String value = row.get(name);
        if (value == null)
            value = row.get(getColumnName(name));

        String colType = getColumnType(name);

        // In columnMap mode the element is named after the alias. In all-columns mode the row's
        // own name is used.
        if (!allColumns)
            name = getColumnName(name);

        entryBuffer.append(indent4).append("<d:").append(name);
        if (!TextUtils.isBlank(colType)) {
            if ("".equals(value) && !colType.equals(protocolVersion < 4.0 ? STRING_V3 : STRING))
                value = null;
            entryBuffer.append(" m:type=\"").append(colType).append("\"");
            if (value == null)
                entryBuffer.append(" m:null=\"true\"");
            else
                value = formatValue(value, colType, protocolVersion, getDateFormat());
        }

        if (value == null)
            entryBuffer.append("/>");
        else
            entryBuffer.append(">").append(TextUtils.escapeXml(value)).append("</d:").append(name).append(">");
    }

    /**
     * Datetime values are parsed with Clock and reformatted: a DATE type always uses yyyy-MM-dd,
     * and other datetime types use the given format. Boolean text that does not parse as true,
     * including unrecognised text, becomes "false". Every other type is returned unchanged.
     */
    public static String formatValue(String value, String colType, double protocolVersion, String format) throws ServiceException {
        if (colType.equals(protocolVersion < 4.0 ? DATETIME_V3 : DATETIME) ||
                colType.equals(DATE)) {
            String datePart = "yyyy-MM-dd";
            value = Clock.parse(value).format(colType.equals(DATE) ? datePart : format);
        } else if (colType.equals(protocolVersion < 4.0 ? BOOL_V3 : BOOL)) {
            if (StringUtils.parseBoolean(value, false))
                value = "true";
            else
                value = "false";
        }

        return value;
    }

    /**
     * Inner class holding the display alias and declared type stored in columnMap.
     */
    public class ColumnInfo {
        public String alias;
        public String type;

        public ColumnInfo(String myAlias, String myType) {
            alias = myAlias;
            type = myType;
        }
    }
}
