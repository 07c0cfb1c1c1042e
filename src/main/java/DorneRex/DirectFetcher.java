package DorneRex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the whole result in one go: after the script ran the query and gave its columns, the rows
 * come from the result CSV at the query's output location in S3, read with a signed GET. In the
 * GetQueryResultsStream mode the rows come from the stream instead, page after page.
 */
public class DirectFetcher extends PagingFetcher
{
    private final boolean stream;

    public DirectFetcher(QueryHandler handler, ConnectionConfig config, Connection2 frame, Hashtable inputs,
            RequestContext context, StatementExecution execution, String script, int maxItems) throws DatabaseException
    {
        super(handler, config, frame, inputs, context, execution, script, maxItems);
        // In stream mode the CSV is never read, and the rows come page by page through nextPage.
        stream = AthenaConnectorRegistry.chooseFetchMode(config, execution.getStatement()) == ResultFetcherMode.GET_QUERY_RESULTS_STREAM;
        // the execution id sys_data stored under its operation name (SysDataReader: "sysdata:" + queryid)
        String id = (String) CatalogUtil.get(CatalogUtil.getResultCache(frame), "QueryExec:sysdata:" + inputs.get("queryid"));
        // Without headers or a stored execution id, no rows are set here.
        if (getHeaders() != null && id != null && !stream)
        {
            ConnectionProperties props = AthenaConnectionFactory.createProperties(frame);
            // The CSV is only read after the query has completed.
            String location = new QueryClient(frame, props).waitForQueryCompletion(id).getOutputLocation();
            // The whole object is held in memory and decoded as UTF-8.
            setRows(readCsv(frame, new String(getObject(props, location), StandardCharsets.UTF_8)));
        }
    }

    @Override
    protected Connection2 nextPage() throws Exception
    {
        // null ends paging: outside stream mode every row was already set in the constructor.
        return stream ? super.nextPage() : null;
    }

    /** The object at the s3://bucket/key location, read with a GET signed for s3 in the Region. */
    static byte[] getObject(ConnectionProperties props, String location) throws DatabaseException
    {
        return ResultCleaner.sendS3(PropertiesFactory.create(), props, null, "GET", "/" + location.substring("s3://".length()));
    }

    /**
     * The rows of CSV text (RFC 4180), header line first: one record a line with its values by
     * header name; an empty field without quotes is null.
     */
    static List<ConnectionProperties> readCsv(Connection2 frame, String text) throws DatabaseException
    {
        List<ConnectionProperties> rows = new ArrayList<>();
        List<String> header = null;
        int i = 0;
        int n = text.length();
        // Ends at the end of the text, so a trailing line break adds no empty row.
        while (i < n)
        {
            List<String> fields = new ArrayList<>();
            boolean end = false;
            while (!end)
            {
                StringBuilder field = new StringBuilder();
                // A quoted field may hold commas, line breaks and doubled quotes.
                boolean quoted = i < n && text.charAt(i) == '"';
                if (quoted)
                {
                    for (i++; i < n; i++)
                    {
                        char c = text.charAt(i);
                        // Inside quotes, "" stands for one quote, so "a""b" reads as a"b.
                        if (c == '"' && i + 1 < n && text.charAt(i + 1) == '"')
                            field.append(text.charAt(++i));
                        else if (c == '"')
                            break;
                        else
                            field.append(c);
                    }
                    // Steps past the closing quote; any text after it, up to the delimiter, is
                    // appended as well.
                    i++;
                }
                while (i < n && text.charAt(i) != ',' && text.charAt(i) != '\n' && text.charAt(i) != '\r')
                    field.append(text.charAt(i++));
                // Only an unquoted empty field is null: the line a,,"" gives a, null and an empty
                // string.
                fields.add(quoted || field.length() > 0 ? field.toString() : null);
                if (i < n && text.charAt(i) == ',')
                    i++;
                else
                {
                    end = true;
                    // CRLF, a lone CR and a lone LF all end a line.
                    if (i < n && text.charAt(i) == '\r')
                        i++;
                    if (i < n && text.charAt(i) == '\n')
                        i++;
                }
            }
            if (header == null)
            {
                header = fields;
                // The first line only names the columns and is never a row.
                continue;
            }
            ConnectionProperties row = frame.createRecord();
            // Fields beyond the header are dropped, and a line with fewer fields leaves the last
            // columns unset.
            for (int f = 0; f < header.size() && f < fields.size(); f++)
                row.setProperty(header.get(f), fields.get(f));
            rows.add(row);
        }
        return rows;
    }
}
