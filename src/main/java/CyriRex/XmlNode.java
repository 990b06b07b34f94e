package CyriRex;

/**
Represents an generic xml node in a xml document.
*/
class XmlNode extends Entry
{
	/**
	The parent node.
	*/
	private XmlNode parent = null;

	/**
	The next sibling node.
	*/
	private XmlNode nextSibling = null;

	/**
	The previous sibling node.
	*/
	private XmlNode previousSibling = null;

	/**
	Initializes a new instance of the XmlNode class.
	*/
	public XmlNode()
	{
	}

	/**
	Gets the parent node.
	*/
	public XmlNode getParent()
	{
		return this.parent;
	}

	/**
	Sets the parent node.
	*/
	public void setParent(XmlNode value)
	{
		this.parent = value;
	}

	/**
	Gets the number of direct child nodes.
	*/
	public int getChildCount()
	{
		// These are leaf defaults: no children, an empty name and an empty namespace. Node types
		// with children override them.
		return 0;
	}

	/**
	Gets the first child node in the child list.
	*/
	public XmlNode getFirstChild()
	{
		return null;
	}

	/**
	Gets the last child node in the child list.
	*/
	public XmlNode getLastChild()
	{
		return null;
	}

	/**
	Gets name of this node.
	*/
	public String getNodeName()
	{
		return "";
	}

	/**
	Gets name of the namespace of this node.
	*/
	public String getNamespace()
	{
		return "";
	}

	/**
	Gets zero based position in the collection of child nodes.
	*/
	public int getPosition()
	{
		return 0;
	}

	/**
	Gets node after this node.
	*/
	public XmlNode getNextSibling()
	{
		return this.nextSibling;
	}

	/**
	Sets node after this node.
	*/
	public void setNextSibling(XmlNode value)
	{
		// Only the link pair between this node and value is updated.
		this.nextSibling = value;
		if (value != null)
		{
			value.previousSibling = this;
		}
	}

	/**
	Sets node before this node.
	*/
	public void setPreviousSibling(XmlNode value)
	{
		this.previousSibling = value;
		if (value != null)
		{
			value.nextSibling = this;
		}
	}

	/**
	Called when a child has been removed in an interior node.
	*/
	public void onChildRemoved(XmlNode child)
	{
	}

	/**
	Called when a child has been inserted in an interior node.
	*/
	public void onChildInserted(XmlNode child, int index)
	{
	}

	/**
	Gets the node attributes or null if none.
	*/
	public AttributeMap getAttributes()
	{
		return null;
	}

	/**
	Gets the node attributes or null if none.
	*/
	public AttributeMap getAttributeSet()
	{
		return null;
	}

	/**
	Gets the value indicating whether this node has an specific attribute set to a given value.
	*/
	public boolean matchesAttribute(String attrName, String attrValue)
	{
		// A null attrValue only tests that the attribute exists; values are compared ignoring
		// case.
		AttributeMap attributes = this.getAttributeSet();

		if (attributes == null)
		{
			return false;
		}
		AttributeValue attr = attributes.get(attrName);

		if (attr == null)
		{
			return false;
		}

		// Compare attribute value.

		return attrValue == null || attrValue.equalsIgnoreCase(attr.getValue());
	}

	/**
	Gets the value indicating whether this node has an specific attribute set.
	*/
	public boolean hasAttribute(String attrName, String attrValue)
	{
		AttributeMap attributes = this.getAttributeSet();

		if (attributes == null)
		{
			return false;
		}
		AttributeValue attr = attributes.get(attrName);

		if (attr == null)
		{
			return false;
		}
		if (attrValue == null)
		{
			return true;
		}

		// Compare attribute value.

		return attrValue.equalsIgnoreCase(attr.getValue());
	}

	/**
	Gets a value indicating whether this text matches the current node name or prefix.
	*/
	public boolean matchesName(String name)
	{
		// Null, empty or * match any node. Otherwise the name must match either the node name or
		// its namespace, ignoring case.
		if (name == null ||name.length() == 0 ||name.equals("*"))
		{
			return true;
		}

		// Match node name.
		if (name.equalsIgnoreCase(this.getNodeName()))
		{
			return true;
		}

		// Match name prefix.
		return name.equalsIgnoreCase(this.getNamespace());
	}

