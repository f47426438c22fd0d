/*
 * Runs a socket connection on its own thread. run opens the connection, posts the outcome as
 * Widget events, wakes waiters on Dance.lock, then loops reading small chunks into a shared 5 KB
 * buffer. Each packet is an 8-byte header, holding a little-endian sequence number and a
 * little-endian payload length, followed by the payload. peekPacketLength and extractPacket take
 * whole packets out of the buffer. Calling start again makes the old loop exit, and disconnect
 * ends the loop by setting stopped.
 */
package app.net3;

import app.media.BinaryUtils;

import app.ui.GameCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import midlet.Dance;

import ui.Widget;

public final class SocketClient implements Runnable
{
	SocketConnection connection = null;
	DataInputStream input = null;
	DataOutputStream output = null;
	Thread thread;
	String address;
	private int bufferLength;
	boolean stopped;

	byte[] buffer = new byte[5 * 1024];

	/**
	 * Static flags shared by all clients: which address the current connection used, and whether a
	 * connection is up.
	 */
	public static boolean usingPrimary, usingBackup;

	public static boolean connected;
	/**
	 * Counts the packets sent, across all clients.
	 */
	static short sendSequence = 0;

	public SocketClient()
	{
		// 默认
		setAddress(Dance.loginHost + ":" + Dance.loginPort);
	}

	public final void start()
	{
		thread = new Thread(this);
		thread.start();
	}

	public final void setAddress(String s)
	{
		address = s;
	}

	public final void setAddressAndPort(String host, int port)
	{
		address = host + ":" + port;
	}

	public final int getBufferLength()
	{
		return bufferLength;
	}

	public final synchronized void clearBuffer()
	{
		// Replacing the array also drops any leftover bytes of a partial packet.
		buffer = new byte[5 * 1024];
		bufferLength = 0;
		System.gc();
	}

	public final synchronized boolean appendToBuffer(byte[] addBuffer, int size)
	{
		if(bufferLength + size > buffer.length)
		{
			return false;
		}
		else
		{
			System.arraycopy(addBuffer, 0, buffer, bufferLength, size);
			bufferLength += size;
			return true;
		}
	}

	public final synchronized int peekPacketLength()
	{
		// Reads the length field at bytes 4 to 7; the result describes a real packet only once 8
		// header bytes are buffered.
		return BinaryUtils.readIntLE(buffer, 4);
	}

	public final synchronized byte[] extractPacket(int packetSize)
	{
		byte[] packetData = null;
		// Returns null until the whole packet is buffered. With 30 bytes buffered and packetSize
		// 10, bytes 8 to 17 are returned, bytes 18 to 29 move to the front, bufferLength becomes
		// 12, and indexes 12 to 29 are zeroed.
		if(packetSize < 0 || packetSize > bufferLength - 8)
		{
			return null;
		}
		else
		{
			packetData = new byte[packetSize];
			System.arraycopy(buffer, 8, packetData, 0, packetSize);
			bufferLength -= packetSize + 8;
			System.arraycopy(buffer, packetSize + 8, buffer, 0, bufferLength);
			for(int i = bufferLength + packetSize + 8 - 1; i >= bufferLength; i--)
			{
				buffer[i] = 0;
			}
		}

		return packetData;
	}

	public final void sendPacket(byte[] data, int size)
	{
		if(output == null || data == null || size <= 0)
		{
			return;
		}
		try
		{
			// The header is written low byte first, matching what peekPacketLength reads; the
			// sequence advances only after the whole packet has been written.
			output.write(sendSequence & 0xFF);
			output.write((sendSequence & 0xFF00) >> 8);
			output.write((sendSequence & 0xFF0000) >> 16);
			output.write((sendSequence & 0xFF000000) >> 24);

			output.write(size & 0xFF);
			output.write((size & 0xFF00) >> 8);
			output.write((size & 0xFF0000) >> 16);
			output.write((size & 0xFF000000) >> 24);
			output.write(data, 0, size);
			sendSequence++;
		}
		catch(IOException ioe)
		{
			// A write failure tears the connection down as disconnect does, posting event 10002 or
			// 10003 depending on which address was in use.
			stopped = true;
			try
			{
				if(output != null)
				{
					output.close();
					output = null;
				}
				if(input != null)
				{
					input.close();
					input = null;
				}
				if(connection != null)
				{
					connection.close();
					connection = null;
				}
			}
			catch(IOException e)
			{
			}
			if(usingPrimary)
			{
				Widget.addEvent(7, 10002);
			}
			else if(usingBackup)
			{
				Widget.addEvent(7, 10003);
			}
			connected = false;
			usingPrimary = false;
			usingBackup = false;
		}
	}

