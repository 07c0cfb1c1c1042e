/*
 * Chooses the type handler for a column from its main and sub SQL type codes.
 */
package DorneRex;

import java.sql.Types;

class ParserSelector {
    public static TypeHandler defaultHandler = new DefaultTypeHandler();

    public static TypeHandler selectHandler(int mainType, int subType, ParserContext context) throws Exception {
        switch (mainType) {
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
                // Only binary types with a VARCHAR subtype get a new BinaryTypeHandler. Every
                // other combination shares the one static default handler.
                if (subType == Types.VARCHAR) {
                    return new BinaryTypeHandler(context);
                }
                return defaultHandler;
            default:
                // Default type handler...
                return defaultHandler;
        }
    }
}
