package CyriRex;

import java.util.Vector;

/**
	Tracks open elements of the incoming xml stream and their namespaces.
	
	<p>Events are passed on or dropped depending on the element filters
	and the filtering mode.</p>
*/
class NamespaceTracker extends XmlOutputHandler
{
	/** Creates the tracker. */
	public NamespaceTracker(Object attachedObject, Object callbackObject)
	{
		super(attachedObject, callbackObject);

		// An XmlException from reset is ignored, so construction never fails on it.
		try
		{
			reset();
		}
		catch (XmlException e) {}
	}

	/**	Initializes element filters from a comma-separated list. */
	public void parseFilters(String fragment)
	{
		// Filters are replaced on every call. Each comma-separated part becomes one filter, in
		// list order.
		StringVector parts = new StringVector();
		split(fragment, ",", parts);
		filters.clear();
		
		for (int i = 0; i < parts.count(); i++)
		{
			AttributeFilter filter = new AttributeFilter();
			filter.parse(parts.get(i));
			filters.add(filter);
		}
	}

	/**
		Controls filtering mode.
		<ul>
		<li/><b>0</b> - Return those elements that satisfy filter.
		<li/><b>1</b> - Return those elements that do not satisfy filter.
		<li/><b>2</b> - Return everything.
		</ul>
		
		<p>Default value is zero.</p>
	*/
	public void setMode(int mode)
	{
		// Values other than 0, 1 and 2 make isDropping pass every event.
		this.mode = mode;
	}

	/**
		Retrieves stack size.
		
		@return				Number of elements in the stack.
	*/
	public int elementCount()
	{
		return elements.size();
	}

	/** This is shortcut to process top-level element. */
	public String resolveTopNamespace(String key)
	{
		// The returned text is taken from the shared buffer, so later calls do not alter it. An
		// empty stack gives the text of the cleared buffer.
		this.textBuffer.clear();
		if (elements.size() > 0)
		{
			topElement().findNamespace(key, this.textBuffer);
		}
		
		return this.textBuffer.getText();
	}

	/** 
		Shortcut to process fragment with given prefix.
		
		@param key			Namespace prefix.
		@param includeTop		Whether to include the top element.
		
		@return				Resolved fragment.
	*/
	public String resolveNamespace(String key, boolean includeTop)
	{
		this.textBuffer.clear();
		
		// Searches from the innermost element outward, and the first match wins. When includeTop
		// is false, a single-element stack gives k = -1 and nothing is searched.
		int k = includeTop ? elements.size() - 1 : elements.size() - 2;
		
		for (int i = k; i >= 0; i--)
		{
			if (((Element) elements.get(i)).findNamespace(key, this.textBuffer))
				return this.textBuffer.getText();
		}
		
		return this.textBuffer.getText();
	}
	
	/**
		Resolves namespace of element at specified depth.

		@param key			Namespace prefix.
		@param depth		The depth.
		
		@return				Resolved fragment.
	*/
	public String resolveNamespaceAt(String key, int depth)
	{
		this.textBuffer.clear();
		
		// Depth 0 is the outermost element. A depth at or past elements.size() makes Vector.get
		// throw.
		for (int i = depth; i >= 0; i--)
		{
			if (((Element) elements.get(i)).findNamespace(key, this.textBuffer))
				return this.textBuffer.getText();
		}
		
		return this.textBuffer.getText();
	}
	
	/** 
		Passes the attribute list to all elements below the top one.
		
		@param attributes		Attribute names.
	*/
	public void addAttributes(StringVector attributes)
	{
		// Starts at the parent of the top element, so fewer than two open elements do nothing.
		for (int i = elements.size() - 2; i >= 0; i--)
			((Element) elements.get(i)).addAttributes(attributes, true);
	}

	/**
		Returns last element pushed to the stack.
		
		@return				Last element.
	*/
	public Element topElement()
	{
		if (elements.size() == 0) return null;
		return (Element) elements.lastElement();
	}
	
	/**
		Returns tracked element.

		@param depth		The depth.
		
		@return				Element at the depth.
	*/
	public Element elementAt(int depth)
	{
		// A non-empty stack with an out-of-range depth still throws from Vector.get.
		if (elements.size() == 0) return null;
		return (Element) elements.get(depth);
	}

	/*	State variables	*/
	/**	Call to reset() sets it to zero.	*/
	private int mode;

	/** Stack of open elements. */
	private Vector elements = new Vector();

	/**
		Filter list.
		
		<p>This list is compiled by parseFilters().</p>
	*/
	private Vector filters = new Vector();

