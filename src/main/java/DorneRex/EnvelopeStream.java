package DorneRex;

/**
 * The stream an envelope is working on; the envelope only holds and clears it.
 */
public class EnvelopeStream
{
}
