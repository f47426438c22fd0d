/*
 * Shows a shop catalogue in a single image list. On first activation it sends a shop list query
 * built from the category and sort order fields and starts the loading bar. The reply (event type
 * 6, param 644) refills the list and marks the screen loaded, so later activations keep the list
 * without asking again. Events go to the list first and reach reply handling only when the list
 * does not consume them.
 */
package app.room;

import app.net.packet.ItemCatalogReply;
import app.net.packet.ShopListRequest;
import ui.Event;
import ui.ImageList;
import ui.LoadingBar;
import ui.Widget;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class ItemShopScreen extends Widget
{
	public ImageList menu;
	Widget current;
	int category;
	int sortOrder;
	/**
	 * Set whenever a 644 reply arrives, whatever its version, so later activations stop
	 * re-requesting even after an empty or rejected catalogue.
	 */
	boolean loaded = false;
	
	public ItemShopScreen(Dance midlet)
	{
		menu = new ImageList();
		menu.setCapacity(12);
		menu.setLeftSoftKey(0, "");
		menu.setRightSoftKey(125, "返回");
		menu.setImagePosition(100, 60);
		menu.markerSide = 1;
		current = menu;
		sortOrder = 1;
		category = 0;
	}
	
	public final void onActivate()
	{
		if( ! loaded)
		{
			ShopListRequest request = new ShopListRequest();
			request.setQuery(category, sortOrder, Dance.nickname);
			Dance.getCanvas().sendMessage(request);
			LoadingBar.getInstance().start(30000, 130);
		}
	}
	
	public final boolean handleEvent(Event e)
	{
		if( current == null || current.handleEvent(e) == false)
		{
		    switch(e.type)
		    {
				case 6:
					return handleReply(e);
				default:
					return false;
		    }
		}
		
		return true;
	}
	
	public final boolean handleReply(Event e)
	{
		switch(e.param)
		{
			case 644:
			{
				ItemCatalogReply reply = (ItemCatalogReply)e.data;
				// A non-zero version leaves the previous rows in place, but the loading bar is
				// still reset and the screen still counts as loaded.
				if(reply.version == 0)
				{
					menu.clearItems();
					for (int i = 0; i < reply.itemCount; i++)
					{
						menu.addItem(reply.itemIds[i], 
							reply.itemNames[i] + "\n价格：" + reply.prices[i] + "G/" + reply.stocks[i] + "M\n等级："+reply.thumbs[i] + "\n有效期：" + reply.rarities[i] + "天" , 
							reply.itemCodes[i], 2257, 0xFFFFFF, null);
					}
				}
				LoadingBar.getInstance().reset();
				loaded = true;
				return true;
			}
			
			default:
				return false;
		}
	}
	public final void paint(Graphics g)
	{
		if (current != null)
			current.paint(g);
			
	}
	public final void releaseMemory()
	{
		menu = null;
		System.gc();
	}
}
