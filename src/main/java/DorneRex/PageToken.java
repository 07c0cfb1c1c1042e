package DorneRex;

/**
 * Keeps the NextToken of the last page an operation read, for the fetcher that asks for the next
 * page; null when there are no more pages.
 */
public class PageToken implements PageProvider
{
    private String nextToken;

    @Override
    public void setNextToken(String nextToken)
    {
        // An empty token counts as none, so paging stops instead of asking for a page with an
        // empty token.
        this.nextToken = StringUtil.isNullOrEmpty(nextToken) ? null : nextToken;
    }

    public String getNextToken()
    {
        return nextToken;
    }
}
