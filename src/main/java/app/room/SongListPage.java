/*
 * Lists songs for download in a three-column list and stacks popups and notices over it. The
 * widgets sit on a stack: the top one receives events first, and paint draws all of them from
 * bottom to top. requestSongs sends the static sortMode, a page and the current keyword. The reply
 * refills the list and marks songs found in GameCanvas.storedSongIds as owned. Because sortMode is
 * static, the chosen order is shared by every instance.
 */
package app.room;

import app.net.packet.CharacterCreateRequest;
import app.net.packet.InventoryResponse2;
import app.query.ItemCountResponse;
import app.query.ItemSelectRequest;
import app.ui.GameCanvas;
import ui.Event;
import ui.ItemList;
import ui.LoadingBar;
import ui.MenuItem;
import ui.MenuList;
import ui.PopupMenu;
import ui.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class SongListPage extends Widget
{
  /**
   * Row colours: owned songs, free songs when no stored list exists, and all other rows.
   */
  public static int ownedColor = 16776960;

  public static int enabledColor = 65280;

  public static int normalColor = 16777215;

  /**
   * Normally one of sortKeys. A search sets 3, which is not in the table, and the options popup
   * then falls back to index 0.
   */
  public static int sortMode = 1;

  /**
   * Parallel to sortNames: key sortKeys[k] is labelled sortNames[k].
   */
  public static int[] sortKeys = { 0, 1, 2, 4, 5, 6 };

  public static final String[] sortNames = { 
    "按人气", 
    "按日期", 
    "按拼音", 
    "按冰币", 
    "按晶币", 
    "按大小" };

  /**
   * Widget stack; its last element is always subPage.
   */
  Vector pages = new Vector();

  /**
   * Page index last reported by the server; it is requested again when the options popup closes.
   */
  public int page;

  /**
   * When true, activation skips the first request, and a filled list posts Widget.addEvent(2, 17).
   */
  public boolean inDetail = false;

  public ItemList songMenu;

  Widget subPage;

  /**
   * Sent with every request and kept after a search until another search replaces it.
   */
  String keyword = "";

  boolean started;

  Dance midlet;

  public SongListPage(Dance midlet)
  {
    this.midlet = midlet;
    this.songMenu = new ItemList();
    this.songMenu.setBackgroundColor(backgroundColor);
    int[] columnX = { 5, 65, 94 };
    this.songMenu.setColumns(3, columnX);
    this.songMenu.markerSide = 2;
    this.songMenu.setHeaders(new String[] { "曲名", "难度", "价格" }, 16759616);
    this.songMenu.setPrevNextCommands(4300, 4301);
    this.songMenu.setLeftSoftKey(4306, "选项");
    this.songMenu.setRightSoftKey(125, "返回");
    pushPage(this.songMenu);
  }

  public final void onActivate()
  {
    if (!this.started)
    {
      this.started = true;
      if (!this.inDetail)
        requestSongs(0);
    }
  }

  public final void markDeleted(int songId)
  {
    if (this.songMenu == null) return;
    // Finds the first row whose value is songId and restores its download command with the normal
    // colour. markDownloaded below clears the command and uses the owned colour.
    for (int i = 0; i < this.songMenu.itemCount; i++)
    {
      if ((this.songMenu.items == null) || (songId != this.songMenu.items[i].value))
        continue;
     this.songMenu.updateItem(i, null, songId, null, 4004, normalColor); break;
    }
  }

  public final void markDownloaded(int songId)
  {
    if (this.songMenu == null) return;
    for (int i = 0; i < this.songMenu.itemCount; i++)
    {
      if ((this.songMenu.items == null) || (songId != this.songMenu.items[i].value))
        continue;
     this.songMenu.updateItem(i, null, songId, null, 0, ownedColor); break;
    }
  }

  public final boolean handleEvent(Event event)
  {
    if ((this.subPage != null) && 
      (this.subPage.handleEvent(event))) return true;
    if (event.type == 5)
      return handleCommand(event);
    if (event.type == 6)
      return handleMessage(event);
    return false;
  }

  final boolean handleCommand(Event event)
  {
    int command = event.param;
    MenuItem item = null;
    switch (command)
    {
    case 4300:
      // Previous goes out only above page 1 and next only below totalPages, so no request is sent
      // at either end.
      if (this.songMenu.currentPage > 1)
        requestSongs(this.songMenu.currentPage - 1);
      break;
    case 4301:
      if (this.songMenu.currentPage >= this.songMenu.totalPages) break;
      requestSongs(this.songMenu.currentPage + 1);
      break;
    case 4503:
      item = this.songMenu.getSelectedItem();
      if (item != null)
      {
        ItemSelectRequest request = new ItemSelectRequest();
        request.setItemId(item.value);
        Dance.getCanvas().sendMessage(request);
        LoadingBar.getInstance().start(30000, 130);
      }
      break;
    case 4303:
      popPage();
      break;
    case 4304:
      GameCanvas.markQuit();
      this.midlet.showSongSearch();
      break;
    case 4305:
      popPage();
      break;
    // Item 1 of this popup is the sort entry, which the sort case rewrites by index. The loop
    // looks up the current sortMode; if it is absent, as after a search, j stays 0 and sortMode
    // becomes sortKeys[0].
    case 4306:
      PopupMenu popup = new PopupMenu();
      popup.addItem(4307, "搜索歌曲");
      int j = 0;
      for (int k = sortKeys.length - 1; k >= 0; k--)
      {
        if (sortKeys[k] != sortMode) continue;
        j = k;
        break;
      }
      sortMode = sortKeys[j];
      popup.addItem(4308, "排序:[" + sortNames[j] + "]");
      popup.addItem(4309, "返回");
      pushPage(popup);
      break;
    case 4307:
      popPage();
      GameCanvas.markQuit();
      this.midlet.showSongSearch();
      break;
    case 4308:
      // switch to the next sort mode, wrapping around
      int next = 0;
      // Example: sortMode 6 sits at index 5, so next is 6 % 6 = 0 and sortMode becomes
      // sortKeys[0]. The popup case has already normalised sortMode, so a match is found; the cast
      // needs the popup to be the top widget.
      for (int k = sortKeys.length - 1; k >= 0; k--)
      {
        if (sortKeys[k] != sortMode) continue;
        k++; next = k % sortKeys.length;
        sortMode = sortKeys[next];
        break;
      }
      ((PopupMenu)this.subPage).setItemText(1, "排序:[" + sortNames[next] + "]");
      break;
    case 4309:
      // Closing the popup reloads the current page so that a new sort order takes effect.
      requestSongs(this.page);
      popPage();
      break;
    case 100102:
      // A search result resets to page 1 with sortMode 3 and the given keyword.
      this.keyword = ((String)event.data);
      sortMode = 3;
      requestSongs(1);
      break;
    default:
      return false;
    }
    return true;
  }

  final boolean handleMessage(Event event)
  {
    switch (event.param)
    {
    case 540:
      InventoryResponse2 response = (InventoryResponse2)event.data;
      // A zero result always ends with the loading bar reset, whether rows were added or the empty
      // notice was pushed; any other result only resets it.
      switch (response.result)
      {
      case 0:
        if (response.count > 0)
        {
          String[] columns = new String[3];
          this.songMenu.clearItems();
          int i;
          int j;
          rows: for (i = 0; i < response.count; i++)
          {
            columns[0] = response.songNames[i];
            columns[1] = (response.songLevels[i] + "");
            // The price column uses mPrices when positive; for example, mPrices 0 and gPrices 50
            // give "50G".
            if (response.mPrices[i] > 0)
            {
              columns[2] = (response.mPrices[i] + "M");
            }
            else
            {
              columns[2] = (response.gPrices[i] + "G");
            }

            int color = SongListPage.normalColor;
            if (GameCanvas.storedSongIds != null)
            {
              // songs already owned are listed without a download command
              for (j = 0; j < GameCanvas.storedSongCount; j++)
              {
                // The labelled continue skips the prompt row, so an owned song gets only the row
                // with command 0.
                if (response.songIds[i] != GameCanvas.storedSongIds[j]) continue;
                this.songMenu.addRow(response.songIds[i], null, 
                  columns, 0, ownedColor);

                continue rows;
              }

            }
            else if (response.gPrices[i] == 0) color = SongListPage.enabledColor;

            String prompt = "下载“" + columns[0] + "”,需" + 
              columns[2] + "币。";
            this.songMenu.addRow(response.songIds[i], prompt, 
              columns, 4004, color);
          }

          this.page = response.pageIndex;
          this.songMenu.setPageInfo(response.pageIndex, 
            response.pageCount);
          if (this.inDetail)
            Widget.addEvent(2, 17);
          break;
        }
        // Reached when the count is zero; the notice closes with command 4305, which pops it.
        MenuList notice = new MenuList(103);
        notice.setText("没有符合条件的歌曲!");
        notice.setMode(1, 3, 4305);
        pushPage(notice);
        break;
      }
      LoadingBar.getInstance().reset();
      break;
    case 1284:
      ItemCountResponse countResponse = (ItemCountResponse)event.data;
      if (countResponse.result == 0)
      {
        MenuList notice = new MenuList(103);
        notice.setText("设置成功");
        notice.setMode(1, 3, 4305);
        pushPage(notice);
      }
      LoadingBar.getInstance().reset();
      break;
    default:
      return false;
    }
    return true;
  }

  public final void paint(Graphics graphics)
  {
    // Drawing from bottom to top puts the top widget over the list.
    for (int i = 0; i < this.pages.size(); i++) {
      ((Widget)this.pages.elementAt(i)).paint(graphics);
    }
  }

  public final void pushPage(Widget page)
  {
    this.subPage = page;
    this.pages.addElement(page);
  }

  public final boolean popPage()
  {
    if (this.pages.size() > 0) {
      this.pages.removeElementAt(this.pages.size() - 1);
      if (this.pages.size() > 0)
      {
        this.subPage = ((Widget)this.pages.elementAt(this.pages.size() - 1));
        this.subPage.onShow();
      }
      else
      {
        this.subPage = null;
      }
      return true;
    }
    return false;
  }

  public final void releaseMemory()
  {
    System.gc();
  }

  public final void requestSongs(int page)
  {
    CharacterCreateRequest request = new CharacterCreateRequest();
    request.configure(sortMode, page, this.keyword);
    Dance.getCanvas().sendMessage(request);
    LoadingBar.getInstance().start(30000, 130);
  }
}
