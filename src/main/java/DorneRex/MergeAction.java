/*
 * Lists the three actions a merge can take: update, insert, delete.
 */
package DorneRex;

public enum MergeAction
{
    MERGE_UPDATE, MERGE_INSERT, MERGE_DELETE
}
