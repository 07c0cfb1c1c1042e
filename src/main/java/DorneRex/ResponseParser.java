package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads a JSON answer into records: one per element that the first xpath selects (an array on the
 * way gives one per element; "/" is the whole document), each value under the path of its members
 * joined by the path separator. With extra xpaths, one record per element that each of them selects
 * inside each first-xpath element instead, its values prefixed by that relative path in lower case
 * and joined by the scalar members of the outer element. The records go to the handler, a
 * ParseEventListener, in batches once the document ends; captured values (such as /json/NextToken)
 * are kept by name.
 */
public class ResponseParser implements CharacterHandler
{
    /**
     * Shared by all parsers. Reading trees with an ObjectMapper whose configuration never changes
     * is thread-safe.
     */
    static final ObjectMapper JSON = new ObjectMapper();

    protected final Connection2 connection;
    /**
     * The whole answer is buffered; nothing is parsed until endDocument.
     */
    protected final StringBuilder text = new StringBuilder();
    private Object handler;
    private int batchSize = 1;
    private boolean streaming = true;
    private boolean trimValues;
    private char separator = '.';
    private String contentType = "";
    private final ArrayList<String> xpaths = new ArrayList<>();
    private final ArrayList<String> extraXPaths = new ArrayList<>();
    private final Hashtable<String, String> capture = new Hashtable<>();
    private final Hashtable<String, Vector> captured = new Hashtable<>();
    private boolean ended;

    public ResponseParser(Connection2 connection)
    {
        this.connection = connection;
    }

    public void setHandler(Object handler)
    {
        this.handler = handler;
    }

    protected Object getHandler()
    {
        return handler;
    }

    /** The number of records handed over at a time. */
    public void setBatchSize(int batchSize)
    {
        // Sizes below 1 become 1, so the batch loop always moves forward.
        this.batchSize = Math.max(1, batchSize);
    }

    /** Whether records are handed over in batches; otherwise all in one at the end. */
    public void setStreaming(boolean streaming)
    {
        this.streaming = streaming;
    }

    /** XML namespaces; a JSON answer has none, so they are not used. */
    public void setNamespaces(Hashtable namespaces)
    {
    }

    /** Validation against a schema; JSON answers are not validated. */
    public void setValidating(boolean validating)
    {
    }

    public void setTrimValues(boolean trimValues)
    {
        this.trimValues = trimValues;
    }

    public void setPathSeparator(char separator)
    {
        this.separator = separator;
    }

    public void setExtraXPaths(ArrayList<String> paths)
    {
        extraXPaths.clear();
        extraXPaths.addAll(paths);
    }

    /**
     * @param capture the paths of values to keep, each with the name it is kept under
     * @param xpaths the paths of the elements that become records
     * @param reset true to forget the values captured before
     */
    public void configure(Hashtable<String, String> capture, ArrayList xpaths, boolean reset)
    {
        // Capture paths are added to the existing ones and never removed, while xpaths are
        // replaced.
        this.capture.putAll(capture);
        this.xpaths.clear();
        this.xpaths.addAll(xpaths);
        if (reset)
        {
            // Without reset, values captured from earlier documents stay unless the same name is
            // captured again.
            captured.clear();
        }
    }

    /** The answer's content type; JSON is read, and an empty type is taken for JSON. */
    public void setContentType(String contentType)
    {
        this.contentType = contentType == null ? "" : contentType;
    }

    /** The captured values by normalized name, each with the values found in order. */
    public Map<String, Vector> getCapturedValues()
    {
        return captured;
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        text.append(ch, start, length);
    }

    /** Ends the document once; an answer with no text gives no records. */
    public void close() throws DatabaseException
    {
        // An empty answer never reaches endDocument, so it gives no records and no captures.
        if (!ended && text.length() > 0)
        {
            endDocument();
        }
        ended = true;
    }

    @Override
    public void endDocument() throws DatabaseException
    {
        // ended is set before parsing, so a later close does nothing even if parsing throws.
        ended = true;
        JsonNode document = readDocument();
        for (Map.Entry<String, String> entry : capture.entrySet())
        {
            Vector values = new Vector();
            for (JsonNode node : select(document, entry.getKey()))
            {
                values.add(value(node));
            }
            // A path that finds nothing leaves any earlier values under that name in place.
            if (!values.isEmpty())
            {
                captured.put(StringUtil.normalizeKey(entry.getValue()), values);
            }
        }
        ArrayList<ConnectionProperties> records = new ArrayList<>();
        for (String xpath : xpaths)
        {
            for (JsonNode element : select(document, xpath))
            {
                if (extraXPaths.isEmpty())
                {
                    ConnectionProperties record = PropertiesFactory.create();
                    flatten(element, "", record, 0);
                    records.add(record);
                }
                else
                {
                    // With extra xpaths, a first-xpath element gives no record of its own.
                    readNested(element, xpath, records);
                }
            }
        }
        // A handler that is not a ParseEventListener receives no records; the captured values are
        // still kept.
        if (handler instanceof ParseEventListener)
        {
            // With 5 records and batchSize 2 the batches are 2, 2 and 1. Without streaming all
            // records go in one batch. max(1, ...) keeps the step positive when there are no
            // records.
            int size = streaming ? batchSize : Math.max(1, records.size());
            for (int i = 0; i < records.size(); i += size)
            {
                ((ParseEventListener) handler).processRows(new ArrayList<>(records.subList(i, Math.min(records.size(), i + size))));
            }
        }
    }

