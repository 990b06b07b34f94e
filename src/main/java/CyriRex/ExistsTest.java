package CyriRex;

import java.util.Enumeration;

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

		for (Enumeration e = this.source.attributes.elements(); e.hasMoreElements(); )
		{
			TagAttribute la =(TagAttribute)e.nextElement();
			String la_name = la.getName();
			String la_value = la.getValue();

			if (la_name.equalsIgnoreCase("attr"))
			{
				this.attribute = new AttributeTest(la_value, this.source);
				continue;
			}

			if (la_name.equalsIgnoreCase("action"))
			{
				this.action = la_value;
				continue;
			}

			if (la_name.equalsIgnoreCase("item"))
			{
				this.item = new AttributeTest(la_value, this.source);
				continue;
			}

			// Unknown attribute
			throw new TagException(this.name, "Unknown attribute " + la_name + ".", this.source);
		}

		this.testType = "notnull";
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
