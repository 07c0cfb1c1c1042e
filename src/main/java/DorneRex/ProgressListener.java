package DorneRex;

/**
 * Told of a fetch's progress; the result wrappers hand it on to the result they wrap.
 */
public interface ProgressListener
{
}
