/*
 * Static helpers for binary data: reading a length-prefixed block from a bundled resource,
 * little-endian 32-bit integers in byte arrays, two-bytes-per-char string packing, PNG loading and
 * percent-decoding. stringToBytes and bytesToString use the same low-byte-first layout and undo
 * each other. The int helpers use the same byte order that SocketClient writes and reads in its
 * packet headers.
 */
package app.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class BinaryUtils
{
	public static final byte[] readResource(String filePath, int skipOffset)
	{
		byte[] data = null;
		InputStream inputStream = filePath.getClass().getResourceAsStream(filePath);
		DataInputStream dis = new DataInputStream(inputStream);
		try
		{
			// The block length is a big-endian two-byte value, read by readShort right after the
			// skipped bytes; any read failure returns null.
			dis.skipBytes(skipOffset);
			int length = dis.readShort();
			data = new byte[length];
			dis.readFully(data);
		}
		catch(IOException e)
		{
			data = null;
			try
			{
				dis.close();
				dis = null;
			}
			catch(IOException e2)
			{
			}
		}
		finally
		{
			try
			{
				if(dis != null)
				{
					dis.close();
				}
			}
			catch(IOException e)
			{
			}
		}

		return data;
	}

	public static final int readIntLE(byte[] buffer, int startidx)
	{
		// Each byte is masked after shifting so sign extension cannot leak into the higher bytes;
		// bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
		return (buffer[startidx++] & 0xFF) | ((buffer[startidx++] << 8) & 0xFF00) | ((buffer[startidx++] << 16) & 0xFF0000) | ((buffer[startidx] << 24) & 0xFF000000);
	}

	public static final void writeIntLE(int v, byte[] buffer, int startidx)
	{
		buffer[startidx++] = (byte)(v & 0xFF);
		buffer[startidx++] = (byte)((v & 0xFF00) >> 8);
		buffer[startidx++] = (byte)((v & 0xFF0000) >> 16);
		buffer[startidx] = (byte)((v & 0xFF000000) >> 24);
	}

	public static final Image loadImage(String imageName)
	{
		Image image = null;

		try
		{
			image = Image.createImage("/image/" + imageName + ".png");
		}
		catch (IOException e)
		{
			image = null;
		}
		return image;
	}

	public static final byte[] stringToBytes(String srcStr)
	{
		if(srcStr == null)
		{
			// null encodes as a single zero char, which bytesToString reads back as an empty
			// string.
			return new byte[]{0, 0};
		}
		char[] charBuffer = srcStr.toCharArray();
		int size = charBuffer.length;
		byte[] byteBuffer = new byte[size << 1];
		int byteIdx = 0;
		for(int i = 0; i < size; i++)
		{
			byteBuffer[byteIdx++] = (byte)(charBuffer[i] & 0x00FF);
			byteBuffer[byteIdx++] = (byte)((charBuffer[i] & 0xFF00) >> 8);
		}

		return byteBuffer;
	}

	public static final String bytesToString(byte[] byteBuffer, int startidx, int length)
	{
		if(byteBuffer == null)
		{
			return null;
		}

		int size = length >> 1;
		int byteIdx = startidx;
		char[] charBuffer = new char[size];
		for(int i = 0; i < size; i++)
		{
			charBuffer[i] = (char)(byteBuffer[byteIdx++] & 0xFF | (byteBuffer[byteIdx++] << 8) & 0xFF00);
			// Decoding stops at the first zero char; bytes 0x41, 0, 0, 0 with length 4 give "A".
			if(charBuffer[i] == 0)
			{
				return new String(charBuffer, 0, i);
			}
		}
		return new String(charBuffer);
	}

	public static final String urlDecode(String encodedString, String charset)
	{
		byte[] decodedBytes = new byte[encodedString.length()];
		int i = 0, j = 0;
		try
		{
			// j counts output bytes, so a three-char escape yields one byte; "a%20b+c" fills five
			// bytes: a, 0x20, b, space, c.
			for(i = 0; i < encodedString.length(); i++, j++)
			{
				switch(encodedString.charAt(i))
				{
					case '%' :
						decodedBytes[j] = (byte)Integer.parseInt(encodedString.substring(i + 1, i + 3), 16);
						i = i + 2;
						break;
					case '+' :
						decodedBytes[j] = (byte)' ';
						break;
					default :
						decodedBytes[j] = (byte)encodedString.charAt(i);
						break;
				}
			}
		}
		catch(NumberFormatException nfe)
		{
			throw new IllegalArgumentException();
		}

		String decodedString = null;
		try
		{
			decodedString = new String(decodedBytes, 0, j, charset);
		}
		catch(Exception e)
		{
			decodedString = null;
		}
		return decodedString;
	}
}
