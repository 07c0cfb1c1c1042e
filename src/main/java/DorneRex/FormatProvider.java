package DorneRex;

/**
 * Names the format of what it reads; "" for the default.
 */
public interface FormatProvider
{
    String getFormat();
}
