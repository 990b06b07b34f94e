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
import org.junit.jupiter.api.Test;

class NetworkTest
{
	/** Sends one length-prefixed request to a 127.0.0.1 peer that answers with reply, split over three writes. */
	private static byte[][] exchange(byte[] request, byte[] reply) throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
		{
			CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
				try (Socket peer = server.accept())
				{
					DataInputStream in = new DataInputStream(peer.getInputStream());
					byte[] got = new byte[2 + in.readUnsignedShort()];
					in.readFully(got, 2, got.length - 2);
					got[0] = (byte) ((got.length - 2) >> 8);
					got[1] = (byte) (got.length - 2);
					OutputStream out = peer.getOutputStream();
					byte[] framed = new byte[reply.length + 2];
					framed[0] = (byte) (reply.length >> 8);
					framed[1] = (byte) reply.length;
					System.arraycopy(reply, 0, framed, 2, reply.length);
					for (int from = 0, step = 1; from < framed.length; from += step, step += framed.length / 2)
					{
						out.write(framed, from, Math.min(step, framed.length - from));
						out.flush();
						Thread.sleep(50);
					}
					Thread.sleep(200);
					return got;
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
			});
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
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
			return new byte[][] { received.get(10, TimeUnit.SECONDS), payload.toByteArray() };
		}
	}

	@Test
	void lengthPrefixedMessagesOverTcp() throws Exception
	{
		byte[] reply = new byte[300];
		Arrays.fill(reply, (byte) 'r');
		byte[][] got = exchange("hello".getBytes(StandardCharsets.US_ASCII), reply);
		assertArrayEquals(new byte[] { 0, 5, 'h', 'e', 'l', 'l', 'o' }, got[0]);
		assertArrayEquals(reply, got[1]);
	}

	@Test
	void emptyReplyStillFinishes() throws Exception
	{
		byte[][] got = exchange(new byte[0], new byte[0]);
		assertArrayEquals(new byte[] { 0, 0 }, got[0]);
		assertEquals(0, got[1].length);
	}

	@Test
	void encryptionSessionMatchesJavaxCrypto() throws Exception
	{
		String[] status = new String[1];
		EncryptionSession session = new EncryptionSession(new ProgressListener() {
			public void onProgress(long progress) { }

			public void onStatus(int percentComplete, String message) { status[0] = percentComplete + " " + message; }

			public void onProgress(long current, int total) { }
		});
		session.setPassword("pässword");
		session.setSalt("salt-1234");
		session.setIterations(1000);
		String text = session.processString("Secret text, ünïcode");
		byte[] out = session.getOutput();
		assertArrayEquals(out, text.getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("100 Encrypted", status[0]);

		byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
			new PBEKeySpec("pässword".toCharArray(), "salt-1234".getBytes(StandardCharsets.UTF_8), 1000, 48 * 8)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(derived, 0, 32, "AES"), new IvParameterSpec(derived, 32, 16));
		assertEquals("Secret text, ünïcode", new String(cipher.doFinal(out), StandardCharsets.UTF_8));

		EncryptionSession again = new EncryptionSession();
		again.setPassword("pässword");
		again.setSalt("salt-1234");
		again.setIterations(1000);
		assertEquals(text, again.processString("Secret text, ünïcode"));
		again.setIterations(1001);
		assertNotEquals(text, again.processString("Secret text, ünïcode"));
		again.finish();
		assertEquals(0, again.getOutput().length);
	}

	@Test
	void encryptionErrorsAreUnchecked()
	{
		EncryptionSession session = new EncryptionSession();
		session.setPassword("pw");
		session.setIterations(0);
		CipherRuntimeException ex = assertThrows(CipherRuntimeException.class, () -> session.processString("x"));
		assertEquals(2, ((XmlException) ex.getCause()).getCode());
	}

	@Test
	void hmacOfRangeMatchesJavaxMac() throws Exception
	{
		byte[] key = "k3y".getBytes(StandardCharsets.US_ASCII);
		for (int len : new int[] { 1, 64, 140 })
		{
			byte[] buf = new byte[200];
			for (int i = 0; i < buf.length; i++) buf[i] = (byte) (i * 7);
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			mac.update(buf, 5, len);
			byte[] expected = mac.doFinal();
			new HmacDigestStream(key, buf, 5, len, len, 160).run();
			assertArrayEquals(expected, Arrays.copyOfRange(buf, 160, 192), "length " + len);
		}
	}

	@Test
	void urlPathEncoding()
	{
		assertEquals("a b%2Fc%25d", UrlPathEncoder.urlEncode("a b/c%d"));
		assertEquals("caf%C3%A9%2Fx%2a", UrlPathEncoder.urlEncode("café/x*"));
		assertEquals("-_.%7E", UrlPathEncoder.urlEncode("-_.~"));
		assertEquals("end%2E", UrlPathEncoder.urlEncode("end."));
		assertEquals("trailing ", UrlPathEncoder.urlEncode("trailing "));
		assertEquals("", UrlPathEncoder.urlEncode(""));
	}

	@Test
	void packetBlockRoundTrip()
	{
		byte[] bytes = new PacketBlock(0x01020304, new byte[] { 9, 8, 7 }).toBytes();
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 0, 0, 0, 3, 9, 8, 7 }, bytes);
		PacketBlock back = new PacketBlock(new ByteReader(bytes));
		assertEquals(0x01020304, back.type);
		assertArrayEquals(new byte[] { 9, 8, 7 }, back.data);
		assertEquals(0, new PacketBlock(new ByteReader(new PacketBlock(-1, null).toBytes())).data.length);
		assertThrows(XmlException.class, () -> new PacketBlock(new ByteReader(Arrays.copyOf(bytes, 10))));
	}
}
