package DorneRex;

/**
 * How JsonWriter writes a value: as a quoted string or as a bare number.
 */
public enum JsonOption
{
    /**
     * STRING writes the value quoted; NUMBER writes it bare.
     */
    STRING, NUMBER
}
