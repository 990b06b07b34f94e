package CyriRex;

/**	Join-chain edits. */
public class JoinUtil
{
	/**	Puts replacement in the place of join in the chain starting at head; returns the head. */
	public static TableRef replaceJoin(TableRef head, Join join, Join replacement)
	{
		for (TableRef ref = head; ref != null; ref = ref.getJoin() == null ? null : ref.getJoin().getTable())
		{
			if (ref.getJoin() == join)
			{
				new TableRef.Builder(ref).join(replacement);
				break;
			}
		}
		return head;
	}
}
