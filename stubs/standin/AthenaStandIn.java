/*
 * Stand-in for the Amazon Athena, AWS Glue and Amazon S3 services, for the tests and manual runs of
 * this project only; it is not part of the program.
 *
 * One HTTPS endpoint on loopback that the driver reaches as its HTTP proxy (connection properties
 * ProxyServer and ProxyPort) and trusts through SSLServerCert. For each CONNECT it answers TLS itself,
 * with a certificate made at start for the AWS host names of one region, and serves the calls by host:
 * athena.* (AWS JSON 1.1, X-Amz-Target AmazonAthena.<Action>), glue.* (AWSGlue.<Action>) and s3.*
 * (GET and DELETE of result objects, path style). Every request must carry an AWS Signature V4 made
 * with one of the key pairs the stand-in was started with. Queries run on an in-memory H2 database
 * loaded from a seed script; each database of the catalog is an H2 schema. A query's result is kept
 * for GetQueryResults (header row first, numeric NextToken) and written as CSV to the stand-in's S3
 * store at its output location.
 *
 * Start by hand: see the README ("Stand-ins").
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class AthenaStandIn implements Closeable
{
    private static final String PASSWORD = "standin";
    private static final Pattern AMZ_DATE = Pattern.compile("\\d{8}T\\d{6}Z");
    private static final java.time.format.DateTimeFormatter TIMESTAMP =
            java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, String> keys;
    private final String region;
    private final String dbUrl;
    private final Connection catalog;
    private final SSLContext tls;
    private final String certificatePem;
    private final ServerSocket server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Execution> executions = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> namedQueries = new LinkedHashMap<>();
    private final List<String> actions = java.util.Collections.synchronizedList(new ArrayList<>());

    /** One query: its request, its state and its result. */
    private static class Execution
    {
        String id, query, database, outputLocation, state = "RUNNING", reason, statementType;
        int polls;
        boolean expired;
        long updateCount, started = System.nanoTime();
        ArrayNode columns;
        List<String[]> rows = new ArrayList<>();
    }

    /** An error reply of the AWS JSON protocol. */
    private static class ApiError extends Exception
    {
        final int status;
        final String type;

        ApiError(int status, String type, String message)
        {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    /**
     * Starts the stand-in on 127.0.0.1.
     * @param port the port, or 0 for a free one
     * @param region the region id whose host names the certificate holds, e.g. us-west-2
     * @param keys the access keys it accepts, each with its secret key
     * @param seed the H2 script that creates and fills the databases
     */
    public static AthenaStandIn start(int port, String region, Map<String, String> keys, Path seed) throws Exception
    {
        return new AthenaStandIn(port, region, keys, seed);
    }

    private AthenaStandIn(int port, String region, Map<String, String> keys, Path seed) throws Exception
    {
        this.keys = new HashMap<>(keys);
        this.region = region;
        this.dbUrl = "jdbc:h2:mem:standin-" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
        this.catalog = DriverManager.getConnection(dbUrl);
        for (String statement : Files.readString(seed).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
        {
            if (!statement.isBlank())
            {
                catalog.createStatement().execute(statement);
            }
        }
        catalog.createStatement().execute("CREATE ALIAS public.element_at FOR 'standin.AthenaStandIn.elementAt'");
        KeyStore store = makeKeyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        certificatePem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(store.getCertificate("standin").getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    /** The text of every query started so far, in the order they came. */
    public List<String> getQueries()
    {
        List<Execution> started = new ArrayList<>(executions.values());
        started.sort((a, b) -> Long.compare(a.started, b.started));
        List<String> texts = new ArrayList<>();
        started.forEach(e -> texts.add(e.query));
        return texts;
    }

    /** The X-Amz-Target of every Athena and Glue call so far, in the order they came. */
    public List<String> getActions()
    {
        return new ArrayList<>(actions);
    }

    /** The query text of each named query kept. */
    public List<String> getNamedQueries()
    {
        synchronized (namedQueries)
        {
            List<String> texts = new ArrayList<>();
            namedQueries.values().forEach(q -> texts.add(q.path("QueryString").asText()));
            return texts;
        }
    }

    /** Lets the results of every query so far expire, as the service does after a while. */
    public void expireResults()
    {
        executions.values().forEach(e -> e.expired = true);
    }

    /** The certificate the stand-in presents, in PEM form, for the driver's SSLServerCert. */
    public String getCertificatePem()
    {
        return certificatePem;
    }

    @Override
    public void close() throws IOException
    {
        server.close();
        try
        {
            catalog.createStatement().execute("SHUTDOWN");
        }
        catch (SQLException ex)
        {
            // already closed
        }
    }

    /** A key pair for the AWS host names of the region, made with the JDK's keytool. */
    private KeyStore makeKeyStore() throws Exception
    {
        Path file = Files.createTempFile("standin", ".p12");
        Files.delete(file);
        String names = String.join(",", "dns:athena." + region + ".amazonaws.com",
                "dns:athena-fips." + region + ".amazonaws.com", "dns:glue." + region + ".amazonaws.com",
                "dns:s3." + region + ".amazonaws.com", "dns:s3.amazonaws.com", "dns:localhost");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=standin", "-ext", "SAN=" + names, "-storetype", "PKCS12", "-keystore", file.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes());
        if (keytool.waitFor() != 0)
        {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file))
        {
            store.load(in, PASSWORD.toCharArray());
        }
        Files.delete(file);
        return store;
    }

    private void acceptLoop()
    {
        while (!server.isClosed())
        {
            try
            {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "standin-conn");
                worker.setDaemon(true);
                worker.start();
            }
            catch (IOException ex)
            {
                return;
            }
        }
    }

    /** A proxy connection: CONNECT, then TLS, then HTTP/1.1 requests until the client closes. */
    private void serve(Socket socket)
    {
        try (socket)
        {
            InputStream raw = socket.getInputStream();
            String connect = readLine(raw);
            while (!readLine(raw).isEmpty())
            {
                // the proxy request's headers are not needed
            }
            if (connect == null || !connect.startsWith("CONNECT "))
            {
                socket.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes());
                return;
            }
            socket.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes());
            socket.getOutputStream().flush();
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket,
                    socket.getInetAddress().getHostAddress(), socket.getPort(), true);
            ssl.setUseClientMode(false);
            InputStream in = new java.io.BufferedInputStream(ssl.getInputStream());
            OutputStream out = ssl.getOutputStream();
            String requestLine;
            while ((requestLine = readLine(in)) != null && !requestLine.isEmpty())
            {
                TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in))
                {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
                String[] parts = requestLine.split(" ");
                reply(out, handle(parts[0], parts[1], headers, body));
            }
        }
        catch (Exception ex)
        {
            // the client went away
        }
    }

    /** The reply to one request: status, content type and body. */
    private static class Reply
    {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body)
        {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static void reply(OutputStream out, Reply reply) throws IOException
    {
        out.write(("HTTP/1.1 " + reply.status + " " + (reply.status < 300 ? "OK" : "Error") + "\r\nContent-Type: "
                + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(reply.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
        {
            if (c != '\r')
            {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
    }

    private Reply handle(String method, String target, Map<String, String> headers, byte[] body)
    {
        String host = headers.getOrDefault("Host", "").replaceFirst(":\\d+$", "");
        boolean s3 = host.startsWith("s3.") || host.contains(".s3.");
        try
        {
            checkSignature(method, target, headers, body);
            if (s3)
            {
                return s3(method, host, target);
            }
            JsonNode request = withUrlParameters(json.readTree(body.length == 0 ? "{}".getBytes() : body), target);
            String action = headers.getOrDefault("X-Amz-Target", "");
            actions.add(action);
            ObjectNode result = host.startsWith("glue.") ? glue(action, request) : athena(action, request);
            return new Reply(200, "application/x-amz-json-1.1", json.writeValueAsBytes(result));
        }
        catch (ApiError ex)
        {
            if (s3)
            {
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + ex.type + "</Code><Message>"
                        + ex.getMessage() + "</Message></Error>";
                return new Reply(ex.status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
            }
            ObjectNode error = json.createObjectNode().put("__type", ex.type).put("message", ex.getMessage());
            return new Reply(ex.status, "application/x-amz-json-1.1", error.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception ex)
        {
            return new Reply(500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- AWS Signature Version 4, checked against the keys given at start ----

    private void checkSignature(String method, String target, Map<String, String> headers, byte[] body)
            throws Exception
    {
        String authorization = headers.getOrDefault("Authorization", "");
        Matcher m = Pattern.compile("AWS4-HMAC-SHA256 Credential=([^,]+),\\s*SignedHeaders=([^,]+),\\s*Signature=([0-9a-f]+)")
                .matcher(authorization);
        if (!m.matches())
        {
            throw new ApiError(403, "MissingAuthenticationTokenException", "Missing Authentication Token");
        }
        String[] scope = m.group(1).split("/");
        String secret = keys.get(scope[0]);
        if (secret == null || scope.length != 5)
        {
            throw new ApiError(403, "UnrecognizedClientException", "The security token included in the request is invalid.");
        }
        String date = headers.getOrDefault("X-Amz-Date", "");
        if (!AMZ_DATE.matcher(date).matches() || !date.startsWith(scope[1]))
        {
            throw new ApiError(403, "IncompleteSignatureException", "Invalid X-Amz-Date: " + date);
        }
        String bodyHash = hex(MessageDigest.getInstance("SHA-256").digest(body));
        String payloadHash = headers.getOrDefault("X-Amz-Content-Sha256", bodyHash);
        StringBuilder canonicalHeaders = new StringBuilder();
        for (String name : m.group(2).split(";"))
        {
            canonicalHeaders.append(name).append(':')
                    .append(headers.getOrDefault(name, "").trim().replaceAll("\\s+", " ")).append('\n');
        }
        int question = target.indexOf('?');
        String path = question < 0 ? target : target.substring(0, question);
        // Signature V4 URI-encodes each query name and value and keeps repeated names, sorted by
        // value. Here names and values are taken as they arrive, and a repeated name keeps only
        // its last value, so a client that encodes or repeats parameters can get a signature
        // mismatch that AWS would accept.
        TreeMap<String, String> query = new TreeMap<>();
        if (question >= 0)
        {
            for (String pair : target.substring(question + 1).split("&"))
            {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        StringBuilder canonicalQuery = new StringBuilder();
        query.forEach((k, v) -> canonicalQuery.append(canonicalQuery.length() == 0 ? "" : "&").append(k).append('=').append(v));
        String canonicalRequest = method + "\n" + path + "\n" + canonicalQuery + "\n" + canonicalHeaders + "\n"
                + m.group(2) + "\n" + payloadHash;
        String stringToSign = "AWS4-HMAC-SHA256\n" + date + "\n" + String.join("/", scope[1], scope[2], scope[3], scope[4])
                + "\n" + hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + secret).getBytes(StandardCharsets.UTF_8);
        for (int i = 1; i < 5; i++)
        {
            key = hmac(key, scope[i]);
        }
        boolean hashMatches = payloadHash.equals("UNSIGNED-PAYLOAD") || payloadHash.equals(bodyHash);
        if (!hashMatches || !hex(hmac(key, stringToSign)).equals(m.group(3)))
        {
            throw new ApiError(403, "InvalidSignatureException",
                    "The request signature we calculated does not match the signature you provided.");
        }
    }

    private static byte[] hmac(byte[] key, String data) throws Exception
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes)
        {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    // ---- Athena ----

    private ObjectNode athena(String target, JsonNode request) throws Exception
    {
        ObjectNode result = json.createObjectNode();
        switch (target.replaceFirst("^AmazonAthena\\.", ""))
        {
            case "StartQueryExecution":
                return result.put("QueryExecutionId", start(request).id);
            case "GetQueryExecution":
                result.set("QueryExecution", describe(find(request)));
                return result;
            case "GetQueryResults":
                return results(find(request), request, 1000);
            case "GetQueryResultsStream":
                return results(find(request), request, Integer.MAX_VALUE);
            case "StopQueryExecution":
                Execution stopped = find(request);
                // start has already run the query to SUCCEEDED or FAILED before the id is
                // returned, so this branch never finds RUNNING and a stop changes nothing. Athena,
                // by contrast, cancels a query that is still queued or running.
                if (stopped.state.equals("RUNNING"))
                {
                    stopped.state = "CANCELLED";
                }
                return result;
            case "ListDatabases":
                checkCatalog(request.path("CatalogName").asText("AwsDataCatalog"));
                // page uses MaxResults as given, unlike the service, which bounds it and rejects
                // values outside its range. Here a large value returns more items, zero returns an
                // empty page whose NextToken is the same offset again, and a negative value makes
                // subList throw, giving an HTTP 500.
                return page(result, "DatabaseList", databases(), request, 50);
            case "ListTableMetadata":
                checkCatalog(request.path("CatalogName").asText("AwsDataCatalog"));
                return page(result, "TableMetadataList", tables(database(request.path("DatabaseName").asText()), null, false),
                        request, 50);
            case "GetTableMetadata":
                checkCatalog(request.path("CatalogName").asText("AwsDataCatalog"));
                List<ObjectNode> one = tables(database(request.path("DatabaseName").asText()),
                        request.path("TableName").asText(), false);
                if (one.isEmpty())
                {
                    throw new ApiError(400, "MetadataException", "Table " + request.path("TableName").asText() + " not found");
                }
                result.set("TableMetadata", one.get(0));
                return result;
            case "CreateNamedQuery":
                // Athena requires Name, Database and QueryString for CreateNamedQuery. This stub
                // accepts a request without them and stores empty strings in their place.
                String id = UUID.randomUUID().toString();
                ObjectNode query = json.createObjectNode().put("NamedQueryId", id);
                for (String field : new String[] {"Name", "Description", "Database", "QueryString"})
                {
                    query.put(field, request.path(field).asText(""));
                }
                synchronized (namedQueries)
                {
                    namedQueries.put(id, query);
                }
                return result.put("NamedQueryId", id);
            case "ListNamedQueries":
                synchronized (namedQueries)
                {
                    ArrayNode ids = result.putArray("NamedQueryIds");
                    namedQueries.keySet().forEach(ids::add);
                }
                return result;
            case "BatchGetNamedQuery":
                ArrayNode found = result.putArray("NamedQueries");
                ArrayNode missing = result.putArray("UnprocessedNamedQueryIds");
                synchronized (namedQueries)
                {
                    for (JsonNode wanted : request.path("NamedQueryIds"))
                    {
                        ObjectNode named = namedQueries.get(wanted.asText());
                        if (named != null)
                        {
                            found.add(named);
                        }
                        else
                        {
                            missing.addObject().put("NamedQueryId", wanted.asText()).put("ErrorCode", "INVALID_INPUT");
                        }
                    }
                }
                return result;
            case "DeleteNamedQuery":
                synchronized (namedQueries)
                {
                    namedQueries.remove(request.path("NamedQueryId").asText());
                }
                return result;
            default:
                throw new ApiError(400, "UnknownOperationException", "Unknown operation " + target);
        }
    }

    private static void checkCatalog(String name) throws ApiError
    {
        if (!name.equalsIgnoreCase("AwsDataCatalog"))
        {
            throw new ApiError(400, "MetadataException", "Catalog " + name + " not found");
        }
    }

    private Execution find(JsonNode request) throws ApiError
    {
        Execution execution = executions.get(request.path("QueryExecutionId").asText());
        if (execution == null)
        {
            throw new ApiError(400, "InvalidRequestException",
                    "QueryExecution " + request.path("QueryExecutionId").asText() + " was not found");
        }
        return execution;
    }

    /** Runs the query at once; GetQueryExecution reports it RUNNING the first time it is asked. */
    private Execution start(JsonNode request) throws ApiError
    {
        // ClientRequestToken is ignored, so repeating a request starts a second execution, whereas
        // Athena returns the first one. WorkGroup is also ignored, so a work group's own output
        // location never stands in for a missing ResultConfiguration.OutputLocation, which Athena
        // allows.
        Execution e = new Execution();
        e.id = UUID.randomUUID().toString();
        e.query = request.path("QueryString").asText();
        e.database = request.path("QueryExecutionContext").path("Database").asText("default");
        String output = request.path("ResultConfiguration").path("OutputLocation").asText("");
        if (!output.startsWith("s3://"))
        {
            throw new ApiError(400, "InvalidRequestException", "No output location provided. An output location is required.");
        }
        e.outputLocation = output + (output.endsWith("/") ? "" : "/") + e.id + ".csv";
        // A three-part name's catalog is the whole H2 database, so it is left out.
        String sql;
        try
        {
            sql = toH2(e.query.replaceAll("(?i)\"?awsdatacatalog\"?\\s*\\.", ""));
        }
        catch (SQLException ex)
        {
            throw new ApiError(500, "InternalServerException", ex.getMessage());
        }
        try (Connection c = DriverManager.getConnection(dbUrl))
        {
            try
            {
                c.setSchema(e.database);
            }
            catch (SQLException ex)
            {
                // an unknown database fails on the first name it qualifies
            }
            PreparedStatement st = c.prepareStatement(sql);
            int i = 1;
            for (JsonNode parameter : request.path("ExecutionParameters"))
            {
                st.setString(i++, parameter.asText().equalsIgnoreCase("null") ? null : parameter.asText().replaceAll("^'(.*)'$", "$1").replace("''", "'"));
            }
            String verb = sql.trim().split("\\s+")[0].toUpperCase();
            if (st.execute())
            {
                e.statementType = verb.equals("SHOW") || verb.equals("DESCRIBE") ? "UTILITY" : "DML";
                readResult(e, st.getResultSet());
            }
            else
            {
                e.updateCount = st.getUpdateCount();
                e.statementType = List.of("INSERT", "UPDATE", "DELETE", "MERGE").contains(verb) ? "DML" : "DDL";
            }
            e.state = "SUCCEEDED";
        }
        catch (SQLException ex)
        {
            e.state = "FAILED";
            e.reason = ex.getMessage().split("\n")[0];
        }
        executions.put(e.id, e);
        return e;
    }

    /** Presto's forms that H2 lacks: a row's field t.c.f (t no database) as (t.c).f, element_at as the function below. */
    private String toH2(String sql) throws SQLException
    {
        List<String> names = new ArrayList<>();
        databases().forEach(db -> names.add("\"" + db.path("Name").asText() + "\""));
        Matcher field = Pattern.compile("(\"[^\"]+\")\\.(\"[^\"]+\")\\.(\"[^\"]+\")").matcher(sql);
        StringBuilder h2 = new StringBuilder();
        while (field.find())
        {
            field.appendReplacement(h2, Matcher.quoteReplacement(names.contains(field.group(1)) ? field.group()
                    : "(" + field.group(1) + "." + field.group(2) + ")." + field.group(3)));
        }
        field.appendTail(h2);
        return h2.toString().replaceAll("(?i)\\belement_at\\(", "public.element_at(");
    }

    /** Presto's element_at of an array: the 1-based element as text, null past the end. */
    public static String elementAt(java.sql.Array array, int index) throws SQLException
    {
        // Presto counts a negative index from the end and rejects 0. Here index 0 or a negative
        // index reads outside the Java array and throws ArrayIndexOutOfBoundsException instead.
        // The element also comes back as text, not in the array's element type.
        Object[] items = (Object[]) array.getArray();
        return index > items.length ? null : text(items[index - 1], array.getBaseTypeName());
    }

    /** Keeps the rows as text and writes the result CSV, header line first, to the S3 store. */
    private void readResult(Execution e, ResultSet rs) throws SQLException
    {
        ResultSetMetaData md = rs.getMetaData();
        e.columns = json.createArrayNode();
        String[] header = new String[md.getColumnCount()];
        for (int i = 1; i <= header.length; i++)
        {
            header[i - 1] = md.getColumnLabel(i).toLowerCase();
            e.columns.addObject().put("CatalogName", "hive").put("SchemaName", "").put("TableName", "")
                    .put("Name", header[i - 1]).put("Label", header[i - 1]).put("Type", queryType(md.getColumnType(i)))
                    .put("Precision", md.getPrecision(i)).put("Scale", md.getScale(i)).put("Nullable", "UNKNOWN")
                    .put("CaseSensitive", md.getColumnType(i) == Types.VARCHAR);
        }
        StringBuilder csv = new StringBuilder();
        appendCsv(csv, header);
        while (rs.next())
        {
            String[] row = new String[header.length];
            for (int i = 1; i <= header.length; i++)
            {
                row[i - 1] = md.getColumnType(i) == Types.OTHER || md.getColumnType(i) == Types.ARRAY
                        ? text(rs.getObject(i), md.getColumnTypeName(i))
                        : md.getColumnType(i) == Types.TIMESTAMP && rs.getTimestamp(i) != null
                        ? rs.getTimestamp(i).toLocalDateTime().format(TIMESTAMP) : rs.getString(i);
            }
            e.rows.add(row);
            appendCsv(csv, row);
        }
        objects.put(e.outputLocation.substring("s3://".length()), csv.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A value in the service's text form: a row as {name=value, ...}, an array as [a, b]. */
    private static String text(Object value, String type) throws SQLException
    {
        if (value instanceof ResultSet)
        {
            ResultSet row = (ResultSet) value;
            row.next();
            List<String[]> names = rowFields(type);
            StringBuilder fields = new StringBuilder("{");
            for (int i = 1; i <= names.size(); i++)
            {
                fields.append(i == 1 ? "" : ", ").append(names.get(i - 1)[0]).append('=')
                        .append(text(row.getObject(i), names.get(i - 1)[1]));
            }
            return fields.append('}').toString();
        }
        if (value instanceof java.sql.Array)
        {
            List<String> items = new ArrayList<>();
            for (Object item : (Object[]) ((java.sql.Array) value).getArray())
            {
                items.add(text(item, type.substring(0, type.length() - " ARRAY".length())));
            }
            return "[" + String.join(", ", items) + "]";
        }
        return value == null ? null : value.toString();
    }

    private static void appendCsv(StringBuilder csv, String[] values)
    {
        for (int i = 0; i < values.length; i++)
        {
            csv.append(i == 0 ? "" : ",");
            if (values[i] != null)
            {
                csv.append('"').append(values[i].replace("\"", "\"\"")).append('"');
            }
        }
        csv.append('\n');
    }

    private ObjectNode describe(Execution e)
    {
        ObjectNode node = json.createObjectNode().put("QueryExecutionId", e.id).put("Query", e.query)
                .put("StatementType", e.statementType == null ? "DML" : e.statementType);
        node.putObject("ResultConfiguration").put("OutputLocation", e.outputLocation);
        node.putObject("QueryExecutionContext").put("Database", e.database).put("Catalog", "AwsDataCatalog");
        // The state goes straight from RUNNING on the first poll to the final one, never QUEUED.
        // Status holds only State and, after the first poll of a failed query, StateChangeReason.
        // Athena's reply also carries submission and completion times and a Statistics object,
        // which this stub leaves out.
        ObjectNode status = node.putObject("Status").put("State", e.polls++ == 0 ? "RUNNING" : e.state);
        if (e.reason != null && e.polls > 1)
        {
            status.put("StateChangeReason", e.reason);
        }
        return node;
    }

    /** The request's fields with the URL's parameters added (GetQueryResultsStream sends them there). */
    private static JsonNode withUrlParameters(JsonNode request, String target)
    {
        int question = target.indexOf('?');
        if (question >= 0 && request instanceof ObjectNode)
        {
            for (String pair : target.substring(question + 1).split("&"))
            {
                String[] kv = pair.split("=", 2);
                ((ObjectNode) request).put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length < 2 ? "" : java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return request;
    }

    /** A page of at most max rows (GetQueryResults allows 1000, the stream more). */
    private ObjectNode results(Execution e, JsonNode request, int limit) throws ApiError
    {
        if (!e.state.equals("SUCCEEDED"))
        {
            throw new ApiError(400, "InvalidRequestException", "Query did not finish successfully. Final query state: " + e.state);
        }
        if (e.expired)
        {
            throw new ApiError(400, "InvalidRequestException", "The results of query " + e.id + " have expired");
        }
        int max = request.path("MaxResults").asInt(1000);
        if (max < 1 || max > limit)
        {
            throw new ApiError(400, "InvalidRequestException", "MaxResults must be between 1 and " + limit);
        }
        List<String[]> all = new ArrayList<>();
        if (e.columns != null)
        {
            String[] header = new String[e.columns.size()];
            for (int i = 0; i < header.length; i++)
            {
                header[i] = e.columns.get(i).path("Label").asText();
            }
            if (!e.statementType.equals("UTILITY"))
            {
                all.add(header);
            }
            all.addAll(e.rows);
        }
        ObjectNode result = json.createObjectNode().put("UpdateCount", e.updateCount);
        ObjectNode set = result.putObject("ResultSet");
        int from = parseToken(request);
        ArrayNode rows = set.putArray("Rows");
        for (String[] row : all.subList(Math.min(from, all.size()), Math.min(from + max, all.size())))
        {
            ArrayNode data = rows.addObject().putArray("Data");
            for (String value : row)
            {
                ObjectNode cell = data.addObject();
                if (value != null)
                {
                    cell.put("VarCharValue", value);
                }
            }
        }
        set.putObject("ResultSetMetadata").set("ColumnInfo", e.columns == null ? json.createArrayNode() : e.columns);
        if (from + max < all.size())
        {
            result.put("NextToken", String.valueOf(from + max));
        }
        return result;
    }

    private static int parseToken(JsonNode request) throws ApiError
    {
        String token = request.path("NextToken").asText("0");
        if (!token.matches("\\d+"))
        {
            throw new ApiError(400, "InvalidRequestException", "Invalid NextToken " + token);
        }
        return Integer.parseInt(token);
    }

    /** One page of the items under the field, with the next page's start as NextToken. */
    private static ObjectNode page(ObjectNode result, String field, List<ObjectNode> items, JsonNode request, int size)
            throws ApiError
    {
        int max = request.path("MaxResults").asInt(size);
        int from = parseToken(request);
        ArrayNode list = result.putArray(field);
        items.subList(Math.min(from, items.size()), Math.min(from + max, items.size())).forEach(list::add);
        if (from + max < items.size())
        {
            result.put("NextToken", String.valueOf(from + max));
        }
        return result;
    }

    // ---- the catalog, read from H2's metadata ----

    private List<ObjectNode> databases() throws SQLException
    {
        List<ObjectNode> list = new ArrayList<>();
        try (ResultSet rs = catalog.getMetaData().getSchemas())
        {
            while (rs.next())
            {
                String name = rs.getString("TABLE_SCHEM");
                if (!name.equals("information_schema") && !name.equals("public"))
                {
                    list.add(json.createObjectNode().put("Name", name).put("Description", ""));
                }
            }
        }
        list.sort((a, b) -> a.path("Name").asText().compareTo(b.path("Name").asText()));
        return list;
    }

    private String database(String name) throws Exception
    {
        for (ObjectNode db : databases())
        {
            if (db.path("Name").asText().equalsIgnoreCase(name))
            {
                return db.path("Name").asText();
            }
        }
        throw new ApiError(400, "MetadataException", "Database " + name + " not found");
    }

    /** The tables of a database (or the one named) in Athena's shape, or in Glue's shape. */
    private List<ObjectNode> tables(String database, String only, boolean glue) throws SQLException
    {
        DatabaseMetaData md = catalog.getMetaData();
        List<ObjectNode> list = new ArrayList<>();
        try (ResultSet rs = md.getTables(null, database, only == null ? "%" : only.toLowerCase(), new String[] {"TABLE", "BASE TABLE", "VIEW"}))
        {
            while (rs.next())
            {
                String name = rs.getString("TABLE_NAME");
                boolean view = rs.getString("TABLE_TYPE").contains("VIEW");
                String location = "s3://standin-data/" + database + "/" + name + "/";
                ObjectNode table = json.createObjectNode().put("Name", name)
                        .put("TableType", view ? "VIRTUAL_VIEW" : "EXTERNAL_TABLE");
                ObjectNode parameters = table.putObject("Parameters").put("location", location);
                if (rs.getString("REMARKS") != null && !rs.getString("REMARKS").isEmpty())
                {
                    parameters.put("comment", rs.getString("REMARKS"));
                    table.put("Description", rs.getString("REMARKS"));
                }
                ArrayNode columns = glue ? table.putObject("StorageDescriptor").put("Location", location).putArray("Columns")
                        : table.putArray("Columns");
                table.putArray("PartitionKeys");
                try (ResultSet cols = md.getColumns(null, database, name, "%"))
                {
                    while (cols.next())
                    {
                        String declared = declaredType(database, name, cols.getString("COLUMN_NAME"));
                        int type = cols.getInt("DATA_TYPE");
                        ObjectNode column = columns.addObject().put("Name", cols.getString("COLUMN_NAME"))
                                .put("Type", declared != null ? declared : type == Types.OTHER || type == Types.ARRAY
                                        ? hiveType(cols.getString("TYPE_NAME"))
                                        : tableType(type, cols.getInt("COLUMN_SIZE"), cols.getInt("DECIMAL_DIGITS")));
                        if (cols.getString("REMARKS") != null && !cols.getString("REMARKS").isEmpty())
                        {
                            column.put("Comment", cols.getString("REMARKS"));
                        }
                    }
                }
                if (glue)
                {
                    table.put("DatabaseName", database);
                }
                list.add(table);
            }
        }
        list.sort((a, b) -> a.path("Name").asText().compareTo(b.path("Name").asText()));
        return list;
    }

    /** The Hive type the seed declares for a column H2 cannot type (a map kept as text), or null. */
    private String declaredType(String database, String table, String column) throws SQLException
    {
        try (PreparedStatement st = catalog.prepareStatement(
                "SELECT hive_type FROM public.declared_types WHERE table_schema = ? AND table_name = ? AND column_name = ?"))
        {
            st.setString(1, database);
            st.setString(2, table);
            st.setString(3, column);
            try (ResultSet rs = st.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** The name and type of each field of an H2 ROW(...) type name. */
    private static List<String[]> rowFields(String row)
    {
        List<String[]> fields = new ArrayList<>();
        int depth = 0, from = "ROW(".length();
        for (int i = from; i < row.length(); i++)
        {
            char c = row.charAt(i);
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (depth < 0 || depth == 0 && c == ',')
            {
                Matcher field = Pattern.compile("\\s*\"([^\"]+)\"\\s+(.+)").matcher(row.substring(from, i));
                field.matches();
                fields.add(new String[] {field.group(1), field.group(2)});
                from = i + 1;
            }
        }
        return fields;
    }

    /** An H2 type name in Hive's form: ROW(...) as struct<...>, "T ARRAY" as array<T>, the rest by name. */
    private static String hiveType(String h2)
    {
        if (h2.endsWith(" ARRAY"))
        {
            return "array<" + hiveType(h2.substring(0, h2.length() - " ARRAY".length())) + ">";
        }
        if (h2.startsWith("ROW("))
        {
            StringBuilder fields = new StringBuilder();
            for (String[] field : rowFields(h2))
            {
                fields.append(fields.length() == 0 ? "" : ",").append(field[0]).append(':').append(hiveType(field[1]));
            }
            return "struct<" + fields + ">";
        }
        switch (h2.replaceFirst("\\(.*$", ""))
        {
            case "INTEGER": return "int";
            case "CHARACTER VARYING": case "CHARACTER": return "string";
            case "DOUBLE PRECISION": return "double";
            default: return h2.toLowerCase().replace("numeric", "decimal").replace(" ", "");
        }
    }

    /** A column's type as a query result names it. */
    private static String queryType(int type)
    {
        switch (type)
        {
            case Types.INTEGER: return "integer";
            case Types.BIGINT: return "bigint";
            case Types.SMALLINT: return "smallint";
            case Types.TINYINT: return "tinyint";
            case Types.DOUBLE: case Types.FLOAT: return "double";
            case Types.REAL: return "real";
            case Types.DECIMAL: case Types.NUMERIC: return "decimal";
            case Types.DATE: return "date";
            case Types.TIMESTAMP: return "timestamp";
            case Types.BOOLEAN: case Types.BIT: return "boolean";
            case Types.OTHER: return "row";
            case Types.ARRAY: return "array";
            default: return "varchar";
        }
    }

    /** A column's type as the table metadata names it (Hive style). */
    private static String tableType(int type, int size, int scale)
    {
        switch (type)
        {
            case Types.INTEGER: return "int";
            case Types.REAL: return "float";
            case Types.DECIMAL: case Types.NUMERIC: return "decimal(" + size + "," + scale + ")";
            case Types.VARCHAR: case Types.CHAR: case Types.CLOB: return "string";
            default: return queryType(type);
        }
    }

    // ---- Glue ----

    private ObjectNode glue(String target, JsonNode request) throws Exception
    {
        ObjectNode result = json.createObjectNode();
        switch (target.replaceFirst("^AWSGlue\\.", ""))
        {
            case "GetCatalogImportStatus":
                // A fixed reply: the import is always reported complete, with none of the other
                // status fields Glue returns.
                result.putObject("ImportStatus").put("ImportCompleted", true);
                return result;
            case "GetDatabases":
                return page(result, "DatabaseList", databases(), request, 100);
            case "GetTables":
                return page(result, "TableList", tables(database(request.path("DatabaseName").asText()), null, true), request, 100);
            default:
                throw new ApiError(400, "UnknownOperationException", "Unknown operation " + target);
        }
    }

    // ---- S3 ----

    /** GET and DELETE of an object, path style (/bucket/key) or virtual-host style (bucket.s3...). */
    private Reply s3(String method, String host, String target) throws ApiError
    {
        String path = java.net.URLDecoder.decode(target.replaceFirst("\\?.*$", ""), StandardCharsets.UTF_8).substring(1);
        String key = host.contains(".s3.") ? host.substring(0, host.indexOf(".s3.")) + "/" + path : path;
        if (method.equals("DELETE"))
        {
            objects.remove(key);
            return new Reply(204, "application/xml", new byte[0]);
        }
        byte[] content = objects.get(key);
        // Only GET and DELETE are served. HEAD, PUT and any other method get 404 NoSuchKey even
        // when the object exists, where S3 would answer HEAD with the object's metadata and store
        // a PUT.
        if (!method.equals("GET") || content == null)
        {
            throw new ApiError(404, "NoSuchKey", "The specified key does not exist.");
        }
        return new Reply(200, "text/csv", content);
    }

    /**
     * Starts the stand-in and keeps it running. Arguments: [--port N] [--region us-west-2]
     * [--key ACCESS:SECRET]... [--seed stubs/seed.sql] [--cert FILE, where the PEM certificate is written].
     */
    public static void main(String[] args) throws Exception
    {
        int port = 0;
        String region = "us-west-2";
        Path seed = Paths.get("stubs", "seed.sql");
        Path cert = Paths.get("target", "standin-cert.pem");
        Map<String, String> keys = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            switch (args[i])
            {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--region": region = args[i + 1]; break;
                case "--seed": seed = Paths.get(args[i + 1]); break;
                case "--cert": cert = Paths.get(args[i + 1]); break;
                case "--key":
                    String[] pair = args[i + 1].split(":", 2);
                    keys.put(pair[0], pair[1]);
                    break;
                default: throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        if (keys.isEmpty())
        {
            keys.put("standin-access", "standin-secret");
        }
        AthenaStandIn standIn = start(port, region, keys, seed);
        Files.createDirectories(cert.toAbsolutePath().getParent());
        Files.writeString(cert, standIn.getCertificatePem());
        System.out.println("Athena stand-in on 127.0.0.1:" + standIn.getPort() + " (as proxy), region " + region
                + ", keys " + keys.keySet() + ", certificate " + cert);
        Thread.currentThread().join();
    }
}
