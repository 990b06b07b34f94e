/*
 * Unit tests that drive the XML writer, the selector-based event filter, the node tree with its
 * path selection, the callback delegate and the script tag runner, each checked against exact
 * expected text or error codes. Writers are built with null arguments and write to memory unless a
 * stream or file name is set, and the tests read the bytes back as UTF-8. Error tests assert the
 * code and message carried by the thrown exception. The temporary directory supplies an output
 * file, an unopenable path and an entity source.
 */
package CyriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlTest
{
	/**
	 * JUnit creates a fresh temporary directory for each test and injects it here before the test
	 * runs.
	 */
	@TempDir
	Path dir;

	/**
	 * Decodes writer output as UTF-8, the encoding named by the declaration in the first test.
	 */
	private static String text(byte[] bytes)
	{
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Job 1: a document with namespaces, attributes, escaped text and CDATA, to memory, a stream and a file. */
	@Test
	void writerWritesDocument() throws Exception
	{
		// With null arguments the writer targets memory, which toByteArray reads after finish.
		XmlStreamWriter w = new XmlStreamWriter(null, null);
		// Fixing the newline to \n lets the expected string below be compared exactly.
		w.setNewLine("\n");
		w.writeXmlDeclaration("1.0", true, false);
		w.startElement("p:root", "urn:a");
		// Explicit xmlns attributes are emitted together with the generated xmlns:p after the
		// ordinary id attribute, as the expected second line shows.
		w.writeAttribute("xmlns:q", "", "urn:q");
		w.writeAttribute("id", "", "1 < 2");
		// Reusing p with the same URI adds no second declaration, and an element closed without
		// content becomes a self-closing tag with a space before the slash.
		w.startElement("p:deep", "urn:a");
		w.endElement();
		// An unprefixed name with a new URI gets a default xmlns declaration, while q:k needs none
		// because q is already bound on the root.
		w.startElement("item", "urn:d");
		w.writeAttribute("q:k", "urn:q", "v");
		w.writeText("a & b");
		w.endElement();
		// An empty URI leaves code unqualified with no declaration, and CDATA content is written
		// raw rather than escaped.
		w.startElement("code", "");
		w.writeCData("raw <b>");
		w.endElement();
		// finish closes the still-open root, ending the text with </p:root> and no trailing
		// newline.
		w.finish();
		String expected = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<p:root id=\"1 &lt; 2\" xmlns:p=\"urn:a\" xmlns:q=\"urn:q\">\n"
			+ "\t<p:deep />\n"
			+ "\t<item q:k=\"v\" xmlns=\"urn:d\">a &amp; b</item>\n"
			+ "\t<code><![CDATA[raw <b>]]></code>\n"
			+ "</p:root>";
		assertEquals(expected, text(w.toByteArray()));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		w.reset();
		w.setOutputStream(out);
		// config sets an option from a name=value string and reads it back from a bare name, as
		// checked below; the expected output shows the apostrophe in text escaped as &apos;.
		w.config("QuoteChar='");
		w.setIndent("  ");
		// A null URI writes the name with no namespace declaration.
		w.startElement("a", null);
		// writeElement writes the start tag, the text and the end tag in one call, leaving a open
		// for finish to close.
		w.writeElement("b", null, "it's");
		w.finish();
		assertEquals("<a>\n  <b>it&apos;s</b>\n</a>", out.toString("UTF-8"));
		assertEquals("'", w.config("QuoteChar"));

		Path file = dir.resolve("out.xml");
		// Setting a file name redirects the next document, and finish writes it so the file can be
		// read back whole.
		w.setFileName(file.toString());
		w.writeElement("x", null, "1");
		w.finish();
		assertEquals("<x>1</x>", text(Files.readAllBytes(file)));

		// The end of the document that fails to reach the file (a full disk) is not reported as written.
		w.setFileName("/dev/full");
		w.writeElement("x", null, "1");
		// writeElement completes without error, so the write failure is raised only when finish
		// completes the document.
		assertThrows(XmlException.class, () -> w.finish());
	}

	/** Wrong order (401), bad names (402), an unopenable file (306). */
	@Test
	void writerErrors()
	{
		XmlStreamWriter w = new XmlStreamWriter(null, null);
		// With nothing open, ending an element or writing text is out of order, code 401.
		assertEquals(401, assertThrows(XmlException.class, () -> w.endElement()).getCode());
		assertEquals(401, assertThrows(XmlException.class, () -> w.writeText("x")).getCode());
		w.startElement("a", "");
		w.writeText("t");
		// Once text has been written inside a, attributes and a declaration can no longer be
		// added.
		assertEquals(401, assertThrows(XmlException.class, () -> w.writeAttribute("k", "", "v")).getCode());
		assertEquals(401, assertThrows(XmlException.class, () -> w.writeXmlDeclaration("1.0", false, false)).getCode());
		w.startElement("p:b", "urn:1");
		// p is bound to urn:1 on the open element, so an attribute reusing p for urn:2 is rejected
		// with 401 rather than redeclared.
		assertEquals(401, assertThrows(XmlException.class, () -> w.writeAttribute("p:k", "urn:2", "v")).getCode());
		// Each name breaks a naming rule: a leading digit, two colons, an empty prefix, a space,
		// or no characters at all.
		for (String bad : new String[] { "1a", "a:b:c", ":a", "a b", "" })
		{
			// The bad name is passed as the assertion message so a failing case can be identified.
			assertEquals(402, assertThrows(XmlException.class, () -> w.startElement(bad, "")).getCode(), bad);
		}
		w.reset();
		// The parent directories do not exist; setFileName does not throw, so the 306 appears on
		// the first write.
		w.setFileName(dir.resolve("no/such/dir/x.xml").toString());
		assertEquals(306, assertThrows(XmlException.class, () -> w.startElement("a", "")).getCode());
	}

	/**
	 * Builds a named node whose attributes come from alternating name and value arguments, which
	 * must come in pairs.
	 */
	private static RequestWrapper node(String name, String... attrs)
	{
		NodeRef ref = new NodeRef(name);
		for (int i = 0; i < attrs.length; i += 2)
		{
			ref.put(attrs[i], new AttributeValue(attrs[i + 1]));
		}
		return new RequestWrapper(ref);
	}

	/**
	 * Searches from the given node with false as the second argument; the tests compare results by
	 * identity.
	 */
	private static XmlNode select(XmlNode from, String path)
	{
		return from.selectNode(new PathSegment(path), false);
	}

	/** Job 3: a tree built, children inserted and removed, nodes selected, paths built. */
	@Test
	void treeSelectsNodes()
	{
		XmlParentNode doc = new XmlParentNode();
		RequestWrapper a = node("order", "id", "1"), b = node("order", "id", "2", "k", ""), c = node("note");
		RequestWrapper d = node("order", "id", "3"), line = node("line");
		// Positions are 1-based; inserting b at 2 last shifts c and d down, giving a, b, c, d.
		doc.onChildInserted(a, 1);
		doc.onChildInserted(c, 2);
		doc.onChildInserted(d, 3);
		doc.onChildInserted(b, 2);
		b.onChildInserted(line, 1);
		assertEquals(4, doc.getChildCount());
		// Positional predicates count only the order children a, b and d, so order[2] and last()-1
		// are both b, skipping note.
		assertSame(b, select(doc, "order[2]"));
		assertSame(d, select(doc, "order[last()]"));
		assertSame(b, select(doc, "order[last()-1]"));
		assertSame(b, select(doc, "order[@id='2']"));
		// [@k] matches on presence, so b's empty value still counts, and [@k=''] matches it as
		// well.
		assertSame(b, select(doc, "order[@k]"));
		assertSame(b, select(doc, "order[@k='']"));
		// Without the @, id=1 is still expected to match a through its id attribute.
		assertSame(a, select(doc, "order[id=1]"));
		assertSame(c, select(doc, "note"));
		assertNull(select(doc, "order[@id='9']"));
		// A leading slash starts at the document; . stays on the current node and .. returns to
		// the parent.
		assertSame(line, select(doc, "/order[2]/line"));
		assertSame(line, select(doc, "order[@id='2']/line/."));
		assertSame(b, select(doc, "order[2]/line/.."));
		// getPath writes each step as IX with a 1-based index instead of the node name: b is
		// second under doc, line first under b.
		assertEquals("/IX[2]/IX[1]", line.getPath());
		// The built path selects the same node back.
		assertSame(line, select(doc, line.getPath()));

		// a is not the last order child of doc, so it fails its own test, while d passes.
		assertNull(a.selectNode(new PathSegment("order[last()]"), true));
		assertSame(d, d.selectNode(new PathSegment("order[last()]"), true));
		// Removal reindexes the remaining children: b becomes order[1] and the only order, and
		// line's path becomes /IX[1]/IX[1].
		doc.onChildRemoved(d);
		doc.onChildRemoved(a);
		assertEquals(2, doc.getChildCount());
		assertSame(b, select(doc, "order[last()]"));
		assertSame(b, select(doc, "order[1]"));
		assertNull(select(doc, "order[2]"));
		assertEquals("/IX[1]/IX[1]", line.getPath());

		// A leaf tests its own selector when searched anywhere.
		assertNull(d.selectNode(new PathSegment("order[@id='1']"), true));
		assertSame(d, d.selectNode(new PathSegment("order[@id='3']"), true));
		// note has no id attribute, so the presence test fails.
		assertNull(c.selectNode(new PathSegment("note[@id]"), true));
	}

	/**
	 * Two unqualified item elements, one p:item and one other sit under r, which binds p; the
	 * second item holds a sub that declares q.
	 */
	private static final String FEED = "<r xmlns:p=\"urn:p\"><item k=\"v\">A</item><item k=\"w\">B<sub xmlns:q=\"urn:q\">b</sub></item>"
		+ "<p:item>C</p:item><other>D</other></r>";

	/**
	 * Parses FEED through a tracker into a writer with empty newline and indent, so the output is
	 * one line that can be compared with FEED itself.
	 */
	private static String filter(String filters, int mode)
	{
		XmlStreamWriter w = new XmlStreamWriter(null, null);
		w.setNewLine("");
		w.setIndent("");
		NamespaceTracker t = new NamespaceTracker(null, w);
		t.parseFilters(filters);
		t.setMode(mode);
		t.parse(FEED);
		w.finish();
		return text(w.toByteArray());
	}

	/** Job 2: an event stream filtered by selectors in each mode, prefixes resolved against the open elements. */
	@Test
	void trackerFiltersEvents() throws Exception
	{
		// Mode 0 keeps only the matches, mode 1 drops them and keeps the rest, and mode 2 passes
		// the whole feed through.
		assertEquals("<item k=\"w\">B<sub xmlns:q=\"urn:q\">b</sub></item>", filter("item[2]", 0));
		assertEquals("<r xmlns:p=\"urn:p\"><item k=\"v\">A</item><p:item>C</p:item><other>D</other></r>", filter("item[2]", 1));
		assertEquals(FEED, filter("item[2]", 2));
		assertEquals("<item k=\"v\">A</item>", filter("item[@k='v']", 0));
		// The selected p:item gets its own xmlns:p, resolved from the root's declaration, because
		// the root is not written.
		assertEquals("<p:item xmlns:p=\"urn:p\">C</p:item>", filter("p:item", 0));
		// Comma-separated filters each select their elements, output stays in document order, and
		// a bare @k=v matches by attribute alone.
		assertEquals("<item k=\"v\">A</item><p:item xmlns:p=\"urn:p\">C</p:item><other>D</other>", filter("other, @k=v, p:item", 0));

		StringBuilder seen = new StringBuilder();
		NamespaceTracker t = new NamespaceTracker(null, null)
		{
			@Override
			protected void emitEvent(int type, String uri, String name, String qName, String text)
			{
				super.emitEvent(type, uri, name, qName, text);
				if (type == 1 && name.equals("sub"))
				{
					// At sub's start the expected string records three open elements, item at
					// index 1, q resolved on the top element, p resolved with true, an empty
					// result for q with false, and p at index 1.
					seen.append(elementCount() + " " + elementAt(1).getName() + " " + resolveTopNamespace("q") + " "
						+ resolveNamespace("p", true) + " " + resolveNamespace("q", false) + "|" + resolveNamespaceAt("p", 1));
				}
			}
		};
		// An unclosed document throws, and reset is called before the tracker is used again.
		assertThrows(XmlException.class, () -> t.parse("<r><item>"));
		t.reset();
		t.parse(FEED);
		assertEquals("3 item urn:q urn:p |urn:p", seen.toString());
		// After a complete parse every element has been closed, so none remain open.
		assertEquals(0, t.elementCount());

		// An external entity is not read into the output.
		Files.writeString(dir.resolve("local.txt"), "local file");
		XmlStreamWriter w = new XmlStreamWriter(null, null);
		// The file is written first, so the empty <r /> cannot be caused by a missing file.
		new XmlOutputHandler(null, w).parse("<!DOCTYPE r [<!ENTITY e SYSTEM \"" + dir.resolve("local.txt").toUri() + "\">]><r>&e;</r>");
		w.finish();
		assertEquals("<r />", text(w.toByteArray()));
	}

	/** Job 5: text and entries added reach the handler; getText resolves through the engine. */
	@Test
	void delegateForwardsEvents()
	{
		StringBuilder log = new StringBuilder();
		// Each add produces one handler sequence: start, name, pair, end, and then a running
		// count.
		CallbackDelegate d = new CallbackDelegate(new CallbackHandler()
		{
			public void handleStart(int event) { log.append("start ").append(event); }
			public void handleName(int event, String text) { log.append(" name ").append(text); }
			public void handlePair(String lead, String trail) { log.append(" pair ").append(lead).append(trail); }
			public void handleEnd(String text) { log.append(" end ").append(text); }
			public void handleCount(int count) { log.append(" count ").append(count).append(';'); }
		});
		d.addText("plain");
		d.addEntry(2, "<", "b", ">");
		// addText reports event 0 with an empty lead and trail; addEntry passes its event and
		// wraps b in < and >; count rises with each entry.
		assertEquals("start 0 name plain pair  end plain count 1;start 2 name b pair <> end b count 2;", log.toString());
		// getText joins the stored lead, name and trail; an unknown name throws a
		// CipherRuntimeException that wraps a ParseException.
		assertEquals("<b>", d.getText("b"));
		assertEquals("plain", d.getText("plain"));
		CipherRuntimeException e = assertThrows(CipherRuntimeException.class, () -> d.getText("none"));
		assertTrue(e.getCause() instanceof ParseException);
		// With no handler, adding text must complete without throwing.
		new CallbackDelegate().addText("no handler");
	}

	/**
	 * Item x holds sorted and unsorted attributes, two tag values, _hidden and a prefixed p:k;
	 * stop and skip carry attributes 3 and 2, which break and continue the range loop below.
	 */
	private static ScriptContext items()
	{
		ScriptContext ctx = new ScriptContext();
		ScriptItem x = ctx.createItem("x");
		x.setAttribute("b", "2");
		x.setAttribute("a", "1");
		x.setAttribute("tag", "red");
		// addAttribute appends a second value, so an expanded tag enumerates as tag#1 and tag#2.
		x.addAttribute("tag", "blue");
		x.setAttribute("_hidden", "h");
		x.setAttribute("p:k", "pk");
		ctx.createItem("stop").setAttribute("3", "");
		ctx.createItem("skip").setAttribute("2", "");
		ctx.getCurrentItem().setAttribute("who", "me");
		return ctx;
	}

	/** Job 4: enum, else and exists/notnull run from a script text. */
	@Test
	void scriptTagsRun() throws Exception
	{
		String script = "<arc:enum item=\"x\" sep=\";\">[_separator][_index]:[_attr]=[_value]</arc:enum>|"
			+ "<arc:enum attr=\"x.t*\" expand=\"true\">[_attr]=[_value]([_index]/[_count]) [a]</arc:enum>|"
			+ "<arc:enum attr=\"x.tag\">[_attr]=[_value] </arc:enum>|"
			+ "<rsb:enum item=\"x\" ns=\"p\">[_attr]</rsb:enum>|"
			+ "<arc:enum list=\"u, v,w\" sep=\",\">[_value][_index]</arc:enum>|"
			+ "<arc:enum range=\"3..1\">[_value]</arc:enum><arc:enum range=\"c\">[_value]</arc:enum><arc:enum range=\"C\">[_value]</arc:enum>|"
			+ "<arc:enum range=\"1..9\"><arc:exist attr=\"stop.[_value]\"><arc:break/></arc:exist>"
			+ "<arc:exist attr=\"skip.[_value]\"><arc:continue/></arc:exist>[_value]</arc:enum>|"
			+ "<arc:exist attr=\"x.none\">yes<arc:else>no</arc:else></arc:exist>|"
			+ "<notnull item=\"x\" attr=\"tag\">tag</notnull> <api:exist item=\"y\">y<api:else>no y</api:else></api:exist> "
			+ "<exists attr=\"who\">[who]</exists>";
		// Enumerating x sorts attributes by name, omits _hidden and joins tag's values; 3..1
		// counts down, c and C expand to abc and ABC, and range 1..9 prints 1, skips 2 through
		// continue and stops at 3 through break.
		assertEquals("1:a=1;2:b=2;3:p:k=pk;4:tag=red;blue|tag#1=red(1/2) 1tag#2=blue(1/2) 1|tag#1=red tag#2=blue |p:k|u1v2w3|"
			+ "321abcABC|1|no|tag no y me", items().run(script));
	}

	/** A misplaced or malformed tag is a TagException naming the tag and line. */
	@Test
	void scriptErrors()
	{
		// Each case holds a script, the expected tag code and the expected message, whose line
		// number is counted from the line of the offending tag.
		String[][] cases = {
			{ "<arc:else/>", "arc:else", "arc:else can not be used here. (line 1)" },
			{ "<arc:exist attr=\"a\">\n<arc:else x=\"1\"/></arc:exist>", "arc:else", "arc:else should not have any attributes. (line 2)" },
			{ "<arc:exist/>", "arc:exist", "Attribute 'attr' must be specified for arc:exist. (line 1)" },
			{ "<arc:exist attr=\"a\" to=\"b\"/>", "arc:exist", "Unknown attribute to. (line 1)" },
			{ "<arc:enum range=\"b..1\"/>", "arc:enum", "Invalid range, e.g of valid ranges are 1..20, a..z, A..z, z..a etc : (line 1)" },
			{ "<arc:enum list=\"a\" item=\"x\"/>", "arc:enum", "Only list and separator may be specified when enumerating through a list. (line 1)" },
			{ "<arc:enum item=\"q\"/>", "arc:enum", "The item q does not exist. (line 1)" },
			{ "<arc:foo/>", "arc:foo", "Unknown tag arc:foo. (line 1)" },
		};
		for (String[] c : cases)
		{
			ParseFailureException e = assertThrows(ParseFailureException.class, () -> items().run(c[0]), c[0]);
			assertEquals(c[1], e.getCode(), c[0]);
			assertEquals(c[2], e.getMessage(), c[0]);
		}
		// An unclosed enum also fails, with no code or message checked.
		assertThrows(ParseFailureException.class, () -> items().run("<arc:enum>"));
	}
}
