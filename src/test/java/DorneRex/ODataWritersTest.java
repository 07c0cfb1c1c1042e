/*
 * Renders a script's pushed rows through the OData writers and checks the parsed output: Atom feed
 * and single entry, JSON in versions 4.0 and 2.0 with JSONP callbacks, and the JSON service
 * document. Each test adjusts the shared request properties and runs a script through run(). run()
 * pushes a request frame, configures the writer, runs the template, then finishes the writer and
 * decodes the byte stream. Output goes to one stream per test instance, so a test that renders
 * twice resets it in between. Status codes are read back from the _response item.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The OData writers as writers of a script's pushed items: Atom feed and entry, JSON in versions 4
 * and 2, and the JSON service document.
 */
class ODataWritersTest
{
    static final String ATOM = "http://www.w3.org/2005/Atom";
    /**
     * Calls the registered test.customers operation; the empty push writes each row it produces.
     */
    static final String CUSTOMERS = "<rsb:call op='test.customers'><rsb:push/></rsb:call>";
    /**
     * Builds one item, c, with id 7 and name Cy, and pushes it as the only row.
     */
    static final String ONE_CUSTOMER = "<rsb:set attr='c.id' value='7'/><rsb:set attr='c.name' value='Cy'/><rsb:push item='c'/>";

    /**
     * Maps the operation name used in scripts to the class that produces its rows.
     */
    final Map<String, Class> ops = new HashMap<>(Map.of("test.customers", Customers.class));
    final RenderContext ctx = new RenderContext(ops, null);
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final RowData props = new RowData();
    /**
     * The Customers table. Its fourth ColumnDef argument is true only for id, and entries are
     * addressed by id, as in Customers(1).
     */
    final TableInfo table = new TableInfo();

    /** Two customers; the first has two purchases (related table Orders), the second none. */
    public static class Customers implements RecordVisitor
    {
        public void process(Connection2 con)
        {
            customer(con, "1", "Ann & Co", "10", "pen", "11", "ink");
            customer(con, "2", "Bob");
        }

        /**
         * orders holds key-and-item pairs, so "10","pen","11","ink" gives purchases_count 2,
         * purchases:id_0=10 with item_0=pen, and id_1=11 with item_1=ink. With no pairs, the count
         * is 0 and no purchase attributes are set.
         */
        static void customer(Connection2 con, String id, String name, String... orders)
        {
            ConnectionProperties row = con.getCurrentRow();
            row.setProperty("id", id);
            row.setProperty("name", name);
            row.setProperty("born", "1990-05-06");
            row.setProperty("vip", "TRUE");
            // These relationship properties make the writers emit a Purchases navigation whose
            // inline entries belong to the related Orders table.
            row.setProperty("relationship:name", "Purchases");
            row.setProperty("relationship:table", "Orders");
            row.setProperty("relationship:type", "*");
            row.setProperty("purchases_count", String.valueOf(orders.length / 2));
            for (int i = 0; i < orders.length / 2; i++)
            {
                row.setProperty("purchases_key", orders[2 * i], i);
                row.setProperty("purchases_key_type", "int", i);
                row.setProperty("purchases:id_" + i, orders[2 * i]);
                row.setProperty("purchases:item_" + i, orders[2 * i + 1]);
            }
            // Pushes the current row as one result row.
            con.pushRecord();
        }
    }

    @BeforeEach
    void request()
    {
        // Request defaults: feed title, base link, namespace Shop, updated time, return count, and
        // the display names and types of the purchase columns (Id as int, Item as string).
        for (String[] p : new String[][] { { "odata:title", "Customers" }, { "odata:link", "http://host/svc.rsc/Customers" },
                { "odata:namespace", "Shop" }, { "atom:updated", "2024-01-02T00:00:00Z" }, { "odata:return_count", "2" },
                { "purchases:id", "Id" }, { "purchases:item", "Item" }, { "purchases_id_type", "int" }, { "purchases_item_type", "string" } })
            props.setValue(p[0], p[1]);
        table.columns.add(new ColumnDef("id", "Id", "int", true));
        table.columns.add(new ColumnDef("name", "Name", "string", false));
        table.columns.add(new ColumnDef("born", "Born", "date", false));
        table.columns.add(new ColumnDef("vip", "Vip", "bool", false));
        // Writers report their status code through the _response item, which status() reads, so
        // both items must exist before a run.
        ctx.createItem("_response");
        ctx.createItem("_httpheaders");
    }

