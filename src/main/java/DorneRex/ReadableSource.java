package DorneRex;

/**
 * Interface for readable source objects.
 */
public interface ReadableSource extends SourceBase {
}
