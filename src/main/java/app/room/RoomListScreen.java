/*
 * Browses game rooms page by page in a three-column table and reports failures in dialogs. The
 * table sits at the bottom of a widget stack. Dialogs pushed above it see events first, from the
 * top down, and all widgets are painted bottom to top with the message ticker last. Selecting a
 * row (2055) sends a LogoutRequest2 carrying the room index, and the 534 and 592 replies send the
 * same request on success. Error dialogs use command 2059, which pops the dialog and re-requests
 * the current page.
 */
package app.room;

import app.net.packet.CoinsResponse;
import app.net.packet.IndexResponse;
import app.net.packet.JoinRoomReply;
import app.net.packet.LogoutRequest2;
import app.net.packet.RoomListRequest;
import app.net.packet.TimeReply;
import ui.Event;
import ui.ItemList;
import ui.LoadingBar;
import ui.MenuItem;
import ui.MenuList;
import ui.MessageTicker;
import ui.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class RoomListScreen extends Widget
{
	ItemList roomTable;
	Vector screens = new Vector();
	public MessageTicker ticker;
	MenuList dialog;
	boolean loaded = false;
	/**
	 * Page numbers start at 1. onActivate sets 1 for the first load, and each room list reply
	 * overwrites it with the server's current page.
	 */
	public int page = 0;

	public RoomListScreen()
	{
		dialog = new MenuList(103);
		roomTable = new ItemList();
		roomTable.setVisibleRows(6);
		int[] columnX = { 5, 37, 68 };
		roomTable.setColumns(3, columnX);
		roomTable.setLeftSoftKey(2053, "选项");
		roomTable.setRightSoftKey(2409, "返回");
		roomTable.markerSide = 2;
		String[] headers = { "房间", "状态", "房间名称" };
		roomTable.setHeaders(headers, 0xFFBB40);
		roomTable.setPrevNextCommands(2051, 2052);
		roomTable.setSize(128, 94);
		pushScreen(roomTable);
		
		ticker = new MessageTicker();
		ticker.setPosition(0, 124);
		ticker.setSize(128, 18);
	}

	public final void onShow()
	{
	}
	
	public final void onActivate()
	{
		// This request repeats on each activation until a non-empty room list arrives, since an
		// empty reply leaves loaded false.
		if( ! loaded)
		{
			RoomListRequest request = new RoomListRequest();
			page = 1;
			request.page = page;
			Dance.getCanvas().sendMessage(request);
            LoadingBar.getInstance().start(30000, 130);
		}
	}
	
	public final void refreshRooms()
	{
        RoomListRequest request = new RoomListRequest();
		request.page = page;
        Dance.getCanvas().sendMessage(request);
        LoadingBar.getInstance().start(30000, 130);
	}
	
	public final boolean handleEvent(Event e)
	{
		for(int i = screens.size() - 1; i >= 0; i--)
		{
		    Widget widget = (Widget) screens.elementAt(i);
		    if ( widget.handleEvent(e) == true )
		    	return true;
		}
		
		switch(e.type)
		{
			case 5:
				return handleCommand(e);
			case 6:
				return handleReply(e);
	
			default:
				return false;
		}
	}
	
	public final boolean handleCommand(Event e)
	{
		switch(e.param)
		{
    		case 2055:
    		{
    			MenuItem item = (MenuItem)e.data;
    			
    			// Rows with a negative value send nothing.
    			if( item.value >= 0)
    			{
    				LogoutRequest2 request = new LogoutRequest2();
    				request.roomIndex = item.value;
    				Dance.getCanvas().sendMessage(request);
    				LoadingBar.getInstance().start(30000, 130); 
    			}
    			break;
    		}
    		//返回
    		case 168:
    		{
				popScreen();
    			break;
    		}
    		//上一页
    		case 2051:
    		{
    			// On page 1 the previous command does nothing, while next always increments and
    			// refetches.
    			if (page > 1)
    			{
    				--page;
    				refreshRooms();
    			}
				
    			break;
    		}
    		//下一页
    		case 2052:
    		{
				++page;
				refreshRooms();
				break;
    		}
    		//错误对话框即时刷新房间列表
    		case 2059:
    		{
    			popScreen();
    			refreshRooms();
    			break;
    		}
		
			default:
    			return false;
		}
		return true;
	}
	
	public final boolean handleReply(Event e)
	{
    	switch(e.param)
    	{
    		//房间列表
    		case 518:
    		{
    			IndexResponse reply =( IndexResponse )e.data;
    			// A reply with no entries keeps the old rows and page.
    			if( reply.entryCount > 0)
    			{
					
    				String[] cells = new String[3];
					roomTable.clearItems();
					
					int i;
	    			for( i = 0; i < reply.entryCount; i++)
	    			{
						// Room numbers are shown one-based: index 0 appears as 1.
						cells[0] = "" + (reply.roomIndexes[i] + 1);
						switch(reply.states[i])
						{
							case 0:
								cells[1] = "空闲";
								break;
							case 1:	
								cells[1] = "等待";
								break;									
							case 2:	
								cells[1] = "上锁";
								break;									
							case 3:
								cells[1] = "忙碌";										
						}
						if (reply.names[i].length() == 0)
							cells[2] = "";
						else
							cells[2] = reply.names[i];
							
		    			// The row value is the zero-based room index, which command 2055 later
		    			// sends in LogoutRequest2.
		    			roomTable.addRow(reply.roomIndexes[i], "" , cells, 2055, 0xFFFFFF);
					}
					
					page = reply.currentPage;
					roomTable.setPageInfo(reply.currentPage, reply.pageCount);
					loaded = true;
    			}
				LoadingBar.getInstance().reset();
    			break;
    		}
    		case 534:
    		{
    			TimeReply reply =(TimeReply)e.data;
				
				// A success value of 1 continues into the room. Anything else shows a dialog whose
				// command 2059 dismisses it and refreshes the list.
				if( reply.success == 1 )
				{
					LogoutRequest2 request = new LogoutRequest2();
					request.roomIndex = reply.roomIndex;
					Dance.getCanvas().sendMessage(request);
				}
				else
				{
					dialog.clear();
					dialog.setText("速配失败！");
					dialog.setMode(1, 3, 2059);
					pushScreen(dialog);
				}
				LoadingBar.getInstance().reset();
    			break;
    		}
    		//创建房间
    		case 592:
    		{
    			CoinsResponse reply =(CoinsResponse)e.data;

				if( reply.success == 1)
				{
					LogoutRequest2 request = new LogoutRequest2();
					request.roomIndex = reply.roomIndex;
					Dance.getCanvas().sendMessage(request);
				}
				else
				{
					dialog.clear();
					dialog.setText("创建房间失败！");
					dialog.setMode(1, 3, 2059);
					pushScreen(dialog);
				}
				LoadingBar.getInstance().reset();
    			break;
    		}
    		//进入房间
    		case 520:
    		{
    			JoinRoomReply reply =(JoinRoomReply)e.data;
				
				// Result 0 does nothing here. Result 3 offers 166 alongside 2059 instead of a
				// single confirm.
				switch(reply.result)
				{
					//成功
					case 0:
						break;
					//人数已满
					case 1:
						dialog.clear();
						dialog.setText("此房间人数已满，您不能进入！");
						dialog.setMode(1, 3, 2059);
						pushScreen(dialog);
						break;
					//失败
					case 2:
						dialog.clear();
						dialog.setText("进入房间失败！");
						dialog.setMode(1, 3, 2059);
						pushScreen(dialog);
						break;
					//G币不够
					case 3:
						dialog.clear();
						dialog.setText("您的G币不够，进入房间失败！");
						dialog.addItem(166, "现在充值G币");
						dialog.addItem(2059, "取消");
						pushScreen(dialog);
						break;
				}
				LoadingBar.getInstance().reset();
				break;
    		}
		
			default:
    			return false;
		}
		return true;
	}
	
	public final void paint(Graphics g)
	{
		// Drawn bottom to top, so a dialog covers the table, and the ticker is drawn over
		// everything.
		if (screens.size() > 0)
		{
			for (int i = 0; i < screens.size(); i++)
			{
				Widget current = (Widget)screens.elementAt(i);
				current.paint(g);
			}
		}
		ticker.paint(g);
	}
	
	public final void releaseMemory()
	{
		
		System.gc();
	}
	
	public final void pushScreen(Widget s)
	{
		screens.addElement(s);
	}
	
	/**
	 * Popping an empty stack is ignored. Unlike PropScreen, the exposed widget gets no onShow
	 * call.
	 */
	public final void popScreen()
	{
		if (screens.size() > 0)
			screens.removeElementAt(screens.size() - 1);
	}
}
