package CyriRex;

import java.util.Vector;

/**	A parsed element (or text) of a script: its name, attributes, line, children and the tag object built for it. */
public class TagFrame
{
	final String name;
	final Vector attributes = new Vector();
	final int location;
	Object tag = null;
	String text = "";
	private final TagFrame parent;
	private final Vector children = new Vector();

	TagFrame(String name, TagFrame parent, int location)
	{
		this.name = name;
		this.parent = parent;
		this.location = location;
		if (parent != null)
		{
			parent.children.add(this);
		}
	}

	public TagFrame getParent()
	{
		return parent;
	}

	public Vector getChildren()
	{
		return children;
	}

	public void removeChild(TagFrame child)
	{
		children.remove(child);
	}
}
