package DorneRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The innermost handler: runs the SELECTs the others pass on (the table selects read in the S3
 * fetch mode) through sys_data and reads the whole result at once.
 */
public class AthenaQueryHandler extends AbstractQueryHandler
{
    public AthenaQueryHandler(ConnectionConfig config, QueryHandler delegate)
    {
        super(config, delegate);
    }

    @Override
    public ColumnRequest execute(RequestContext context, ParameterList parameters, int maxItems) throws Exception
    {
        StatementExecution execution = context.getExecution();
        AbstractTableItem item = execution.getStatement().getTableItem();
        // Without a table item the statement is passthrough, and the script receives this fixed
        // Table name.
        String tableName = item == null ? "passthrough table" : item.getName();
        Hashtable inputs = new Hashtable();
        inputs.put("Table", tableName);
        // the statement's own id, so that a cached execution's column names are not taken for its columns
        inputs.put("queryid", "request:" + context.getRequestId());
        Connection2 frame = executor().execute(new ResultRequest(context, execution, parameters, maxItems, "sys_data.rsd", 0,
                RequestType.CALL_TABLE_DATA, inputs), null);
        DirectFetcher fetcher = new DirectFetcher(this, config, frame, inputs, context, execution, "sys_data.rsd", maxItems);
        // No headers means the script gave no result, so an empty first page is returned.
        if (fetcher.getHeaders() == null)
            return new ResultBuilder(config, null).page(0).build();
        ColumnInfo[] columns = TableResolver.buildColumnMetadata(config, tableName, fetcher.getHeaders());
        // as in PassthroughQueryHandler: with no row limit, every row comes through the fetcher
        List rows = fetcher.getRows();
        ResultSource source = new ResultSource(config, item, Paging.isUnlimited(maxItems) ? new ArrayList() : rows);
        source.setMetadata(new ResultMetadata(item == null ? new ObjectList<SelectItem>() : item.getColumns(), columns));
        return new ResultBuilder(config, source).fetch(fetcher, 5).build();
    }
}
