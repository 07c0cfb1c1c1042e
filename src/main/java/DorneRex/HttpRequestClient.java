package DorneRex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.LinkedHashMap;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * One HTTP request: its URL, method and headers, and the JDK client that sends it, set up from the
 * connection's ProxyServer and ProxyPort, SSLServerCert and Timeout.
 */
public class HttpRequestClient
{
    /** The connection settings of the HTTP client, which new request properties carry. */
    static final String[] CLIENT_SETTINGS = {"ProxyServer", "ProxyPort", "SSLServerCert", "Timeout"};

    private final String url;
    private final String method;
    /**
     * Insertion order is kept, so headers go out in the order they were set. Keys are
     * case-sensitive: "content-type" and "Content-Type" are two entries.
     */
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    private final PropertyProvider options;
    private final ConnectionProperties inputs;

    /**
     * @param inputs the request's properties: Url and Method (POST when empty), and the client
     *        settings when no options are given
     * @param clientOptions the connection (a PropertyProvider) whose client settings apply; null to
     *        read them from the inputs
     */
    public HttpRequestClient(ConnectionProperties inputs, Object clientOptions) throws DatabaseException
    {
        this.inputs = inputs;
        // clientOptions must be a PropertyProvider or null; any other object throws
        // ClassCastException here.
        this.options = (PropertyProvider) clientOptions;
        this.url = inputs.getProperty("Url");
        // The method is uppercased, so "get" sends GET.
        this.method = StringUtil.valueOrDefault(inputs.getProperty("Method"), "POST").toUpperCase();
    }

    public String getUrl()
    {
        return url;
    }

    public String getMethod()
    {
        return method;
    }

    public LinkedHashMap<String, String> getHeaders()
    {
        return headers;
    }

    public String getCharset()
    {
        return "UTF-8";
    }

    public void setHeader(String name, String value)
    {
        headers.put(name, value);
    }

    public void setContentType(String type)
    {
        setHeader("Content-Type", type);
    }

    public void setAuthorization(String authorization)
    {
        setHeader("Authorization", authorization);
    }

    /** A client setting: the connection's value when it has one, else the request's. */
    private String setting(String name) throws DatabaseException
    {
        String value = options == null ? null : options.getProperty(name);
        // A non-empty connection value wins; an empty one falls back to the request's.
        return StringUtil.isEmpty(value) ? inputs.getProperty(name) : value;
    }

    /** The seconds a request may take; 0 for no limit. */
    public int getTimeout() throws DatabaseException
    {
        return StringUtil.toInt(setting("Timeout"), 0);
    }

    /** The JDK client, through the proxy and trusting only SSLServerCert when these are set. */
    public HttpClient createClient() throws DatabaseException
    {
        // Pinned to HTTP/1.1. No redirect policy is set, so redirects are not followed.
        HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1);
        if (getTimeout() > 0)
        {
            builder.connectTimeout(Duration.ofSeconds(getTimeout()));
        }
        String proxy = setting("ProxyServer");
        if (!StringUtil.isEmpty(proxy))
        {
            // ProxyPort defaults to 80. This proxy applies to every URI.
            builder.proxy(ProxySelector.of(new InetSocketAddress(proxy, StringUtil.toInt(setting("ProxyPort"), 80))));
        }
        String cert = setting("SSLServerCert");
        if (!StringUtil.isEmpty(cert))
        {
            builder.sslContext(trusting(cert));
        }
        return builder.build();
    }

    /** A TLS context that trusts exactly the certificates of the PEM text, or of the PEM file so named. */
    private static SSLContext trusting(String cert) throws DatabaseException
    {
        try
        {
            // Text containing "-----BEGIN" is the PEM itself; anything else is a file path.
            byte[] pem = cert.contains("-----BEGIN") ? cert.getBytes(StandardCharsets.US_ASCII) : Files.readAllBytes(Paths.get(cert));
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            // The store starts empty, so the JDK's default CAs are not trusted.
            store.load(null, null);
            int i = 0;
            try (InputStream in = new ByteArrayInputStream(pem))
            {
                // Input with no certificates leaves the store empty, and every TLS handshake then
                // fails.
                for (java.security.cert.Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in))
                {
                    // Distinct aliases (cert0, cert1, ...) keep each certificate; a reused alias
                    // would replace the earlier one.
                    store.setCertificateEntry("cert" + i++, c);
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers, so no client certificate is offered.
            context.init(null, tmf.getTrustManagers(), null);
            return context;
        }
        catch (IOException | GeneralSecurityException ex)
        {
            throw new DatabaseException(null, "Unable to read the SSLServerCert certificate: " + ex.getMessage(), ex);
        }
    }
}
