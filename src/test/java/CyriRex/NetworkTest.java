/*
 * Exercises the network and crypto helpers end to end, mostly against real sockets or local
 * processes. The exchange helper runs a loopback TCP peer on a pool thread while a
 * LengthPrefixedHandler sends one framed request and collects the reply through a StreamSink. The
 * HTTP/3 tests generate a certificate, launch a server process on a free UDP port, and drive an
 * Http3Connection whose callbacks land in a Session object. Each Session holds the per-request
 * state: headers, body, events and a latch. The test thread waits on that latch before it checks
 * the results. The remaining tests compare EncryptionSession and HmacDigestStream with the JDK's
 * own Cipher and Mac, and check byte-level encodings.
 */
package CyriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkTest
{
	/** Sends one length-prefixed request to a 127.0.0.1 peer that answers with reply, split over three writes. */
	private static byte[][] exchange(byte[] request, byte[] reply) throws Exception
	{
		// Port 0 asks the OS for a free port, which getLocalPort later reports. A backlog of 1 is
		// enough because only the handler ever connects.
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
		{
			// The peer must run on another thread, because accept blocks until handler.connect
			// below reaches it.
			CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
				try (Socket peer = server.accept())
				{
					DataInputStream in = new DataInputStream(peer.getInputStream());
					// Reads the 2-byte big-endian length and sizes the buffer to hold that prefix
					// plus the body, so a 5-byte request gives a 7-byte array.
					byte[] got = new byte[2 + in.readUnsignedShort()];
					in.readFully(got, 2, got.length - 2);
					// Puts the length prefix back in front of the body, so the caller compares the
					// whole frame exactly as it went out on the wire.
					got[0] = (byte) ((got.length - 2) >> 8);
					got[1] = (byte) (got.length - 2);
					OutputStream out = peer.getOutputStream();
					byte[] framed = new byte[reply.length + 2];
					framed[0] = (byte) (reply.length >> 8);
					framed[1] = (byte) reply.length;
					System.arraycopy(reply, 0, framed, 2, reply.length);
					// Each write grows by half the frame length. For a 300-byte reply the frame is
					// 302 bytes, sent as 1, 152 and 149 bytes. The first write splits the length
					// prefix itself, so the handler has to reassemble a split header. An empty
					// reply gives a 2-byte frame, sent as two 1-byte writes.
					for (int from = 0, step = 1; from < framed.length; from += step, step += framed.length / 2)
					{
						out.write(framed, from, Math.min(step, framed.length - from));
						out.flush();
						Thread.sleep(50);
					}
					// Holds the connection open after the last chunk, before try-with-resources
					// closes the socket.
					Thread.sleep(200);
					return got;
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
			});
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			// Completed by the first reportStatus call. The test then expects status 0 named
			// "Finished" within ten seconds.
			CompletableFuture<String> done = new CompletableFuture<>();
			LengthPrefixedHandler handler = new LengthPrefixedHandler("att", new StreamSink() {
				public void receive(byte[] bytes, Object context, Object attachment)
				{
					payload.write(bytes, 0, bytes.length);
				}

				public void reportStatus(int status, String statusName)
				{
					done.complete(status + " " + statusName);
				}
			});
			handler.connect("127.0.0.1", server.getLocalPort());
			handler.writePacket(request);
			assertEquals("0 Finished", done.get(10, TimeUnit.SECONDS));
			handler.close();
			// Element 0 is the framed request the peer saw; element 1 is the reply payload the
			// sink collected.
			return new byte[][] { received.get(10, TimeUnit.SECONDS), payload.toByteArray() };
		}
	}

	@Test
	void lengthPrefixedMessagesOverTcp() throws Exception
	{
		byte[] reply = new byte[300];
		Arrays.fill(reply, (byte) 'r');
		byte[][] got = exchange("hello".getBytes(StandardCharsets.US_ASCII), reply);
		// The request arrives with a big-endian length prefix of 5 in front of the ASCII bytes.
		assertArrayEquals(new byte[] { 0, 5, 'h', 'e', 'l', 'l', 'o' }, got[0]);
		assertArrayEquals(reply, got[1]);
	}

	@Test
	void emptyReplyStillFinishes() throws Exception
	{
		// A zero-length frame still goes out as a two-byte prefix, and the handler must still
		// report Finished with no payload.
		byte[][] got = exchange(new byte[0], new byte[0]);
		assertArrayEquals(new byte[] { 0, 0 }, got[0]);
		assertEquals(0, got[1].length);
	}

	@Test
	void encryptionSessionMatchesJavaxCrypto() throws Exception
	{
		// A one-element array so the anonymous listener can store the last status message.
		String[] status = new String[1];
		EncryptionSession session = new EncryptionSession(new ProgressListener() {
			public void onProgress(long progress) { }

			public void onStatus(int percentComplete, String message) { status[0] = percentComplete + " " + message; }

			public void onProgress(long current, int total) { }
		});
		// A non-ASCII password and an accented plaintext check that text is encoded as UTF-8,
		// matching the JCE side below.
		session.setPassword("pässword");
		session.setSalt("salt-1234");
		session.setIterations(1000);
		String text = session.processString("Secret text, ünïcode");
		byte[] out = session.getOutput();
		// processString returns the ciphertext as a string with one char per byte, which is why
		// ISO-8859-1 gives back the same bytes as getOutput.
		assertArrayEquals(out, text.getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("100 Encrypted", status[0]);

		// Derives 48 bytes (48 * 8 bits): the first 32 are the AES-256 key and the next 16 are the
		// CBC IV.
		byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
			new PBEKeySpec("pässword".toCharArray(), "salt-1234".getBytes(StandardCharsets.UTF_8), 1000, 48 * 8)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(derived, 0, 32, "AES"), new IvParameterSpec(derived, 32, 16));
		assertEquals("Secret text, ünïcode", new String(cipher.doFinal(out), StandardCharsets.UTF_8));

		EncryptionSession again = new EncryptionSession();
		again.setPassword("pässword");
		again.setSalt("salt-1234");
		again.setIterations(1000);
		// The same password, salt and iterations must give the same ciphertext. Changing only the
		// iteration count must change it.
		assertEquals(text, again.processString("Secret text, ünïcode"));
		again.setIterations(1001);
		assertNotEquals(text, again.processString("Secret text, ünïcode"));
		// After finish the session no longer holds any output.
		again.finish();
		assertEquals(0, again.getOutput().length);
	}

	@Test
	void encryptionErrorsAreUnchecked()
	{
		EncryptionSession session = new EncryptionSession();
		session.setPassword("pw");
		// An iteration count of zero is rejected. The failure comes out as an unchecked
		// CipherRuntimeException wrapping an XmlException with code 2.
		session.setIterations(0);
		CipherRuntimeException ex = assertThrows(CipherRuntimeException.class, () -> session.processString("x"));
		assertEquals(2, ((XmlException) ex.getCause()).getCode());
	}

	@Test
	void hmacOfRangeMatchesJavaxMac() throws Exception
	{
		byte[] key = "k3y".getBytes(StandardCharsets.US_ASCII);
		// Lengths of 1, one SHA-256 block (64) and more than two blocks (140) cover the short,
		// exact and multi-block cases.
		for (int len : new int[] { 1, 64, 140 })
		{
			byte[] buf = new byte[200];
			// A deterministic byte pattern; i * 7 wraps when narrowed to a byte.
			for (int i = 0; i < buf.length; i++) buf[i] = (byte) (i * 7);
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			mac.update(buf, 5, len);
			byte[] expected = mac.doFinal();
			// the data runs on past a range shorter than it
			new HmacDigestStream(key, buf, 5, 140, len, 160).run();
			// The 32-byte HMAC-SHA256 tag is written into buf at 160. With offset 5 and at most
			// 140 bytes of input, it never overlaps the data.
			assertArrayEquals(expected, Arrays.copyOfRange(buf, 160, 192), "length " + len);
		}
	}

	@Test
	void urlPathEncoding()
	{
		// A space stays literal, while '/' and '%' become %2F and %25.
		assertEquals("a b%2Fc%25d", UrlPathEncoder.urlEncode("a b/c%d"));
		// Non-ASCII characters are percent-encoded from their UTF-8 bytes, and '*' is expected in
		// lowercase hex.
		assertEquals("caf%C3%A9%2Fx%2a", UrlPathEncoder.urlEncode("café/x*"));
		assertEquals("-_.%7E", UrlPathEncoder.urlEncode("-_.~"));
		// A dot is kept mid-string but encoded at the end. A trailing space is kept, as the next
		// line shows.
		assertEquals("end%2E", UrlPathEncoder.urlEncode("end."));
		assertEquals("trailing ", UrlPathEncoder.urlEncode("trailing "));
		assertEquals("", UrlPathEncoder.urlEncode(""));
	}

	@Test
	void packetBlockRoundTrip()
	{
		// The layout is a 4-byte big-endian type, a 4-byte big-endian data length, then the data.
		byte[] bytes = new PacketBlock(0x01020304, new byte[] { 9, 8, 7 }).toBytes();
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 0, 0, 0, 3, 9, 8, 7 }, bytes);
		PacketBlock back = new PacketBlock(new ByteReader(bytes));
		assertEquals(0x01020304, back.type);
		assertArrayEquals(new byte[] { 9, 8, 7 }, back.data);
		// Null data serializes as length 0 and reads back as an empty array.
		assertEquals(0, new PacketBlock(new ByteReader(new PacketBlock(-1, null).toBytes())).data.length);
		// Cutting off the last data byte leaves the stated length of 3 unsatisfied, so reading
		// must fail with XmlException.
		assertThrows(XmlException.class, () -> new PacketBlock(new ByteReader(Arrays.copyOf(bytes, 10))));
	}

	/** The test's side of an HTTP/3 exchange: it records the connection's events. */
	static class Session implements ClientSession
	{
		final int port;
		/**
		 * The DER bytes of the one certificate to accept; notifyHandshake compares them exactly.
		 */
		byte[] trusted;
		int timeout = 10;
		String path = "/index.html";
		final List<String> headers = new ArrayList<>();
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final List<String> events = new ArrayList<>();
		/**
		 * Released by event code 3, which marks the end of a response. next() replaces it because
		 * a CountDownLatch cannot be reset.
		 */
		CountDownLatch done = new CountDownLatch(1);

		Session(int port)
		{
			this.port = port;
		}

		/**
		 * Clears the per-request state so the second request on the same connection is checked on
		 * its own.
		 */
		void next(String path)
		{
			this.path = path;
			headers.clear();
			body.reset();
			events.clear();
			done = new CountDownLatch(1);
		}

		public Properties getSettings() { return new Properties(); }
		public int getConnectTimeout() { return timeout; }
		public int getIdleTimeout() { return 10; }
		public String getServerHost() { return "127.0.0.1"; }
		public int getServerPort() { return port; }
		public String getHostName() { return "localhost"; }
		public int getPortNumber() { return port; }
		public int getLogLevel() { return 3; }
		public long getBytesReceived() { return body.size(); }

		public String buildRawRequest(String method, boolean forProxy)
		{
			return method + " " + path + " HTTP/1.1\r\nHost: localhost\r\nUser-Agent: CyriRex\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n";
		}

		/**
		 * The event codes used here are 0 for a header (a Vector of name and value), 2 for body
		 * bytes and 3 for completion. Every code is recorded in order in events.
		 */
		public synchronized void notifyEvent(int code, Object data)
		{
			events.add(String.valueOf(code));
			if (code == 0) headers.add(((Vector) data).get(0) + ": " + ((Vector) data).get(1));
			if (code == 2) body.write((byte[]) data, 0, ((byte[]) data).length);
			if (code == 3) done.countDown();
		}

		public synchronized void reportError(Exception ex)
		{
			events.add("error " + ex.getMessage());
		}

		public synchronized void notifyError(int code, String message)
		{
			events.add("notifyError " + code);
		}

		/**
		 * Writes the trust decision into flags[0]. It is true only when the presented
		 * certificate's bytes equal trusted.
		 */
		public void notifyHandshake(byte[] certificate, String host, String originCID, String resumedCID, boolean[] flags)
		{
			flags[0] = Arrays.equals(certificate, trusted);
		}
	}

	private static Process startHttp3Server(Path dir, int port) throws Exception
	{
		Files.createDirectories(dir.resolve("htdocs"));
		// Makes a self-signed P-256 certificate for CN=localhost, with the key unencrypted because
		// of -nodes, inside the temp directory.
		Process gen = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:prime256v1", "-nodes",
			"-keyout", "key.pem", "-out", "cert.pem", "-days", "1", "-subj", "/CN=localhost").directory(dir.toFile()).redirectErrorStream(true).start();
		// Drains the merged output before waitFor, so a full pipe cannot block the child process.
		gen.getInputStream().readAllBytes();
		assertEquals(0, gen.waitFor());
		Process server = new ProcessBuilder(new File("/usr/sbin/gtlsserver").exists() ? "/usr/sbin/gtlsserver" : "gtlsserver", "-q", "-d", dir.resolve("htdocs").toString(), "127.0.0.1", String.valueOf(port), "key.pem", "cert.pem")
			.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile()).start();
		// Gives the server time to bind its UDP port before the client connects.
		Thread.sleep(500);
		return server;
	}

	private static int freeUdpPort() throws Exception
	{
		// Binds an ephemeral UDP port only to learn its number; the socket is closed before the
		// port is returned.
		try (DatagramSocket socket = new DatagramSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	@Test
	void http3GetAndPostToNgtcp2(@TempDir Path dir) throws Exception
	{
		int port = freeUdpPort();
		Process server = startHttp3Server(dir, port);
		try
		{
			// 20000 bytes is large enough for the response body to come back in several body
			// events.
			byte[] page = new byte[20000];
			Arrays.fill(page, (byte) 'x');
			Files.write(dir.resolve("htdocs/index.html"), page);
			Session session = new Session(port);
			// Trusts exactly the certificate just generated, so notifyHandshake accepts this
			// server.
			session.trusted = CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(dir.resolve("cert.pem"))).getEncoded();
			Http3Connection connection = new Http3Connection(session);
			connection.setActive(true);

			long id = connection.openStream();
			// true ends the request stream with the headers, since a GET has no body.
			connection.sendHeaders(id, connection.buildRequestHeaders("https", "GET", "/index.html"), true);
			assertTrue(session.done.await(10, TimeUnit.SECONDS), () -> session.events.toString());
			List<String> getHeaders = new ArrayList<>(session.headers);
			assertEquals(List.of(":status: 200", "server: nghttp3/ngtcp2 server", "content-type: text/html", "content-length: 20000"), getHeaders);
			assertArrayEquals(page, session.body.toByteArray());
			connection.closeStream(id);

			session.next("/index.html");
			id = connection.openStream();
			// false keeps the stream open so sendBody can follow and close it with its own final
			// flag.
			connection.sendHeaders(id, connection.buildRequestHeaders("https", "POST", "/index.html"), false);
			connection.sendBody(id, new ByteArrayInputStream("posted body".getBytes(StandardCharsets.US_ASCII)), true);
			assertTrue(session.done.await(10, TimeUnit.SECONDS), () -> session.events.toString());
			// The server answers the POST with the same page, so the headers and the 20000-byte
			// size match the GET.
			assertEquals(getHeaders, session.headers);
			assertEquals(20000, session.body.size());
			// The completion event comes last, after every header and body event.
			assertEquals("3", session.events.get(session.events.size() - 1));
			connection.setActive(false);
			connection.detach();
		}
		finally
		{
			server.destroy();
		}
	}

	@Test
	void http3ErrorsReachTheSession(@TempDir Path dir) throws Exception
	{
		// Nothing listens on this port, and a one-second connect timeout makes setActive fail
		// quickly with code 1.
		Session refused = new Session(freeUdpPort());
		refused.timeout = 1;
		XmlException ex = assertThrows(XmlException.class, () -> new Http3Connection(refused).setActive(true));
		assertEquals(1, ex.getCode());
		// The failure reaches the session twice, in this order: first reportError, then
		// notifyError with code 1.
		assertEquals(List.of("error " + ex.getMessage(), "notifyError 1"), refused.events);

		int port = freeUdpPort();
		Process server = startHttp3Server(dir, port);
		try
		{
			Session untrusting = new Session(port);
			// An empty trusted array matches no certificate, so the handshake is refused and the
			// error names the failed verification.
			untrusting.trusted = new byte[0];
			ex = assertThrows(XmlException.class, () -> new Http3Connection(untrusting).setActive(true));
			assertTrue(ex.getMessage().contains("CERTIFICATE_VERIFY_FAILED"), ex.getMessage());
			assertEquals(List.of("error " + ex.getMessage(), "notifyError 1"), untrusting.events);
		}
		finally
		{
			server.destroy();
		}
	}
}
