/*
 * Parses a script or template into a QueryNode tree and runs it. load gets the text, wraps it in
 * one synthetic root element and hands it to a SAX parser. The parser's Loader handler builds
 * QueryNodes under rootNode as elements open and close. Each node keeps its statement in userData:
 * keyword elements go through StatementParser, while other elements and text get a Markup. run
 * processes rootNode's children in order, and a Markup writes its tag and evaluated text to the
 * output and recurses into its children. load must complete before run, which reads rootNode.
 */
package DorneRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A script or template read from a file (or given as text) and parsed into a QueryNode tree.
 * Elements under the rsb:, api: and arc: prefixes become statements through StatementParser;
 * other elements and text are output, with their value templates evaluated. A script may hold
 * several top-level elements and text.
 */
class FileTemplate implements ResultTemplate
{
    /**
     * load replaces this when it is given a path.
     */
    private String path;
    private final String base;
    /**
     * Null until load runs; each load builds a new tree.
     */
    QueryNode rootNode;

    FileTemplate(String path)
    {
        this(path, null);
    }

    /**
     * @param href the file
     * @param base the folder relative paths inside resolve against; null for the file's own
     */
    FileTemplate(String href, String base)
    {
        this.path = href;
        this.base = base;
    }

    boolean exists()
    {
        return StringUtil.fileExists(path);
    }

    void parse() throws DatabaseException
    {
        // Takes the constructor's base, and reads the file at path because no text or stream is
        // passed.
        load(base, null, null, null, null);
    }

