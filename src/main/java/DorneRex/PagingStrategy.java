package DorneRex;

/**
 * Says how many rows a request reads a page: the PageSize setting (1000 when unset) while paging
 * is on, 0 (all rows at once) while it is off.
 */
public class PagingStrategy
{
    /**
     * Paging is off until enabled.
     */
    private boolean paging;

    public void enablePaging()
    {
        paging = true;
    }

    public void disablePaging()
    {
        paging = false;
    }

    public int getPageSize(ConnectionConfig config, RequestContext request)
    {
        // 0 means all rows in one request.
        return paging ? config.getPropertyOrDefault("PageSize", 1000) : 0;
    }
}
