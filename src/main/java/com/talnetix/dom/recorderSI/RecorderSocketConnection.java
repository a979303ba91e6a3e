package com.talnetix.dom.recorderSI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * One client of the call-event socket: each message goes out as one line. The connection is
 * dead once a write fails or the client closes its end.
 */
public class RecorderSocketConnection
{
	private static Logger logger = Logger.getLogger("com.talnetix.dom.recorderSI");

	private Socket socket;
	private Writer out;
	private volatile boolean dead = false;

	public RecorderSocketConnection(Socket socket) throws IOException
	{
		this.socket = socket;
		out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		final InputStream in = socket.getInputStream();
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					while (in.read() >= 0)
					{
						// clients send nothing the recorder reads
					}
				}
				catch (IOException e)
				{
					logger.debug("Call-event client read failed: " + e.getMessage());
				}
				close();
			}
		}, "RecorderSocketConnection:" + socket.getRemoteSocketAddress());
		t.setDaemon(true);
		t.start();
	}

	public void send(String line)
	{
		if (dead)
		{
			return;
		}
		try
		{
			out.write(line + "\n");
			out.flush();
		}
		catch (IOException e)
		{
			logger.info("Call-event client " + socket.getRemoteSocketAddress() + " lost: " + e.getMessage());
			close();
		}
	}

	public boolean isDead()
	{
		return dead;
	}

	private void close()
	{
		dead = true;
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			logger.debug("Cannot close call-event client: " + e.getMessage());
		}
	}
}