	/**
		Key of the filter that matched an open element; empty when no filter is active.
		
		<p>Related methods: isDropping().</p>
	*/
	private TextBuilder buffer = new TextBuilder();

	/** Prepares object to the start of the new xml source. */
	@Override
	public void reset()
	{
		super.reset();

		// Filters survive a reset. Only the mode, the stack and the active match are cleared.
		mode = 0;
		elements.clear();
		buffer.clear();
	}

	/**
		Retrieves all collected attributes.
		
		@param names			String keys (attribute names).
		@param values			Attribute values.
	*/
	private void collectAttributes(StringVector names, StringVector values)
	{
		int na = attributeList.size();
		
		for (int i = 0; i < na; i++)
		{
			TextBuilder key = new TextBuilder();
			Attribute attribute = (Attribute) attributeList.get(i);
			String pref = attribute.getPrefix();
			String keyPartial = attribute.getLocalName();
			String value = attribute.getValue();
			// Builds "prefix:local", or the bare local name when the prefix is empty. For example,
			// "xmlns" and "a" give "xmlns:a".
			key.setText(pref);
			
			if (key.length() > 0)
				key.append(":");
			
			key.append(keyPartial);
			names.add(key.getText());
			values.add(value);
		}
	}
	
	/**
		Adds attributes and assigns the name to the element.

		@param element			The element.	
		@param key			The key.
	*/
	private void applyAttributes(Element element, String key)
	{
		StringVector names = new StringVector();
		StringVector values = new StringVector();
		
		element.setName(key);
		collectAttributes(names, values);
		
		for (int i = 0; i < names.count(); i++)
		{
			String name = names.get(i); 
			String value = values.get(i);
			
			// Names with the xmlns prefix are namespace declarations, not ordinary attributes.
			if (hasPrefix(name, "xmlns"))
				element.addNamespace(name, value);
			else
				element.addAttribute(name, value);
		}
	}

	/**	Verifies whether the element satisfies filters (at least one).
		@param element			The element.
		
		@return				Whether element starts a filter match.
	*/
	private boolean matchesFilter(Element element)
	{
		// Update each filter for its attribute.
		for (int i = 0; i < filters.size(); i++)
		{
			// The new element is already on the stack, so its parent sits at size - 2.
			Element parent = elements.size() < 2? null : (Element) elements.get(elements.size() - 2);
			((AttributeFilter) filters.get(i)).update(parent, element);
		}
		
		// A filter match is already active.
		if (buffer.length() > 0)
			return false;
		
		// The first filter in list order that matches supplies the key.
		for (int i = 0; i < filters.size(); i++)
		{
			AttributeFilter ft = (AttributeFilter) filters.get(i);
			if (ft.matches(element))
			{
				buffer.setText(ft.getKey());
				return true;
			}
		}
		
		return false;
	}

	/**
		Tells whether the current event is dropped.
		
		@return				Whether drop mode is active.
	*/
	private boolean isDropping()
	{
		// With no filters, nothing is dropped whatever the mode.
		if (filters.size() > 0)
		{
			switch (mode)
			{
				case 0:
					// Mode 0 drops everything outside a matched subtree.
					return buffer.length() == 0;
				case 1:
					return buffer.length() > 0;
				case 2:
					return false;
			}
		}
		
		return false;
	}

	// New OutputHandler callbacks.
	
	/**
		Handles all the events delivered by XML machine.
		
		@param type				Event type.
		@param url				Namespace URI.
		@param elementName		Element name.
		@param namespace		Namespace.
		@param key				Namespace key.
	*/
	@Override
	protected void emitEvent(int type, String url, String elementName, String namespace, String key)
	{
		if (type == 1)
		{
			// Element start: push it and check the filters.
			Element element = new Element();
			// The element is pushed before attributes and filters are applied, so parent lookup
			// works. The buffer is also set before isDropping, so the matching start event passes
			// in mode 0.
			elements.add(element);
			applyAttributes(element, namespace);
			if (matchesFilter(element))
			{
				element.setMarked(true);
			}
			
			if (!isDropping())
				dispatchEvent(type, url, elementName, namespace, key); 
		}
		else if (type == 2)
		{
			// This check runs before the match is cleared, so the closing tag of the matched
			// element gets the same decision as its content.
			if (!isDropping())
				dispatchEvent(type, url, elementName, namespace, key);
			
			// Only the element that started the match ends it.
			if (topElement().isMarked())
				buffer.clear();
			
			elements.removeElementAt(elements.size() - 1);
		}
		else if (!isDropping())
			dispatchEvent(type, url, elementName, namespace, key);
	}
}
