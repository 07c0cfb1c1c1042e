package DorneRex;

import java.nio.charset.StandardCharsets;

/**
 * Sends Athena API calls: each a signed AWS JSON 1.1 POST of the payload to the Url of the
 * settings, for the action its response handler names; the answer is streamed into the handler,
 * whose result is given back.
 */
public class RequestExecutor
{
    private final DriverLogger logger;
    private final ConnectionProperties settings;
    private String payload;

    /**
     * @param logger where the calls are logged; null for nowhere
     * @param settings the connection's properties: Url, Region, the keys and the client settings
     */
    public RequestExecutor(DriverLogger logger, ConnectionProperties settings)
    {
        this.logger = logger;
        this.settings = settings;
    }

    /** The JSON body of the next calls. */
    public void setPayload(String payload)
    {
        this.payload = payload;
    }

    /** The same as setPayload. */
    public void setRequest(String payload)
    {
        setPayload(payload);
    }

    /**
     * Sends the call and reads the answer.
     * @throws DatabaseException when the call fails: an error that the service answered has the
     *         HTTP status as its code and "[type] message" as its message
     */
    @SuppressWarnings("unchecked")
    public <T> T execute(ResponseHandler<T> handler) throws DatabaseException
    {
        ConnectionProperties request = PropertiesFactory.create();
        // The per-call Action, Method and Payload go on a fresh copy, leaving settings as they
        // were.
        StringUtil.copyProperties(settings, request, false);
        request.setProperty("Action", handler.getOperation());
        request.setProperty("Method", handler.getHttpMethod());
        // The payload is whatever setPayload last gave, null if it was never set. It stays for
        // later calls until it is replaced.
        request.setProperty("Payload", payload);
        AthenaRequest signed = new AthenaRequest(request);
        HttpRequestClient client = new HttpRequestClient(request, null);
        signed.applyHeaders(client);
        client.setContentType("application/x-amz-json-1.1");
        client.setAuthorization(signed.authorization);
        HttpAction action = new HttpAction(client);
        // The body sent is signed.payload, not the payload field.
        action.setBody(StringUtil.toBytes(signed.payload));
        if (logger != null)
        {
            logger.log(3, LogCategory.REQUEST, signed.service + "." + signed.action + " " + signed.url);
        }
        // The whole answer is read into memory and decoded as UTF-8, so the handler gets a single
        // characters call.
        char[] text = new String(action.execute(), StandardCharsets.UTF_8).toCharArray();
        try
        {
            handler.characters(text, 0, text.length);
            handler.endDocument();
        }
        catch (DatabaseException ex)
        {
            // A DatabaseException from the handler passes through unchanged. Any other exception
            // is wrapped with the action's name.
            throw ex;
        }
        catch (Exception ex)
        {
            throw new DatabaseException(null, "Unable to read the " + signed.action + " response: " + ex.getMessage(), ex);
        }
        // Unchecked cast: if getResult returns something that is not a T, a ClassCastException
        // appears at the caller.
        return (T) handler.getResult();
    }

    /** The same as execute. */
    public Object fetch(ResponseHandler handler) throws DatabaseException
    {
        return execute(handler);
    }
}
