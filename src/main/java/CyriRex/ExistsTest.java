package CyriRex;

import java.util.Enumeration;

class ExistsTest extends AbstractTest
{
	static final NameMatcher testNames = new NameMatcher("exist", "rsb:exist", "api:exist", "arc:exist", "exists",
		"notnull");

	// The name of this assert.
	private String name = null;

	/**
	Initializes a new instance of the ExistsTest class specifying the parent source element.
	*/
	public ExistsTest(ElementSource source)
		throws LocatedException
	{
		this.source = source;
		this.name = testNames.resolveName(this.source);

		this.value = null;

		for (Enumeration e = this.source.attributes.elements(); e.hasMoreElements(); )
		{
			XmlAttribute la =(XmlAttribute)e.nextElement();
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
			throw new LocatedException(this.name, "Unknown attribute " + la_name + ".", this.source);
		}

		this.testType = "notnull";
		if (this.attribute == null && this.item == null)
		{
			throw new LocatedException(this.name, "Attribute 'attr' must be specified for " + this.name + ".",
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
