package app.room;

import app.net.packet.CoinReply;
import app.net.packet.GuildReply;
import app.net.packet.HealthResponse;
import app.net.packet.ItemUpload;
import app.net.packet.ItemUseRequest;
import app.net.packet.ShopListReply;
import app.screen.InputBox;
import app.ui.GameCanvas;
import app.ui.RegisterPage;
import ui.Event;
import ui.ImageList;
import ui.LoadingBar;
import ui.MenuItem;
import ui.MenuList;
import ui.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class PropScreen extends Widget
{

	int page;
	Vector screens = new Vector();
	MenuList dialog;
	public ImageList menu;
	Widget current;
	Dance midlet;
	int mode;
	int[] itemIds;
	int[] itemCounts;
	int itemCount;
	
	public PropScreen(Dance midlet)
	{
		this.midlet = midlet;
		dialog = new MenuList(103);
		menu = new ImageList();
		menu.setCapacity(12);
		menu.setLeftSoftKey(0, "");
		menu.setRightSoftKey(125, "返回");
		menu.setImagePosition(100, 60);
		menu.displayMode = 1;
		this.pushScreen(menu);
		page = 1;
	}
	
	public final void onHide()
	{
		this.showPropList();
	}
	
	public final void showPropList()
	{
		ItemUseRequest req = new ItemUseRequest();
		req.setItemId(page);
		Dance.getCanvas().sendMessage(req);
		// 开始暂时加载
		LoadingBar.getInstance().start(30000, 130);
	}
	
	public final boolean handleEvent(Event raw)
	{
		for (int i = 0; i < screens.size(); i++)
		{
			Widget current = (Widget)screens.elementAt( (screens.size() - i - 1) );
			if ( current.handleEvent(raw) == true )
				return true;
		}
		boolean result = false;
		
		switch (raw.type)
		{
			case 5:
				result = this.handleCommand(raw);
				break;
			case 6:
				result = this.handleReply(raw);
				break;
		} 
		return result;
	}
	
	public final boolean handleCommand(Event raw)
	{
		switch(raw.param)
		{
    		//选择道具
    		case 2261:
    		{
    			MenuItem item = (MenuItem) raw.data;
    			
    			if( item != null )
    			{
    				dialog.clear();
    				dialog.setItems(item.name);
    				dialog.addItem(2262, "使用");
    				dialog.addItem(2265, "取消");
    				pushScreen(dialog);
    			}
    			break;
    		}
    		//使用道具
    		case 2262:
    		{
    			MenuItem it = menu.getSelectedItem();
				if ( it != null )
				{
	    			int num = findCount(it.value);
					if ( num == 1 )
					{
						popScreen();
						GameCanvas.markQuit();
						
		   				InputBox sd = new InputBox(midlet, "内容：", 24, 3, 0, null);
	    	        	sd.requestId = 2263;
	    	        	midlet.show(sd);
	    	        	break;
					}
					else if ( num == 3 )
					{
						if ( it.value == 4)
							mode = 4;
						else
							mode = 5;
					}
					else
						mode = 0;
				
					ItemUpload sd = new ItemUpload(); 
					sd.setItem(it.value, "");
					Dance.getCanvas().sendMessage(sd);
					popScreen();
				}
    			break;
    		}
    		
    		case 2263:
    		{
				String str = (String) raw.data;
				MenuItem it;
				if ( str != null )
				{
					it = menu.getSelectedItem();
					if ( it != null )
					{
						ItemUpload sd = new ItemUpload(); 
						sd.setItem(it.value, str);
						Dance.getCanvas().sendMessage(sd);
						// 开始暂时加载
						LoadingBar.getInstance().start(30000, 130);
					}
				}
    			break;
    		}
    		
    		case 2265:
    		{
				popScreen();
    			break;
    		}
    		
    		case 2266:
    		{
    			RegisterPage ra = new RegisterPage(midlet, (byte)3);
    			ra.setValues(Dance.nickname, Dance.password, Dance.gender, null, null, null);
				ra.setBackground(GameCanvas.backImage);
				ra.fromProps = 1;
				ra.setRightSoftKey(0, " ");
				pushScreen(ra);
    			break;
    		}
		
			default:
    			return false;
		}
		return true;
	}
	
	public final int findCount(int item)
	{
		for (int i=0; i<itemCount; i++)
		{
			if ( itemIds[i] == item )
				return itemCounts[i];
		}
		return 0;
	}
	
	public final boolean handleReply(Event raw)
	{
    	switch(raw.param)
    	{
    		//道具列表
    		case 656:
    		{
    			ShopListReply reply =(ShopListReply)raw.data;
		
				menu.clearItems();
	
    			if ( reply.version == 0 )
    			{
    				itemIds = null;
    				itemCounts = null;
    				itemCount = reply.itemCount;
    				itemIds = new int[reply.itemCount];
    				itemCounts = new int[reply.itemCount];

    				for( int i = 0; i < reply.itemCount; i++ )
    				{
    					itemIds[i] = reply.itemIds[i];
    					itemCounts[i] = reply.levels[i];
    					menu.addItem(reply.itemIds[i], reply.itemNames[i], reply.itemCodes[i], 2261, 0xFFFFFF, null);
    				}
    				
					menu.setPageInfo(1, 1);
    			}
				// 数据到达，结束加载
				LoadingBar.getInstance().reset();
    			break;
    		}
    		case 617:
    		{
    			CoinReply reply =(CoinReply)raw.data;
				//成功
				if( reply.coins == 0 )
				{
					Dance.gender = Dance.newGender;
					dialog.clear();
					dialog.setItems("改变性别成功！");
					dialog.setMode(1, 3, 2265);
					pushScreen(dialog);
					
				}
				else
				{
					dialog.clear();
					dialog.setItems("改变性别失败！");
					dialog.setMode(1, 3, 2265);
					pushScreen(dialog);
				}

				mode = 0;
				LoadingBar.getInstance().reset();
    			break;
    		}
    		case 658:
    		{
				HealthResponse req = (HealthResponse)raw.data;
				
				switch(req.result)
				{
					//成功
					case 0:
						Dance.nickname = Dance.newNickname;
						Dance.password = Dance.newPassword;
						Dance.gender = Dance.newGender;
						GameCanvas.saveSettings();
						dialog.clear();
						dialog.setItems("修改名字成功！");
						dialog.setMode(1, 3, 2265);
						pushScreen(dialog);
						break;
					//失败
					case 1:
						dialog.clear();
						dialog.setItems("修改名字失败！");
						dialog.setMode(1, 3, 2265);
						pushScreen(dialog);
						break;
					case 2:
						dialog.clear();
						dialog.setItems("输入名字和原名字相同，修改名字失败！");
						dialog.setMode(1, 3, 2266);
						pushScreen(dialog);
						break;
				}
				mode = 0;
				LoadingBar.getInstance().reset();
				break;
    		}

    		case 654:
    		{
    			GuildReply reply=(GuildReply)raw.data;
				switch( reply.guildId )
				{
				    //成功
					case 0:
						if ( mode == 4 )
						{
							RegisterPage ra = new RegisterPage(midlet, (byte)2);
							ra.setBackground(GameCanvas.backImage);
							ra.fromProps = 1;
							ra.setValues(Dance.nickname, Dance.password, Dance.gender, null, null, null);
							ra.setRightSoftKey(0, " ");
							pushScreen(ra);
						}
						else if ( mode == 5 )
						{
							RegisterPage ra = new RegisterPage(midlet, (byte)3);
							ra.setValues(Dance.nickname, Dance.password, Dance.gender, null, null, null);
							ra.setBackground(GameCanvas.backImage);
							ra.fromProps = 1;
							ra.setRightSoftKey(0, " ");
							pushScreen(ra);
						}
						else
						{
							if ( reply.guildName.length() != 0 )
							{
								dialog.clear();
								dialog.setItems("恭喜您！" + reply.guildName + ",继续努力吧！");
								dialog.setMode(1, 3, 2265);
							}
							else
							{
								dialog.clear();
								dialog.setItems("恭喜您！道具设置成功！");
								dialog.setMode(1, 3, 2265);
							}
							pushScreen(dialog);
						}
						LoadingBar.getInstance().reset();
						break;
					//失败
					case 1:
						dialog.clear();
						dialog.setItems("使用道具失败！");
						dialog.setMode(1, 3, 2265);
						pushScreen(dialog);
						break;
					case 2:
						dialog.clear();
						dialog.setItems("您没有此道具，使用道具失败！");
						dialog.setMode(1, 3, 2265);
						pushScreen(dialog);
						break;
				}
				LoadingBar.getInstance().reset();
				showPropList();
				break;
    		}
    		default:
    			return false;
    	}
    	return true;
	}
	public final void paint(Graphics g)
	{
		for (int i = 0; i < screens.size(); i++)
		{
			Widget current = (Widget)screens.elementAt(i);
			current.paint(g);
		}
		
	}
	
	public final void pushScreen(Widget s)
	{
		current = s;
		screens.addElement(s);
	}
	
	public final boolean popScreen()
	{
		if (screens.size() > 0)
		{
			screens.removeElementAt(screens.size() - 1);
			
			if (screens.size() > 0)
			{
				current = (Widget)screens.elementAt(screens.size() - 1);
				current.onShow();
			}
			else
				current = null;
				
			return true;
		}
		
		return false;
	}
	
	public final void releaseMemory()
	{
		menu = null;
		dialog = null;

    	if (screens != null)
    	{
    		screens.removeAllElements();
    		screens = null;
   		}
    	System.gc();
    }	
}