    @AfterEach
    void noContext()
    {
        // Clears the holder after each test, because errorKeepsAServedErrorStatus installs a proxy
        // that would otherwise reach later tests.
        ContextHolder.set(null);
    }

    /** Runs the script with the writer as the run's writer for a frame of the Customers table. */
    String run(ResultWriter writer, String script) throws Exception
    {
        // The frame is pushed and set as current before configure, so the writer sees the output
        // stream and table; finish then closes the document.
        RequestState state = new RequestState(ctx, props);
        state.output = out;
        state.table = table;
        ctx.state.frames.push(state);
        ctx.frame = state;
        ctx.writer = writer;
        writer.configure(state);
        FileTemplate t = new FileTemplate(null);
        t.load(".", null, script, null, null);
        t.run(ctx);
        writer.finish(state);
        return out.toString(StandardCharsets.UTF_8);
    }

    static Element xml(String text) throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed, or getLocalName and getNamespaceURI return null and the
        // lookups below fail.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    /** The n-th (0-based) child element with the local name. */
    static Element child(Element e, String name, int n)
    {
        // n counts down only on elements with a matching local name: for n = 1 the first match is
        // skipped and the second is returned. If there are too few matches, the loop returns null.
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && c.getLocalName().equals(name) && n-- == 0)
                return (Element) c;
        return null;
    }

    /** The element under e along the path of local names, each step the first of its name. */
    static Element path(Element e, String... names)
    {
        // Only the last name may be missing. A null from an earlier step is passed back into
        // child, which dereferences it.
        for (String n : names)
            e = child(e, n, 0);
        return e;
    }

    String status()
    {
        // Returns null when no writer has set a status code.
        return ctx.getItem("_response").getValue("statuscode");
    }

    static JsonNode json(String text) throws Exception
    {
        return new ObjectMapper().readTree(text);
    }

    @Test
    void atomFeedWithCountAndInlineEntries() throws Exception
    {
        props.setValue("odata:version", "4.0");
        props.setValue("odata:count", "true");
        // The root must be in the Atom namespace. odata:count=true adds a count element with 2,
        // and there is exactly one entry per pushed row.
        Element feed = xml(run(new FeedWriter(), CUSTOMERS));
        assertEquals(ATOM, feed.getNamespaceURI());
        assertEquals("2", path(feed, "count").getTextContent());
        Element ann = child(feed, "entry", 0);
        assertNotNull(child(feed, "entry", 1));
        assertNull(child(feed, "entry", 2));
        // The entry id is the feed link followed by the key in parentheses, while the link href is
        // relative.
        assertEquals("http://host/svc.rsc/Customers(1)", path(ann, "id").getTextContent());
        assertEquals("Customers(1)", path(ann, "link").getAttribute("href"));
        Element p = path(ann, "content", "properties");
        assertEquals("Ann & Co", path(p, "Name").getTextContent());
        // A date column is typed Edm.Date and an int column Edm.Int32, and the value "TRUE" in a
        // bool column is written as "true".
        assertEquals("Edm.Date 1990-05-06", path(p, "Born").getAttribute("m:type") + " " + path(p, "Born").getTextContent());
        assertEquals("Edm.Int32 1 true", path(p, "Id").getAttribute("m:type") + " " + path(p, "Id").getTextContent() + " " + path(p, "Vip").getTextContent());

        // The entry's second link is the Purchases navigation. Its inline feed holds Orders
        // entries addressed by key and categorised as namespace.table.
        Element related = child(ann, "link", 1);
        assertEquals("Customers(1)/Purchases", related.getAttribute("href"));
        Element ink = child(path(related, "inline", "feed"), "entry", 1);
        assertEquals("Orders(11)", path(ink, "link").getAttribute("href"));
        assertEquals("Shop.Orders", path(ink, "category").getAttribute("term"));
        assertEquals("ink", path(ink, "content", "properties", "Item").getTextContent());
        // Bob has no purchases, so his inline feed is present but holds no entry.
        assertNull(path(child(child(feed, "entry", 1), "link", 1), "inline", "feed", "entry"));
        assertNull(status());
    }

    @Test
    void atomSingleEntryWithStatus() throws Exception
    {
        props.setValue("odata:version", "4.0");
        // With FormatAsEntry and a PUT, the root is a single entry, xml:base is the link cut after
        // its last '/', and the status becomes 200.
        props.setValue("data:httpmethod", "PUT");
        ctx.state.options.put("FormatAsEntry", "true");
        Element entry = xml(run(new FeedWriter(), ONE_CUSTOMER));
        assertEquals("entry", entry.getLocalName());
        assertEquals("http://host/svc.rsc/", entry.getAttributeNS("http://www.w3.org/XML/1998/namespace", "base"));
        assertEquals("http://host/svc.rsc/Customers(7)", path(entry, "id").getTextContent());
        assertEquals("Cy", path(entry, "content", "properties", "Name").getTextContent());
        // ONE_CUSTOMER sets no born value, so Born is marked m:null.
        assertEquals("true", path(entry, "content", "properties", "Born").getAttribute("m:null"));
        assertEquals("200", status());
    }

    /** A callback name is written as a JSONP call around the document. */
    static JsonNode unwrap(String text, String callback)
    {
        // Checks for the "callback(" prefix and the closing ')', then parses only the JSON between
        // them.
        assertTrue(text.startsWith(callback + "(") && text.endsWith(")"), text);
        return assertDoesNotThrow(() -> json(text.substring(callback.length() + 1, text.length() - 1)));
    }

    @Test
    void jsonVersion4WithCallback() throws Exception
    {
        props.setValue("odata:version", "4.0");
        props.setValue("odata:count", "true");
        props.setValue("odata:callback", "app.show_1");
        JsonNode doc = unwrap(run(new ODataJsonSerializer(), CUSTOMERS), "app.show_1");
        // The context is the base link plus $metadata# and the feed title.
        assertEquals("http://host/svc.rsc/$metadata#Customers", doc.get("@odata.context").asText());
        assertEquals(2, doc.get("@odata.count").asInt());
        JsonNode ann = doc.get("value").get(0);
        // Rebuilt from the parsed nodes, so the check covers the JSON types: a number for Id, an
        // unescaped '&' in Name, and a boolean for Vip.
        assertEquals("{\"Id\":1,\"Name\":\"Ann & Co\",\"Vip\":true}", "{\"Id\":" + ann.get("Id") + ",\"Name\":" + ann.get("Name") + ",\"Vip\":" + ann.get("Vip") + "}");
        // Purchases is written inline as an array, and as an empty array for a customer with none.
        assertEquals("[{\"Id\":10,\"Item\":\"pen\"},{\"Id\":11,\"Item\":\"ink\"}]", ann.get("Purchases").toString());
        assertEquals("[]", doc.get("value").get(1).get("Purchases").toString());
    }

    @Test
    void jsonVersion2WithCallback() throws Exception
    {
        props.setValue("odata:version", "2.0");
        props.setValue("odata:callback", "show");
        // Version 2.0 wraps rows in d.results, and each row carries __metadata with its absolute
        // uri and namespace-qualified type.
        JsonNode results = unwrap(run(new ODataJsonSerializer(), CUSTOMERS), "show").get("d").get("results");
        assertEquals(2, results.size());
        JsonNode ann = results.get(0);
        assertEquals("http://host/svc.rsc/Customers(1)", ann.get("__metadata").get("uri").asText());
        assertEquals("Shop.Customers", ann.get("__metadata").get("type").asText());
        JsonNode pen = ann.get("Purchases").get(0);
        assertEquals("http://host/svc.rsc/Orders(10) Shop.Orders pen", pen.get("__metadata").get("uri").asText() + " "
                + pen.get("__metadata").get("type").asText() + " " + pen.get("Item").asText());
        // In version 2.0, Bob's date is a plain string.
        assertEquals("1990-05-06 Bob", results.get(1).get("Born").asText() + " " + results.get(1).get("Name").asText());
    }

    /** JSON writes a date and a datetime as Atom does, and an empty number as null. */
    @Test
    void jsonDatesInProtocolFormAndEmptyNumbersAsNull() throws Exception
    {
        props.setValue("odata:version", "4.0");
        // Adds a datetime column. The empty id must come out as null, the date column keeps only
        // the date part, and the datetime gets 'T' and a 'Z' suffix.
        table.columns.add(new ColumnDef("sent", "Sent", "datetime", false));
        JsonNode c = json(run(new ODataJsonSerializer(), "<rsb:set attr='c.id' value=''/><rsb:set attr='c.born' value='2024-02-29 08:15:00'/>"
                + "<rsb:set attr='c.sent' value='2024-02-29 08:15:00'/><rsb:push item='c'/>")).get("value").get(0);
        assertEquals("null 2024-02-29 2024-02-29T08:15:00Z", c.get("Id") + " " + c.get("Born").asText() + " " + c.get("Sent").asText());
    }

    /** A key holding "&" is XML-escaped in Atom, for the main and the inline entries, and not in JSON. */
    @Test
    void keysEscapedOnlyForXml() throws Exception
    {
        props.setValue("odata:version", "2.0");
        // The key column is made a string so the JSON key is quoted, as in Customers('R&D-1').
        table.columns.get(0).type = "string";
        String script = "<rsb:set attr='c.id' value='R&amp;D-1'/><rsb:set attr='c.relationship:name' value='Purchases'/><rsb:set attr='c.relationship:table' value='Orders'/>"
                + "<rsb:set attr='c.relationship:type' value='*'/><rsb:set attr='c.purchases_count' value='1'/><rsb:set attr='c.purchases_key' value='P&amp;1'/>"
                + "<rsb:set attr='c.purchases:item_0' value='pen'/><rsb:push item='c'/>";
        JsonNode c = json(run(new ODataJsonSerializer(), script)).get("d").get("results").get(0);
        assertEquals("http://host/svc.rsc/Customers('R&D-1')", c.get("__metadata").get("uri").asText());
        // Both renders write to the same stream, so it is emptied before the Atom run.
        out.reset();
        Element entry = path(child(path(xml(run(new FeedWriter(), script)), "entry"), "link", 1), "inline", "feed", "entry");
        // The XML parse would fail on a bare '&', so reading "P&1" back from the DOM shows it was
        // escaped in the raw output.
        assertEquals("P&1 http://host/svc.rsc/Purchases(P&1)", path(entry, "title").getTextContent() + " " + path(entry, "id").getTextContent());
    }

    /** A link holding "&" is XML-escaped in the feed and the single-entry headers. */
    @Test
    void linkEscapedInAtomHeaders() throws Exception
    {
        // This link carries a raw '&' into both the feed and the single-entry headers. xml:base is
        // cut after its last '/', and the feed id adds a trailing '/'.
        props.setValue("odata:link", "http://host/R&D/svc.rsc/Customers");
        Element feed = xml(run(new FeedWriter(), CUSTOMERS));
        assertEquals("http://host/R&D/svc.rsc/", feed.getAttributeNS("http://www.w3.org/XML/1998/namespace", "base"));
        assertEquals("http://host/R&D/svc.rsc/Customers/", path(feed, "id").getTextContent());
        out.reset();
        ctx.state.options.put("FormatAsEntry", "true");
        Element entry = xml(run(new FeedWriter(), ONE_CUSTOMER));
        assertEquals("http://host/R&D/svc.rsc/", entry.getAttributeNS("http://www.w3.org/XML/1998/namespace", "base"));
    }

    @Test
    void badCallbackRefused() throws Exception
    {
        props.setValue("odata:version", "4.0");
        // A callback holding parentheses and ';' is refused: the output is an unwrapped JSON error
        // with status 400.
        props.setValue("odata:callback", "alert(1);x");
        JsonNode error = json(run(new ODataJsonSerializer(), CUSTOMERS)).get("error");
        assertEquals("Invalid callback name.", error.get("message").asText());
        assertEquals("400", status());
    }

    @Test
    void serviceDocumentListsEntitySets() throws Exception
    {
        // The props and the stream are reused across both versions, and the link has no trailing
        // '/'.
        for (String version : new String[] { "4.0", "2.0" })
        {
            props.setValue("odata:version", version);
            props.setValue("odata:link", "http://host/svc.rsc");
            WriterContext context = new WriterContext(ctx, props);
            context.output = out;
            JsonServiceDocumentWriter writer = new JsonServiceDocumentWriter();
            // The FunctionImport and the entry with an empty name are left out of the result, and
            // the space in "Order Lines" is percent-encoded in the url.
            for (String[] e : new String[][] { { "Customers", "EntitySet" }, { "Reset", "FunctionImport" }, { "", "EntitySet" }, { "Order Lines", "EntitySet" } })
            {
                EntityEntry entry = new EntityEntry();
                entry.setValue("odata:name", e[0]);
                entry.setValue("odata:kind", e[1]);
                writer.writeEntry(context, entry);
            }
            writer.finish(context);
            JsonNode doc = json(out.toString(StandardCharsets.UTF_8));
            // Emptied so the next version's document is parsed alone.
            out.reset();
            if (version.equals("4.0"))
            {
                assertEquals("http://host/svc.rsc/$metadata", doc.get("@odata.context").asText());
                assertEquals("[{\"name\":\"Customers\",\"kind\":\"EntitySet\",\"url\":\"Customers\"},{\"name\":\"Order Lines\",\"kind\":\"EntitySet\",\"url\":\"Order%20Lines\"}]",
                        doc.get("value").toString());
            }
            else
                assertEquals("{\"d\":{\"EntitySets\":[\"Customers\",\"Order%20Lines\"]}}", doc.toString());
        }
    }

    @Test
    void secondRowOfAnEntryIsAnError() throws Exception
    {
        // A key-based entry request that yields two rows produces an error document with status
        // 400 instead of an entry.
        ctx.state.options.put("FormatAsEntry", "true");
        Element error = xml(run(new FeedWriter(), CUSTOMERS));
        assertEquals("error", error.getLocalName());
        assertEquals("rsb:dataservices Multiple entries found for key-based query.", path(error, "code").getTextContent() + " " + path(error, "message").getTextContent());
        assertEquals("400", status());
    }

    @Test
    void errorKeepsAServedErrorStatus() throws Exception
    {
        // A served response whose status is already 503. The proxied context returns it from
        // getResponse and null from every other method.
        StatusCallback response = new StatusCallback()
        {
            int statusCode = 503;
            public void flush() {}
            public void log(int l, String text) {}
            public void setStatusCode(int code) { statusCode = code; }
            public int getStatusCode() { return statusCode; }
        };
        ContextHolder.set((ProtocolContext) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ProtocolContext.class },
                (proxy, m, args) -> m.getName().equals("getResponse") ? response : null));
        ctx.state.options.put("FormatAsEntry", "true");
        // With the served status already 503, the writer sets no statuscode on _response for the
        // multiple-entries error.
        run(new FeedWriter(), CUSTOMERS);
        assertNull(status());
    }

    @Test
    void emptyResultsAreCompleteDocuments() throws Exception
    {
        props.setValue("odata:version", "2.0");
        // An empty script with inlinecount=allpages; return_count is removed so the written count
        // is 0.
        props.setValue("odata:inlinecount", "allpages");
        props.remove("odata:return_count");
        Element feed = xml(run(new FeedWriter(), ""));
        assertEquals("0 0", path(feed, "count").getTextContent() + " " + feed.getElementsByTagNameNS(ATOM, "entry").getLength());
        out.reset();
        // Empty version 2.0 JSON is still a complete document with an empty results array.
        assertEquals("{\"d\":{\"results\":[]}}", json(run(new ODataJsonSerializer(), "")).toString());
    }

    @Test
    void streamConfigOpensItsPath(@TempDir Path dir) throws Exception
    {
        Path file = Files.writeString(dir.resolve("s.txt"), "hello");
        // toStream opens the file at the given path; try-with-resources closes it.
        try (InputStream in = new StreamConfig("s", "", file.toString()).toStream())
        {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A missing file fails with a ServiceException whose code is "rsb:stream".
        assertEquals("rsb:stream", assertThrows(ServiceException.class, () -> new StreamConfig("s", "txt", dir.resolve("none").toString()).toStream()).getCode());
    }
}
