package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;

/**
 * Reads a JSON document fed to it in pieces, and answers path queries such as /json/UpdateCount or
 * /json/A/B[0] over it once it is finished.
 */
public class JsonReader
{
    /**
     * One mapper shared by all readers, never configured after it is made.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Pieces are only collected here; nothing is parsed before finish.
     */
    private final StringBuilder text = new StringBuilder();
    private boolean buildTree;
    /**
     * Before finish, or after it with buildTree off, every query sees a missing node: hasPath is
     * false and getText is null.
     */
    private JsonNode tree = MissingNode.getInstance();
    private JsonNode selected = MissingNode.getInstance();

    /**
     * Whether finish keeps the document as a tree for path queries.
     */
    public void setBuildTree(boolean buildTree)
    {
        this.buildTree = buildTree;
    }

    public void feed(char[] data, int start, int length)
    {
        text.append(data, start, length);
    }

    /**
     * Ends the document and reads it.
     * @throws DatabaseException when the text is not JSON
     */
    public void finish() throws DatabaseException
    {
        try
        {
            // Empty input reads as an empty object, not an error.
            JsonNode document = MAPPER.readTree(text.length() == 0 ? "{}" : text.toString());
            // Without buildTree the text is still parsed, so bad JSON still fails, but the tree is
            // then dropped.
            tree = buildTree ? document : MissingNode.getInstance();
        }
        catch (java.io.IOException ex)
        {
            throw new DatabaseException(null, "Invalid JSON: " + ex.getMessage(), ex);
        }
        // Each finish starts selection at the top.
        rewind();
    }

    /** Goes back to the top of the document. */
    public void rewind()
    {
        selected = tree;
    }

    public boolean hasPath(String path)
    {
        return !find(path).isMissingNode();
    }

    /** Makes the node at the path the current one. */
    public void select(String path)
    {
        selected = find(path);
    }

    /** The text of the current node: a value's text, or a container's JSON. */
    public String getText()
    {
        // Strings lose their quotes, and JSON null gives "null". Objects and arrays give compact
        // JSON, and a missing node gives null.
        return selected.isValueNode() ? selected.asText() : selected.isMissingNode() ? null : selected.toString();
    }

    private JsonNode find(String path)
    {
        // Paths always start from the top, never from the selected node.
        JsonNode node = tree;
        // The /json/ prefix is optional. Empty steps from doubled or trailing slashes are skipped,
        // so /json/A/B[0] walks A, B, then element 0.
        for (String step : path.replaceFirst("^/json/?", "").split("/"))
        {
            if (step.isEmpty())
            {
                continue;
            }
            int bracket = step.indexOf('[');
            // path() never returns null: a missing key gives a missing node, and every later step
            // stays missing.
            node = node.path(bracket < 0 ? step : step.substring(0, bracket));
            if (bracket >= 0)
            {
                // One index per step, ending the step. In A[0][1] or A[x] the text between [ and
                // the last char is not a number and throws NumberFormatException.
                node = node.path(Integer.parseInt(step.substring(bracket + 1, step.length() - 1)));
            }
        }
        return node;
    }
}
