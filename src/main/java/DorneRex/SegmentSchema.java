package DorneRex;

/**
 * The schema of one transaction set (none are shipped; the reader runs without one).
 */
public class SegmentSchema
{
}
