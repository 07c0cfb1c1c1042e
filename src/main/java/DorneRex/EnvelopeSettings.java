package DorneRex;

/**
 * The per-run state of an envelope: its header.
 */
public class EnvelopeSettings
{
    public final EnvelopeHeader header = new EnvelopeHeader();

    public void reset()
    {
        // Clears the header in place; the final header object itself is kept.
        header.reset();
    }
}
