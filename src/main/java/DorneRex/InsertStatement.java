package DorneRex;

/**
 * INSERT INTO table [(columns)] VALUES (...), (...) or INSERT INTO table [(columns)] SELECT ....
 * Each column item carries the value given for it in the first row.
 */
public class InsertStatement extends AbstractTableItem {
    protected ObjectList<SelectItem> columns = new ObjectList<SelectItem>();
    protected ObjectList<Expression[]> rows = new ObjectList<Expression[]>();
    /**
     * Set for the INSERT ... SELECT form.
     */
    protected SelectStatement select;

    public InsertStatement(ExpressionParser session) {
        super(session);
    }

    @Override
    public ObjectList<SelectItem> getColumns() {
        return columns;
    }

    public ObjectList<Expression[]> getRows() {
        return rows;
    }

    public SelectStatement getSelect() {
        return select;
    }

    @Override
    public void execute(ExecutionContext context) throws Exception {
    }

    @Override
    public Object clone() {
        InsertStatement copy = new InsertStatement(session);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractTableItem from) {
        super.copyFrom(from);
        // from must be an InsertStatement; any other table item fails this cast.
        InsertStatement o = (InsertStatement) from;
        // Each list is cloned, so adding or removing on the copy leaves this statement's lists
        // alone. select is the same object in both.
        columns = o.columns.clone();
        rows = o.rows.clone();
        select = o.select;
    }
}
