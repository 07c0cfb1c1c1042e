/*
 * Wraps one StringBuilder that every method reads or rewrites, so set and replace both start by
 * clearing it. Null is never appended, so set(null) leaves the buffer empty.
 */
package DorneRex;

/**
 * A growable text value: the field type of records, envelopes and the MIME name cleaner.
 */
public class TextBuffer extends AbstractBuffer
{
    private final StringBuilder text = new StringBuilder();

    public void clear()
    {
        text.setLength(0);
    }

    public boolean isEmpty()
    {
        return text.length() == 0;
    }

    public void set(String value)
    {
        clear();
        append(value);
    }

    public void append(String value)
    {
        if (value != null)
            text.append(value);
    }

    public int length()
    {
        return text.length();
    }

    public boolean matches(String value)
    {
        return text.toString().equals(value);
    }

    public int lastIndexOf(char c)
    {
        // Searches for the one-character string and returns -1 when the character is absent.
        return text.lastIndexOf(String.valueOf(c));
    }

    /** Removes the characters before index. */
    public void deleteBefore(int index)
    {
        // An index past the length stops at the end, so everything is removed. A negative index
        // throws StringIndexOutOfBoundsException.
        text.delete(0, index);
    }

    public void replace(String from, String to)
    {
        set(text.toString().replace(from, to));
    }

    public String getText()
    {
        return text.toString();
    }
}
