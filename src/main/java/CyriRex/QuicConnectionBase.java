/*
 * Carries HTTP/3 traffic over QUIC. connect builds a one-thread event loop, a UDP channel and a
 * QUIC channel. Streams opened by either side are then tracked in two maps keyed by stream id.
 * Writes go out as stream frames through the tracked channel. StreamReader copies incoming frames
 * and hands them to the listener callbacks, and ConnectionEvents hands a peer close to onError.
 * setAlpn, addOption and idleTimeout must be set before connect reads them; shutdown tears
 * everything down and empties both maps.
 */
package CyriRex;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.handler.codec.quic.DefaultQuicStreamFrame;
import io.netty.handler.codec.quic.QuicChannel;
import io.netty.handler.codec.quic.QuicClientCodecBuilder;
import io.netty.handler.codec.quic.QuicConnectionCloseEvent;
import io.netty.handler.codec.quic.QuicSslContextBuilder;
import io.netty.handler.codec.quic.QuicStreamChannel;
import io.netty.handler.codec.quic.QuicStreamFrame;
import io.netty.handler.codec.quic.QuicStreamType;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

/**
	QUIC transport of an HTTP/3 connection, over netty's QUIC codec: TLS 1.3 with the ALPN given to
	setAlpn, streams known by their QUIC id, and the {@link StreamListener} callbacks. The server's
	certificate goes to onHandshakeData with flags[0] telling whether the JDK trust store accepts it;
	the listener may change flags[0]. Options are "Key=Value"; connect reads ConnectionTimeout (seconds).
*/
public abstract class QuicConnectionBase implements StreamListener
{
	/**	Idle timeout in seconds; 0 leaves 30. */
	protected int idleTimeout;

	/**
	 * Starts as a copy of the constructor's settings; addOption puts later values over them.
	 */
	private final Properties options = new Properties();
	private String alpn;
	private EventLoopGroup group;
	private Channel udp;
	private QuicChannel quic;
	/**
	 * Live stream channels by QUIC stream id; an entry is removed when its channel turns inactive,
	 * so a closed id finds none.
	 */
	private final Map<Long, QuicStreamChannel> channels = new ConcurrentHashMap<>();
	/**
	 * One Http3Stream per id seen; unlike channels, entries outlive their stream and are removed
	 * only in shutdown.
	 */
	private final Map<Long, Http3Stream> streams = new ConcurrentHashMap<>();

	protected QuicConnectionBase(Object owner, Properties settings)
	{
		if (settings != null)
		{
			options.putAll(settings);
		}
	}

	public abstract void setActive(boolean value);

	/**
	 * Splits at the first '=', so "A=b=c" sets A to "b=c"; an option with no '=' makes
	 * substring(0, -1) throw.
	 */
	public void addOption(String option)
	{
		int pos = option.indexOf('=');
		options.setProperty(option.substring(0, pos), option.substring(pos + 1));
	}

	public void setAlpn(String value)
	{
		alpn = value;
	}

	/**	Stream priority and limits are left to the codec. */
	public void setPriority(int value)
	{
	}

	public void setStreamLimit(int value)
	{
	}

