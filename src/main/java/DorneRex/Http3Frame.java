/*
 * Marker interface placing HTTP/3 frames under FrameType, with no members of its own.
 */
package DorneRex;

public interface Http3Frame
extends FrameType
{}
