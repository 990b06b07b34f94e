/*
 * Keeps what a script run works on: named items in a map, a stack of current input items, and one
 * output buffer that grows across runs. Inside run, the SAX handler builds a tree of TagFrames and
 * picks each element's tag through createTag. Parsing ends before the root BodyTag executes, and
 * the tags then read items and write output through this context. Input items must be pushed and
 * popped in pairs, since the stack starts with just the input item.
 */
package CyriRex;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
	Runs scripts against named items. run() parses the script's XML text with the JDK's SAX parser, without
	namespaces so that "arc:enum" stays the tag name, builds a frame and its tag for each element and text top-down,
	then runs the tags; text is written to the output. The current item starts as an empty item named "input".
*/
public class ScriptContext
{
	/**
	 * Items by name; createItem replaces an earlier item of the same name.
	 */
	private final Map<String, ScriptItem> items = new HashMap<String, ScriptItem>();
	private final Deque<ScriptItem> inputs = new ArrayDeque<ScriptItem>();
	private final StringBuilder output = new StringBuilder();
	/**
	 * Last number newItemName gave, shared by all prefixes, so "x" then "y" give "x1" and "y2".
	 */
	private int itemCount = 0;

	public ScriptContext()
	{
		inputs.push(createItem("input"));
	}

	/**	Runs the script and returns the text it wrote. */
	public String run(String script) throws ParseFailureException
	{
		TagFrame root = new TagFrame("script", null, 1);
		root.tag = new BodyTag(root);
		try
		{
			// Wrapping the script in one root element lets bare text and several top-level
			// elements parse, and adds no newline, so locator lines stay the script's own.
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<script>" + script + "</script>")), new DefaultHandler()
			{
				private TagFrame current = root;
				private Locator locator;
				// False until the wrapper's start tag is seen; that element gets no frame, as root
				// stands for it.
				private boolean inside = false;

				@Override
				public void setDocumentLocator(Locator locator)
				{
					this.locator = locator;
				}

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
				{
					if (inside)
					{
						TagFrame frame = new TagFrame(qName, current, locator.getLineNumber());
						for (int i = 0; i < attributes.getLength(); i++)
						{
							frame.attributes.add(new TagAttribute(attributes.getQName(i), attributes.getValue(i)));
						}
						current = frame;
						try
						{
							frame.tag = createTag(frame);
						}
						catch (TagException e)
						{
							throw new SAXException(e);
						}
					}
					inside = true;
				}

				@Override
				public void endElement(String uri, String localName, String qName)
				{
					TagFrame frame = current;
					// The wrapper's end tag leaves current at root; a TagHandler parent hears of
					// each child only after that child's own children are complete.
					current = frame == root ? root : frame.getParent();
					if (current.tag instanceof TagHandler && frame != root)
					{
						((TagHandler) current.tag).onChildFrame(frame);
					}
				}

				@Override
				public void characters(char[] ch, int start, int length)
				{
					Vector children = current.getChildren();
					TagFrame last = children.isEmpty() ? null : (TagFrame) children.lastElement();
					// SAX may split one text run over several calls; the pieces join in the last
					// #text child, and its expression is rebuilt from the whole text each time.
					if (last == null || !last.name.equals("#text"))
					{
						last = new TagFrame("#text", current, locator.getLineNumber());
					}
					last.text += new String(ch, start, length);
					last.tag = new ScriptExpression(last.text, last);
				}
			});
		}
		catch (SAXException e)
		{
			// An exception a callback wrapped is rethrown unwrapped when it is a
			// ParseFailureException; other parser errors get a new one carrying the message.
			if (e.getException() instanceof ParseFailureException)
			{
				throw (ParseFailureException) e.getException();
			}
			throw new ParseFailureException(e.getMessage(), e);
		}
		catch (ParserConfigurationException | IOException e)
		{
			throw new ParseFailureException(e.getMessage(), e);
		}
		// Output still holds what earlier runs wrote: after a run wrote "ab", a run writing "c"
		// returns "c".
		int start = output.length();
		((RunnableTag) root.tag).execute(this);
		return output.substring(start);
	}

	private static Object createTag(TagFrame frame) throws TagException
	{
		// Any prefix up to the first colon is dropped and case ignored, so "arc:Enum" and "enum"
		// both give a ForEachTag; a name without a colon is kept whole.
		switch (frame.name.substring(frame.name.indexOf(':') + 1).toLowerCase())
		{
			case "enum":
				return new ForEachTag(frame);
			case "else":
				return new ElementNode(frame);
			case "exist":
			case "exists":
			case "notnull":
				return new ExistsTest(frame);
			case "before":
				return new BeforeTag(frame);
			case "after":
				return new AfterTag(frame);
			case "break":
			case "continue":
				return new LoopTag(frame);
			default:
				throw new TagException(frame.name, "Unknown tag " + frame.name + ".", frame);
		}
	}

	public void write(String text)
	{
		output.append(text);
	}

	/**	The values of "name" in item, or of "other.name" in the item named other; null when missing. */
	public Vector getValues(String name, ScriptItem item)
	{
		int dot = name.indexOf('.');
		// Only a dot after the first character names an item, split at the first dot: "row.a.b"
		// reads "a.b" of item row, and an unknown item gives null.
		if (dot > 0)
		{
			item = getItem(name.substring(0, dot));
			name = name.substring(dot + 1);
		}
		return item == null ? null : item.getAttributeValues(name, true);
	}

	/**	Hooks around each tag's run and its output item; this engine keeps nothing there. */
	public void setLocation(int location)
	{
	}

	public void enterTag(RunnableTag tag)
	{
	}

	public void exitTag(RunnableTag tag)
	{
	}

	public void reportError(RunnableTag tag, ParseFailureException e)
	{
	}

	public ScriptItem createItem(String name)
	{
		ScriptItem item = new ScriptItem();
		items.put(name, item);
		return item;
	}

	public String newItemName(String prefix)
	{
		return prefix + (++itemCount);
	}

	public ScriptItem getItem(String name)
	{
		return items.get(name);
	}

	public ScriptItem getCurrentItem()
	{
		return inputs.peek();
	}

	public void pushInput(ScriptItem item)
	{
		inputs.push(item);
	}

	public void pushOutput(ScriptItem item)
	{
	}

	public void popInput()
	{
		inputs.pop();
	}

	public void popOutput()
	{
	}
}