	/**	Opens the connection and completes the handshake; a failure goes to onError and is thrown. */
	public void connect(String host, int port)
	{
		group = new MultiThreadIoEventLoopGroup(1, NioIoHandler.newFactory());
		try
		{
			// Flow-control windows: 16 << 20 is 16 MiB for the connection, 8 << 20 is 8 MiB per
			// locally opened bidirectional stream, and 1 << 20 is 1 MiB per unidirectional stream;
			// the peer may open 16 unidirectional streams.
			ChannelHandler codec = new QuicClientCodecBuilder()
				.sslContext(QuicSslContextBuilder.forClient().trustManager(trustManager(host)).applicationProtocols(alpn).build())
				.maxIdleTimeout(idleTimeout > 0 ? idleTimeout : 30, TimeUnit.SECONDS)
				.initialMaxData(16 << 20).initialMaxStreamDataBidirectionalLocal(8 << 20)
				.initialMaxStreamDataUnidirectional(1 << 20).initialMaxStreamsUnidirectional(16).build();
			// Binds port 0 so the system picks a free local UDP port; sync blocks until the bind
			// is done.
			udp = new Bootstrap().group(group).channel(NioDatagramChannel.class).handler(codec).bind(0).sync().channel();
			// Peer-opened streams get the StreamReader set here. The wait uses ConnectionTimeout,
			// 30 seconds by default, and a non-numeric value makes parseInt throw into the catch
			// below.
			quic = QuicChannel.newBootstrap(udp).handler(new ConnectionEvents()).streamHandler(new StreamReader())
				.remoteAddress(new InetSocketAddress(host, port))
				.connect().get(Integer.parseInt(options.getProperty("ConnectionTimeout", "30")), TimeUnit.SECONDS);
		}
		catch (Exception ex)
		{
			// get wraps a handshake failure in ExecutionException, so the real cause is unwrapped
			// for the message; a timeout arrives as a TimeoutException itself.
			Throwable cause = ex instanceof ExecutionException ? ex.getCause() : ex;
			String message = "Cannot connect to " + host + ":" + port + ": " + XmlException.messageOf(cause);
			// Shuts down before reporting, so the partly built loop and channels are released even
			// if onError throws.
			shutdown();
			onError(1, message);
			throw new XmlException(cause, 1, message);
		}
	}

	public void shutdown()
	{
		if (quic != null)
		{
			quic.close(true, 0x100, Unpooled.EMPTY_BUFFER).awaitUninterruptibly(2, TimeUnit.SECONDS);
		}
		if (udp != null)
		{
			udp.close().awaitUninterruptibly(2, TimeUnit.SECONDS);
		}
		if (group != null)
		{
			group.shutdownGracefully(0, 2, TimeUnit.SECONDS);
		}
		// With the fields nulled, a second shutdown, or one after a failed connect, skips every
		// close.
		quic = null;
		udp = null;
		group = null;
		channels.clear();
		streams.clear();
	}

	/**	Opens a client unidirectional stream (ids 2, 6, 10...). */
	public long nextStreamId()
	{
		return openStream(QuicStreamType.UNIDIRECTIONAL);
	}

	/**	Opens a client bidirectional stream (ids 0, 4, 8...). */
	public long nextRequestId()
	{
		return openStream(QuicStreamType.BIDIRECTIONAL);
	}

	/**
	 * Blocks until the codec has created the stream. Tracking it here makes the returned id
	 * writable at once, whichever of this call and handlerAdded runs first.
	 */
	private long openStream(QuicStreamType type)
	{
		try
		{
			QuicStreamChannel channel = quic.newStreamBootstrap().type(type)
				.handler(new StreamReader()).create().get();
			track(channel);
			return channel.streamId();
		}
		catch (Exception ex)
		{
			throw new XmlException(ex, 1, "Cannot open a stream: " + XmlException.messageOf(ex));
		}
	}

	public void writeBytes(long streamId, byte[] bytes, int offset, int length)
	{
		writeBytes(streamId, bytes, offset, length, false);
	}

	public void writeBytes(long streamId, byte[] bytes, int offset, int length, boolean finish)
	{
		// The bytes are copied, so the caller may reuse the array at once; finish sends FIN after
		// them. An id with no live channel gives null here and throws NullPointerException.
		channels.get(streamId).writeAndFlush(new DefaultQuicStreamFrame(Unpooled.copiedBuffer(bytes, offset, length), finish));
	}

	public void sendBytes(long streamId, byte[] bytes, int offset, int length, boolean finish)
	{
		writeBytes(streamId, bytes, offset, length, finish);
	}

	public void resetStream(long streamId, long errorCode)
	{
		QuicStreamChannel channel = channels.get(streamId);
		if (channel != null && channel.isActive())
		{
			// The code is cast to int, so a value beyond the int range loses its high bits; a
			// closed or unknown stream is skipped.
			channel.shutdown((int) errorCode);
		}
	}

	public Http3Stream getStream(long streamId)
	{
		return streams.get(streamId);
	}

