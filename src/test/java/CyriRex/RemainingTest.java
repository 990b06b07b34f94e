/*
 * Checks six separate behaviours, each with its own fixtures. TracingQueryHandler dispatches
 * requests by opcode and logs failures, TransactionRunner reports an action's outcome to a
 * ResultListener, and Dynamics365Connection opens and recognises its URLs. SessionFilterBuilder's
 * bytes are read back by Proton's decoder, SharedUrlClassLoader loads child-first from a jar, and
 * OsDetector maps the os.name property to a family. The handler tests share the log, metrics and
 * handler fields, which JUnit's default per-method lifecycle creates anew for each test, so each
 * of them starts with an empty log.
 */
package CyriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import javax.tools.ToolProvider;

import org.apache.qpid.protonj2.buffer.ProtonBufferAllocator;
import org.apache.qpid.protonj2.codec.CodecFactory;
import org.apache.qpid.protonj2.codec.Decoder;
import org.apache.qpid.protonj2.types.DescribedType;
import org.apache.qpid.protonj2.types.Symbol;
import org.apache.qpid.protonj2.types.UnsignedLong;
import org.apache.qpid.protonj2.types.messaging.Source;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemainingTest
{
	// Job 1: opcode dispatch through TracingQueryHandler

	private final StringWriter log = new StringWriter();
	/**
	 * Passed into the handler's ExecutionContext; getRecorded exposes what the handler stored,
	 * which dispatchesByOpcode reads.
	 */
	private final ServerContext metrics = new ServerContext();
	/**
	 * The ServerOptions writer feeds the log field, so whatever the handler logs can be read from
	 * log.toString(); the query text "SELECT 1" reappears in the log lines, as
	 * opcodeWithoutHandlerBecomesLoggedError shows.
	 */
	private final TracingQueryHandler handler = new TracingQueryHandler(
		new ExecutionContext(metrics, new ServerOptions(new PrintWriter(log))), "SELECT 1", null, null);

	@Test
	void dispatchesByOpcode()
	{
		// Opcode 3 has a handler: the response keeps opcode 3, the request's text "s3" lands in
		// metrics, and a successful call writes nothing to the log.
		Response r = handler.execute(new Request(3, "s3"));
		assertFalse(r instanceof ErrorResult);
		assertEquals(3, r.getOpcode());
		assertEquals(List.of("s3"), metrics.getRecorded());
		assertEquals("", log.toString());
	}

	@Test
	void opcodeWithoutHandlerBecomesLoggedError()
	{
		// 7 is the default handler's, 60 has no entry, 200 is out of range
		for (int op : new int[]{7, 60, 200})
		{
			// Each unsupported opcode comes back as an ErrorResult rather than as a thrown
			// exception; the cast fails the test otherwise.
			Response r = handler.execute(new Request(op, null));
			assertEquals("Unsupported opcode " + op, ((ErrorResult) r).getError().getMessage());
		}
		// Only the first log entry is checked: "0 ", the query text, a colon, the error message,
		// then a newline.
		assertTrue(log.toString().startsWith("0 SELECT 1: Unsupported opcode 7\n"), log.toString());
	}

	@Test
	void runtimeFailureIsLoggedWithDetails()
	{
		// getOpcode itself throws, so the failure arises inside execute; the handler still returns
		// an ErrorResult whose error has that message, and the log holds the stack trace, whose
		// frame lines begin with a newline and a tab before "at ".
		Request broken = new Request(1, null)
		{
			@Override
			public int getOpcode()
			{
				throw new IllegalStateException("no opcode");
			}
		};
		ErrorResult r = (ErrorResult) handler.execute(broken);
		assertEquals("no opcode", r.getError().getMessage());
		assertTrue(log.toString().contains("java.lang.IllegalStateException: no opcode\n\tat "), log.toString());
	}

	// Job 2: run an action and tell the listener its outcome

	private static ResultListener listener(Class<?> type, List<Object> calls)
	{
		// Dynamic proxy for the given interface, which must be ResultListener or a subtype for the
		// cast to hold; every call appends the method name and then its arguments to calls, so the
		// list reads as an ordered log of calls.
		return (ResultListener) Proxy.newProxyInstance(RemainingTest.class.getClassLoader(), new Class<?>[]{type},
			(proxy, m, args) -> {
				calls.add(m.getName());
				calls.addAll(Arrays.asList(args == null ? new Object[0] : args));
				return null;
			});
	}

	@Test
	void runnerTellsListenerTheOutcome() throws Exception
	{
		List<Object> calls = new ArrayList<>();
		Flow init = new Flow(), done = new Flow();
		// Success: run returns the action's result and calls onComplete with a null error and that
		// result.
		assertSame(done, TransactionRunner.run(listener(ResultListener.class, calls), init, () -> done));
		assertEquals(Arrays.asList("onComplete", null, done), calls);

		calls.clear();
		Exception boom = new Exception("boom");
		ResultListener l = listener(ResultListener.class, calls);
		// Failure: the same exception object is rethrown, and onComplete receives the exception
		// together with the initial flow init in place of a result.
		assertSame(boom, assertThrows(Exception.class, () -> TransactionRunner.run(l, init, () -> { throw boom; })));
		assertEquals(Arrays.asList("onComplete", boom, init), calls);
	}

	@Test
	void nestedListenerIsNotTold() throws Exception
	{
		List<Object> calls = new ArrayList<>();
		Flow done = new Flow();
		// A proxy that also implements NestedResultListener, given to the overload without an
		// initial flow: run still returns the result and rethrows the failure, but neither path
		// calls the listener.
		ResultListener nested = listener(NestedResultListener.class, calls);
		assertSame(done, TransactionRunner.run(nested, () -> done));
		assertThrows(IllegalStateException.class, () -> TransactionRunner.run(nested, () -> { throw new IllegalStateException(); }));
		assertTrue(calls.isEmpty());
	}

	// Job 3: Dynamics 365 connection

	@Test
	void dynamicsConnectionOpensWithAutoCommit() throws Exception
	{
		// Only a URL property is given; state stays null until open, which sets up a state with
		// auto-commit on.
		Dynamics365Connection c = new Dynamics365Connection(new ConnectionProperties(Map.of("URL", "https://org.crm.dynamics.com")));
		assertNull(c.state);
		c.open();
		assertTrue(c.state.autoCommit);
		assertEquals("Dynamics365", c.getProductName());
		// Accepts a URL with the jdbc:dynamics365: prefix and answers false, rather than throwing,
		// for another driver's URL or for null.
		assertTrue(Dynamics365Connection.isDynamics365Url("jdbc:dynamics365:URL=https://org.crm.dynamics.com"));
		assertFalse(Dynamics365Connection.isDynamics365Url("jdbc:presto:Server=localhost"));
		assertFalse(Dynamics365Connection.isDynamics365Url(null));
	}

	// Job 4: AMQP source with selector and session filter

	private static Source decode(byte[] bytes)
	{
		// Reads one AMQP value from a buffer copied from the bytes, using a fresh decoder state;
		// the cast expects the top value to be a Source.
		Decoder d = CodecFactory.getDefaultDecoder();
		return (Source) d.readObject(ProtonBufferAllocator.defaultAllocator().copy(bytes), d.newDecoderState());
	}

	@Test
	void sourceFiltersDecodeWithProton()
	{
		// The decoded Source shows where each call lands: the string becomes the address, the long
		// the durable value, and the selector and session filter the only two entries of the
		// filter map.
		SessionFilterBuilder b = new SessionFilterBuilder();
		b.addStringValue("orders");
		b.addLongValue(1);
		b.addSelector("color = 'red'");
		b.addSessionFilter("session-7");
		Source s = decode(b.toBytes());
		assertEquals("orders", s.getAddress());
		assertEquals(1, s.getDurable().getValue().intValue());
		Map<Symbol, Object> filter = s.getFilter();
		assertEquals(2, filter.size());
		DescribedType selector = (DescribedType) filter.get(Symbol.valueOf("selector"));
		// The selector is a described type whose descriptor is this unsigned long and whose body
		// is the selector text; the session filter is a plain string value.
		assertEquals(UnsignedLong.valueOf(0x0000468C00000004L), selector.getDescriptor());
		assertEquals("color = 'red'", selector.getDescribed());
		assertEquals("session-7", filter.get(Symbol.valueOf("com.microsoft:session-filter")));
	}

	@Test
	void nullSessionFilterAndLongSelector()
	{
		SessionFilterBuilder b = new SessionFilterBuilder();
		b.addStringValue("q");
		// The text "null" is written as an AMQP null, so the key is present with a null value.
		b.addSessionFilter("null");
		// 300 characters exceed the 255 bytes that AMQP's one-byte-length string form can carry,
		// so this round trip covers the longer encoding.
		String longSelector = "x".repeat(300);
		b.addSelector(longSelector);
		Map<Symbol, Object> filter = decode(b.toBytes()).getFilter();
		assertTrue(filter.containsKey(Symbol.valueOf("com.microsoft:session-filter")));
		assertNull(filter.get(Symbol.valueOf("com.microsoft:session-filter")));
		assertEquals(longSelector, ((DescribedType) filter.get(Symbol.valueOf("selector"))).getDescribed());
	}

	// Job 5: child-first class loading from a jar

	@Test
	void jarClassLoadsChildFirst(@TempDir Path dir) throws Exception
	{
		// Source for a class with the same name as the project's OsDetector but returning "jar",
		// compiled with the JDK's compiler, whose run returns 0 on success.
		Path src = dir.resolve("CyriRex/OsDetector.java");
		Files.createDirectories(src.getParent());
		Files.writeString(src, "package CyriRex; public class OsDetector { public static String getOsFamily() { return \"jar\"; } }");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
		// The jar sits in a directory whose name holds a space and a '#', both of which must be
		// escaped in a file URL.
		File jar = dir.resolve("lib #1/tools.jar").toFile();
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
		{
			out.putNextEntry(new ZipEntry("CyriRex/OsDetector.class"));
			out.write(Files.readAllBytes(dir.resolve("CyriRex/OsDetector.class")));
		}
		// The loader is child-first: OsDetector is defined by it from the jar and returns "jar"
		// although the test classpath has a class of that name, while RemainingTest, absent from
		// the jar, resolves to the parent's Class object.
		SharedUrlClassLoader loader = SharedUrlClassLoader.getOrCreate(jar.getPath());
		assertTrue(loader instanceof ChildFirstClassLoader);
		Class<?> c = loader.loadClass("CyriRex.OsDetector");
		assertSame(loader, c.getClassLoader());
		assertEquals("jar", c.getMethod("getOsFamily").invoke(null));
		assertSame(RemainingTest.class, loader.loadClass("CyriRex.RemainingTest"));
		// Loaders are cached per jar: the same path, and a path with a "." segment, both return
		// the one loader, which holds a single URL.
		assertSame(loader, SharedUrlClassLoader.getOrCreate(jar.getPath()));
		assertEquals(1, loader.getURLs().length);
		assertSame(loader, SharedUrlClassLoader.getOrCreate(jar.getParent() + "/./tools.jar"));
	}

	// Job 6: OS family

	@Test
	void osFamily()
	{
		String real = System.getProperty("os.name");
		try
		{
			// SunOS and FreeBSD count as Unix, and a name matching no family yields an empty
			// string; getOsFamily reads os.name on each call, so each setProperty takes effect at
			// once.
			String[][] cases = {{"SunOS", "Unix"}, {"FreeBSD", "Unix"}, {"Windows 11", "Windows"}, {"Mac OS X", "Mac"},
				{"z/OS", ""}};
			for (String[] c : cases)
			{
				System.setProperty("os.name", c[0]);
				assertEquals(c[1], OsDetector.getOsFamily(), c[0]);
			}
		}
		finally
		{
			// Restores the JVM-wide property even after a failed case, so later tests see the real
			// value.
			System.setProperty("os.name", real);
		}
		// Passes only on a host whose real os.name maps to Unix.
		assertEquals("Unix", OsDetector.getOsFamily());
	}
}
