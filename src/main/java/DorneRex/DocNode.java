package DorneRex;

/**
 * A node of the EDI document tree. Path steps match a node's name or its tag, with an
 * optional 1-based [n] among the siblings that match.
 */
public class DocNode
{
    private final int type;
    private final String name;
    private final String tag;
    private final EdiNode control;
    private DocNode parent;
    private DocNode firstChild;
    /**
     * lastChild makes appending constant time over the singly linked nextSibling chain.
     */
    private DocNode lastChild;
    private DocNode nextSibling;

    public DocNode(int type, String name, String tag, EdiNode control)
    {
        this.type = type;
        this.name = name;
        this.tag = tag;
        this.control = control;
    }

    public int getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getTag()
    {
        return tag;
    }

    public EdiNode getControl()
    {
        return control;
    }

    public DocNode getParent()
    {
        return parent;
    }

    public DocNode getFirstChild()
    {
        return firstChild;
    }

    public DocNode getNextSibling()
    {
        return nextSibling;
    }

    /** Places the node after the existing children, whatever the insert type. */
    public void insertChild(DocNode node, int insertType)
    {
        appendChild(node);
    }

    public void appendChild(DocNode node)
    {
        node.parent = this;
        if (lastChild == null)
            firstChild = node;
        else
            lastChild.nextSibling = node;
        lastChild = node;
    }

    private boolean matches(String step)
    {
        return step.equals(name) || step.equals(tag);
    }

    /** Follows the path's steps; absolute means the first step names this node. Null on no match. */
    public DocNode find(PathTokenizer steps, boolean absolute)
    {
        DocNode node = this;
        // The first step is consumed and must match this node itself, by name or by tag.
        if (absolute && !matches(steps.nextToken()))
            return null;
        // Stops at the first step that matches nothing, and returns null.
        while (node != null && steps.hasMoreTokens())
            node = node.child(steps.nextToken());
        return node;
    }

    private DocNode child(String step)
    {
        // "." stays on the node and ".." goes up; above the root this gives null.
        if (step.equals("."))
            return this;
        if (step.equals(".."))
            return parent;
        int index = 1;
        int bracket = step.indexOf('[');
        // bracket > 0 requires a name before it, so "[2]" alone is taken as a plain name.
        if (bracket > 0 && step.endsWith("]"))
        {
            index = XmlUtils.toInt(step.substring(bracket + 1, step.length() - 1));
            step = step.substring(0, bracket);
        }
        for (DocNode c = firstChild; c != null; c = c.nextSibling)
        {
            // index counts down over matching siblings only: ISA[2] is the second child named or
            // tagged ISA. An index of 0 or below never reaches 0 and finds nothing.
            if (c.matches(step) && --index == 0)
                return c;
        }
        return null;
    }

    /** The absolute path, with the position of each node among the same-named siblings. */
    public String getPath()
    {
        // The root adds no step, so its children's paths start with "/".
        if (parent == null)
            return "";
        int index = 1;
        for (DocNode c = parent.firstChild; c != this; c = c.nextSibling)
        {
            // Counts by name only, while find also matches tags; the path built here is read back
            // by name.
            if (c.name.equals(name))
                index++;
        }
        return parent.getPath() + "/" + name + "[" + index + "]";
    }
}
