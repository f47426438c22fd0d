/*
 * Shows a paged mail list and lets the player open mail, reply or write new mail. onActivate asks
 * the server for page 1. Packet 564 then fills listMenu and syncs page, and the next/previous
 * commands ask for neighbouring pages. Two lists share the screen. activeMenu picks which one gets
 * events and paint first, and showReplyMenu and command 2213 switch between them. Replying and
 * writing both open a message form that returns command 100000, whose input is sent as a
 * CredentialsRequest.
 */
package app.room;

import app.net.packet.CredentialsRequest;
import app.net.packet.MailRequest;
import app.net.packet.ScoreSubmit;
import app.net.packet.ServerListResponse;

import app.ui.GameCanvas;

import ui.Event;
import ui.LoadingBar;
import ui.MenuItem;
import ui.PagedList;
import ui.Widget;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

/**
 * 邮箱界面
 */
public final class MailboxScreen extends Widget {
	Dance dance;
	
	public PagedList listMenu;
	public PagedList replyMenu;
	/**
	 * Starts as listMenu; whichever list it points to sees each event before this screen's own
	 * routing.
	 */
	Widget activeMenu;
	
	// 当前页
	public int page;

	// 显示邮件列表
	public MailboxScreen(Dance dance) {
		this.dance = dance;
		
		listMenu = new PagedList();
		listMenu.setCapacity(12);
		listMenu.setPageInfo(0, 0);
		listMenu.setLeftSoftKey(2210, "选项");
		listMenu.setRightSoftKey(2202, "返回");
		listMenu.setPrevNextCommands(2212, 2211);
		listMenu.markerSide = 2;
		activeMenu = listMenu;
		
		page = 1;
				
		replyMenu = new PagedList();
		replyMenu.setCapacity(10);
		replyMenu.setPageInfo(0, 0);
		replyMenu.setLeftSoftKey(2214, "回复");
		replyMenu.setRightSoftKey(2213, "返回");
		replyMenu.markerSide = 2;
	}
	

	public void onActivate() {
		// Always asks for page 1 and leaves the page field alone; page is corrected when the 564
		// reply arrives.
		MailRequest request = new MailRequest();
		request.setMail(1, Dance.nickname);
		Dance.getCanvas().sendMessage(request);
		LoadingBar.getInstance().start(30000, 130);		
	}
	
	public void requestPage() {
		MailRequest request = new MailRequest();
		request.setMail(page, Dance.nickname);
		Dance.getCanvas().sendMessage(request);
		LoadingBar.getInstance().start(30000, 130);		
	}

	public void showReplyMenu() {
		activeMenu = replyMenu;
	}

	public boolean handleEvent(Event e) {
		// The active list consumes navigation first; only unconsumed type 5 events reach
		// handleCommand and type 6 events reach handlePacket.
		if (activeMenu != null && activeMenu.handleEvent(e)) {
			return true;
		}
		switch (e.type) {
		case 5:
			return handleCommand(e);
		case 6:
			return handlePacket(e);
		}
		return false;
	}
	
	public boolean handleCommand(Event e) {
		MenuItem item;
		switch (e.param) {
		// open the selected mail
		case 2209: {
			// e.data is the chosen MenuItem; its value is the mail id stored by addItem in
			// handlePacket.
			if ((item = (MenuItem) e.data) != null) {
				ScoreSubmit request = new ScoreSubmit();
				request.mailId = item.value;
				Dance.getCanvas().sendMessage(request);
				LoadingBar.getInstance().start(30000, 130);				
			}
			break;
		}
		// back from the reply menu to the mail list
		case 2213: {
			// Reloads the current page before the list regains focus.
			requestPage();
			activeMenu = listMenu;
			break;
		}
		// reply to the selected entry
		case 2214: {
			item = replyMenu.getSelectedItem();
			if (item != null) {
				GameCanvas.markQuit();
				// 100000 is the command the form raises on completion, handled below with the
				// typed strings.
				dance.showMessageForm(item.name, 100000);
				requestPage();
			}
			break;
		}
		// text input finished: send the reply
		case 100000: {
			// Expects at least two strings; the nickname goes in as the third argument.
			String[] input = (String[]) e.data;
			CredentialsRequest request = new CredentialsRequest();
			request.setCredentials(input[0], input[1], Dance.nickname);
			Dance.getCanvas().sendMessage(request);
			LoadingBar.getInstance().start(30000, 130);
			break;
		}
		// write a new mail
		case 2216: {
			GameCanvas.markQuit();
			dance.showMessageForm("", 100000);
			break;
		}
		// next page
		case 2211: {
			// No upper bound is checked here; the page in the next 564 reply overwrites it.
			page++;
			requestPage();
			break;
		}
		// previous page
		case 2212: {
			// Page never drops below 1, but the request is still sent, so on page 1 this just
			// reloads it.
			if (page > 1) {
				page--;
			}
			requestPage();
			break;
		}
		default:
			return false;
		}
		return true;
	}
	
	public boolean handlePacket(Event e) {
		switch (e.param) {
		case 562:
			requestPage();
			break;
		// mail list received
		case 564: {
			ServerListResponse reply = (ServerListResponse) e.data;
			listMenu.clearItems();
			// With zero entries the list stays empty and both the page info and page keep their
			// previous values.
			if(reply.count>0) {
				for(int i=0;i<reply.count ;i++) {
					// For example, the third entry titled "Hi" becomes "3. Hi", then gets the
					// unread or read suffix and its colour.
					String line = String.valueOf(i+1)+". "+reply.titles[i];
					if(reply.readFlags[i] == 0) {
						line=line+"(未阅)";
						listMenu.addItem("", reply.mailIds[i], line, 2209, 0x00FFFF40);
					}
					else {
						line=line+"(已阅)";
						listMenu.addItem("", reply.mailIds[i], line, 2209, 0x006060FF);
					}
				}
				listMenu.setPageInfo(reply.page, reply.pageCount);
				page = reply.page;
			}
			LoadingBar.getInstance().reset();
			break;
		}
		default:
			return false;
		}
		return true;
	}
	
	public void paint(Graphics g) {
		if (activeMenu != null) {
			activeMenu.paint(g);
		}
	}
	
	public void releaseMemory() {
		listMenu = null;
		replyMenu = null;
		System.gc();
	}
}
