package CyriRex;

import java.util.Enumeration;

/**
 * An assert element that always tests for a non-null value, whichever tag name from testNames
 * matched.
 */
class ExistsTest extends AbstractTest
{
	static final TagNameSet testNames = new TagNameSet("exist", "rsb:exist", "api:exist", "arc:exist", "exists",
		"notnull");

	// The name of this assert.
	private String name = null;

	/**
	Initializes a new instance of the ExistsTest class specifying the parent source element.
	*/
	public ExistsTest(TagFrame source)
		throws TagException
	{
		this.source = source;
		this.name = testNames.match(this.source);

		this.value = null;

		// Each attribute must be attr, action or item, with case ignored; any other name aborts
		// construction.
		for (Enumeration e = this.source.attributes.elements(); e.hasMoreElements(); )
		{
			TagAttribute attr =(TagAttribute)e.nextElement();
			String attrName = attr.getName();
			String attrValue = attr.getValue();

			if (attrName.equalsIgnoreCase("attr"))
			{
				this.attribute = new AttributeTest(attrValue, this.source);
				continue;
			}

			if (attrName.equalsIgnoreCase("action"))
			{
				this.action = attrValue;
				continue;
			}

			if (attrName.equalsIgnoreCase("item"))
			{
				this.item = new AttributeTest(attrValue, this.source);
				continue;
			}

			// Unknown attribute
			throw new TagException(this.name, "Unknown attribute " + attrName + ".", this.source);
		}

		this.testType = "notnull";
		// Either attr or item satisfies this check; action alone does not.
		if (this.attribute == null && this.item == null)
		{
			throw new TagException(this.name, "Attribute 'attr' must be specified for " + this.name + ".",
				this.source);
		}
	}

	/**
	Gets the xml element name of this test.
	*/
	@Override
	public String getName()
	{
		return this.name;
	}
}
