/*
 * Runs HTTP/3 requests for a ClientSession over the QUIC connection provided by the base class.
 * open connects, creates the local control, encoder and decoder streams, sends SETTINGS and
 * configures the header codec. Callers then take a stream from openStream and send on it with
 * sendHeaders and sendBody. Incoming bytes reach onStreamData, which classifies peer streams,
 * buffers each one, feeds the encoder and decoder streams to the codec and parses frames on the
 * control, push and request streams. handleFrame turns frames into session events: header pairs,
 * end of headers, body data, and completion when shouldReleaseStream finds the response done.
 */
package CyriRex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Http3Connection extends QuicConnectionBase
{
	private ClientSession session = null;
	private HeaderCodec headerCodec = null;
	
	/**
	 * Each stream id stays -1 until that stream is opened locally or seen from the peer;
	 * streamName compares against these ids to label log lines.
	 */
	private long controlStreamId = -1;
	private long peerControlStreamId = -1;
	private long encoderStreamId = -1;
	private long peerEncoderStreamId = -1;
	private long decoderStreamId = -1;
	private long peerDecoderStreamId = -1;
	/**
	 * Maps a peer push stream id to the push id read from its first bytes.
	 */
	private Hashtable  pushStreams = new Hashtable();
	/**
	 * maxFieldSize, maxTableCapacity and maxBlockedStreams are the values open advertises on the
	 * control stream and passes to the codec as local limits.
	 */
	private long maxFieldSize = Integer.MAX_VALUE;
	private long maxTableCapacity = 1048576;
	private long maxBlockedStreams = 0;
	private long pendingId = -1;
	/**
	 * Receives the header fields decoded from PUSH_PROMISE frames and is cleared before each one.
	 */
	private Vector trailers = new Vector();
	/**
	 * streamBuffers holds the unparsed received bytes of each stream; requestStreams records the
	 * ids handed out by openStream.
	 */
	private Hashtable streamBuffers = new Hashtable();
	private Hashtable requestStreams = new Hashtable();
	/**
	 * -1 means unknown. The field is set from a response's content-length header and lets
	 * shouldReleaseStream finish a response once that many bytes have arrived.
	 */
	private long contentLength = -1;
	private boolean keepAlive = false;
	private long streamLimit = 1; 
	
	public Http3Connection(ClientSession perent)
	{
		// session is stored before reset runs because resetState may read the session's log level.
		super(null, perent.getSettings());
		session = perent;
		reset();
	}
	
	public long getMaxFieldSize()
	{
		return maxFieldSize;
	}
	
	public boolean getKeepAlive()
	{
		return keepAlive;
	}
	
	public void setKeepAlive(boolean value)
	{
		keepAlive = value;
	}
	
	/**
	 * true opens the connection and false shuts it down.
	 */
	@Override
	public void setActive(boolean value)
	{
		if (value)
		{
			open();
		}
		else
		{
			close();
		}
	}
	
	public void open()
	{
		// Clears the codec, stream ids and maps left from any earlier connection before connecting
		// again.
		resetState();
		
		addOption("ConnectionTimeout=" + session.getConnectTimeout());
		idleTimeout = session.getIdleTimeout();
		connect(session.getServerHost(), session.getServerPort());
		
		controlStreamId = nextStreamId();
		// Each local unidirectional stream starts with a one-byte type: 0 for control, 2 for
		// encoder and 3 for decoder. These are the same values onStreamData reads from the peer.
		writeBytes(controlStreamId, new byte[]{0}, 0, 1);
		Vector frames = new Vector();
		SettingsFrame settings = new SettingsFrame();
		settings.setMaxTableCapacity(maxTableCapacity);
		settings.setMaxBlockedStreams(maxBlockedStreams);
		frames.add(settings);
		// The field-size frame is sent only for a positive limit; the default of Integer.MAX_VALUE
		// passes this test.
		if (getMaxFieldSize() > 0)
		{
			MaxFieldSizeFrame msg = new MaxFieldSizeFrame();
			msg.setMaxFieldSize(getMaxFieldSize());
			frames.add(msg);
		}
		
		// SETTINGS and the optional field-size frame go out in one write on the control stream,
		// which stays open because finish is false.
		sendFrames(controlStreamId, frames, 0, false);
		
		encoderStreamId = nextStreamId();
		writeBytes(encoderStreamId, new byte[]{2}, 0, 1);
		decoderStreamId = nextStreamId();
		writeBytes(decoderStreamId, new byte[]{3}, 0, 1);
			
		log(3, "Open Our Encoder Stream(id=" + encoderStreamId + ")", "Info");
		log(3, "Open Our Decoder Stream(id=" + decoderStreamId + ")", "Info");
		// Gives the codec the same local limits just advertised; the peer's limits arrive later in
		// the SETTINGS case of handleFrame.
		headerCodec.configure(true, maxTableCapacity, maxBlockedStreams);
	}
	
	public void close()
	{
		shutdown();
	}

	/**
	 * Returns a flat vector of alternating names and values: the four pseudo-headers first, then
	 * the headers parsed from the session's raw request text.
	 */
	public Vector buildRequestHeaders(String scheme, String method, String path)
	{
		Vector headers = new Vector();
		headers.add(":method");
		headers.add(method.toUpperCase());
		headers.add(":scheme");
		headers.add(scheme);
		headers.add(":path");
		headers.add(path);
		headers.add(":authority");
		// The port is left out of :authority when it is the scheme's default. With https, port 443
		// gives "host" and port 8443 gives "host:8443".
		int default_port = scheme.toLowerCase().equals("https") ? 443 : 80;
		headers.add(session.getHostName() + (session.getPortNumber() == default_port ? "" : ":" + session.getPortNumber()));
		String rawText = session.buildRawRequest(method, false);
		String[] lines = SettingsUtil.split(rawText, "\r\n");
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			int pos = line.indexOf(":"); 
			// A line with no colon is skipped. Otherwise the name is the text before the first
			// colon and the value the text after it, both trimmed.
			if (pos < 0)
			{
				continue;
			}
			String name = line.substring(0, pos).trim();
			String value = line.substring(pos + 1).trim();
			// Host is dropped because :authority already carries it, and Connection because HTTP/3
			// does not use connection-specific headers.
			if (name.equalsIgnoreCase("Host"))
			{
				continue;
			}
			if (name.equalsIgnoreCase("Connection"))
			{
				continue;
			}
			headers.add(name);
			headers.add(value);
		}
		
		return headers;
	}
	
	public long openStream()
	{
		long streamId = nextRequestId();
		// Registering the id lets streamName and onStreamData treat the stream as a request
		// stream.
		MapUtil.put(requestStreams, Long.valueOf(streamId), Long.valueOf(streamId));
		// contentLength is a single field, so it tracks only the response of the most recently
		// opened stream.
		contentLength = -1;
		return streamId;
	}
	
	public void sendHeaders(long streamId, Vector headers, boolean finish)
	{
		ByteBuffer headerBlock = new ByteBuffer();
		ByteBuffer encoderLines = new ByteBuffer();
		// Encoder-stream instructions produced while encoding are written before the HEADERS frame
		// so that the peer can decode the header block. The frame then goes on the request stream
		// and ends it when finish is true.
		headerCodec.encodeHeaders(headers, encoderLines, headerBlock);
		if (encoderLines.size() > 0)
		{
			writeBytes(encoderStreamId, encoderLines.toBytes(), 0, encoderLines.size());
		}
		HeadersFrame headersFrame = new HeadersFrame();
		headersFrame.setHeaderBlock(headerBlock.toBytes());
		log(3, "==> stream id: " + streamId + ", frame: "+ headersFrame.toString(), "Frame");

		FrameBuffer buffer = new FrameBuffer();
		headersFrame.writeTo(buffer);
		sendBytes(streamId, buffer.toBytes(), 0, buffer.size(), finish);
	}
	
	public void sendBody(long streamId, InputStream source, boolean sourceClose)
	{
		try
		{
			session.logInfo("Sending Body", "Info");
			int cnt = 0;
			// Reads the body in chunks of up to 5 MiB and sends each chunk as one DATA frame.
			byte[] buf = new byte[5 * 1024 * 1024];
			// A read that returns 0 ends the loop, the same as -1.
			while((cnt = source.read(buf, 0, buf.length)) > 0)
			{
				if (session.getLogLevel() >= 3)
				{
					session.logData(SettingsUtil.formatDump(8, buf, 0, cnt, true), "RequestBody");
				}
				Http3DataFrame dataFrame = new Http3DataFrame();
				// A full chunk uses buf itself; a partial read is copied to exactly cnt bytes, so
				// 1000 bytes read gives a 1000-byte payload.
				dataFrame.setPayload(cnt == buf.length ? buf : SettingsUtil.slice(buf, 0, cnt));
				sendFrame(streamId, dataFrame, -1, false);
			}
			// An empty write with finish set ends the request stream after the last frame.
			sendBytes(streamId, new byte[0], 0, 0, true);
		}
		catch (Exception ex)
		{
			String message = "Failed to send body: " + XmlException.messageOf(ex);
			// Any failure, I/O included, is rethrown as XmlException code 151 with the original
			// exception attached.
			throw new XmlException(ex, 151, message);
		}
		finally
		{
			// The source is closed only when sourceClose is set; a failure to close is ignored.
			if (sourceClose)
			{
				try
				{
					source.close();
				}
				catch (IOException io) { }
			}
			session.logInfo("Finished sending body", "Info");
		}
	}
	
	public void closeStream(long id)
	{
		// Uses code 256, the same code onError declines to report as an error, then forgets the id
		// as a request stream.
		resetStream(id, 256L);
		requestStreams.remove(Long.valueOf(id));
	}
	
	public void reset()
	{
		// Sets the QUIC options for HTTP/3, including ALPN "h3", before clearing per-connection
		// state.
		addOption("KeepAlive=true");
		setAlpn("h3");
		addOption("MaxCloseDelay=0");
		resetState();
	}
	
	public void detach()
	{
		// After detach, every logging and event path would dereference a null session, so the
		// object must not be used again.
		session = null;
	}
	
	private void resetState()
	{
		// A fresh codec discards any dynamic table state from an earlier connection.
		headerCodec = new HeaderCodec(this);
		setPriority(keepAlive ? session.getLogLevel() : 0);
		super.setStreamLimit((int)streamLimit);
		controlStreamId = -1;
		peerControlStreamId = -1;
		encoderStreamId = -1;
		peerEncoderStreamId = -1;
		decoderStreamId = -1;
		peerDecoderStreamId = -1;
		pushStreams.clear();
		streamBuffers.clear();
		requestStreams.clear();
		contentLength = -1;
	}
	
	private void sendFrames(long streamId, Vector frames, int offset, boolean finish)
	{
		// All frames are written into one buffer and sent with one sendBytes call, followed by one
		// combined log entry. A negative offset keeps the buffer's default offset.
		FrameBuffer buffer = new FrameBuffer();
		if (offset >=0)
		{
			buffer.setOffset(offset);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < frames.size(); i++)
		{
			Http3Frame frame = (Http3Frame)frames.get(i);
			frame.writeTo(buffer);
			if (i > 0)
			{
				sb.append("\r\n");
			}
			sb.append("Sending (StreamId:" + streamId + ", StreamName:" + streamName(streamId) +")\r\n==> " + frame.toString());
		}
		sendBytes(streamId, buffer.toBytes(), 0, buffer.size(), finish);
		log(3, sb.toString(), "Info");
	}
	
	private void sendFrame(long streamId, Http3Frame frame, int offset, boolean finish)
	{
		// Same as sendFrames but for one frame; sendBody passes -1 so the default offset is kept.
		FrameBuffer buffer = new FrameBuffer();
		if (offset >=0)
		{
			buffer.setOffset(offset);
		}
		frame.writeTo(buffer);
		sendBytes(streamId, buffer.toBytes(), 0, buffer.size(), finish);
		log(3, "Sending (StreamId:" + streamId + ", StreamName:" + streamName(streamId) +")", "Info");
		log(3, "==> " + frame.toString(), "Frame");
	}
	
	private void handleFrame(long streamId, Http3Frame frame)
	{
		log(3, "Receiving (StreamId:" + streamId + ", StreamName:" + streamName(streamId) +")", "Info");
		log(3, "<== " + frame.toString(), "Frame");
		// handle frame
		switch((int)frame.getType())
		{
		case 0:
			// data frame
			session.notifyEvent(2, ((Http3DataFrame)frame).getPayload());
			if (shouldReleaseStream(streamId))
			{
				session.notifyEvent(3, "");
			}
			break;
		case 1:
			// headers frame
			{
				Vector headers = new Vector();
				FrameBuffer encoderStream = new FrameBuffer();
				// Decoding may produce acknowledgements, which are written to our decoder stream
				// without finishing it.
				headerCodec.decodeHeaders(((HeadersFrame)frame).getHeaderBlock(), headers, streamId, encoderStream);
				if (encoderStream.size() > 0)
				{
					writeBytes(decoderStreamId, encoderStream.toBytes(), 0, encoderStream.size(), false);
				}
				moveStatusFirst(headers);
				Vector headerKV = new Vector();
				// headerKV is cleared and refilled for each pair, so the session gets the same
				// Vector object every time and must copy it to keep it.
				for (int i = 0; i < headers.size(); i += 2)
				{
					headerKV.clear();
					headerKV.add(headers.get(i));
					headerKV.add(headers.get(i + 1));
					session.notifyEvent(0, headerKV);
				}
				// The length is recorded before the completion check, so a response whose length
				// is already reached can end on its HEADERS frame.
				extractContentLength(headers);
				session.notifyEvent(1, "");
				if (shouldReleaseStream(streamId))
				{
					session.notifyEvent(3, "");
				}
			}
			break;
		case 4:
			// SETTINGS Frame
			{
				SettingsFrame settingsFrame = (SettingsFrame)frame;
				pendingId = settingsFrame.getPendingId();
				// false marks these as the peer's limits, as opposed to the local ones configured
				// in open.
				headerCodec.configure(false, settingsFrame.getMaxTableCapacity(), settingsFrame.getMaxBlockedStreams());
			}
			break;
		case 5:
			// Push Promise Frame
			trailers.clear();
			FrameBuffer encoderStream = new FrameBuffer();
			headerCodec.decodeHeaders(((PushPromiseFrame)frame).getHeaderBlock(), trailers, streamId, encoderStream);
			if (encoderStream.size() > 0)
			{
				writeBytes(decoderStreamId, encoderStream.toBytes(), 0, encoderStream.size(), false);
			}
			break;
		default:
			break;
		}
	}
	
	private String streamName(long streamId)
	{
		String streamName = "Unknown stream";
		if (streamId == controlStreamId)
		{
			streamName = "Our Control Stream";
		}
		else if (streamId == peerControlStreamId)
		{
			streamName = "Peer Control Stream";
		}
		else if (streamId == encoderStreamId)
		{
			streamName = "Our Encoder Stream";
		}
		else if (streamId == peerEncoderStreamId)
		{
			streamName = "Peer Encoder Stream";
		}
		else if (streamId == decoderStreamId)
		{
			streamName = "Our Decoder Stream";
		}
		else if (streamId == peerDecoderStreamId)
		{
			streamName = "Peer Decoder Stream";
		}
		else if (requestStreams.containsKey(streamId))
		{
			streamName = "Request/Response Stream";
		}
		else if (pushStreams.containsKey(streamId))
		{
			streamName = "Push Stream";
		}
		
		return streamName;
	}
	
	// move status header to first line
	private void moveStatusFirst(Vector lines)
	{
		int pos = lines.indexOf(":status");
		// pos > 0 skips the move when :status is absent (-1) or already first. For example, [a, 1,
		// :status, 200] becomes [:status, 200, a, 1].
		if (pos > 0)
		{
			String statusValue = (String)lines.get(pos + 1);
			lines.removeElementAt(pos + 1);
			lines.removeElementAt(pos);
			lines.insertElementAt(":status", 0);
			lines.insertElementAt(statusValue, 1);
		}
	}
	
	private void extractContentLength(Vector lines)
	{
		// Only names at even indexes are checked; if content-length appears more than once, the
		// last value wins.
		for (int i = 0; i < lines.size(); i+=2)
		{
			if (SettingsUtil.equalsIgnoreCase((String)lines.get(i), "content-length"))
			{
				contentLength = SettingsUtil.parseLong((String)lines.get(i + 1));
			}
		}
	}
	
	private boolean shouldReleaseStream(long streamId)
	{
		// An unknown stream counts as released. Buffered unparsed bytes keep the stream open.
		// After that, the stream is released when it is finished or when received bytes reach
		// contentLength.
		Http3Stream stream = getStream(streamId);
		if (stream == null)
		{
			return true;
		}
		FrameBuffer buffer = (FrameBuffer)MapUtil.get(streamBuffers, Long.valueOf(streamId));
		if (buffer != null && buffer.size() > 0)
		{
			return false;
		}
		if (stream.isFinished())
		{
			return true;
		}
		else if (contentLength > 0 && session.getBytesReceived() >= contentLength)
		{
			return true;
		}
		return false;
	}
	
	public void log(int level, String message, String product)
	{
		session.log(level, message, product);
	}
	
    @Override
    public void logQuic(int level, String message, String product)
    {
    	session.log(level, "[QUIC]" + message, product);
    }

    @Override
    public void logMessage(String message)
    {
    	session.logMessage(message);
    }

	@Override
	public void onStreamOpened(long streamId) 
	{
		// ignore
	}

	@Override
	public void onStreamData(long streamId, byte[] buffer, int offset, int length) 
	{
		try 
		{
			FrameBuffer streamBuffer = (FrameBuffer)MapUtil.get(streamBuffers, Long.valueOf(streamId));
			// On the first data for a stream, a unidirectional stream is classified by its first
			// byte, which is then skipped. Every accepted stream gets a buffer in streamBuffers.
			if (streamBuffer == null)
			{
				if (getStream(streamId).getType() == 3)
				{
					// unidirectional stream
					byte streamType = buffer[0];
					if (streamType == 0)
					{
						// Control Stream
						log(3, "Peer Control Stream opened(id=" + streamId + ")", "Info");
						peerControlStreamId = streamId;
					}
					else if (streamType == 1)
					{
						// A push stream's type byte is followed by a variable-length push id; its
						// byte count is skipped in addition to the type byte below.
						FrameBuffer streamIdBuffer = new FrameBuffer(SettingsUtil.slice(buffer, 1, buffer.length - 1));
						long pushId = streamIdBuffer.readVarLong();
						MapUtil.put(pushStreams, Long.valueOf(streamId), Long.valueOf(pushId));
						
						log(3, "Peer Push Stream opened(id=" + streamId + ", push id=" + pushId + ")", "Info");
						offset += streamIdBuffer.consumed();
						length -= streamIdBuffer.consumed();
					}
					else if (streamType == 2)
					{
						// Encoder Stream
						log(3, "Peer Encoder Stream opened(id=" + streamId + ")", "Info");
						peerEncoderStreamId = streamId;
					}
					else if (streamType == 3)
					{
						// Decoder Stream
						log(3, "Peer Decoder Stream opened(id=" + streamId + ")", "Info");
						peerDecoderStreamId = streamId;
					}
					else
					{
						String message = "Unknown Server Initiated Unidirectional Stream: " + streamId + ", ignore the data: " + SettingsUtil.hexString(buffer);
						// The data is dropped without creating a buffer, so the next data on this
						// stream is classified again from its first byte.
						logEvent(202, message);
						return;
					}
					
					offset += 1;
					length -= 1;
				}
				
				streamBuffer = new FrameBuffer();
				MapUtil.put(streamBuffers, Long.valueOf(streamId), streamBuffer);
			}
			// New bytes are appended after any bytes left from earlier calls.
			streamBuffer.seek(streamBuffer.size());
			streamBuffer.writeBytes(buffer, offset, length);
			// The buffer is still empty when the data held only the stream type byte.
			if (streamBuffer.size() == 0)
			{
				return;
			}
			// Switches the buffer from writing to reading before the codec or the frame parser
			// consumes it.
			streamBuffer.flip();
			if (streamId == peerEncoderStreamId)
			{
				FrameBuffer encoderBuffer = new FrameBuffer();
				headerCodec.applyEncoderStream(streamBuffer, encoderBuffer);
				if (encoderBuffer.size() > 0)
				{
					writeBytes(decoderStreamId, encoderBuffer.toBytes(), 0, encoderBuffer.size(), false);
				}
			}
			else if (streamId == peerDecoderStreamId)
			{
				headerCodec.applyDecoderStream(streamBuffer);
			}
			else if (streamId == peerControlStreamId || 
					pushStreams.containsKey(streamId) ||
					requestStreams.containsKey(streamId))
			{
				// Parsing stops for this call as soon as Http3Frame.read returns null.
				while(streamBuffer.remaining() > 0)
				{
					Http3Frame frame = Http3Frame.read(streamBuffer);
					if (frame == null) 
					{
						return;
					}
					handleFrame(streamId, frame);
				}
			}
			else
			{
				log(3, "Unknown stream(id=" + streamId + "), ignore the data", "Info");
			}
		}
		catch (Exception ex)
		{
			// Failures are logged and passed to the session instead of being thrown back into the
			// QUIC layer.
			log(1, "Error: " + XmlException.messageOf(ex), "Info");
			session.reportError(ex);
		}
	}

	@Override
	public void onStreamClose(long streamId) 
	{
		// Removes the stream from every map it may be in, which discards any unparsed buffered
		// bytes.
		log(3, streamName(streamId) + " is close(id=" + streamId + ")", "Info");
		if (requestStreams.containsKey(streamId))
		{
			requestStreams.remove(Long.valueOf(streamId));
		}
		if (streamBuffers.containsKey(streamId))
		{
			streamBuffers.remove(Long.valueOf(streamId));
		}
		if (pushStreams.containsKey(streamId))
		{
			pushStreams.remove(Long.valueOf(streamId));
		}
	}

	@Override
	public void onError(int errorCode, String errorMessage) 
	{
		if (errorCode > 0 && errorCode != 256) // code 256 is not reported as an error
		{
			session.reportError(new XmlException(errorCode, errorMessage));
		}
		// notifyError is called for every code, including 0 and 256.
		session.notifyError(errorCode, errorMessage);
	}

	@Override
	public void onStreamReset(long streamId) 
	{
		// ignore
	}

	@Override
	public void onHandshakeData(byte[] data, String host, String originCID, String resumedCID, boolean[] flags) 
	{
		session.notifyHandshake(data, host, originCID, resumedCID, flags);
	}

	@Override
	public void onInfo(int status, String info) 
	{
		session.notifyInfo(status, info);
	}

	@Override
	public void logEvent(int level, String message) 
	{
		session.logEvent(level, message);
	}
}
