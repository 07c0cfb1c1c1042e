/*
 * execute builds a JDK HttpRequest from the client's URL, method, headers and timeout, sends it
 * through the client's HttpClient and returns the body. A status of 300 or more goes to
 * serviceError instead, so the listener hears only about answers below 300.
 */
package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends an HttpRequestClient's request and reads the answer. An error status is raised as the
 * service's error: code the HTTP status, message "[type] message" from the AWS JSON or S3 XML body.
 */
public class HttpAction
{
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpRequestClient client;
    /**
     * When body is null, the request is sent with no body.
     */
    private byte[] body;
    private HttpResponseListener listener;

    public HttpAction(HttpRequestClient client)
    {
        this.client = client;
    }

    public void setBody(byte[] body)
    {
        this.body = body;
    }

    /** Told of the answer's status, headers (content type first) and body. */
    public void setListener(HttpResponseListener listener)
    {
        this.listener = listener;
    }

    /**
     * Sends the request.
     * @return the answer's body
     * @throws DatabaseException for an error status, or when the service cannot be reached
     */
    public byte[] execute() throws DatabaseException
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(client.getUrl()))
                .method(client.getMethod(), body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        // Headers are added in the order the client's map holds them.
        client.getHeaders().forEach(request::header);
        if (client.getTimeout() > 0)
        {
            request.timeout(Duration.ofSeconds(client.getTimeout()));
        }
        HttpResponse<byte[]> response;
        try
        {
            response = client.createClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        }
        catch (IOException ex)
        {
            throw new DatabaseException(null, "Unable to reach " + client.getUrl() + ": " + ex, ex);
        }
        catch (InterruptedException ex)
        {
            // Restores the interrupt flag that was cleared when send threw, so callers can still
            // see the interrupt.
            Thread.currentThread().interrupt();
            throw new DatabaseException(null, "The request to " + client.getUrl() + " was interrupted.", ex);
        }
        int status = response.statusCode();
        if (status >= 300)
        {
            throw serviceError(status, response.body());
        }
        if (listener != null)
        {
            listener.onResponseCode(status);
            // No reason phrase is passed with the status.
            listener.onStatus(status, "");
            response.headers().firstValue("content-type").ifPresent(type -> listener.onHeader("Content-Type", type));
            for (Map.Entry<String, List<String>> header : response.headers().map().entrySet())
            {
                // Content-Type was already reported first, so it is skipped here whatever its
                // case. A header with several values is reported once per value.
                if (!header.getKey().equalsIgnoreCase("content-type"))
                {
                    header.getValue().forEach(value -> listener.onHeader(header.getKey(), value));
                }
            }
            listener.onStreamData(1, 0, 0, response.body());
        }
        return response.body();
    }

    private static DatabaseException serviceError(int status, byte[] body)
    {
        String text = new String(body, StandardCharsets.UTF_8);
        String type = "HTTP " + status;
        String message = text;
        try
        {
            JsonNode error = JSON.readTree(text);
            // __type is cut through its last '#', so "ns#ThrottlingException" gives
            // ThrottlingException; when __type is absent, the type stays "HTTP " plus the status.
            type = error.path("__type").asText(type).replaceFirst("^.*#", "");
            // The lowercase "message" field is tried first, then "Message", then the whole body.
            message = error.has("message") ? error.path("message").asText() : error.path("Message").asText(text);
        }
        catch (IOException ex)
        {
            // A body that is not JSON is searched for S3-style XML. A 404 with
            // <Code>NoSuchKey</Code> and <Message>Gone</Message> becomes "[NoSuchKey] Gone" with
            // code "404", and either tag may be missing.
            Matcher code = Pattern.compile("<Code>(.*?)</Code>").matcher(text);
            Matcher xmlMessage = Pattern.compile("<Message>(.*?)</Message>").matcher(text);
            type = code.find() ? code.group(1) : type;
            message = xmlMessage.find() ? xmlMessage.group(1) : message;
        }
        // The status string becomes the exception's code, unlike the null code used when the
        // service cannot be reached.
        return new DatabaseException(String.valueOf(status), "[" + type + "] " + message);
    }
}
