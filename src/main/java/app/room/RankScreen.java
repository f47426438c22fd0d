/*
 * Two-level ranking browser: a paged list of ranking categories and a table of one category's
 * entries, with current pointing at the one shown. Activation requests page 1 of the category
 * list. Choosing an entry (2310) stores its value as rankType and requests the table from page 1
 * through showRankPage. The table reply switches the view to the table, and its back command
 * (2311) returns to the category list. The page field is shared by both views and overwritten by
 * each reply.
 */
package app.room;

import app.query.FullListResponse;
import app.query.ItemRemoveRequest;
import app.query.ListResponse;
import app.query.UploadRequest;
import ui.ItemList;
import ui.LoadingBar;
import ui.MenuItem;
import ui.PagedList;
import ui.Widget;
import ui.Event;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class RankScreen extends Widget 
{
	public PagedList list;
	public ItemList rankTable;
	Widget current;
	boolean loaded = false;
	/**
	 * Each reply writes back the server's page number, so this follows whichever view loaded last.
	 */
	int page = 0;
	int rankType;
	
	public RankScreen(Dance midlet)
	{
		list = new PagedList();
		list.setCapacity(8);
		list.setPageInfo(0, 0);
		list.setLeftSoftKey(0, "");
		list.setRightSoftKey(125, "返回");
		list.setBackgroundColor(0x4169E1);
		list.markerSide = 2;
		list.setPrevNextCommands(2308, 2309);
		
		rankTable = new ItemList();
		rankTable.setCapacity(14);
		int[] columnX = { 4, 34, 72, 98 };
		rankTable.setColumns(4, columnX);
		rankTable.setLeftSoftKey(0, "");
		rankTable.setRightSoftKey(2311, "返回");
		rankTable.markerSide = 2;
		String[] headers = { "排名", "名字", "称号", "积分" };
		rankTable.setHeaders(headers, 0xFFBB40);
		rankTable.setPrevNextCommands(2301, 2302);
		
		current = list;
		loaded = false;
	}
	
	public final void onActivate()
	{
		if( ! loaded)
		{
    		ItemRemoveRequest request = new ItemRemoveRequest();
			page = 1;
    		request.setItemId(page);
			Dance.getCanvas().sendMessage(request);
            LoadingBar.getInstance().start(30000, 130);
		}
	}

	public final void showRankPage()
	{
		UploadRequest request = new UploadRequest();
		request.setUpload(Dance.nickname, page, rankType);
		Dance.getCanvas().sendMessage(request);
		LoadingBar.getInstance().start(30000, 130);
	}

	public final boolean handleEvent(Event e)
	{
		if (current != null)
			if (current.handleEvent(e))
				return true;
		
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
    		//上一页
    		case 2308:
    		{
				// Previous never goes below 1, but the request is re-sent even when already on
				// page 1.
				if(page > 1)
					--page;
				
    			ItemRemoveRequest request = new ItemRemoveRequest();
    			request.setItemId(page);
    			Dance.getCanvas().sendMessage(request);
            	LoadingBar.getInstance().start(30000, 130);
    			break;
    		}
    		//下一页
    		case 2309:
    		{
				// No upper bound is applied here; the reply supplies the actual page.
				++page;
				
				ItemRemoveRequest request = new ItemRemoveRequest();
    			request.setItemId(page);
    			Dance.getCanvas().sendMessage(request);
            	LoadingBar.getInstance().start(30000, 130);
    			break;
    		}
    		case 2310:
    		{
				MenuItem item = (MenuItem)e.data;
				if (item != null)
				{
					rankType = item.value;
					page = 1;
					showRankPage();
				}
    		}
    		break;
    		case 2311:
    		{
    			current = list;
    		}
    		break;
    		case 2301:
    		{
    			if (page > 1)
    				--page;
    			showRankPage();
    		}
    		break;
    		case 2302:
    		{
    			++page;
    			showRankPage();
    		}
    		break;
		
			default:
    			return false;
		}
		return true;
	}
	
	public final boolean handleReply(Event e)
	{
    	switch(e.param)
    	{
        	case 1294:
        	{
        		ListResponse resp = (ListResponse)e.data;
				list.clearItems();
				// An empty reply leaves the list cleared and the page unchanged.
				if ( resp.entryCount > 0)
				{
							
					for (int i = 0; i < (resp.entryCount); i++)
						list.addItem(null, resp.ids[i], resp.names[i], 2310, 0xFFFFFF);

							
					list.setPageInfo(resp.page, resp.pageCount);
					page = resp.page;
				}
				LoadingBar.getInstance().reset();
				break;
        	}
		
        	case 1286:
        	{
					FullListResponse full = (FullListResponse)e.data;
					if (full.result == 0)
					{
							rankTable.clearItems();
							
							page = full.page;
							
							// Columns follow the header order: rank, name, title and score.
							// Numbers become strings by concatenation with an empty string.
							String[] cells = new String[4];
							for (int j=0; j<full.entryCount; j++)
							{
								cells[0] = "" + full.ranks[j];
								cells[1] = full.names[j];
								cells[2] = full.titles[j];
								cells[3] = "" + full.scores[j];
								
								rankTable.addRow(0, full.names[j] , cells, 2303, 0xFFFFFF);
							}
							
							rankTable.setPageInfo(full.page, full.pageCount);
							// loaded is set only by a successful table reply, so activation keeps
							// refetching the category list until a table has loaded.
							loaded = true;
					}
					// The table is shown even when the result is non-zero, with whatever rows it
					// already held.
					current = rankTable;
					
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
		if (current != null)
			current.paint(g);
			
	}
	
	public final void releaseMemory()
	{
		rankTable = null;
		System.gc();
	}
}
