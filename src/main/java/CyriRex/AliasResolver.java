package CyriRex;

/**	Resolves an unqualified name against the aliases of the query's select list. */
public class AliasResolver
{
	/**	An alias field when a select item has the name as alias, else null. */
	public static FieldInfo resolve(ColumnReference ref, RewriteContext context)
	{
		if (ref.getTableName() != null)
			return null;
		for (Expression item : context.getQuery().getSelectItems())
		{
			if (SettingsUtil.equalsIgnoreCase(item.getAlias(), ref.getName()))
				return new FieldInfo(true);
		}
		return null;
	}
}
