package DorneRex;

/**
 * A value bound to a statement parameter.
 */
public class Parameter {
    private final Object value;

    public Parameter(Object value) {
        // Held as given; it may be null.
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
