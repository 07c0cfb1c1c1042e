package DorneRex;

/** operation class that forces a delete */
public class MergeDeleteOperation extends MergeOperation
{
	/** constructor */
	public MergeDeleteOperation()
	{
		// Fixes the action to MERGE_DELETE whatever the caller would otherwise choose.
		super(MergeAction.MERGE_DELETE);
	}
}
