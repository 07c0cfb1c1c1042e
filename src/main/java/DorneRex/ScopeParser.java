package DorneRex;

/**
 * The part of the SQL parser that reads the rest of a statement into an item (QueryParser.parseInto).
 */
public class ScopeParser extends QueryParser {
}
