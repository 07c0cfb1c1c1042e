package DorneRex;

/**
 * A merge step that applies one kind of row change.
 */
public class MergeOperation
{
    private final MergeAction action;

    public MergeOperation(MergeAction action)
    {
        this.action = action;
    }
}
