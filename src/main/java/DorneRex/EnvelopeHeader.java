/*
 * Collects an envelope's header fields as strings that start empty, along with two counters, and
 * renders them as JSON. toString writes value, compression and the two party infos under
 * /json/alg, /json/zip, /json/apu and /json/apv, passing each through orNull first. reset puts
 * every field back to its initial value, so one instance can serve several runs.
 */
package DorneRex;

/**
 * The protected header of an envelope: algorithm, compression ("zip") and the party infos
 * ("apu", "apv"); toString gives its JSON.
 */
public class EnvelopeHeader
{
    private String value = "";
    private String compression = "";
    private String partyUInfo = "";
    private String partyVInfo = "";
    private int operationCount = 0;
    private int count = 0;

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getCompression()
    {
        return compression;
    }

    public void setCompression(String compression)
    {
        this.compression = compression;
    }

    public void setOperationCount(int operationCount)
    {
        this.operationCount = operationCount;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public String getPartyUInfo()
    {
        return partyUInfo;
    }

    public void setPartyUInfo(String partyUInfo)
    {
        this.partyUInfo = partyUInfo;
    }

    public String getPartyVInfo()
    {
        return partyVInfo;
    }

    public void setPartyVInfo(String partyVInfo)
    {
        this.partyVInfo = partyVInfo;
    }

    void reset()
    {
        value = compression = partyUInfo = partyVInfo = "";
        // Chained assignment, so after this the object matches a freshly constructed one.
        operationCount = count = 0;
    }

    /**
     * Maps text that ByteFormatter.isEmpty accepts to null, so an unset field reaches the JSON
     * writer as null rather than as "".
     */
    private static String orNull(String text)
    {
        return ByteFormatter.isEmpty(text) ? null : text;
    }

    @Override
    public String toString()
    {
        JsonWriter json = new JsonWriter();
        json.setLenient(true);
        json.put("/json/alg", orNull(value), JsonOption.STRING);
        json.put("/json/zip", orNull(compression), JsonOption.STRING);
        json.put("/json/apu", orNull(partyUInfo), JsonOption.STRING);
        json.put("/json/apv", orNull(partyVInfo), JsonOption.STRING);
        return json.toString();
    }
}
