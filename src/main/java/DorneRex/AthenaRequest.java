/*
 * Gathers the settings of one Athena or Glue request from connection properties, stamps it with a
 * request time and signs it. The constructor resets the time and validity flag, copies the
 * properties, then signs. buildHeaders produces the same date, target, payload-hash and token
 * headers both for signing and for applyHeaders, so the signature matches what is sent while
 * requestDate and the fields stay unchanged between the two calls.
 */
package DorneRex;

import java.util.Enumeration;
import java.util.Hashtable;

/** Store all our athena request meta data. */
public class AthenaRequest
{
	/** constructor */
	public AthenaRequest(ConnectionProperties props) throws DatabaseException
	{
		// Must run before load, which throws when valid is false; it also sets the request time
		// that load may then override.
		reset();
		load(props);
		// Runs last, after load has filled every field the signature needs, and replaces any
		// authorization value that load copied from the properties.
		createSignature();
	}

	private void createSignature() throws DatabaseException
	{
		// The signing service name is glue when service equals awsglue in any letter case,
		// otherwise athena; for example the default AmazonAthena signs as athena.
		authorization = AwsSigner.sign(StringUtil.equalsNoCase(service, "awsglue") ? "glue" : "athena", accessKey, secretKey, requestDate, region, method, url, payload, buildHeaders());
	}
	
	public void applyHeaders(HttpRequestClient client)
	{
		Hashtable headers = buildHeaders();
		for(Enumeration e = headers.keys(); e.hasMoreElements(); )
		{
			String key = (String)e.nextElement();
			String val = (String)headers.get(key);
			client.setHeader(key, val);
		}
	}

	/** build the headers for a request */
	public Hashtable buildHeaders()
	{
		// Turns a missing payload into empty text in the field itself, so the hash header and the
		// signed payload see the same value.
		if(payload == null)
			payload = "";

		Hashtable headers = new Hashtable();
		// The target is service and action joined by a dot, e.g. AmazonAthena.StartQueryExecution.
		String target = StringUtil.format("{0}.{1}", new String[]{service, action});
		
		headers.put("x-amz-date", requestDate.format("yyyyMMdd'T'HHmmss'Z'"));
		headers.put("x-amz-target", target);
		headers.put("x-amz-content-sha256", AwsSigner.sha256Hex(payload));
		if(!StringUtil.isEmpty(securityToken))
			headers.put("x-amz-security-token", securityToken);

		return headers;
	}
	
	/**
	 * reset the caching of request info
	 */
	public void reset()
	{
		requestDate = Clock.now();
		valid = true;
	}
	
	/**
	 * fail if the request definition has been invalidated
	 * @throws DatabaseException
	 */
	private void checkValid() throws DatabaseException
	{
		if(!valid)
			throw AthenaException.create("Request definition has been invalidated, please revalidate.");		
	}

	/** copy all the connection properties into this signature object */
	public void load(ConnectionProperties props) throws DatabaseException
	{
		checkValid();
		// copy all the props we care about
		service				= props.getProperty("service");
		action				= props.getProperty("action");
		url 				= props.getProperty("url");
		accessKey 			= props.getProperty("accesskey");
		secretKey 			= props.getProperty("secretKey");
		authorization 		= props.getProperty("authorization");
		method				= props.getProperty("method");
		payload				= props.getProperty("payload");
		region				= props.getProperty("region");
		queryExecutionId	= props.getProperty("queryexecutionid");
		securityToken		= props.getProperty("securitytoken");
		schemaOnly			= StringUtil.toBoolean(props.getProperty("schemaonly"), false);
		includeSchema		= StringUtil.toBoolean(props.getProperty("includeschema"), true);
		
		useTestFile			= !StringUtil.isEmpty(props.getProperty("__httptestfile"));

		if(useTestFile) 
		{
			// fixed request date when running from a test file
			requestDate	= Clock.of(1563263520L, false);
		}
		if(StringUtil.isEmpty(service))
			service = "AmazonAthena";
	}

	// members
	public String service;
	public String action;
	public String url;
	public String method;
	public String authorization;
	public String payload;
	
	private boolean valid;
	public String region;
	private boolean useTestFile;
	public String accessKey;
	public String queryExecutionId;
	public String secretKey;
	public String securityToken;
	private Clock requestDate;
	public boolean schemaOnly;
	public boolean includeSchema;
}
