/*
 * Sends a text SMS on a background thread and posts the outcome to Widget as event 7, with code
 * -21 for success or -22 for failure, carrying the request id. In mode 0 one message goes to
 * phoneNumber. In mode 1 only a failure of the first message is posted; after a 20-second pause
 * the backup text goes to the backup number and that result is posted.
 */
package app.net;

import ui.Widget;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
	String text, phoneNumber;
	String backupPhone, backupText;

	/**
	 * mode 0 sends one message; mode 1 adds the delayed backup send.
	 */
	int mode, requestId;
	
	private SmsSender(String text, String phoneNumber) {
		this.text = text;
		this.phoneNumber = phoneNumber;
	}

	public SmsSender(String text, String phoneNumber, int requestId) {
		this(text, phoneNumber);
		this.requestId = requestId;
		mode = 0;
	}

	public SmsSender(String text, String phoneNumber, String backup_txt, String backup_phone, int requestId) {
		this(text, phoneNumber);
		this.backupText = backup_txt;
		this.backupPhone = backup_phone;
		mode = 1;
		this.requestId = requestId;
	}
	
	public void start2() {
		(new Thread(this)).start();
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		MessageConnection conn = null;
		TextMessage msg;
		try
		{
			conn = (MessageConnection) Connector.open("sms://" + phoneNumber);
			msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setAddress("sms://" + phoneNumber);
			msg.setPayloadText(text);
			conn.send(msg);
			// In mode 1 success is left to the backup send's result.
			if (mode != 1)
				Widget.addEventWithData(7, -21, new Integer(requestId));
		}
		catch (Exception e)
		{
			Widget.addEventWithData(7, -22, new Integer(requestId));
		}
		finally
		{
			try
			{
				if (conn != null)
					conn.close();
			}
			catch (IOException ignore)
			{
			}
		}
		
		if (mode != 1)
			return;
		
		try
		{
			// An interrupt during this wait is caught and posted as failure -22.
			Thread.sleep(20000);	// 20 秒后发送容灾
			conn = (MessageConnection) Connector.open("sms://" + backupPhone);
			msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setAddress("sms://" + backupPhone);
			msg.setPayloadText(backupText);
			conn.send(msg);
			Widget.addEventWithData(7, -21, new Integer(requestId));
		}
		catch (Exception e)
		{
			Widget.addEventWithData(7, -22, new Integer(requestId));
		}
		finally
		{
			try
			{
				if (conn != null)
					conn.close();
			}
			catch (IOException ignore)
			{
			}
		}
	}
}
