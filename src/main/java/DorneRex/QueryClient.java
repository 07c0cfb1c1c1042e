/*
 * Wraps the query service calls for one connection. Each method builds a fresh request executor
 * from the connection, sets a JSON payload and runs it with the matching response parser.
 * waitForQueryCompletion polls the execution status until it leaves the queued and running states,
 * and records a failure reason in lastError instead of throwing. The two metadata listings page
 * through results using next tokens. lastError is the only state kept between calls, and this
 * class sets it but never clears it.
 */
package DorneRex;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryClient {
   private final Connection2 connection;
   private final ConnectionProperties properties;
   private DatabaseException lastError;

   public QueryClient(Connection2 connection, ConnectionProperties properties) {
      this.connection = connection;
      this.properties = properties;
   }

   /**
    * Only a single request is sent, built from the values 50 and null; no further pages are
    * requested here.
    */
   public ArrayList<String> listNamedQueries() throws DatabaseException {
      RequestExecutor cursor = AthenaConnectionFactory.createClient(this.connection);
      String json = AthenaJsonBuilder.buildPagedJson(50, null);
      cursor.setPayload(json);
      return cursor.execute(ResponseParserBase.listNamedQueries(this.connection));
   }

   /**
    * The caller supplies the complete JSON payload, and the response is parsed into one property
    * set per returned query.
    */
   public ConnectionProperties[] batchGetNamedQueries(String json) throws DatabaseException {
      RequestExecutor cursor = AthenaConnectionFactory.createClient(this.connection);
      cursor.setPayload(json);
      return cursor.execute(ResponseParserBase.batchGetNamedQuery(this.connection));
   }

   /**
    * A null or empty execution id in the response is treated as failure and raises an error naming
    * the query text, so any value returned is non-empty.
    */
   public String startQueryExecution(String query, String json) throws DatabaseException {
      RequestExecutor cursor = AthenaConnectionFactory.createClient(this.connection);
      cursor.setPayload(json);
      String queryExecutionId = cursor.execute(ResponseParserBase.startQueryExecution(this.connection));
      if (StringUtil.isNullOrEmpty(queryExecutionId)) {
         throw AthenaException.create("Unable to start execution for query: [{0}].", query);
      } else {
         return queryExecutionId;
      }
   }

   public String createNamedQuery(String query, String json) throws DatabaseException {
      RequestExecutor cursor = AthenaConnectionFactory.createClient(this.connection);
      cursor.setPayload(json);
      return cursor.execute(ResponseParserBase.createNamedQuery(this.connection));
   }

   /**
    * The response is parsed but its result is discarded; problems reach the caller only as a
    * DatabaseException from execute.
    */
   public void deleteNamedQuery(String json) throws DatabaseException {
      RequestExecutor cursor = AthenaConnectionFactory.createClient(this.connection);
      cursor.setPayload(json);
      cursor.execute(ResponseParserBase.deleteNamedQuery(this.connection));
   }

   public void stopQueryExecution(String json) throws DatabaseException {
      RequestExecutor cursor = AthenaConnectionFactory.createClient(this.connection);
      cursor.setPayload(json);
      cursor.execute(ResponseParserBase.stopQueryExecution(this.connection));
   }

   public String getQueryState(String json) throws DatabaseException {
      RequestExecutor cursor = AthenaConnectionFactory.createClient(this.connection);
      cursor.setPayload(json);
      return cursor.execute(ResponseParserBase.getQueryState(this.connection));
   }

   /**
    * Polls until the lowercased state is anything other than queued or running, then returns that
    * state with the output location from the last poll. A failed state ends the loop and stores
    * code 300 with the state change reason in lastError; it does not throw.
    */
   public QueryCompletion waitForQueryCompletion(String queryId) throws DatabaseException {
      boolean done = false;
      // When the interval resolves to 100 ms, the wait doubles after each poll while it is below
      // 1000: 100, 200, 400, 800, then 1600 from then on. Any other configured interval stays
      // fixed.
      int pollingInterval = StringUtil.parseInt(this.properties.getProperty("PollingInterval"), 100);
      boolean exponentialBackoff = pollingInterval == 100;
      long endTime = 0L;
      // QueryTimeout is read in seconds, defaults to 1800 and is converted to milliseconds. Zero
      // or a negative value leaves endTime at 0, which disables the deadline.
      int timeout = StringUtil.parseInt(this.properties.getProperty("QueryTimeout"), 1800) * 1000;
      if (timeout > 0) {
         endTime = System.currentTimeMillis() + timeout;
      }

      RequestExecutor cursor = AthenaConnectionFactory.createClient(this.connection);
      String state = null;
      String outputLocation = null;

      while(!done) {
         String json = AthenaJsonBuilder.getQueryExecutionJson(queryId);
         cursor.setPayload(json);
         ConnectionProperties props = cursor.execute(ResponseParserBase.getQueryExecution(this.connection));
         String strState = props.getProperty("QueryExecution.Status.State");
         outputLocation = props.getProperty("QueryExecution.ResultConfiguration.OutputLocation");
         // A missing state becomes the empty string, which counts as done, so the loop ends and
         // returns an empty state.
         state = strState == null ? "" : strState.toLowerCase();
         done = !state.equals("queued") && !state.equals("running");
         if (state.equals("failed")) {
            this.lastError = new DatabaseException("300", props.getProperty("QueryExecution.Status.StateChangeReason"));
         } else if (!done && endTime > 0L && System.currentTimeMillis() > endTime) {
            throw ExceptionMapper.wrap(AthenaException.builder("The query with Id='{0}' has expired. You can increase the timeout by setting the QueryTimeout connection property to a higher value.", new Object[]{queryId}).setErrorCode(327681).build());
         }

         if (!done) {
            StringUtil.sleep(new Object(), pollingInterval);
            if (exponentialBackoff && pollingInterval < 1000) {
               pollingInterval *= 2;
            }
         }
      }

      return new QueryCompletion(state, outputLocation);
   }

   public ResultCleaner.TableMetadata getTableMetadata(String catalog, String database, String table) throws DatabaseException {
      RequestExecutor cursor = AthenaConnectionFactory.createClient(this.connection);
      String json = AthenaJsonBuilder.getTableMetadataJson(catalog, database, table);
      cursor.setPayload(json);
      return cursor.execute(ResponseParserBase.getTableMetadata(this.connection));
   }

   public HashMap<String, String> getSchemaMetadata(String catalog) throws DatabaseException {
      RequestExecutor cursor = AthenaConnectionFactory.createClient(this.connection);
      ResultCleaner.Cursor page = new ResultCleaner.Cursor();
      HashMap schemas = new HashMap();

      // Pages through results until there is no next token. A service error containing
      // "[MetadataException]" is tolerated and ends the paging with the results gathered so far.
      do {
         try {
            String json = AthenaJsonBuilder.listTableMetadataJson(50, page.nextToken, catalog, null);
            cursor.setPayload(json);
            page = cursor.execute(ResponseParserBase.listDatabases(this.connection));
            StringUtil.putAll(schemas, page.entries);
         } catch (DatabaseException ex) {
            // Errors that are not service errors are converted through ExceptionMapper, and
            // service errors without the metadata marker are rethrown unchanged.
            if (!ResultCleaner.isServiceException(ex)) {
               throw ExceptionMapper.from(ex).toException(false);
            }

            if (!isMetadataException(ex)) {
               throw ex;
            }
            break;
         }
      } while(page.nextToken != null);

      return schemas;
   }

   /**
    * Uses the same paging and error handling as getSchemaMetadata, but is limited to one database
    * and collects the table metadata entries from each page.
    */
   public HashMap<String, ResultCleaner.TableMetadata> getTableMetadata(String catalog, String database) throws DatabaseException {
      RequestExecutor cursor = AthenaConnectionFactory.createClient(this.connection);
      ResultCleaner.Page page = new ResultCleaner.Page();
      HashMap tables = new HashMap();

      do {
         try {
            String json = AthenaJsonBuilder.listTableMetadataJson(50, page.nextToken, catalog, database);
            cursor.setPayload(json);
            page = cursor.execute(ResponseParserBase.listTableMetadata(this.connection));
            StringUtil.putAll(tables, page.tables);
         } catch (DatabaseException ex) {
            if (!ResultCleaner.isServiceException(ex)) {
               throw ExceptionMapper.from(ex).toException(false);
            }

            if (!isMetadataException(ex)) {
               throw ex;
            }
            break;
         }
      } while(page.nextToken != null);

      return tables;
   }

   /**
    * Looks for the [MetadataException] marker anywhere in the exception's message.
    */
   private static boolean isMetadataException(DatabaseException ex) throws DatabaseException {
      String message = StringUtil.getMessage(ex);
      return StringUtil.contains(message, "[MetadataException]", true);
   }

   public DatabaseException getLastError() {
      return this.lastError;
   }

   /**
    * Result of waitForQueryCompletion. It holds the lowercased final state, which can be empty,
    * and the output location reported by the last poll, which can be null.
    */
   public static class QueryCompletion {
      private final String state;
      private final String outputLocation;

      public QueryCompletion(String state, String outputLocation) {
         this.state = state;
         this.outputLocation = outputLocation;
      }

      public String getState() {
         return this.state;
      }

      public String getOutputLocation() {
         return this.outputLocation;
      }
   }
}
