package DorneRex;

/**
 * The kind of work during which an error arose.
 */
public enum ErrorType
{
    /**
     * These names become error code text through ExceptionMapper.create(ErrorType, ...).
     */
    STMT, METADATA, DATA_SOURCE, CORE
}
