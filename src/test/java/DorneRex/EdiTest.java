/*
 * Drives EdiParserHandler over X12 and EDIFACT text in four ways: through string-keyed config
 * commands such as ConvertToXML, PrintXML, HasXPath and delimiter settings; through parse, with an
 * event sink that records every callback; and through validateXPath, which moves a cursor over the
 * parsed tree. A handler must parse before XPath and tree queries work, and delimiter and
 * ISA-length rules are switched with config before parsing.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class EdiTest {

    /**
     * The ISA fields are padded to fixed widths. '*' separates elements, ISA16 sets '>' as the
     * component separator, and '~' ends the segment, followed here by a CRLF.
     */
    private static final String ISA = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       "
            + "*240101*1200*U*00401*000000001*0*P*>~\r\n";

    /**
     * Puts the given GS segment in front of one 850 transaction whose only body segments are BEG
     * and REF, closed by SE, GE and IEA.
     */
    private static String x12(String gs) {
        return ISA + gs + "~ST*850*0001~BEG*00*SA*PO123**20240101~REF*DP*038~SE*4*0001~GE*1*1~IEA*1*000000001~";
    }

    private static final String X12 = x12("GS*PO*S*R*20240101*1200*1*X*004010");

    /**
     * A dynamic proxy turns every EventSink callback into a string of the method name plus
     * Arrays.toString of its arguments, so tests can match whole events. Every call returns null.
     */
    private static EventSink recorder(List<String> calls) {
        return (EventSink) Proxy.newProxyInstance(EventSink.class.getClassLoader(), new Class<?>[] {EventSink.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                });
    }

    @Test
    void convertToXmlGivesTheTreeOfX12AndEdifact() {
        // Both sink arguments may be null when only the XML conversion is wanted. The tree is
        // written with CRLF line ends and two spaces of indent per level.
        String xml = new EdiParserHandler(null, null).config("ConvertToXML=" + X12);
        assertTrue(xml.startsWith("<Interchange tag=\"ISA\" ISA01=\"00\""), xml);
        // The '>' component separator in ISA16 appears as &gt; in the attribute.
        assertTrue(xml.contains("ISA13=\"000000001\" ISA14=\"0\" ISA15=\"P\" ISA16=\"&gt;\">\r\n"), xml);
        assertTrue(xml.contains("  <Group tag=\"GS\" GS01=\"PO\""), xml);
        assertTrue(xml.contains("    <Transaction tag=\"ST\" ST01=\"850\" ST02=\"0001\">\r\n"
                + "      <Segment tag=\"BEG\">\r\n        <Elements BEG01=\"00\" BEG02=\"SA\" BEG03=\"PO123\" BEG04=\"\" BEG05=\"20240101\"/>\r\n"
                + "      </Segment>\r\n      <Segment tag=\"REF\">"), xml);

        // The UNA string sets the EDIFACT service characters: ':' for components, '+' for
        // elements, '.' as decimal mark, '?' as release character, and "'" to end a segment.
        String edifact = "UNA:+.? 'UNB+UNOA:1+SENDER+RECEIVER+240101:1200+REF1'\nUNH+1+ORDERS:D:96A:UN'"
                + "BGM+220+PO?+1+9'UNT+3+1'UNZ+1+REF1'";
        xml = new EdiParserHandler(null, null).config("ConvertToXML=" + edifact);
        assertTrue(xml.contains("<Interchange tag=\"UNB\" UNB01=\"UNOA:1\""), xml);
        assertTrue(xml.contains("<Transaction tag=\"UNH\" UNH01=\"1\" UNH02=\"ORDERS:D:96A:UN\">"), xml);
        // The release character makes the '+' in "PO?+1" literal, so BGM02 is "PO+1" and not two
        // elements.
        assertTrue(xml.contains("<Elements BGM01=\"220\" BGM02=\"PO+1\" BGM03=\"9\"/>"), xml);
    }

    @Test
    void missingControlNumberIsReportedAndTheParseGoesOn() {
        List<String> calls = new ArrayList<>();
        EdiParserHandler handler = new EdiParserHandler(recorder(calls), null);
        // GS06, the group control number, is left empty.
        handler.parse(x12("GS*PO*S*R*20240101*1200**X*004010"));

        // The missing control number is reported to the sink with code 10 at path /ISA[1]/GS[1],
        // not thrown.
        assertTrue(calls.contains("onSegmentError[10, GS Control Number is missing., 2, /ISA[1]/GS[1], 024, 8, 1, 9]"), calls.toString());
        // With no schema loaded, the 850 set is reported as message 1005, and its events still
        // follow.
        assertTrue(calls.contains("onMessage[1005, Could not find schema for transaction set 850]"), calls.toString());
        assertTrue(calls.contains("onStartTransaction[/ISA[1]/GS[1]/ST[1], 850, , ]"), calls.toString());
        // The last recorded event is the interchange end at IEA, so parsing reached the end of the
        // input despite both reports.
        assertEquals("onEndInterchange[/ISA[1]/IEA[1], 000000001, ]", calls.get(calls.size() - 1));
    }

    @Test
    void delimiterChangeBeforeStartInterchangeIsRefused() {
        EdiParserHandler handler = new EdiParserHandler(null, null);
        // By default a delimiter change before any interchange has started fails with code 1100.
        // Setting ChangeDelimiterCheck=false turns this check off, and the new delimiter can then
        // be read back.
        EdiException e = assertThrows(EdiException.class, () -> handler.config("ElementDelimiter=|"));
        assertEquals(1100, e.getCode());
        handler.config("ChangeDelimiterCheck=false");
        handler.config("ElementDelimiter=|");
        assertEquals("|", handler.config("ElementDelimiter"));
    }

    @Test
    void xpathSelectsASegmentOfTheTree() {
        EdiParserHandler handler = new EdiParserHandler(null, null);
        // Before any parse there is no tree, and XPath fails with code 1013.
        EdiException noTree = assertThrows(EdiException.class, () -> handler.validateXPath("/Interchange"));
        assertEquals(1013, noTree.getCode());
        handler.parse(X12);

        // BEG is Segment[1], so Segment[2] selects REF. The relative step "Elements" then stays
        // inside that segment, which is why the index path still ends at REF[1].
        handler.validateXPath("/Interchange/Group/Transaction/Segment[2]");
        handler.validateXPath("Elements");
        assertEquals("/ISA[1]/GS[1]/ST[1]/REF[1]", handler.config("SegmentIdxPath"));
        // HasXPath accepts segment-tag paths as well as element-name paths. The transaction holds
        // only BEG and REF as Segment nodes, so Segment[3] is absent.
        assertEquals("true", handler.config("HasXPath=/ISA/GS/ST/BEG"));
        assertEquals("false", handler.config("HasXPath=/Interchange/Group/Transaction/Segment[3]"));

        // A step naming an unknown node fails with code 1012.
        EdiException bad = assertThrows(EdiException.class, () -> handler.validateXPath("/Interchange/Nope"));
        assertEquals(1012, bad.getCode());
        assertEquals("Invalid XPath.", bad.getMessage());
    }

    @Test
    void shortIsaNeedsAllowShortIsa() {
        // The ISA fields are not padded to their fixed widths.
        String shortIsa = "ISA*00**00**ZZ*S*ZZ*R*240101*1200*U*00401*7*0*P*:~GS*PO*S*R*20240101*1200*1*X*004010~GE*0*1~IEA*1*7~";
        EdiParserHandler handler = new EdiParserHandler(null, null);
        // A short ISA is rejected unless AllowShortISA is set before parse.
        assertThrows(EdiException.class, () -> handler.parse(shortIsa));

        EdiParserHandler allowing = new EdiParserHandler(null, null);
        allowing.config("AllowShortISA=true");
        allowing.parse(shortIsa);
        // With the option set, the short fields are read in order, and PrintXML shows ISA13
        // through ISA16 as written.
        assertTrue(allowing.config("PrintXML").contains("ISA13=\"7\" ISA14=\"0\" ISA15=\"P\" ISA16=\":\">"));
    }
}
