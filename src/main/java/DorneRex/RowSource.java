/*
 * Declares RowSource as a subtype of RowSourceBase, adding no members of its own.
 */
package DorneRex;

public interface RowSource extends RowSourceBase {
}
