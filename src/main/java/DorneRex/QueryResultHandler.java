/*
 * Handles one page of a GetQueryResults response, sent by POST, turning its column metadata and
 * data rows into rows for a MetadataListener. The constructor gathers the table, catalog and
 * schema names, any cached column names and the header-skip settings from the frame. It then
 * builds a JSON parser with this object as its handler, and characters and endDocument just feed
 * that parser. Column names are cached under the query id. In collecting mode the rows are also
 * kept for getRows and getResult; otherwise they are streamed out and the first next-page token
 * goes to the page provider.
 */
package DorneRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class QueryResultHandler
    implements ServiceRequestHandler, ResultProvider<ConnectionProperties[]>
{
    final protected Vector<String> columnNames;

    final protected ResponseParser parser;

    private final MetadataListener rowSink;

    private final ArrayList<ConnectionProperties> rows;

    private final String catalogName;

    private final String tableName;

    private final String schemaName;

    private final String queryId;

    private final ObjectCache cache;

    final protected PageProvider pageProvider;

    protected boolean tokenRequested;

    private int skipLines = 0;

    private int maxColumnSize = 0;

    @SuppressWarnings("unchecked")
    public QueryResultHandler(Connection2 frame, MetadataListener callback,
        String queryId, ConnectionProperties props, String statementType)
        throws DatabaseException
    {
        DriverConnection connection = (DriverConnection) frame.getAttribute("connection");
        // Column names cached for the same query id; the frame's queryid parameter takes
        // precedence over the argument.
        Vector<String> columnNames = (Vector<String>) CatalogUtil.getCached(CatalogUtil.getCache(
                    frame), StringUtil.coalesce(frame.getParameter("queryid"),
                    queryId));

        maxColumnSize = connection.getIntProperty("MaximumColumnSize",
                maxColumnSize);

        SqlStatement sqlStatement = (SqlStatement) frame.getAttribute("query");
        TableName table = (sqlStatement == null || sqlStatement.getTableItem() == null)
            ? null : sqlStatement.getTableItem().getTable();
        pageProvider = (PageProvider) frame.getAttribute("pageprovider");
        cache = connection.getCache();
        this.queryId = StringUtil.coalesce(frame.getParameter("queryid"),
                queryId);
        this.columnNames = (columnNames == null)
            ? new Vector<String>() : columnNames;
        this.tableName = (table != null) ? table.getName()
                                         : frame.getParameter("tablename");
        this.catalogName = AbstractQueryReader.getCatalogName(table, props,
                connection, true);
        this.schemaName = AbstractQueryReader.getSchemaName(table, props,
                connection, this.tableName, true);
        tokenRequested = false;
        this.rowSink = callback;

        this.rows = new ArrayList<ConnectionProperties>();

        // Header lines are skipped only on a first page (no rows@next parameter), when the
        // listener allows it and the statement is not UTILITY; the count defaults to 1.
        if (StringUtil.isEmpty(frame.getParameter("rows@next")) &&
                (rowSink.isHeaderSkipEnabled()) &&
                !"UTILITY".equals(statementType)) {
            skipLines = connection.getIntProperty("SkipHeaderLineCount", 1);
        }

        // Built last, because buildParser reads columnNames, which must already be set.
        parser = buildParser(frame);
    }

    protected ResponseParser buildParser(Connection2 frame)
        throws DatabaseException
    {
        Hashtable rootProperties = new Hashtable();

        rootProperties.put("/NextToken", "NextToken");

        JsonResponseParser parser = new JsonResponseParser(frame);

        // Known column names go straight to the parser; otherwise it is given the ColumnInfo paths
        // to read them from the response.
        if (columnNames.size() > 0) {
            parser.setColumnNames(columnNames);
        } else {
            parser.setColumnInfoPath("/ResultSet/ResultSetMetadata/ColumnInfo");
            parser.setColumnNamePath("/ResultSet/ResultSetMetadata/ColumnInfo/Name");
        }

        parser.setRootProperties(rootProperties);
        parser.setValuePath(
            "/ResultSet/Rows/Data/VarCharValue");
        parser.setRowPath("/ResultSet/Rows/Data");

        parser.setHandler(this);
        parser.init();

        return parser;
    }

    @Override
    public String getHttpMethod()
    {
        return "POST";
    }

    @Override
    public String getOperation()
    {
        return "GetQueryResults";
    }

    public ConnectionProperties[] getRows() throws DatabaseException
    {
        if (!rowSink.isCollecting()) {
            return null;
        }

        return rows.toArray(new ConnectionProperties[0]);
    }

    /**
     * A missing type becomes DATA_TYPE_NOT_SPECIFIED and a type starting with timestamp becomes
     * datetime; others pass unchanged. Example: "timestamp with time zone" gives datetime, and
     * varchar stays varchar.
     */
    private static String mapDataType(String awsType)
    {
        final String type;

        if (StringUtil.isEmpty(awsType)) {
            type = "DATA_TYPE_NOT_SPECIFIED";
        } else if (StringUtil.startsWith(awsType, "timestamp", true)) {
            type = "datetime";
        } else {
            type = awsType;
        }

        return type;
    }

    /**
     * Fills in one column's metadata row in place and passes it to the listener. The name comes
     * from Name or ColumnName, schema and table fall back to this query's values, and IsNullable
     * defaults to true. The name is appended to columnNames and cached again, so later pages with
     * the same query id skip metadata parsing.
     */
    @Override
    public void onColumnInfo(Connection2 frame) throws DatabaseException
    {
        ConnectionProperties props = frame.getCurrentRow();

        DriverConnection connection = (DriverConnection) frame.getAttribute("connection");

        String columnName = StringUtil.coalesce(props.getProperty("Name"),
                props.getProperty("ColumnName"));
        props.setProperty("BaseCatalogName", catalogName);
        props.setProperty("ColumnName", columnName);

        String dataTypeName = mapDataType(props.getProperty("Type"));

        props.setProperty("DataTypeName", dataTypeName);

        String type = AbstractQueryReader.mapRowToStruct(props.getProperty(
                    "Type"));

        int dataType = JdbcTypes.getTypeCode(dataTypeName);

        if (StringUtil.equalsIgnoreCase(dataTypeName, "decimal")) {
            props.setProperty("NumericPrecision", props.getProperty(
                    "Precision"));
            props.setProperty("NumericScale", props.getProperty("Scale"));
        } else if (dataType == Types.VARCHAR) {
            int size = StringUtil.toInt(props.getProperty(
                        "Precision"), 0);

            // Precision becomes ColumnSize when it is positive and within MaximumColumnSize, or
            // when that limit is 0; otherwise the limit is used. Example: with a limit of 4000,
            // precision 255 gives 255, and 2147483647 gives 4000 plus the native type String.
            if ((size > 0) &&
                    ((size <= maxColumnSize) || (maxColumnSize == 0))) {
                props.setProperty("ColumnSize", props.getProperty(
                        "Precision"));
            } else {
                props.setProperty("ColumnSize", maxColumnSize + "");
            }

            if (size == Integer.MAX_VALUE) {
                type = "String";
            }
        } else {
            // Types other than decimal and VARCHAR have Precision and Scale cleared.
            props.setProperty("Precision", null);
            props.setProperty("Scale", null);
        }

        props.setProperty("BaseSchemaName",
            StringUtil.coalesce(props.getProperty("SchemaName"),
                schemaName));

        props.setProperty("BaseCatalogName", catalogName);

        props.setProperty("TableName",
            StringUtil.coalesce(props.getProperty("TableName"),
                tableName));

        props.setProperty("IsNullable",
            StringUtil.toBoolean(props.getProperty("Nullable"), true) + "");

        props.setProperty("@isschema", "true");

        // SystemDataType is filled only when the connection enables SupportNativeDataType.
        if (StringUtil.toBoolean(connection.getProperty(
                        "SupportNativeDataType"), false)) {
            props.setProperty("SystemDataType",
                StringUtil.normalizeTypeName(type));
        }

        columnNames.add(columnName);
        CatalogUtil.putCached(cache, queryId, columnNames);

        rowSink.addColumn(props);
    }

    @Override
    public void onRowData(Connection2 frame)
        throws DatabaseException
    {
        ConnectionProperties source = frame.getCurrentRow();

        // In collecting mode each row is copied into a new read-only row that both the listener
        // and this handler keep, with no header skip or token check. Otherwise header lines are
        // dropped while skipLines is positive, and each other row goes to the listener and is
        // flushed at once.
        if (rowSink.isCollecting()) {
            ConnectionProperties dest = frame.createRow();

            dest.setReadOnly(true);
            StringUtil.copyProperties(source, dest, false);
            rowSink.addRow(dest);
            rows.add(dest);
        } else {
            checkNextToken(source);

            if (skipLines <= 0) {
                rowSink.addRow(source);
                frame.flushRow();
            } else {
                skipLines--;
            }
        }
    }

    /**
     * Passes NextToken to the page provider the first time it reads as a positive integer;
     * tokenRequested stops later rows from setting it again.
     */
    protected void checkNextToken(ConnectionProperties row)
        throws DatabaseException
    {
        if (!tokenRequested &&
                (row.getIntProperty("NextToken") > 0)) {
            pageProvider.setNextToken(row.getProperty("NextToken"));
            tokenRequested = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int len)
        throws Exception
    {
        parser.characters(ch, start, len);
    }

    @Override
    public void endDocument() throws Exception
    {
        parser.endDocument();
    }

    @Override
    public Object getResult()
        throws DatabaseException
    {
        return getRows();
    }
}
