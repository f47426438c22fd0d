/*
 * Sends a form-encoded HTTP POST on its own thread and reports the result through Widget events.
 * The constructor splits the URL into host and path. execute connects directly or through the
 * Dance gateway, writes the body, reads the whole reply and closes the streams. It then reads the
 * number between the state tags, and a reply mentioning GPRS makes the task start itself again.
 */
package app.net;

import ui.Widget;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import midlet.Dance;

public final class HttpPostTask implements Runnable {
	String host = "";
	String path = "";
	/**
	 * Static, so it is shared by every instance; when true, execute connects through the gateway
	 * rather than to the host directly.
	 */
	static boolean useProxy = false;

	String postBody = "";

	int requestCode;
	
	public HttpPostTask(String url) {
		int idx;
		if((idx = url.indexOf("http:")) != -1)
		{
			int idx2;
			if((idx2 = url.indexOf("/", idx + 7)) != -1)
			{
				host = url.substring(idx + 7, idx2);
				path = url.substring(idx2);
			}
		}
		else
		{
			if((idx = url.indexOf("/")) != -1)
			{
				host = url.substring(0, idx);
				path = url.substring(idx);
			}
		}
	}
	
	public HttpPostTask(String url, int requestCode) {
		this(url);
		this.requestCode = requestCode;
	}

	public void start() {
		(new Thread(this)).start();
	}
	
	public void run() {
		execute();
	}

public void execute() {
	HttpConnection conn = null;
	DataInputStream dis = null;
	DataOutputStream dos = null;
	boolean isError = true;
	byte[] dat = null;
	int state = 0;
	try
	{
		String dest = "http://" + host + path;
		if (useProxy)
			conn = openProxyConnection(host, path);
		else
			conn = (HttpConnection) Connector.open(dest);
		String type = "application/x-www-form-urlencoded";
		byte[] body = postBody.getBytes("UTF-8");
		conn.setRequestProperty("Content-Type", type);
		conn.setRequestMethod(HttpConnection.POST);
		
		dos = new DataOutputStream(conn.openOutputStream());
		dos.write(body);
		dos.close();
		
		int tmp = conn.getResponseCode();
		if (tmp == HttpConnection.HTTP_OK)
		{
			dis = new DataInputStream(conn.openInputStream());
			// read() returns 0 to 255, so each char holds one raw byte, and the cast below
			// rebuilds the exact reply bytes for UTF-8 decoding.
			StringBuffer sb = new StringBuffer();
			int ch;
			while ((ch = dis.read()) != -1)
				sb.append((char)ch);
			dat = new byte[sb.length()];
			for (int i = 0; i < sb.length(); i++)
				dat[i] = (byte) sb.charAt(i);
			isError = false;
		}
		else
		{
			Widget.addEvent(7, -101);			
		}
	}
	catch (Exception e)
	{
		Widget.addEvent(7, -101);
	}
	finally
	{
		try
		{
			if (dis != null)
			{
				dis.close();
				dis = null;
			}
		}
		catch (IOException e)
		{
		}
		try
		{
			if (conn != null)
			{
				conn.close();			
				conn = null;
			}
		}
		catch (IOException e)
		{
		}
	}
	// This runs after finally, so the connection is already closed before any retry thread starts.
	if (!isError)
	try
	{
		int idx, idx2;
		String rspData = new String(dat, "UTF-8");
		
		if (rspData.indexOf("GPRS") != -1
			|| rspData.indexOf("gprs") != -1)
		{
			// 响应中含 GPRS 时重新发送
			start();
			return;
		}
		// The 7 added to idx skips "<state>". "<state>0</state>" reports success with requestCode.
		// A missing tag or a non-number throws and falls into the catch.
		idx = rspData.indexOf("<state>");
		idx2 = rspData.indexOf("</state>");
		// 解析 <state> 中的状态码
		state = Integer.parseInt(rspData.substring(idx + 7, idx2));
		if(state == 0)
		{
			Widget.addEventWithData(7, -100, new Integer(requestCode));
			return;
		}
		Widget.addEventWithData(7, -101, new Integer(state));
	}
	catch (Exception e)
	{
		Widget.addEvent(7, -101);
	}
}

  /**
   * The url parameter receives only the path; the real host travels in X-Online-Host.
   */
  private HttpConnection openProxyConnection(String host, String url) throws IOException, SecurityException, Exception
  {
    HttpConnection c = (HttpConnection) Connector.open(
    		  	"http://" + Dance.gatewayHost + ":" + Dance.gatewayPort + url, Connector.READ_WRITE, true);
    c.setRequestProperty("X-Online-Host", host);
    c.setRequestProperty("Accept", "*/*");
    return c;
  }
}
