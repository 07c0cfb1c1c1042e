package DorneRex;

/**
 * The reader of a request's result rows, which a RequestContext can hold.
 */
public class AthenaResultReader
{
}
