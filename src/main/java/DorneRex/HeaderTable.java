package DorneRex;

import java.util.LinkedList;

/**
 * The HPACK index space of RFC 7541 section 2.3: the static table of Appendix A at 1-61, then the
 * dynamic table, newest entry first, bounded by its maximum size (section 4).
 */
class HeaderTable
{
    /**
     * Index i maps to STATIC_TABLE[i - 1], so order and count (61) must match Appendix A exactly.
     */
    private static final String[][] STATIC_TABLE = {
        {":authority", ""}, {":method", "GET"}, {":method", "POST"}, {":path", "/"},
        {":path", "/index.html"}, {":scheme", "http"}, {":scheme", "https"}, {":status", "200"},
        {":status", "204"}, {":status", "206"}, {":status", "304"}, {":status", "400"},
        {":status", "404"}, {":status", "500"}, {"accept-charset", ""},
        {"accept-encoding", "gzip, deflate"}, {"accept-language", ""}, {"accept-ranges", ""},
        {"accept", ""}, {"access-control-allow-origin", ""}, {"age", ""}, {"allow", ""},
        {"authorization", ""}, {"cache-control", ""}, {"content-disposition", ""},
        {"content-encoding", ""}, {"content-language", ""}, {"content-length", ""},
        {"content-location", ""}, {"content-range", ""}, {"content-type", ""}, {"cookie", ""},
        {"date", ""}, {"etag", ""}, {"expect", ""}, {"expires", ""}, {"from", ""}, {"host", ""},
        {"if-match", ""}, {"if-modified-since", ""}, {"if-none-match", ""}, {"if-range", ""},
        {"if-unmodified-since", ""}, {"last-modified", ""}, {"link", ""}, {"location", ""},
        {"max-forwards", ""}, {"proxy-authenticate", ""}, {"proxy-authorization", ""},
        {"range", ""}, {"referer", ""}, {"refresh", ""}, {"retry-after", ""}, {"server", ""},
        {"set-cookie", ""}, {"strict-transport-security", ""}, {"transfer-encoding", ""},
        {"user-agent", ""}, {"vary", ""}, {"via", ""}, {"www-authenticate", ""}
    };

    private final LinkedList<HeaderField> dynamic = new LinkedList<HeaderField>();
    private int size = 0;
    /**
     * 4096 is the initial SETTINGS_HEADER_TABLE_SIZE of HTTP/2.
     */
    private int maxSize = 4096;

    /** The entry at a 1-based index, or null for 0 and indexes past the end. */
    public HeaderField get(int index)
    {
        if (index < 1) {
            return null;
        } else if (index <= STATIC_TABLE.length) {
            // Builds a new HeaderField on every call.
            return new HeaderField(STATIC_TABLE[index - 1][0], STATIC_TABLE[index - 1][1]);
        }
        // The first dynamic index, 62, maps to dynamic.get(0), the newest entry.
        index -= STATIC_TABLE.length + 1;
        return index < dynamic.size() ? dynamic.get(index) : null;
    }

    /** The lowest index holding this name and value, or -1. */
    public int indexOf(HeaderField field)
    {
        return find(field.getName(), field.getValue());
    }

    /** The lowest index holding this name, or -1. */
    public int indexOfName(String name)
    {
        return find(name, null);
    }

    private int find(String name, String value)
    {
        // Static entries are scanned before dynamic ones, so the static index wins a tie. A null
        // value matches any value.
        for (int i = 1; i <= STATIC_TABLE.length + dynamic.size(); i++) {
            HeaderField entry = get(i);
            if (entry.getName().equals(name) && (value == null || entry.getValue().equals(value))) {
                return i;
            }
        }
        return -1;
    }

    /** Adds an entry at the front, evicting the oldest ones to make room (section 4.4). */
    public void add(String name, String value)
    {
        int entrySize = entrySize(name, value);
        // Evicts before adding, so the new entry never evicts itself. With maxSize 4096 and a
        // 100-byte entry, eviction stops at size 3996 or less.
        evictTo(maxSize - entrySize);
        // An entry larger than the whole table leaves it empty and is not added.
        if (entrySize <= maxSize) {
            dynamic.addFirst(new HeaderField(name, value));
            size += entrySize;
        }
    }

    public void setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
        // Lowering the size evicts at once; raising it keeps every entry.
        evictTo(maxSize);
    }

    private void evictTo(int limit)
    {
        // limit is negative when the entry exceeds maxSize; the isEmpty check ends the loop once
        // the table is empty.
        while (size > limit && !dynamic.isEmpty()) {
            HeaderField oldest = dynamic.removeLast();
            size -= entrySize(oldest.getName(), oldest.getValue());
        }
    }

    private static int entrySize(String name, String value)
    {
        // 32 bytes of overhead per entry. Lengths count chars, which equal octets for ASCII.
        // "cache-control" plus "no-cache" gives 13 + 8 + 32 = 53.
        return name.length() + value.length() + 32;
    }
}