	/**
	Selects a descendants node recursively satisfying the xml path and returns its reference. The nodes can be
	selected with a partial path scoped to the namespace or the node name to be searched and optional brackets with
	an attribute selector. The path also supports an index inside the brackets optionally representing the node
	position in the sibling collection.
	*/
	public XmlNode selectNode(PathSegment path, boolean anywhere)
	{
		XmlNode node = null;
		// With anywhere false, the segment selects among this node's children. With anywhere true,
		// it tests this node itself and yields either this node or null.
		String name = path.getName();

		// First check for period and double period character.
		if (name.equals("."))
		{
			node = this;
		}
		else if (name.equals(".."))
		{
			node = this.parent;
		}
		else
		{
			int start = 0, end = 0;
			String token = "";
			String selector = "";

			// Check whether there is a token after node name.
			if ((start = name.indexOf("[")) > -1)
			{
				end = name.indexOf("]", start);
				if (end < 0)
				{
					return null;
				}
				token = name.substring(start + 1, end).trim();
				selector = name;
				name = name.substring(0, start).trim();

				// Check to see whether there are characters in the path selector not recognized.
				if (end + 1 < selector.length())
				{
					selector = selector.substring(end + 1).trim();

					if (selector.length() > 0)
					{
						return null;
					}
				}
			}

			// Verify whether the node name matches the scope (if any).
			if (name.length() > 0)
			{
				if (anywhere)
				{
					if (!this.matchesName(name))
					{
						return null;
					}
				}
			}

			// This check is done only when there are nodes to search.
			if (token.length() > 0 &&(anywhere || this.getFirstChild() != null))
			{
				// Find out whether token is a numeric index.
				if (isDigits(token))
				{
					// Indexes are 1-based and count only children that match name, so b[2] is the
					// second child named b; in anywhere mode only 1 is accepted.
					int index = parseIndex(token);
					// An index above the child count fails early; too few matching children leave
					// node null.
					if (index < 1 ||(!anywhere && index > this.getChildCount()))
					{
						return null;
					}

					// Navigate over child nodes.
					if (!anywhere)
					{
						int count = index;
						node = this.getFirstChild();
						while (node != null)
						{
							if (node.matchesName(name))
							{
								count--;
							}

							if (count == 0)
							{
								break;
							}
							node = node.nextSibling;
						}
					}
					else
					{
						if (index != 1)
						{
							return null;
						}
						node = this;
					}
				}

				// Find out whether token is an attribute condition.
				else if (token.startsWith("@"))
				{
					String attrName = "";
					String attrValue = null;
					int triggerIndex = 0;
					// @id='x' gives the attribute id with value x, and a bare @id only tests
					// presence. Quotes are stripped from both ends, but only when the last
					// character is a quote.
					if ((triggerIndex = token.indexOf("=", 1)) > 1)
					{
						attrName = token.substring(1, triggerIndex).trim();
						int firstPos = triggerIndex + 1;
						int lastPos = token.length() - 1;
						int ch = token.charAt(lastPos);
						if (ch =='\'' ||ch =='"')
						{
							while (firstPos < lastPos && token.charAt(firstPos) == ch)
							{
								firstPos++;
							}
						}
						ch = token.charAt(lastPos);
						if (ch =='\'' ||ch =='"')
						{
							while (lastPos >= firstPos && token.charAt(lastPos) == ch)
							{
								lastPos--;
							}
						}
						attrValue = token.substring(firstPos, lastPos + 1).trim();
					}
					else
					{
						attrName = token.substring(1).trim();
					}

					if (!anywhere)
					{
						// Navigate over child nodes searching for first matching node.
						node = this.getFirstChild();
						while (node != null)
						{
							if (node.matchesName(name) &&(node.matchesAttribute(attrName, attrValue)))
							{
								break;
							}
							node = node.nextSibling;
						}
					}
					else
					{
						if (!(this.matchesAttribute(attrName, attrValue)))
						{
							return null;
						}
						node = this;
					}
				}

				// Find out whether token is the last selector.
				else if (token.startsWith("last()"))
				{
					int minusPos = 0;
					int index = 0;

					// last() is the last child that matches name, and last()-1 is the one before
					// it; the text after - must be digits.
					if ((minusPos = token.indexOf("-")) > -1)
					{
						String text = token.substring(minusPos + 1).trim();
						if (!isDigits(text))
						{
							return null;
						}
						index = parseIndex(text);
					}

					// Search backwards the node matching name.
					node = (anywhere && this.parent != null) ? this.parent.getLastChild() : this.getLastChild();
					while (node != null)
					{
						if (node.matchesName(name))
						{
							if (index == 0)
							{
								break;
							}
							index--;
						}
						node = node.previousSibling;
					}
					if (anywhere && node != this)
					{
						return null;
					}
				}
				else
				{
					String attrName = "";
					String attrValue = null;
					int triggerIndex = 0;
					// This is the same as the @ form without the leading @, as in [id='x'].
					if ((triggerIndex = token.indexOf("=")) > 0)
					{
						attrName = token.substring(0, triggerIndex).trim();

						int firstPos = triggerIndex + 1;
						int lastPos = token.length() - 1;
						int ch = token.charAt(lastPos);
						if (ch =='\'' ||ch =='"')
						{
							while (firstPos < lastPos && token.charAt(firstPos) == ch)
							{
								firstPos++;
							}
						}
						ch = token.charAt(lastPos);
						if (ch =='\'' ||ch =='"')
						{
							while (lastPos >= firstPos && token.charAt(lastPos) == ch)
							{
								lastPos--;
							}
						}
						attrValue = token.substring(firstPos, lastPos + 1).trim();
					}
					else
					{
						attrName = token.trim();
					}

					if (!anywhere)
					{
						// Navigate over child nodes searching for first matching node.
						node = this.getFirstChild();
						while (node != null)
						{
							if (node.matchesName(name) &&(node.hasAttribute(attrName, attrValue)))
							{
								break;
							}
							node = node.nextSibling;
						}
					}
					else
					{
						if (!(hasAttribute(attrName, attrValue)))
						{
							return null;
						}
						node = this;
					}
				}
			}

			// No selector: search the child nodes by name.
			else if (!anywhere)
			{
				// Navigate over child nodes searching for first matching node.
				node = this.getFirstChild();
				while (node != null)
				{
					if (node.matchesName(name))
					{
						break;
					}
					node = node.nextSibling;
				}
			}
		}

		// Check whether passed node is this one.
		if (anywhere)
		{
			// Reaching this point in anywhere mode means this node passed every test that applied.
			node = this;
		}

		// Process recursively if there are subnodes.
		if (path.hasMore() &&(node != null))
		{
			// Remaining segments are always resolved among the children of the found node.
			return node.selectNode(path, false);
		}

		// Return the found node or null to continue searching.
		return node;
	}