	public final void readChunk()
	{
		if(input == null)
		{
			return;
		}

		try
		{
			byte[] chunk = new byte[4];
			// At most four bytes are read per call, so the run loop calls this repeatedly; -1
			// means the peer closed the stream and is handled as a failure.
			int realReadSize = input.read(chunk, 0, chunk.length);
			if(realReadSize == -1)
			{
				throw new IOException();
			}
			if(realReadSize <= 0)
			{
				return;
			}
			// a full buffer waits until the network thread takes a packet out
			while(!appendToBuffer(chunk, realReadSize) && !stopped && thread == Thread.currentThread())
			{
				Thread.sleep(80);
			}
		}
		catch(Exception e)
		{
			// end of stream or a broken connection: a disconnect, unless this client already closed or replaced it
			if(!stopped && thread == Thread.currentThread())
			{
				disconnect();
			}
		}
	}

	public final void disconnect()
	{
		stopped = true; // first, so that the read loop does not report this close as a drop
		try
		{
			if(output != null)
			{
				output.close();
				output = null;
			}
			if(input != null)
			{
				input.close();
				input = null;
			}
			if(connection != null)
			{
				connection.close();
				connection = null;
			}
		}
		catch (IOException e)
		{
		}
		System.gc();
		if (usingPrimary) 
		{
			Widget.addEvent(7, 10002);
		}
		else if (usingBackup) 
		{
			Widget.addEvent(7, 10003);
		}
		connected = false;
		usingPrimary = false;
		usingBackup = false;
	}

	public final void run()
	{
		clearBuffer();
		try
		{
			connection = (SocketConnection)Connector.open("socket://" + address, Connector.READ_WRITE, true);
			connection.setSocketOption(SocketConnection.RCVBUF, 8192);
		}
		catch(Exception e)
		{
			// Event 10005 is posted only when the backup flag alone is set; any other combination
			// posts 10004.
			if (usingPrimary && !usingBackup) 
			{
				Widget.addEvent(7, 10004);
			}
			else if(!usingPrimary && usingBackup)
			{
				Widget.addEvent(7, 10005);
			}
			else
			{
				Widget.addEvent(7, 10004);
			}
			connected = false;
			usingPrimary = false;
			usingBackup = false;
			GameCanvas.networkRunning = false;
			synchronized (Dance.lock) 
			{
				Dance.lock.notify();
			}
			return;
		}

		if(connection != null)
		{
			try
			{
				if(output == null)
				{
					output = connection.openDataOutputStream();
				}
				if(input == null)
				{
					input = connection.openDataInputStream();
				}
			}
			catch(Exception e)
			{
				// Stream errors clear the flags and wake the waiter but post no event.
				connected = false;
				usingPrimary = false;
				usingBackup = false;
				GameCanvas.networkRunning = false;
				synchronized (Dance.lock) 
				{
					Dance.lock.notify();
				}
				return;
			}
		}
		// The connection counts as primary only when its address equals the login host and port
		// exactly; any other address is the backup.
		if (address.equals(Dance.loginHost + ":" + Dance.loginPort)) 
		{
			usingPrimary = true;
			Widget.addEvent(7, 10000);
		}
		else
		{
			usingBackup = true;
			Widget.addEvent(7, 10001);
		}
		connected = true;
		GameCanvas.networkRunning = true;
		// Waiters are woken on success just as on both failure paths.
		synchronized (Dance.lock) 
		{
			Dance.lock.notify();
		}
		stopped = false;
		while(!stopped)
		{
			// A later start call replaces thread, so this older loop exits instead of reading
			// alongside the new one.
			if(thread != Thread.currentThread())
			{
				return;
			}
			readChunk();
		}
	}
}