    /**
     * Parses the text, else the stream, else the file at path.
     */
    void load(String basePath, String path, String text, InputStream in, String encoding) throws DatabaseException
    {
        if (path != null)
            this.path = path;
        // The stream is decoded with the given encoding, or UTF-8 when none is given.
        if (text == null && in != null)
        {
            try
            {
                text = new String(in.readAllBytes(), encoding == null ? "UTF-8" : encoding);
            }
            catch (IOException ex)
            {
                throw new DatabaseException("rsb:parse", "The template could not be read: " + ErrorCodeException.messageOf(ex), ex);
            }
        }
        // The file read here is at this.path, which load may just have replaced.
        if (text == null)
            text = ScriptFiles.readText(null, this.path);
        // Relative paths inside resolve against basePath when given, else the file's own folder.
        ParseContext pc = new ParseContext(basePath != null ? basePath : ScriptFiles.getDirectory(this.path));
        rootNode = new QueryNode(null, "", "", "", "", new Vector(), new Vector(), 0, 0, pc, 0);
        Loader loader = new Loader(pc);
        try
        {
            // The XML declaration is dropped and the text wrapped in one _template element, so
            // several top-level elements and loose text still form one document; Loader skips the
            // wrapper by depth.
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(
                    "<_template>" + text.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "") + "</_template>")), loader);
        }
        catch (SAXException ex)
        {
            // A DatabaseException raised inside the handler arrives wrapped and is rethrown as it
            // was, keeping its code.
            if (ex.getException() instanceof DatabaseException)
                throw (DatabaseException) ex.getException();
            // The line is the one the locator last reported.
            throw new DatabaseException("rsb:parse", "The script " + getPath() + " could not be parsed at line " + loader.line() + ": " + ex.getMessage(), ex);
        }
        catch (Exception ex)
        {
            throw new DatabaseException("rsb:parse", "The script " + getPath() + " could not be parsed: " + ErrorCodeException.messageOf(ex), ex);
        }
    }

    @Override
    public String getPath()
    {
        return path;
    }

    @Override
    public void run(RenderContext ctx) throws DatabaseException
    {
        Markup.runChildren(rootNode, ctx);
    }

    /** Builds the tree as the parser reports the document. */
    private class Loader extends DefaultHandler
    {
        private final ParseContext pc;
        /**
         * The element now being built; new nodes are appended to it.
         */
        private QueryNode current = rootNode;
        private final StringBuilder text = new StringBuilder();
        private Locator locator;
        private int depth;

        Loader(ParseContext pc)
        {
            this.pc = pc;
        }

        int line()
        {
            return locator == null ? 0 : locator.getLineNumber();
        }

        @Override
        public void setDocumentLocator(Locator locator)
        {
            this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
        {
            // The first element is the _template wrapper and gets no node, so top-level elements
            // attach to rootNode.
            if (depth++ == 0)
                return;
            try
            {
                // Text gathered before this tag belongs to the parent, so it is flushed before
                // current moves down.
                flushText();
                Vector attributes = new Vector();
                Vector mappings = new Vector();
                for (int i = 0; i < atts.getLength(); i++)
                {
                    String name = atts.getQName(i);
                    // xmlns and xmlns:p become namespace mappings, with prefix "" for the default,
                    // and are not kept as attributes.
                    if (name.equals("xmlns") || name.startsWith("xmlns:"))
                        mappings.add(new NamespaceMapping(name.indexOf(':') < 0 ? "" : name.substring(6), atts.getValue(i)));
                    else
                        attributes.add(new TagAttribute(name, atts.getValue(i)));
                }
                int c = qName.indexOf(':');
                String prefix = c < 0 ? "" : qName.substring(0, c);
                String ns = "";
                // A mapping declared on this element wins, the last match counting; otherwise
                // current resolves the prefix.
                for (Object m : mappings)
                    if (((NamespaceMapping) m).getPrefix().equals(prefix))
                        ns = ((NamespaceMapping) m).getUri();
                if (ns.isEmpty())
                    ns = current.resolveNamespace(prefix);
                // For p:row, c is 1, giving prefix p and local name row; without a colon c is -1
                // and substring(0) keeps the whole name.
                QueryNode node = new QueryNode(current, prefix, ns, qName.substring(c + 1), qName, attributes, mappings, 0, 0, pc, line());
                // The statement is parsed before any child exists, because children are appended
                // by later parser events.
                if (KeywordSet.isKeyword(qName))
                    StatementParser.parseStatement(node);
                else
                    node.userData = new Markup(node);
                current.appendChild(node);
                current = node;
            }
            catch (DatabaseException ex)
            {
                throw new SAXException(ex);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            try
            {
                flushText();
            }
            catch (DatabaseException ex)
            {
                throw new SAXException(ex);
            }
            // The wrapper's end brings depth to 0, leaving current at rootNode.
            if (--depth > 0)
                current = current.getParent();
        }

        @Override
        public void characters(char[] ch, int start, int length)
        {
            text.append(ch, start, length);
        }

        /** Text that is not only white space becomes a text node of the current element. */
        private void flushText() throws DatabaseException
        {
            // Runs of white space only are dropped; the buffer is cleared either way, so no text
            // is attached twice.
            if (text.toString().trim().length() > 0)
            {
                QueryNode node = new QueryNode(current, "", "", "#text", "#text", new Vector(), new Vector(), 0, 0, pc, line());
                node.buffer.append(text);
                node.userData = new Markup(node);
                current.appendChild(node);
            }
            text.setLength(0);
        }
    }

    /**
     * The statement of a text node or of an element outside the script's namespace: writes it to
     * the output with its value templates evaluated.
     */
    static class Markup implements Statement
    {
        private final QueryNode node;
        private final StringTemplate text;
        private final Vector values = new Vector();

        Markup(QueryNode node) throws DatabaseException
        {
            this.node = node;
            // Only text nodes get a text template; element nodes keep null and write a tag
            // instead.
            this.text = node.getLocalName().equals("#text") ? new StringTemplate(node.getText(), node) : null;
            // One template per attribute in the same order, which process relies on when it pairs
            // values.get(i) with node.attributes.get(i).
            for (Object a : node.attributes)
                values.add(new StringTemplate(((TagAttribute) a).getValue(), node));
        }

        static void runChildren(QueryNode node, RenderContext ctx) throws DatabaseException
        {
            for (Object child : node.getChildren())
            {
                Statement st = (Statement) ((QueryNode) child).userData;
                // A child whose userData is null writes nothing.
                if (st != null)
                    st.process(ctx);
            }
        }

        @Override
        public void process(RenderContext ctx) throws DatabaseException
        {
            ctx.setFlags(node.flags);
            if (text != null)
            {
                String s = StringUtil.asString(text.evaluate(ctx));
                // Text is escaped only inside an element written as markup: a<b under a p element
                // becomes a&lt;b, while top-level text is written as evaluated.
                write(ctx, s != null && insideMarkup(node) ? s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") : s);
                return;
            }
            StringBuilder tag = new StringBuilder("<").append(node.getName());
            for (int i = 0; i < values.size(); i++)
            {
                String v = ((StringTemplate) values.get(i)).evaluate(ctx);
                // &, " and < are escaped in that order so the added entities are not escaped
                // again; a null value is written as "".
                tag.append(' ').append(((TagAttribute) node.attributes.get(i)).getPrefix().isEmpty() ? "" : ((TagAttribute) node.attributes.get(i)).getPrefix() + ":")
                        .append(((TagAttribute) node.attributes.get(i)).getName()).append("=\"")
                        .append(v == null ? "" : v.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append('"');
            }
            // An element without children is written self-closed, such as br/, with no closing
            // tag.
            if (node.getChildCount() == 0)
            {
                write(ctx, tag.append("/>").toString());
                return;
            }
            write(ctx, tag.append('>').toString());
            runChildren(node, ctx);
            write(ctx, "</" + node.getName() + ">");
        }

        private static boolean insideMarkup(QueryNode node)
        {
            // Any Markup ancestor counts, not only the parent.
            for (QueryNode p = node.getParent(); p != null; p = p.getParent())
                if (p.userData instanceof Markup)
                    return true;
            return false;
        }

        private static void write(RenderContext ctx, String s) throws DatabaseException
        {
            OutputStream out = ctx.getOutput();
            // Null text, or a context without an output stream, writes nothing.
            if (s == null || out == null)
                return;
            try
            {
                out.write(s.getBytes(StandardCharsets.UTF_8));
            }
            catch (IOException ex)
            {
                throw new DatabaseException("rsb:render", "The output could not be written: " + ErrorCodeException.messageOf(ex), ex);
            }
        }
    }
}
