package DorneRex;

/**
 * The select-list part of the SQL parser (QueryParser.parseSelectList).
 */
public class SelectListParser extends QueryParser {
}
