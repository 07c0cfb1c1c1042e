package DorneRex;

/**
 * The kinds of answers the typed response parsers give; ResultCleaner's types are the answers
 * themselves.
 */
public class Responses
{
    /** A page of tables. */
    public static class ResultResponse
    {
    }

    /** The description of one table. */
    public static class DetailResponse
    {
    }

    /** A page of named entries. */
    public static class ListResponse
    {
    }

    /** An answer that holds nothing but its success. */
    public static class StatusResponse
    {
    }
}