	/**
	Gets the xml path of this node relative to its parent document.
	*/
	public String getPath()
	{
		if (this.parent != null)
		{
			return this.parent.buildPath(this);
		}
		else
		{
			// A node without a parent has an empty path.
			return "";
		}
	}

	protected String buildPath(XmlNode child)
	{
		// Positions are 1-based and count earlier siblings with the same name, ignoring case; the
		// second item child adds /item[2] to the parent's path.
		String path = this.getPath();
		int index = 0;
		String name = child.getNodeName();

		for (XmlNode node = this.getFirstChild(); node != null; node = node.getNextSibling())
		{
			// Count nodes with same type found previously.
			if (name.equalsIgnoreCase(node.getNodeName()))
			{
				index++;
			}

			// Check whether the searched node was found.

			if (node == child)
			{
				return path + "/" + name + "[" + index + "]";
			}
		}

		// A node not found among the children yields the parent's path unchanged.
		return path;
	}

	/**
	Returns whether the token fully contains only digits.
	*/
	private static boolean isDigits(String token)
	{
		// An empty token counts as digits and parseIndex then returns 0, so last()- selects the
		// last match.
		int count = token.length();
		for (int index = 0; index < count; index++)
		{
			if (!Character.isDigit(token.charAt(index)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	Parses the specific text token to get the index number from the string.
	*/
	private static int parseIndex(String token)
	{
		int number = 0;
		for (int i = 0, count = token.length(); i < count; i++)
		{
			// This relies on isDigits having been checked first.
			int digit = token.charAt(i) - '0';
			number = number * 10 + digit;
		}
		return number;
	}
}
