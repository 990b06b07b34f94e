/*
 * Pairs a plan with an array of literal steps. clone builds a new array holding each step's own
 * clone, while the plan object itself is shared by both bundles.
 */
package CyriRex;

public final class PlanBundle implements Copyable
{
	private Plan plan;

	private LiteralValue[] steps;

	public PlanBundle(Plan plan, LiteralValue[] steps)
	{
		this.plan = plan;
		this.steps = steps;
	}

	public Plan getPlan()
	{
		return plan;
	}

	public LiteralValue[] getSteps()
	{
		return steps;
	}

	@Override
	public Object clone()
	{
		LiteralValue[] newSteps = new LiteralValue[steps.length];
		for (int i = 0; i < newSteps.length; i++)
		{
			newSteps[i] = (LiteralValue)steps[i].clone();
		}

		return new PlanBundle(plan, newSteps);
	}
}
