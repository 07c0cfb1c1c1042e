package DorneRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * The runtime context of a script run: its items, its output, the items it pushes, the stack of
 * running tags with the current position, and the operations that rsb:call can invoke by name.
 */
public class RenderContext
{
    /**
     * Run state that a script shares with the templates and includes it runs.
     */
    public static class State
    {
        /** Paths of the templates and includes being run, innermost last. */
        public Stack callStack = new Stack();
        /** Names of the items that are copied into every rendered template. */
        public Vector parameterNames = new Vector();
        /** The frames of the results being written, innermost last. */
        public Stack frames = new Stack();
        /** Table definitions by operation name. */
        public Hashtable tables = new Hashtable();
        /** Run options by name, such as FormatAsEntry = "true". */
        public Hashtable options = new Hashtable();
    }

    public State state = new State();
    public Hashtable variables = new Hashtable();
    public Hashtable<String, ScriptItem> items = new Hashtable<>();
    /** The items the script pushed, shared with child contexts. */
    public Vector<ScriptItem> results = new Vector<>();
    /** Host objects handed to operations through Connection2.getAttribute. */
    public Hashtable<String, Object> attributes = new Hashtable<>();
    /** Values that win over an alias tag's own attributes. */
    public ValueMap values = new ValueMap();
    /** When set, each pushed item is also written through it. */
    public ResultWriter writer;
    /**
     * The frame that writer.write gets with each pushed item.
     */
    public ExecutionFrame frame;
    /** The folder that '~' stands for. */
    public String homePath = System.getProperty("user.dir");
    /** The error last reported and the position it was raised at. */
    public ServiceException lastError;
    /**
     * The flags value that was current when lastError was recorded.
     */
    public int errorFlags;

    private final Map<String, Class> operations;
    private final OutputStream output;
    private final Stack<Object> tags = new Stack<>();
    /**
     * Every context starts with an empty-named default item; newChild may replace it.
     */
    private ScriptItem defaultItem = new ScriptItem("");
    private int flags;

    /**
     * @param operations the operation classes by name (each a RecordVisitor)
     * @param output where the script's text goes
     */
    public RenderContext(Map<String, Class> operations, OutputStream output)
    {
        this.operations = operations;
        this.output = output;
    }

    /**
     * A context for a nested template, writing to its own output and sharing pushed items, host
     * objects, values and writer.
     */
    public RenderContext newChild(Object caller, ScriptItem defaultItem, OutputStream out)
    {
        // The child has its own items, variables, state and tag stack. Only the fields copied
        // below are shared, by reference.
        RenderContext child = new RenderContext(operations, out);
        child.results = results;
        child.attributes = attributes;
        child.values = values;
        child.writer = writer;
        child.frame = frame;
        child.homePath = homePath;
        // A null argument leaves the child's own empty default item.
        if (defaultItem != null)
            child.defaultItem = defaultItem;
        return child;
    }

    /** Sets the current position (the line of the running tag). */
    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public void push(Object tag)
    {
        tags.push(tag);
    }

    public void pop(Object tag)
    {
        // The argument is not compared: the top tag is removed whatever it is. On an empty stack
        // nothing happens.
        if (!tags.isEmpty())
            tags.pop();
    }

    /**
     * Records the error and where it was raised; the innermost tag reports first.
     */
    public void reportError(Object tag, ServiceException ex)
    {
        // When the same exception is reported again by each enclosing tag, the position from the
        // first, innermost report is kept.
        if (ex != lastError)
        {
            lastError = ex;
            errorFlags = flags;
        }
    }

    public OutputStream getOutput()
    {
        return output;
    }

    /** Creates an empty item, replacing one of the same name. */
    public ScriptItem createItem(String name)
    {
        ScriptItem item = new ScriptItem(name);
        items.put(name, item);
        return item;
    }

    /** The item of that name; null if there is none. */
    public ScriptItem getItem(String name)
    {
        return items.get(name);
    }

    /** The item of that name, created when there is none. */
    public ScriptItem findItem(String name)
    {
        ScriptItem item = items.get(name);
        return item != null ? item : createItem(name);
    }

    public ScriptItem getDefaultItem()
    {
        return defaultItem;
    }

    /** Makes the item the default one and gives back the one it replaces. */
    public ScriptItem setDefaultItem(ScriptItem item)
    {
        ScriptItem old = defaultItem;
        defaultItem = item;
        return old;
    }

    /**
     * Adds a copy of the item to the pushed items, and writes it when a writer is set.
     */
    public void pushItem(DataItem item) throws DatabaseException
    {
        // Anything that is not a ScriptItem gets an empty name. The copy, not the item, is what
        // results and the writer receive.
        ScriptItem copy = new ScriptItem(item instanceof ScriptItem ? ((ScriptItem) item).name : "");
        copy.addFrom(item);
        results.add(copy);
        if (writer != null)
            writer.write(frame, copy);
    }

    /** A stream over the file; null when it cannot be opened. */
    public InputStream openStream(String path)
    {
        try
        {
            // A missing path or a directory gives null without an open. An IOException while
            // opening also gives null.
            return new File(path).isFile() ? new FileInputStream(path) : null;
        }
        catch (IOException ex)
        {
            return null;
        }
    }

    public ValueMap getValues()
    {
        return values;
    }

    public ValueMap newValues()
    {
        // Each call gives a fresh map, not tied to values.
        return new ValueMap();
    }

    /**
     * Runs the operation registered under the name and gives back the rows it pushed. The host
     * objects given here (null for none) replace the context's own for this call.
     */
    public Vector<ConnectionProperties> invoke(String name, ValueMap inputs, Object connection, Object query, Object pageProvider) throws DatabaseException
    {
        // A null map, a null name and an unknown name all end in the same not-registered error.
        Class type = operations == null || name == null ? null : operations.get(name);
        if (type == null)
            throw new DatabaseException("rsb:call", "The operation " + name + " is not registered.");
        RecordVisitor op;
        try
        {
            // Every call creates a new operation through its no-argument constructor. A class
            // without one, or one that is not a RecordVisitor, fails here.
            op = (RecordVisitor) type.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException | ClassCastException ex)
        {
            throw new DatabaseException("rsb:call", "The operation " + name + " could not be created: " + ErrorCodeException.messageOf(ex), ex);
        }
        // The objects go into a copy, so the keys "connection", "query" and "pageprovider" never
        // change the context's attributes.
        Hashtable<String, Object> objects = new Hashtable<>(attributes);
        if (connection != null) objects.put("connection", connection);
        if (query != null) objects.put("query", query);
        if (pageProvider != null) objects.put("pageprovider", pageProvider);
        ScriptConnection con = new ScriptConnection(inputs, objects);
        op.process(con);
        // The rows the operation pushed through the ScriptConnection.
        return con.rows;
    }
}
