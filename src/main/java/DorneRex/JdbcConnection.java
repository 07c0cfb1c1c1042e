package DorneRex;

/**
 * A connection opened on its own JDBC URL, quoting identifiers as its dialect says.
 */
public class JdbcConnection extends Connection3
{
    private final QuoteSettings quoteSettings;

    public JdbcConnection(String url, QuoteSettings quoteSettings)
    {
        // Sets the url field inherited from Connection3.
        this.url = url;
        this.quoteSettings = quoteSettings;
    }

    public QuoteSettings getQuoteSettings()
    {
        return quoteSettings;
    }
}
