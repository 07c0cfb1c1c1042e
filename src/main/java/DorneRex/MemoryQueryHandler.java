package DorneRex;

import java.sql.Types;
import java.util.Map;
import java.util.Vector;

/**
 * The #TEMP tables of the handler chain: INSERT INTO #name binds its rows, or loads a SELECT's,
 * into the connection's in-memory table, and a SELECT from #name is answered from it; the rest
 * goes on.
 */
public class MemoryQueryHandler extends AbstractQueryHandler
{
    private final ServiceContext memory;

    public MemoryQueryHandler(ConnectionConfig config, QueryHandler delegate)
    {
        super(config, delegate);
        // One ServiceContext per handler, so the #TEMP tables last across the statements this
        // handler runs.
        this.memory = new ServiceContext(config, this);
    }

    @Override
    public ColumnRequest execute(RequestContext context, ParameterList parameters, int maxItems) throws Exception
    {
        SqlStatement statement = context.getExecution().getStatement();
        AbstractTableItem item = statement.getTableItem();
        // Statements with no table item, or whose table is not a temp table, go to the next
        // handler unchanged.
        if (item == null || !ItemUtils.isTempTable(item.getTable()))
            return super.execute(context, parameters, maxItems);
        QuerySession session = new QuerySession(memory, statement);
        if (item instanceof InsertStatement)
        {
            // An INSERT answers with one row and one INTEGER column, @affectedrows, which holds
            // the bound count.
            Vector<Vector> count = new Vector<>();
            count.add(new Vector<Object>(java.util.List.of(insert((InsertStatement) item, parameters))));
            return new QueryPlan(session, item).plan(new ColumnInfo[] { new ColumnInfo(Map.of("ColumnName", "@affectedrows"), Types.INTEGER) },
                    count).build();
        }
        MemoryQueryStatement select = new MemoryQueryStatement();
        select.session = session;
        select.builderSource = session;
        select.context = context;
        select.parameters = parameters;
        select.profilingEnabled = true;
        select.prepare();
        return select.execute();
    }

    /** The rows bound into the #TEMP table, made from the column list or the SELECT's first row when new. */
    private int insert(InsertStatement insert, ParameterList parameters) throws Exception
    {
        String name = insert.getTable().getName();
        TempTable table = memory.getTable(name);
        if (insert.getSelect() != null)
        {
            // A new table takes its columns from a probe of the SELECT; an existing table keeps
            // the columns it has.
            if (table == null)
                table = memory.createTable(name, probe(insert.getSelect(), parameters).getColumns());
            return new StatementBinder(memory, table).loadTempTable(insert.getSelect(), parameters);
        }
        if (table == null)
        {
            // A new table with no SELECT gets every listed column as VARCHAR, in the order of the
            // column list.
            ColumnInfo[] columns = new ColumnInfo[insert.getColumns().size()];
            for (int i = 0; i < columns.length; i++)
                columns[i] = new ColumnInfo(Map.of("ColumnName", insert.getColumns().get(i).getName()), Types.VARCHAR);
            table = memory.createTable(name, columns);
        }
        StatementBinder binder = new StatementBinder(memory, table);
        // Converters are set from the table's columns before binding, so an existing table's types
        // govern the inserted values.
        binder.prepareConverters(insert.getColumns(), table.getColumns());
        return binder.bindBatchParameters(insert.getColumns(), insert.getRows(), parameters);
    }

    /** The SELECT's first row, whose columns the new #TEMP table takes. */
    private ColumnRequest probe(SelectStatement select, ParameterList parameters) throws Exception
    {
        // The SELECT is parsed again from its text, so the probe runs on its own statement and
        // execution, apart from the INSERT.
        SqlStatement statement = SqlStatement.parse(select.toString());
        LoadMemoryQuery probe = new LoadMemoryQuery();
        probe.session = new QuerySession(memory, statement);
        probe.context = new AthenaRequestState(config, new StatementExecution(statement));
        probe.parameters = parameters;
        probe.loadMemory = true;
        probe.prepare();
        return probe.getResult();
    }
}
