package DorneRex;

/**
 * Makes the nodes of the EDI document tree, named by type: 1 Elements, 2 Segment, 3 Interchange,
 * 4 Group, 5 Transaction, 6 root. Control nodes are tagged with their segment's name.
 */
public class NodeFactory
{
    /**
     * Index 0 is a filler so that NAMES[type] lines up with types 1 to 6; any other type throws.
     */
    private static final String[] NAMES = {"", "Elements", "Segment", "Interchange", "Group", "Transaction", "root"};

    public DocNode createNode(int type)
    {
        return new DocNode(type, NAMES[type], "", null);
    }

    public DocNode createControlNode(int type, EdiNode control)
    {
        // An Elements node (type 1) gets no segment name even when it has a control node.
        return new DocNode(type, NAMES[type], type == 1 ? "" : control.getName(), control);
    }

    public DocNode createSegmentNode(int type, String segment)
    {
        return new DocNode(type, NAMES[type], segment, null);
    }
}
