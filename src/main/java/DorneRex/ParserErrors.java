package DorneRex;

/**
 * Creates the errors of the SQL parser.
 */
class ParserErrors {
    /** The pattern with {0}, {1}, ... replaced by the arguments. */
    static DatabaseException create(String pattern, Object... args) {
        // Every parser error is of type STMT.
        return ExceptionMapper.create(ErrorType.STMT, pattern, args);
    }
}
