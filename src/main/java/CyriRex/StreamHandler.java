package CyriRex;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

/**
	Base of a message handler over a TCP stream: send() writes to the peer, and a reader thread hands
	each read to onData(); onStatus() gets 0 when a message is finished, 1 on a read error.
*/
abstract class StreamHandler
{
	private final Object context;
	private final Object attachment;
	private Socket socket;

	StreamHandler(Object context, Object attachment)
	{
		this.context = context;
		this.attachment = attachment;
	}

	public Object getContext()
	{
		return context;
	}

	public Object getAttachment()
	{
		return attachment;
	}

	/**	Connects to the peer and starts reading its replies. */
	public void connect(String host, int port) throws IOException
	{
		socket = new Socket(host, port);
		InputStream in = socket.getInputStream();
		Thread reader = new Thread(() -> {
			byte[] buf = new byte[8192];
			try
			{
				for (int n; (n = in.read(buf)) > 0; )
				{
					onData(Arrays.copyOf(buf, n), false);
				}
			}
			catch (IOException ex)
			{
				if (!socket.isClosed()) onStatus(1, XmlException.messageOf(ex));
			}
			onClose();
		});
		reader.setDaemon(true);
		reader.start();
	}

	public void send(byte[] bytes)
	{
		try
		{
			socket.getOutputStream().write(bytes);
			socket.getOutputStream().flush();
		}
		catch (IOException ex)
		{
			throw new XmlException(ex);
		}
	}

	/**	Ends the current message: reports it through onStatus, and closes the connection if asked. */
	public void finish(boolean close, boolean failed) throws XmlException
	{
		onStatus(failed ? 1 : 0, failed ? "Failed" : "Finished");
		if (close) close();
	}

	public void close()
	{
		try
		{
			if (socket != null) socket.close();
		}
		catch (IOException ex) { }
	}

	public abstract void onBegin(int type, String typeName);

	public abstract void onMessage(String message);

	public abstract void onValue(byte[] value, String dataType, String message, String procedure, boolean[] status);

	public abstract void onData(byte[] bytes, boolean flush);

	public abstract void onEnd(int type, String typeName);

	public abstract void onStatus(int status, String statusName);

	public abstract void onClose();
}
