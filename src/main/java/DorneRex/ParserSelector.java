package DorneRex;

class ParserSelector {
    public static TypeHandler defaultHandler = new DefaultTypeHandler();

    public static TypeHandler selectHandler(int mainType, int subType, ParserContext context) throws Exception {
        switch (mainType) {
            // Only these main types with subType 12 get a new binary handler built for this
            // context; every other case shares the one static default handler.
            case -4:
            case -3:
            case -2:
                if (subType == 12) {
                    return new BinaryTypeHandler(context);
                }
                return defaultHandler;
            default:
                // Default type handler...
                return defaultHandler;
        }
    }
}
