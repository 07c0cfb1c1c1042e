package DorneRex;

/**
 * A table item whose SQL goes to Athena as written, so it has no rows of its own to produce here.
 */
public class PassthroughTableItem extends AbstractTableItem
{
    public PassthroughTableItem(ExpressionParser session)
    {
        super(session);
    }

    @Override
    public void execute(ExecutionContext context) throws Exception
    {
        // Always throws, so any path that runs this item locally fails rather than returning no
        // rows.
        throw new DatabaseException("passthrough", "A passthrough query runs only on the server.");
    }

    @Override
    public Object clone()
    {
        // The copy carries only the name and the table.
        PassthroughTableItem copy = new PassthroughTableItem(session);
        copy.setName(getName());
        copy.setTable(getTable());
        return copy;
    }
}
