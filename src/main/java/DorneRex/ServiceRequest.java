/*
 * Each default method forwards a ResultSink call to its renamed abstract method, passing the
 * arguments through unchanged. An implementer therefore writes only the four renamed methods for
 * these operations.
 */
package DorneRex;

/**
 * A ResultSink whose members go by other names: getMethod, feed, finish and call.
 */
public interface ServiceRequest<T> extends ResultSink<T>
{
    String getMethod();

    void feed(char[] data, int start, int length) throws Exception;

    void finish() throws Exception;

    Object call() throws DatabaseException;

    @Override
    default String getHttpMethod()
    {
        return getMethod();
    }

    @Override
    default void characters(char[] ch, int start, int length) throws Exception
    {
        feed(ch, start, length);
    }

    @Override
    default void endDocument() throws Exception
    {
        finish();
    }

    @Override
    default Object getResult() throws DatabaseException
    {
        return call();
    }
}