    /** The document; an empty one stands for an empty object. */
    protected JsonNode readDocument() throws DatabaseException
    {
        // The test is a case-insensitive substring match, so "application/x-amz-json-1.1" passes.
        if (!contentType.isEmpty() && !contentType.toLowerCase().contains("json"))
        {
            throw new DatabaseException(null, "The response has the unsupported content type " + contentType + ".");
        }
        try
        {
            // An empty body is parsed as {}.
            return JSON.readTree(text.length() == 0 ? "{}" : text.toString());
        }
        catch (IOException ex)
        {
            throw new DatabaseException(null, "Unable to parse the response: " + ex.getMessage(), ex);
        }
    }

    /** The records of the extra xpaths inside one element of the first xpath. */
    private void readNested(JsonNode element, String xpath, ArrayList<ConnectionProperties> records) throws DatabaseException
    {
        List<String> outer = steps(xpath);
        // Without a connection, or when either parameter is empty, no mapped value is added.
        String mapName = connection == null ? null : connection.getParameter("elementmap:name");
        String mapPath = connection == null ? null : connection.getParameter("elementmap:path");
        for (String extra : extraXPaths)
        {
            List<String> inner = steps(extra);
            // The first outer.size() steps of the extra path are dropped, so it is read relative
            // to the element. With outer /json/Rows and extra /json/Rows/Data, inner is [Data] and
            // the prefix is "data".
            inner = inner.subList(Math.min(outer.size(), inner.size()), inner.size());
            String prefix = String.join(String.valueOf(separator), inner).toLowerCase();
            for (JsonNode node : select(element, inner, 0, new ArrayList<>()))
            {
                ConnectionProperties record = PropertiesFactory.create();
                // Only the element's scalar members join each record, under lower-cased names. Its
                // objects and arrays are left out.
                element.fields().forEachRemaining(e ->
                {
                    if (e.getValue().isValueNode())
                    {
                        record.setProperty(e.getKey().toLowerCase(), value(e.getValue()));
                    }
                });
                flatten(node, prefix, record, 0);
                if (!StringUtil.isEmpty(mapName) && !StringUtil.isEmpty(mapPath))
                {
                    List<String> path = steps(mapPath);
                    // The map path is made relative in the same way. Only the first match is used,
                    // and no match gives null.
                    List<JsonNode> found = select(element, path.subList(Math.min(outer.size(), path.size()), path.size()), 0, new ArrayList<>());
                    record.setProperty(mapName, found.isEmpty() ? null : value(found.get(0)));
                }
                records.add(record);
            }
        }
    }

    /** The steps of a path, without a leading json step. */
    static List<String> steps(String path)
    {
        List<String> result = new ArrayList<>();
        for (String step : path.split("/"))
        {
            if (!step.isEmpty())
            {
                result.add(step);
            }
        }
        // Only a leading "json" step is dropped. "/" and "" give no steps, which selects the node
        // itself.
        if (!result.isEmpty() && result.get(0).equals("json"))
        {
            result.remove(0);
        }
        return result;
    }

    static List<JsonNode> select(JsonNode document, String path)
    {
        return select(document, steps(path), 0, new ArrayList<>());
    }

    /** The nodes at the steps; an array on the way is entered element by element. */
    static List<JsonNode> select(JsonNode node, List<String> steps, int index, List<JsonNode> found)
    {
        if (node == null || node.isMissingNode())
        {
            return found;
        }
        if (node.isArray())
        {
            // Entering an array uses up no step, so arrays at any depth fan out. An array at the
            // last step gives its elements, not the array.
            node.forEach(item -> select(item, steps, index, found));
        }
        else if (index == steps.size())
        {
            found.add(node);
        }
        else
        {
            // A missing member gives null, and the next call stops at the null check.
            select(node.get(steps.get(index)), steps, index + 1, found);
        }
        return found;
    }

    /** The text of a value, trimmed when asked; null for a JSON null. */
    private String value(JsonNode node)
    {
        // Objects and arrays become their JSON text.
        String result = node.isNull() ? null : node.isValueNode() ? node.asText() : node.toString();
        return trimValues && result != null ? result.trim() : result;
    }

    /** Puts each value under the path of its members; the values of an array are instances. */
    protected void flatten(JsonNode node, String prefix, ConnectionProperties record, int instance) throws DatabaseException
    {
        if (node.isObject())
        {
            // Nested names are joined by the separator: {"a":{"b":1}} gives "a.b" = "1".
            node.fields().forEachRemaining(e -> flatten(e.getValue(), prefix.isEmpty() ? e.getKey() : prefix + separator + e.getKey(), record, instance));
        }
        else if (node.isArray())
        {
            for (int i = 0; i < node.size(); i++)
            {
                // All elements go under the same path, with their index as the instance. An inner
                // array uses its own index.
                flatten(node.get(i), prefix, record, i);
            }
        }
        else if (!prefix.isEmpty())
        {
            // A scalar reached with an empty prefix has no name and is dropped.
            record.setProperty(prefix, value(node), instance);
        }
    }
}
