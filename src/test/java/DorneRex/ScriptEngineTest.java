/*
 * Runs small scripts in the rsb tag language through FileTemplate and checks what they leave
 * behind: the items pushed to ctx.results, text written to out, and the codes of errors raised.
 * Each run writes the script to a temporary main.rsb, parses it, then runs it against the shared
 * ctx, so attributes set by one run stay visible to later runs in the same test. Operations are
 * looked up by name in ops, and TwoRows is one such operation that pushes rows through its
 * connection.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptEngineTest
{
    @TempDir
    Path dir;

    /**
     * Maps operation names to classes. Tests add entries before a script reaches them through
     * rsb:call or a registered alias.
     */
    final Map<String, Class> ops = new HashMap<>();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Shared by every run in a test unless the test replaces it, which is why later runs can read
     * items such as who.name set by earlier ones.
     */
    RenderContext ctx = new RenderContext(ops, out);

    /** An operation that pushes two rows built from its "prefix" input. */
    public static class TwoRows implements RecordVisitor
    {
        /**
         * Static so that a test can read the prefix the operation last received after the script
         * has returned.
         */
        static String lastPrefix;

        public String getName()
        {
            return "test.tworows";
        }

        public void process(Connection2 con)
        {
            lastPrefix = con.getParameter("prefix");
            for (int i = 1; i <= 2; i++)
            {
                // Each pass overwrites the properties of the current row and then pushes it, so
                // the script receives two rows with id 1 and 2 and greetings built from the
                // prefix.
                con.getCurrentRow().setProperty("id", String.valueOf(i));
                con.getCurrentRow().setProperty("greeting", lastPrefix + i);
                con.pushRecord();
            }
        }
    }

    String write(String name, String text) throws Exception
    {
        // Returns the written file's path as a string, which FileTemplate opens. Other scripts and
        // templates are written into the same temporary directory so they can be found by name.
        return Files.writeString(dir.resolve(name), text).toString();
    }

    RenderContext run(String script) throws Exception
    {
        // parse must come before run. The same ctx is returned so callers can chain assertions on
        // it.
        FileTemplate t = new FileTemplate(write("main.rsb", script));
        t.parse();
        t.run(ctx);
        return ctx;
    }

    String result(int i, String attr)
    {
        return ctx.results.get(i).getValue(attr);
    }

    /**
     * Expects the run to fail with ServiceException and returns its code, such as "rsb:parse", for
     * comparison.
     */
    String error(String script)
    {
        return assertThrows(ServiceException.class, () -> run(script)).getCode();
    }

    @Test
    void setLoopTestAndPush() throws Exception
    {
        // row1 and row2 both match the row* pattern, and only row2 has a flag. For each item, out
        // is filled from that item's attributes and pushed. The enum then walks x, y and z, and
        // pushes out once more when _value is y.
        run("<rsb:set attr='row1.name' value='alpha'/><rsb:set attr='row2.name' value='beta'/><rsb:set attr='row2.flag' value='x'/>"
                + "<rsb:each item='row*'><rsb:set attr='out.name' value='[name | toupper]'/>"
                + "<rsb:exists attr='flag'><rsb:set attr='out.flagged' value='yes'/><rsb:else><rsb:set attr='out.flagged' value='no'/></rsb:else></rsb:exists>"
                + "<rsb:select value='[name]'><rsb:case value='alpha'><rsb:set attr='out.kind' value='first'/></rsb:case>"
                + "<rsb:default><rsb:set attr='out.kind' value='other'/></rsb:default></rsb:select>"
                + "<rsb:equals attr='name' value='BETA' case='ignore'><rsb:set attr='out.beta' value='true'/></rsb:equals><rsb:push item='out'/></rsb:each>"
                + "<rsb:enum list='x, y ,z'><rsb:check attr='_value' value='y'><rsb:set attr='out.found' value='[_index]'/><rsb:push item='out'/></rsb:check></rsb:enum>");
        // Three pushes are expected: one for each of the two items, plus one from the enum.
        assertEquals(3, ctx.results.size());
        // The first item has no beta, because the case-insensitive equals only matches the value
        // "beta" of the second item.
        assertEquals("ALPHA|no|first|null", result(0, "name") + "|" + result(0, "flagged") + "|" + result(0, "kind") + "|" + result(0, "beta"));
        assertEquals("BETA|yes|other|true", result(1, "name") + "|" + result(1, "flagged") + "|" + result(1, "kind") + "|" + result(1, "beta"));
        // y is the second entry of the list, and _index is 2, so indices count from 1. The spaces
        // around y are trimmed before the comparison.
        assertEquals("2", result(2, "found"));
    }

    @Test
    void valueExpressions() throws Exception
    {
        // &apos; writes single quotes inside the XML attribute. \[ and \] give literal brackets,
        // and \t gives a tab. Worked through: replace turns "hello" into "heLLo", and substring(1,
        // 3) yields "eLL", so the second argument acts as a length. The trailing backslash in
        // C:\dir\ is kept as written.
        run("<rsb:set attr='a' value='hello'/><rsb:set attr='it.x' value='World'/>"
                + "<rsb:set attr='r.up' value='[a | toupper]'/><rsb:set attr='r.item' value='[it.x]'/>"
                + "<rsb:set attr='r.func' value='[concat(&apos;a,b&apos;, \"(c)\", [it.x])]'/>"
                + "<rsb:set attr='r.esc' value='\\[lit\\] [a | replace(&apos;l&apos;, &apos;L&apos;) | substring(1, 3)]\\t'/>"
                + "<rsb:set attr='r.def' value='[missing | def(&apos;none&apos;)]'/><rsb:set attr='r.path' value='C:\\dir\\'/><rsb:push item='r'/>");
        assertEquals("HELLO", result(0, "up"));
        assertEquals("World", result(0, "item"));
        assertEquals("a,b(c)World", result(0, "func"));
        assertEquals("[lit] eLL\t", result(0, "esc"));
        assertEquals("none", result(0, "def"));
        assertEquals("C:\\dir\\", result(0, "path"));
        // A bracket expression left unclosed fails with the code rsb:format.
        assertEquals("rsb:format", error("<rsb:set attr='x' value='[a | toupper'/>"));
    }

    @Test
    void renderAndInclude() throws Exception
    {
        write("greet.rst", "Hello [_input.name]!");
        write("inc.rsb", "<rsb:set attr='res.included' value='[who.name]'/>");
        // The first render writes to out and takes who as its _input. The second passes name
        // through the template's query string and stores the text in res.text instead of writing
        // it. The included script reads who.name from the caller's context.
        run("<rsb:set attr='who.name' value='Bob'/><rsb:render template='greet.rst' input='who'/>"
                + "<rsb:render template='greet.rst?name=Ann' to='res.text'/><rsb:include file='inc.rsb'/><rsb:push item='res'/>");
        // Only the first render reaches the output stream.
        assertEquals("Hello Bob!", out.toString(StandardCharsets.UTF_8));
        assertEquals("Hello Ann!", result(0, "text"));
        assertEquals("Bob", result(0, "included"));
        out.reset();
        // Plain markup outside tags is copied to the output with its entity kept as written and
        // its brackets evaluated. who.name still holds Bob from the previous run. An include
        // without a file adds nothing to the output.
        run("<p>Tom &amp; [who.name]</p><rsb:include/>");
        assertEquals("<p>Tom &amp; Bob</p>", out.toString(StandardCharsets.UTF_8));
        // A missing template raises DatabaseException with a message naming the file, while a
        // missing include file raises ServiceException with the code rsb:parse.
        DatabaseException ex = assertThrows(DatabaseException.class, () -> run("<rsb:render template='nope.rst'/>"));
        assertEquals("The file 'nope.rst' does not exist.", ex.getMessage());
        assertEquals("rsb:parse", error("<rsb:include file='nope.rsb'/>"));
    }

    @Test
    void tryCatchFinallyAndBreak() throws Exception
    {
        // The throw ends the try block, so log.b is never set. The first catch's code does not
        // match, the my:* pattern of the second does, and _code and _description carry the thrown
        // values. finally runs afterwards. In the range loop, break at 3 stops the walk, so
        // log.last ends as 3 and not 5.
        run("<rsb:try><rsb:set attr='log.a' value='before'/><rsb:throw code='my:err' desc='boom'/><rsb:set attr='log.b' value='x'/>"
                + "<rsb:catch code='other'><rsb:set attr='log.wrong' value='x'/></rsb:catch>"
                + "<rsb:catch code='my:*'><rsb:set attr='log.caught' value='[_code]: [_description]'/></rsb:catch>"
                + "<rsb:finally><rsb:set attr='log.fin' value='yes'/></rsb:finally></rsb:try>"
                + "<rsb:enum range='1..5'><rsb:set attr='log.last' value='[_value]'/><rsb:equals attr='_value' value='3'><rsb:break/></rsb:equals></rsb:enum>"
                + "<rsb:push item='log'/>");
        assertEquals("before|null|null|my:err: boom|yes|3", String.join("|", result(0, "a"), result(0, "b"), result(0, "wrong"),
                result(0, "caught"), result(0, "fin"), result(0, "last")));
    }

    @Test
    void callRunsRegisteredOperation() throws Exception
    {
        ops.put("test.tworows", TwoRows.class);
        // The call passes in, whose prefix is hi. Inside it, an rsb:push with no item pushes the
        // current row, and the first and last blocks run on the first and last rows respectively.
        run("<rsb:set attr='in.prefix' value='hi'/><rsb:call op='test.tworows' in='in'>"
                + "<rsb:first><rsb:set attr='seen.first' value='[id]'/></rsb:first><rsb:last><rsb:set attr='seen.last' value='[id]'/></rsb:last>"
                + "<rsb:push/></rsb:call><rsb:push item='seen'/>");
        // Results 0 and 1 are the rows pushed inside the call, and result 2 is the seen item
        // pushed after it.
        assertEquals("1 hi1 2 hi2", result(0, "id") + " " + result(0, "greeting") + " " + result(1, "id") + " " + result(1, "greeting"));
        assertEquals("1-2", result(2, "first") + "-" + result(2, "last"));
    }

    @Test
    void consoleWriterLayouts() throws Exception
    {
        String script = "<rsb:set attr='a.name' value='alpha'/><rsb:set attr='a.size' value='2'/><rsb:push item='a'/>"
                + "<rsb:set attr='b.name' value='beta-longer-than'/><rsb:set attr='b.size' value='10'/><rsb:push item='b'/>";
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Once the writer is configured with this frame, pushed items are printed to console. The
        // default layout is vertical, with a numbered item header and one padded name : value line
        // per attribute.
        ctx.frame = new ExecutionFrame();
        ctx.frame.output = console;
        ctx.writer = new ConsoleResultWriter();
        ctx.writer.configure(ctx.frame);
        run(script);
        String vertical = console.toString(StandardCharsets.UTF_8);
        assertTrue(vertical.contains("##### Item 2#####\n\nname                 : beta-longer-than\nsize                 : 10"), vertical);

        console.reset();
        // A new context, so that results and values from the vertical run do not carry over. The
        // frame and writer are rebuilt to match.
        ctx = new RenderContext(ops, out);
        ctx.frame = new ExecutionFrame();
        ctx.frame.output = console;
        ctx.frame.options.horizontal = true;
        // Each cell is right-aligned in 10 characters. The 16-character "beta-longer-than" does
        // not fit, so it is shortened to "beta ..." and then padded.
        ctx.frame.options.columnWidth = "10";
        ctx.writer = new ConsoleResultWriter();
        ctx.writer.configure(ctx.frame);
        run(script);
        assertEquals("      name      size\n     alpha         2\n  beta ...        10\n", console.toString(StandardCharsets.UTF_8));

        console.reset();
        // A fresh writer on the same horizontal frame prints the header row again. The name "n#1"
        // is printed as it stands.
        ctx.writer = new ConsoleResultWriter();
        ctx.writer.configure(ctx.frame);
        run("<rsb:set attr='c.n#1' value='x'/><rsb:push item='c'/>");
        assertEquals("       n#1\n         x\n", console.toString(StandardCharsets.UTF_8));
    }

    @Test
    void feedFileIntoContext() throws Exception
    {
        // Each item element becomes one result. The repeated tag children collect as multiple
        // values of one attribute, and the &amp; entity is decoded.
        write("feed.xml", "<?xml version='1.0'?><items><item><name>a</name><tag>x</tag><tag>y</tag></item><item><name>b &amp; c</name></item></items>");
        run("<rsb:import file='feed.xml'/>");
        assertEquals(2, ctx.results.size());
        assertEquals("[x, y]", ctx.results.get(0).getValues("tag", false).toString());
        assertEquals("b & c", result(1, "name"));
        write("bad.xml", "<items><item><name>a</item></items>");
        // Malformed XML fails with rsb:feed, and a missing file fails with rsb:call.
        assertEquals("rsb:feed", error("<rsb:import file='bad.xml'/>"));
        assertEquals("rsb:call", error("<rsb:import file='none.xml'/>"));
    }

    @Test
    void parseErrors()
    {
        // Unknown tag names fail at parse time. An unknown attribute is reported under the tag's
        // own name, a case outside a select names the enclosing tag, first outside a call fails
        // with rsb:first, and a second finally fails with rsb:script.
        assertEquals("rsb:parse", error("<rsb:bogus/>"));
        assertEquals("rsb:set", error("<rsb:set attr='a' colour='x'/>"));
        DatabaseException ex = assertThrows(DatabaseException.class, () -> run("<rsb:enum list='a'><rsb:case value='a'/></rsb:enum>"));
        assertEquals("rsb:case cannot be within rsb:enum.", ex.getMessage());
        assertEquals("rsb:first", error("<rsb:try><rsb:first/></rsb:try>"));
        assertEquals("rsb:script", error("<rsb:try><rsb:finally/><rsb:finally/></rsb:try>"));
    }

    @Test
    void regexCaseWithFormatterMatchesAtRunTime() throws Exception
    {
        // The [p] inside the regex is evaluated at run time to "b.", so the pattern becomes ^ab.$
        // and matches abc. The glob case would also match but does not overwrite r.hit, so only
        // the first matching case runs.
        run("<rsb:set attr='p' value='b.'/><rsb:select value='abc'><rsb:case match='regex' value='^a[p]$'><rsb:set attr='r.hit' value='regex'/></rsb:case>"
                + "<rsb:case match='glob' value='a*'><rsb:set attr='r.hit' value='glob'/></rsb:case></rsb:select><rsb:push item='r'/>");
        assertEquals("regex", result(0, "hit"));
    }

    @Test
    void renderCatchFinallyAndErrorRaisedInCatch() throws Exception
    {
        write("bad.rst", "<rsb:throw code='first' desc='from template'/>");
        // The template's throw is caught by the catch nested in render, whose code matches, and
        // finally still runs.
        run("<rsb:render template='bad.rst'><rsb:catch code='first'><rsb:set attr='r.caught' value='[_description]'/></rsb:catch>"
                + "<rsb:finally><rsb:set attr='r.fin' value='yes'/></rsb:finally></rsb:render><rsb:push item='r'/>");
        assertEquals("from template yes", result(0, "caught") + " " + result(0, "fin"));
        // An error thrown inside a catch escapes the render with its own code and does not reach
        // any handler.
        assertEquals("second", error("<rsb:render template='bad.rst'><rsb:catch><rsb:throw code='second'/></rsb:catch></rsb:render>"));
    }

    @Test
    void loopSignalsAndUncaughtErrors() throws Exception
    {
        // A break outside any loop surfaces as an error with the code rsb:break.
        assertEquals("rsb:break", error("<rsb:break/>"));
        // With no matching catch, the original code propagates, yet finally has already set f.ran,
        // which the shared ctx still holds.
        assertEquals("my:err", error("<rsb:try><rsb:throw code='my:err'/><rsb:catch code='other'/><rsb:finally><rsb:set attr='f.ran' value='1'/></rsb:finally></rsb:try>"));
        assertEquals("1", ctx.findItem("f").getValue("ran"));
        // action='continue' skips the rest of the iteration for b, so r.b is never set. The
        // attribute name r.[_value] is built from each value, giving a=1 and c=3.
        run("<rsb:enum list='a,b,c'><rsb:equals attr='_value' value='b' action='continue'/><rsb:set attr='r.[_value]' value='[_index]'/></rsb:enum><rsb:push item='r'/>");
        assertEquals("1 null 3", result(0, "a") + " " + result(0, "b") + " " + result(0, "c"));
    }

    @Test
    void comparisons() throws Exception
    {
        // operator='greater' finds 10 above 9, which means the values are compared as numbers,
        // since "10" sorts below "9" as text. check treats the empty s as failing, and empty
        // matches s while null does not, so an empty value counts as empty but not as null. The
        // regex ^1\d$ matches 10.
        run("<rsb:set attr='n' value='10'/><rsb:set attr='s' value=''/>"
                + "<rsb:if attr='n' value='9' operator='greater'><rsb:set attr='r.num' value='yes'/></rsb:if>"
                + "<rsb:if exp='[n | equals(&apos;10&apos;)]'><rsb:set attr='r.exp' value='yes'/></rsb:if>"
                + "<rsb:check attr='s'><rsb:else><rsb:set attr='r.check' value='empty'/></rsb:else></rsb:check>"
                + "<rsb:empty attr='s'><rsb:null attr='s'><rsb:else><rsb:set attr='r.nulls' value='set'/></rsb:else></rsb:null></rsb:empty>"
                + "<rsb:match attr='n' value='^1\\d$'><rsb:set attr='r.match' value='yes'/></rsb:match><rsb:push item='r'/>");
        assertEquals("yes yes empty set yes", String.join(" ", result(0, "num"), result(0, "exp"), result(0, "check"), result(0, "nulls"), result(0, "match")));
    }

    @Test
    void operationErrorsAndAliasInputs() throws Exception
    {
        // An unknown operation and a missing input item both fail with the code rsb:call.
        assertEquals("rsb:call", error("<rsb:call op='none'/>"));
        ops.put("test.tworows", TwoRows.class);
        assertEquals("rsb:call", error("<rsb:call op='test.tworows' in='missing'/>"));
        // AliasRegistry is static, so this alias stays registered beyond the test. Attributes on
        // the alias tag reach the operation as parameters.
        AliasRegistry.getAliases().put("greet", "test.tworows");
        run("<rsb:greet prefix='own'/>");
        assertEquals("own", TwoRows.lastPrefix);
        // A context value with the same name takes precedence over the tag's own attribute, so the
        // second run passes "caller".
        ctx.values.put("prefix", "caller");
        run("<rsb:greet prefix='own'/>");
        assertEquals("caller", TwoRows.lastPrefix);
    }
}
