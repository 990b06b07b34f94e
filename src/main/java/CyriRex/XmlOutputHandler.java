package CyriRex;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
	A stage of an XML event pipeline. parse() turns the JDK SAX parser's calls into
	emitEvent(type, uri, localName, qName, text): type 1 start (attributeList holds its attributes, xmlns ones
	included), 2 end, 3 text (in the last argument). dispatchEvent hands an event on to the callback: the next
	stage, or an XmlStreamWriter that writes it.
*/
class XmlOutputHandler extends DefaultHandler
{
	protected Vector attributeList = new Vector();
	protected TextBuilder textBuffer = new TextBuilder();
	private Object callback;

	/**
	 * The attached argument is not kept; only the callback decides where events go.
	 */
	public XmlOutputHandler(Object attached, Object callback)
	{
		this.callback = callback;
	}

	public void reset()
	{
		attributeList.clear();
		textBuffer.clear();
	}

	public void parse(String xml)
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Prefix reporting is on so xmlns declarations reach attributeList as ordinary
			// attributes.
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			// External entities and the external DTD are off, so the parser reads nothing beyond
			// the given string.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), this);
		}
		catch (ParserConfigurationException | SAXException | IOException e)
		{
			// Configuration, parse and read errors all leave as one unchecked XmlException.
			throw new XmlException(e);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes)
	{
		// Cleared on every start so the list holds only this element's attributes.
		attributeList.clear();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String name = attributes.getQName(i);
			int colon = name.indexOf(':');
			// With no colon the prefix is "" and substring(0) keeps the whole name, e.g. "id"
			// gives ("", "id").
			attributeList.add(new Attribute(colon < 0 ? "" : name.substring(0, colon), name.substring(colon + 1),
				attributes.getURI(i), attributes.getValue(i)));
		}
		emitEvent(1, uri, localName, qName, "");
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// An end event never carries attributes.
		attributeList.clear();
		emitEvent(2, uri, localName, qName, "");
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// SAX may split one text run over several calls; each call becomes its own type 3 event.
		emitEvent(3, "", "", "", new String(ch, start, length));
	}

	protected void emitEvent(int type, String uri, String elementName, String qName, String text)
	{
		dispatchEvent(type, uri, elementName, qName, text);
	}

	protected void dispatchEvent(int type, String uri, String elementName, String qName, String text)
	{
		if (callback instanceof XmlOutputHandler)
		{
			XmlOutputHandler next = (XmlOutputHandler) callback;
			// The next stage gets this same Vector, not a copy, and its own list is dropped.
			next.attributeList = attributeList;
			next.emitEvent(type, uri, elementName, qName, text);
		}
		else if (callback instanceof XmlStreamWriter)
		{
			XmlStreamWriter writer = (XmlStreamWriter) callback;
			if (type == 1)
			{
				writer.startElement(qName, uri);
				for (Object a : attributeList)
				{
					Attribute attr = (Attribute) a;
					String prefix = attr.getPrefix();
					// The qualified name is rebuilt from prefix and local name; an unprefixed
					// attribute is written by local name alone.
					writer.writeAttribute(prefix.length() > 0 ? prefix + ":" + attr.getLocalName() : attr.getLocalName(), attr.getUri(), attr.getValue());
				}
			}
			else if (type == 2)
			{
				writer.endElement();
			}
			else if (type == 3)
			{
				writer.writeText(text);
			}
		}
	}

	/**	Splits text on delim into out, trimming the parts and leaving out empty ones. */
	protected void split(String text, String delim, StringVector out)
	{
		for (String part : SettingsUtil.split(text, delim))
		{
			out.add(part);
		}
	}

	/**	Whether name is the prefix itself or starts with "prefix:". */
	protected boolean hasPrefix(String name, String prefix)
	{
		// For prefix "a", "a" and "a:b" match but "ab" does not.
		return name.equals(prefix) || name.startsWith(prefix + ":");
	}
}
