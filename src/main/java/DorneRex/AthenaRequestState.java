/*
 * Carries the state of one Athena request: the connection settings and execution it was created
 * with, and values that callers set later, such as the result handler, fetch size and data reader.
 * Each instance takes a numeric request id from a counter shared by all instances, and it keeps
 * its own case-insensitive property map.
 */
package DorneRex;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

public class AthenaRequestState implements RequestContext
{
    /**
     * Shared by all instances; incrementAndGet is atomic across threads, and since the counter
     * starts at 0 the first id handed out is 1.
     */
    private static AtomicLong nextRequestId;
    private String requestId;
    private int fetchSize;
    private ConnectionConfig settings;
    private StatementExecution execution;
    private ResultHandler resultHandler;
    private AthenaResultReader dataReader;
    private boolean passthrough;
    private Hashtable<String,String> customProperties;
    private final Diagnostics diagnostics;

    static {
        AthenaRequestState.nextRequestId = new AtomicLong();
        AthenaRequestState.nextRequestId.set(0L);
    }

    public AthenaRequestState(final ConnectionConfig settings, final StatementExecution execution) {
        this.diagnostics = new Diagnostics(null);
        this.settings = settings;
        this.execution = execution;
        this.requestId = nextId() + "";
        try {
            // Defaults from the QueryPassthrough property; any exception while reading it leaves
            // passthrough false, and setPassthrough can change it later.
            this.passthrough = StringUtil.toBoolean(this.settings.getProperty("QueryPassthrough"), false);
        }
        catch (Exception ex) {
            this.passthrough = false;
        }
    }

    private static long nextId() {
        long id = AthenaRequestState.nextRequestId.incrementAndGet();
        if (id >= Integer.MAX_VALUE) {
            id = 0L;
        }
        return id;
    }

    @Override
    public ConnectionConfig getSettings() {
        return this.settings;
    }

    @Override
    public String getRequestId() {
        return this.requestId;
    }

    @Override
    public void close() throws Exception {
    }

    @Override
    public StatementExecution getExecution() {
        return this.execution;
    }

    @Override
    public ResultHandler getResultHandler() {
        return this.resultHandler;
    }

    @Override
    public void setResultHandler(final ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public int getFetchSize() {
        return this.fetchSize;
    }

    @Override
    public void setFetchSize(final int fetchSize) {
        this.fetchSize = fetchSize;
    }

    @Override
    public boolean isPassthrough() {
        return this.passthrough;
    }

    @Override
    public void setPassthrough(final boolean passthrough) {
        this.passthrough = passthrough;
    }

    @Override
    public String getProperty(final String name) {
        // Keys are stored lowercased, so getProperty("Region") finds a value set under "REGION";
        // before any property is set, null is returned.
        if (this.customProperties != null && this.customProperties.containsKey(name.toLowerCase())) {
            return this.customProperties.get(name.toLowerCase());
        }
        return null;
    }

    @Override
    public void setProperty(final String name, final String value) {
        // Null or empty names are ignored. The map is created on the first accepted name, and
        // because it is a Hashtable a null value throws NullPointerException.
        if (!StringUtil.isNullOrEmpty(name)) {
            if (this.customProperties == null) {
                this.customProperties = new Hashtable<String,String>();
            }
            this.customProperties.put(name.toLowerCase(), value);
        }
    }

    @Override
    public Diagnostics getDiagnostics() {
        return this.diagnostics;
    }

    /**
     * Package-private setter, so only code in this package attaches the reader that getDataReader
     * returns.
     */
    void setDataReader(final AthenaResultReader dataReader) {
        this.dataReader = dataReader;
    }

    public AthenaResultReader getDataReader() {
        return this.dataReader;
    }
}
