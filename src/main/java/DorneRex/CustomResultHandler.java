/*
 * Interface that adds no members of its own to ResultHandler2.
 */
package DorneRex;

public interface CustomResultHandler extends ResultHandler2 {}
