/*
 * Lists the player's usable props and runs their use through a stack of child widgets. The
 * constructor puts the image list at the bottom of the stack, and dialogs and registration forms
 * are pushed above it. Input goes to the stack from top to bottom before this screen's own command
 * (type 5) and reply (type 6) handling runs, while painting goes bottom to top. Using a prop looks
 * up its use type from the latest list reply, and the mode field holds that choice until the 654
 * result reply decides which form or dialog follows.
 */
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
	/**
	 * Ordered bottom to top: the last element gets events first and is painted last.
	 */
	Vector screens = new Vector();
	MenuList dialog;
	public ImageList menu;
	Widget current;
	Dance midlet;
	/**
	 * Set when a prop is used: 4 or 5 for use type 3, otherwise 0. It is read by the 654 reply and
	 * cleared by the 617 and 658 replies.
	 */
	int mode;
	/**
	 * itemIds and useTypes are parallel arrays filled from the latest 656 reply, and itemCount
	 * bounds both.
	 */
	int[] itemIds;
	int[] useTypes;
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
		menu.markerSide = 1;
		this.pushScreen(menu);
		page = 1;
	}
	
	public final void onActivate()
	{
		this.showPropList();
	}
	
	public final void showPropList()
	{
		ItemUseRequest request = new ItemUseRequest();
		// The page field is sent as the request's item id.
		request.setItemId(page);
		Dance.getCanvas().sendMessage(request);
		// 开始暂时加载
		LoadingBar.getInstance().start(30000, 130);
	}
	
	public final boolean handleEvent(Event e)
	{
		for (int i = 0; i < screens.size(); i++)
		{
			// Walks from the newest widget down, so a dialog on top consumes input before the list
			// beneath it.
			Widget current = (Widget)screens.elementAt( (screens.size() - i - 1) );
			if ( current.handleEvent(e) == true )
				return true;
		}
		boolean result = false;
		
		switch (e.type)
		{
			case 5:
				result = this.handleCommand(e);
				break;
			case 6:
				result = this.handleReply(e);
				break;
		} 
		return result;
	}
	
	public final boolean handleCommand(Event e)
	{
		switch(e.param)
		{
    		//选择道具
    		case 2261:
    		{
    			// The chosen list entry opens a dialog on top of the stack offering 2262 (use) and
    			// 2265 (cancel).
    			MenuItem item = (MenuItem) e.data;
    			
    			if( item != null )
    			{
    				dialog.clear();
    				dialog.setText(item.name);
    				dialog.addItem(2262, "使用");
    				dialog.addItem(2265, "取消");
    				pushScreen(dialog);
    			}
    			break;
    		}
    		//使用道具
    		case 2262:
    		{
    			// The prop comes from the list's selection, not the event, so it is the row picked
    			// before the dialog opened.
    			MenuItem item = menu.getSelectedItem();
				if ( item != null )
				{
	    			int useType = findUseType(item.value);
					// Use type 1 needs text, so the dialog is popped and an input box is shown
					// that reports back with 2263. Command 2263 then sends the upload with the
					// entered text.
					if ( useType == 1 )
					{
						popScreen();
						GameCanvas.markQuit();
						
		   				InputBox input = new InputBox(midlet, "内容：", 24, 3, 0, null);
	    	        	input.requestId = 2263;
	    	        	midlet.show(input);
	    	        	break;
					}
					else if ( useType == 3 )
					{
						// For example, use type 3 with value 4 sets mode 4, which later opens a
						// type-2 registration form. Any other value under type 3 sets mode 5,
						// which opens a type-3 form.
						if ( item.value == 4)
							mode = 4;
						else
							mode = 5;
					}
					else
						mode = 0;
				
					// Other use types upload at once with empty text and then drop the dialog.
					ItemUpload upload = new ItemUpload(); 
					upload.setItem(item.value, "");
					Dance.getCanvas().sendMessage(upload);
					popScreen();
				}
    			break;
    		}
    		
    		case 2263:
    		{
				String str = (String) e.data;
				MenuItem item;
				// A null string from the input box sends nothing.
				if ( str != null )
				{
					item = menu.getSelectedItem();
					if ( item != null )
					{
						ItemUpload upload = new ItemUpload(); 
						upload.setItem(item.value, str);
						Dance.getCanvas().sendMessage(upload);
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
    			// Reached from the dialog shown for a 658 result of 2. It reopens a type-3
    			// registration form filled with the current name, password and gender.
    			RegisterPage form = new RegisterPage(midlet, (byte)3);
    			form.setValues(Dance.nickname, Dance.password, Dance.gender, null, null, null);
				form.setBackground(GameCanvas.backImage);
				form.fromProps = 1;
				form.setRightSoftKey(0, " ");
				pushScreen(form);
    			break;
    		}
		
			default:
    			return false;
		}
		return true;
	}
	
	/**
	 * Linear search over the arrays from the last list reply. An unknown id, or no list yet
	 * (itemCount 0), yields 0, which is handled like an immediate-use prop.
	 */
	public final int findUseType(int itemId)
	{
		for (int i=0; i<itemCount; i++)
		{
			if ( itemIds[i] == itemId )
				return useTypes[i];
		}
		return 0;
	}
	
	public final boolean handleReply(Event e)
	{
    	switch(e.param)
    	{
    		//道具列表
    		case 656:
    		{
    			ShopListReply reply =(ShopListReply)e.data;
		
				// Rows are cleared even when the version is non-zero, which leaves the list empty.
				menu.clearItems();
	
    			if ( reply.version == 0 )
    			{
    				// The arrays are rebuilt to the reply's count, so findUseType matches only the
    				// current list. Each row's level value is stored as its use type.
    				itemIds = null;
    				useTypes = null;
    				itemCount = reply.itemCount;
    				itemIds = new int[reply.itemCount];
    				useTypes = new int[reply.itemCount];

    				for( int i = 0; i < reply.itemCount; i++ )
    				{
    					itemIds[i] = reply.itemIds[i];
    					useTypes[i] = reply.levels[i];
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
    			CoinReply reply =(CoinReply)e.data;
				//成功
				if( reply.result == 0 )
				{
					// On success the pending gender is committed. Both outcomes show a dialog
					// whose confirm command 2265 pops it.
					Dance.gender = Dance.newGender;
					dialog.clear();
					dialog.setText("改变性别成功！");
					dialog.setMode(1, 3, 2265);
					pushScreen(dialog);
					
				}
				else
				{
					dialog.clear();
					dialog.setText("改变性别失败！");
					dialog.setMode(1, 3, 2265);
					pushScreen(dialog);
				}

				mode = 0;
				LoadingBar.getInstance().reset();
    			break;
    		}
    		case 658:
    		{
				HealthResponse reply = (HealthResponse)e.data;
				
				switch(reply.result)
				{
					//成功
					case 0:
						// A result of 0 commits the pending name, password and gender and saves
						// the settings. Results other than 0, 1 or 2 show no dialog but still
						// clear mode and the loading bar.
						Dance.nickname = Dance.newNickname;
						Dance.password = Dance.newPassword;
						Dance.gender = Dance.newGender;
						GameCanvas.saveSettings();
						dialog.clear();
						dialog.setText("修改名字成功！");
						dialog.setMode(1, 3, 2265);
						pushScreen(dialog);
						break;
					//失败
					case 1:
						dialog.clear();
						dialog.setText("修改名字失败！");
						dialog.setMode(1, 3, 2265);
						pushScreen(dialog);
						break;
					case 2:
						dialog.clear();
						dialog.setText("输入名字和原名字相同，修改名字失败！");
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
    			GuildReply reply=(GuildReply)e.data;
				switch( reply.result )
				{
				    //成功
					case 0:
						// The mode set when the prop was used chooses which registration form
						// follows a successful result.
						if ( mode == 4 )
						{
							RegisterPage form = new RegisterPage(midlet, (byte)2);
							form.setBackground(GameCanvas.backImage);
							form.fromProps = 1;
							form.setValues(Dance.nickname, Dance.password, Dance.gender, null, null, null);
							form.setRightSoftKey(0, " ");
							pushScreen(form);
						}
						else if ( mode == 5 )
						{
							RegisterPage form = new RegisterPage(midlet, (byte)3);
							form.setValues(Dance.nickname, Dance.password, Dance.gender, null, null, null);
							form.setBackground(GameCanvas.backImage);
							form.fromProps = 1;
							form.setRightSoftKey(0, " ");
							pushScreen(form);
						}
						else
						{
							// A non-empty server message is built into the congratulation text;
							// otherwise a fixed text is shown.
							if ( reply.message.length() != 0 )
							{
								dialog.clear();
								dialog.setText("恭喜您！" + reply.message + ",继续努力吧！");
								dialog.setMode(1, 3, 2265);
							}
							else
							{
								dialog.clear();
								dialog.setText("恭喜您！道具设置成功！");
								dialog.setMode(1, 3, 2265);
							}
							pushScreen(dialog);
						}
						LoadingBar.getInstance().reset();
						break;
					//失败
					case 1:
						dialog.clear();
						dialog.setText("使用道具失败！");
						dialog.setMode(1, 3, 2265);
						pushScreen(dialog);
						break;
					case 2:
						dialog.clear();
						dialog.setText("您没有此道具，使用道具失败！");
						dialog.setMode(1, 3, 2265);
						pushScreen(dialog);
						break;
				}
				LoadingBar.getInstance().reset();
				// After any 654 result the prop list is requested again, which restarts the
				// loading bar that was just reset.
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
		// current follows the top widget, but handleEvent and paint walk the whole vector instead
		// of using it.
		current = s;
		screens.addElement(s);
	}
	
	/**
	 * Returns false on an empty stack. Otherwise the newly exposed widget, if there is one,
	 * receives onShow.
	 */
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
