package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A response parser for one service action, that reads a value of type T from the answer: the
 * node at its path (members joined by '.'), or the whole document when the path is empty.
 */
public abstract class TypedResponseParser<T> extends ResponseParserBase implements ResponseHandler<T>
{
    private String operation;
    /**
     * Never null: forOperation keeps the old path on null, and onDocument calls isEmpty on it.
     */
    protected String path = "";
    private T result;

    /**
     * Names the action the parser reads the answer of, and the path of the value it reads; a null
     * path keeps the one prepare set.
     */
    TypedResponseParser<T> forOperation(String operation, String path)
    {
        this.operation = operation;
        this.path = path == null ? this.path : path;
        return this;
    }

    @Override
    protected void prepare() throws DatabaseException
    {
    }

    @Override
    public String getOperation()
    {
        return operation;
    }

    /** Reads the result from the whole document. */
    void onDocument(JsonNode document) throws DatabaseException
    {
        JsonNode node = document;
        for (String step : path.isEmpty() ? new String[0] : path.split("\\."))
        {
            // path() never returns null: a missing member gives a missing node, which read() still
            // receives. "a.b" reads document.a.b.
            node = node.path(step);
        }
        result = read(node, document);
    }

    /**
     * @param node the node at the path
     * @param document the whole document, for values beside the path such as NextToken
     */
    protected abstract T read(JsonNode node, JsonNode document) throws DatabaseException;

    @Override
    public T getResult()
    {
        return result;
    }

    /** The node as properties named by the paths of its values, members joined by '.'. */
    static ConnectionProperties flatten(JsonNode node) throws DatabaseException
    {
        ConnectionProperties props = PropertiesFactory.create();
        // Empty prefix and depth 0, so the node's own members start the names.
        new ResponseParser(null).flatten(node, "", props, 0);
        return props;
    }
}
