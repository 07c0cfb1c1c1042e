package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads a GetQueryResults answer for a ServiceRequestHandler, once the document has ended (Rows
 * may come before the column descriptions): each column description, then each row, goes into the
 * connection's current row and the handler is told. A row's values go under the column names, by
 * position; a value that is missing is null. The root properties are added to every row.
 */
public class JsonResponseParser extends ResponseParser
{
    private Vector<String> columnNames = new Vector<>();
    private String columnInfoPath;
    private String columnNamePath;
    private Hashtable<String, String> rootProperties = new Hashtable<>();
    private String valuePath;
    private String rowPath;

    public JsonResponseParser(Connection2 connection)
    {
        super(connection);
    }

    /** The names of the columns, when they are known already. */
    public void setColumnNames(Vector<String> columnNames)
    {
        this.columnNames = new Vector<>(columnNames);
    }

    /** The path of the column descriptions, each of which is handed to onColumnInfo. */
    public void setColumnInfoPath(String path)
    {
        this.columnInfoPath = path;
    }

    /** The path of the column names, when they are not known already. */
    public void setColumnNamePath(String path)
    {
        this.columnNamePath = path;
    }

    /** Paths of values of the whole answer, each with the name it is added to every row under. */
    public void setRootProperties(Hashtable rootProperties)
    {
        this.rootProperties = rootProperties;
    }

    /** The path of each value of a row; its last step is the member that holds the value. */
    public void setValuePath(String path)
    {
        this.valuePath = path;
    }

    /** The path of the rows' value lists. */
    public void setRowPath(String path)
    {
        this.rowPath = path;
    }

    public void setHandler(ServiceRequestHandler handler)
    {
        super.setHandler(handler);
    }

    /** Checks that the paths of the rows are set. */
    public void init() throws DatabaseException
    {
        // endDocument reads both paths without checking them again, so this must run before any
        // document is parsed.
        if (rowPath == null || valuePath == null)
        {
            throw new DatabaseException(null, "The row and value paths of the response are required.");
        }
    }

    @Override
    public void endDocument() throws DatabaseException
    {
        JsonNode document = readDocument();
        ServiceRequestHandler handler = (ServiceRequestHandler) getHandler();
        ConnectionProperties row = connection.getCurrentRow();
        if (columnInfoPath != null)
        {
            for (JsonNode column : select(document, columnInfoPath))
            {
                // The connection's one current row is reused, so it gets a fresh map for each
                // column description; otherwise values of an earlier description would carry over.
                row.setProperties(new java.util.HashMap());
                flatten(column, "", row, 0);
                handler.onColumnInfo(connection);
            }
        }
        // Names given through setColumnNames win; the path is read only when none were given.
        if (columnNamePath != null && columnNames.isEmpty())
        {
            select(document, columnNamePath).forEach(name -> columnNames.add(name.asText()));
        }
        // Only the last step of the value path is used, as the member read inside each value
        // entry.
        List<String> valueSteps = steps(valuePath);
        String valueMember = valueSteps.get(valueSteps.size() - 1);
        // The row path is split in two: the steps before the last select each row object, and the
        // last step names that row's list of values.
        List<String> rowSteps = steps(rowPath);
        List<String> containerSteps = rowSteps.subList(0, rowSteps.size() - 1);
        for (JsonNode data : select(document, containerSteps, 0, new java.util.ArrayList<>()))
        {
            // path() gives a missing node, not null, so a row without the list gets null for every
            // column.
            JsonNode values = data.path(rowSteps.get(rowSteps.size() - 1));
            row.setProperties(new java.util.HashMap());
            // The row width follows columnNames: extra values are ignored, and missing ones become
            // null. With no names, a row holds only the root properties.
            for (int i = 0; i < columnNames.size(); i++)
            {
                JsonNode value = values.path(i).path(valueMember);
                // An absent member and a JSON null both give null; any other value gives its text.
                row.setProperty(columnNames.get(i), value.isMissingNode() || value.isNull() ? null : value.asText());
            }
            for (Map.Entry<String, String> root : rootProperties.entrySet())
            {
                // Root paths are selected again for every row. The first match is used, and no
                // match gives null.
                List<JsonNode> found = select(document, root.getKey());
                row.setProperty(root.getValue(), found.isEmpty() ? null : found.get(0).asText());
            }
            handler.onRowData(connection);
        }
    }
}