	private void track(QuicStreamChannel channel)
	{
		channels.put(channel.streamId(), channel);
		// putIfAbsent keeps the first Http3Stream when both openStream and handlerAdded track the
		// same channel, so a finished mark set on it is not lost.
		streams.putIfAbsent(channel.streamId(), new Http3Stream(channel.streamId()));
	}

	private X509ExtendedTrustManager trustManager(String host) throws Exception
	{
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		// Only the first trust manager is used, and the cast expects the default factory to return
		// an X509ExtendedTrustManager.
		X509ExtendedTrustManager system = (X509ExtendedTrustManager) factory.getTrustManagers()[0];
		return new X509ExtendedTrustManager()
		{
			private void check(X509Certificate[] chain, Callable<Void> systemCheck) throws CertificateException
			{
				boolean[] flags = { true };
				try
				{
					systemCheck.call();
				}
				catch (Exception ex)
				{
					flags[0] = false;
				}
				// The listener gets only the leaf certificate, DER-encoded, with empty strings as
				// the third and fourth arguments.
				onHandshakeData(chain[0].getEncoded(), host, "", "", flags);
				if (!flags[0])
				{
					throw new CertificateException("Server certificate not accepted: " + chain[0].getSubjectX500Principal());
				}
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException
			{
				check(chain, () -> { system.checkServerTrusted(chain, authType, engine); return null; });
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException
			{
				check(chain, () -> { system.checkServerTrusted(chain, authType, socket); return null; });
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
			{
				check(chain, () -> { system.checkServerTrusted(chain, authType); return null; });
			}

			public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException
			{
				system.checkClientTrusted(chain, authType, engine);
			}

			public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException
			{
				system.checkClientTrusted(chain, authType, socket);
			}

			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
			{
				system.checkClientTrusted(chain, authType);
			}

			public X509Certificate[] getAcceptedIssuers()
			{
				return system.getAcceptedIssuers();
			}
		};
	}

	/**	Hands each stream's bytes, in order, to onStreamData; a FIN marks the stream finished first. */
	@ChannelHandler.Sharable
	private class StreamReader extends ChannelInboundHandlerAdapter
	{
		@Override
		public void handlerAdded(ChannelHandlerContext ctx)
		{
			QuicStreamChannel channel = (QuicStreamChannel) ctx.channel();
			// Makes the stream deliver QuicStreamFrame objects, which channelRead casts to and
			// needs for the FIN flag.
			channel.config().setReadFrames(true);
			track(channel);
			// onStreamOpened fires only for streams the peer opened; the caller already knows
			// locally opened ones by their returned id.
			if (!channel.isLocalCreated())
			{
				onStreamOpened(channel.streamId());
			}
		}

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg)
		{
			QuicStreamFrame frame = (QuicStreamFrame) msg;
			long id = ((QuicStreamChannel) ctx.channel()).streamId();
			// Copies the bytes out before release frees the frame's buffer, so the listener is
			// given a plain array.
			byte[] bytes = ByteBufUtil.getBytes(frame.content());
			if (frame.hasFin())
			{
				streams.get(id).setFinished();
			}
			frame.release();
			// A frame carrying only a FIN has no bytes and reaches the listener only through the
			// finished mark.
			if (bytes.length > 0)
			{
				onStreamData(id, bytes, 0, bytes.length);
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx)
		{
			long id = ((QuicStreamChannel) ctx.channel()).streamId();
			channels.remove(id);
			onStreamClose(id);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
		{
			logQuic(1, XmlException.messageOf(cause), "Error");
		}
	}

	/**	Reports the peer's closing of the connection. */
	private class ConnectionEvents extends ChannelInboundHandlerAdapter
	{
		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt)
		{
			if (evt instanceof QuicConnectionCloseEvent)
			{
				QuicConnectionCloseEvent close = (QuicConnectionCloseEvent) evt;
				// The peer's error code goes on unchanged, and its reason bytes are decoded as
				// UTF-8.
				onError(close.error(), new String(close.reason(), StandardCharsets.UTF_8));
			}
		}
	}
}
