package DorneRex;

/**
 * A ResponseHandler under the name the result readers use.
 */
public interface ResultSink<T> extends ResponseHandler<T>
{
}
