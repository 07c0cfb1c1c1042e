/*
 * Marker interface that adds no members to FrameType.
 */
package DorneRex;

public interface ExtractableArchive extends FrameType {}
