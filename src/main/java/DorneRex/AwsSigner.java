package DorneRex;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * AWS Signature Version 4 for the requests the driver sends.
 */
public class AwsSigner
{
    private static final String ALGORITHM = "AWS4-HMAC-SHA256";

    /**
     * Signs a request and gives the value of its Authorization header. The signed headers are the
     * URL's host and the headers given; the time signed is their x-amz-date, or else the date's.
     * @param service the signing name of the service, such as athena, glue or s3
     * @param date the time of the request, the same as the x-amz-date header
     * @param url the whole URL of the request
     * @param payload the body; null stands for none
     * @param headers the headers to sign besides host
     */
    public static String sign(String service, String accessKey, String secretKey, Clock date, String region,
            String method, String url, String payload, Hashtable headers) throws DatabaseException
    {
        URI uri = URI.create(url);
        TreeMap<String, String> signed = new TreeMap<>();
        // The host header carries the port only when the URL names one, because URI.getPort gives
        // -1 when it is absent.
        signed.put("host", uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());
        // Names are lower-cased and values trimmed. Two names that differ only in case collapse to
        // one entry, and whichever the table yields last wins.
        for (Object entry : headers.entrySet())
        {
            Map.Entry header = (Map.Entry) entry;
            signed.put(header.getKey().toString().toLowerCase(), header.getValue().toString().trim());
        }
        StringBuilder canonicalHeaders = new StringBuilder();
        // Every header line ends in a newline, so joining adds a second one and a blank line
        // follows the headers.
        signed.forEach((name, value) -> canonicalHeaders.append(name).append(':').append(value).append('\n'));
        String signedHeaders = String.join(";", signed.keySet());
        // An empty path is signed as "/".
        String path = StringUtil.isEmpty(uri.getRawPath()) ? "/" : uri.getRawPath();
        String canonicalRequest = String.join("\n", StringUtil.isEmpty(method) ? "POST" : method, path,
                canonicalQuery(uri.getRawQuery()), canonicalHeaders.toString(), signedHeaders,
                sha256Hex(payload == null ? "" : payload));
        String day = date.format("yyyyMMdd");
        String scope = day + "/" + region + "/" + service + "/aws4_request";
        // The x-amz-date header, when given, is the time signed, so the signature matches the
        // header sent. The scope's day is always taken from date.
        String stringToSign = String.join("\n", ALGORITHM, signed.getOrDefault("x-amz-date", date.format("yyyyMMdd'T'HHmmss'Z'")), scope,
                sha256Hex(canonicalRequest));
        try
        {
            byte[] key = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
            // The key is chained through HMACs in this exact order: day, region, service, then
            // aws4_request.
            for (String part : new String[] {day, region, service, "aws4_request"})
            {
                key = hmac(key, part);
            }
            return ALGORITHM + " Credential=" + accessKey + "/" + scope + ", SignedHeaders=" + signedHeaders
                    + ", Signature=" + hex(hmac(key, stringToSign));
        }
        catch (GeneralSecurityException ex)
        {
            throw new DatabaseException(null, "Unable to sign the request: " + ex.getMessage(), ex);
        }
    }

    /** The query's parameters sorted by name, as the signature reads them. */
    private static String canonicalQuery(String query)
    {
        if (StringUtil.isEmpty(query))
        {
            return "";
        }
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            // A parameter without '=' gets an empty value. A repeated name keeps only its last
            // value. Names and values stay in their raw, encoded form.
            sorted.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        StringBuilder result = new StringBuilder();
        sorted.forEach((name, value) -> result.append(result.length() == 0 ? "" : "&").append(name).append('=').append(value));
        return result.toString();
    }

    /** The SHA-256 hash of the text's UTF-8 bytes, in lower-case hex. */
    public static String sha256Hex(String text)
    {
        try
        {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        }
        catch (GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    private static byte[] hmac(byte[] key, String data) throws GeneralSecurityException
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
            // Masking with 0xF drops the sign extension of negative bytes. For example, byte -1
            // gives "ff", and 10 gives "0a".
            text.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return text.toString();
    }
}
