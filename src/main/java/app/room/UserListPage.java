/*
 * Shows a paged list of users with name, status and title columns. onActivate asks for page 1
 * while loaded is false, and the paging commands resend the request with the adjusted page. Reply
 * 555 refills the rows and resyncs page with the server's index. Each row takes rowCommand when it
 * is added, so useInviteCommand must be called before a list is filled for it to apply.
 */
package app.room;

import app.net.packet.PageRequest;
import app.net.packet.UserListResult;
import app.ui.GameCanvas;
import ui.Event;
import ui.ItemList;
import ui.LoadingBar;
import ui.Widget;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class UserListPage extends Widget
{
  public ItemList menu;

  Widget currentMenu;

  boolean loaded;

  Dance midlet;

  public int page;

  /**
   * Command attached to every row: 2206 from the constructor, 2219 after useInviteCommand.
   */
  public int rowCommand = 0;

  public UserListPage(Dance midlet)
  {
    this.midlet = midlet;
    this.menu = new ItemList();
    int[] columnX = { 5, 65, 93 };
    this.menu.setColumns(3, columnX);
    this.menu.setPageInfo(0, 0);
    this.menu.setLeftSoftKey(2207, "添加");
    this.menu.setRightSoftKey(2202, "返回");
    this.menu.setPrevNextCommands(2205, 2204);
    this.menu.setHeaders(new String[] { "用户名", "状态", "称号" }, 16759616);
    this.currentMenu = this.menu;
    this.loaded = false;
    this.rowCommand = 2206;
  }

  public final void useInviteCommand()
  {
    this.rowCommand = 2219;
  }

  public final void onActivate()
  {
    if (!this.loaded)
    {
      PageRequest request = new PageRequest();
      this.page = 1;
      request.pageNo = this.page;
      Dance.getCanvas().sendMessage(request);
      LoadingBar.getInstance().start(30000, 130);
    }
  }

  public final void sendRequest()
  {
    PageRequest request = new PageRequest();
    request.pageNo = this.page;
    Dance.getCanvas().sendMessage(request);
    LoadingBar.getInstance().start(30000, 130);
  }

  public final boolean handleEvent(Event event)
  {
    if ((this.currentMenu != null) && 
      (this.currentMenu.handleEvent(event))) return true;
    switch (event.type)
    {
    case 5:
      return handleCommand(event);
    case 6:
      return handleMessage(event);
    }
    return false;
  }

  public final boolean handleCommand(Event event)
  {
    int command = event.param;
    switch (command)
    {
    default:
      return false;
    case 2204:
      // No upper bound here; the reply's page index replaces page.
      this.page += 1;
      sendRequest();
      break;
    case 2205:
      // page never goes below 1, but the request is still resent at page 1.
      if (this.page > 1) this.page -= 1;
      sendRequest();
      break;
    case 2207:
      // Opens a message form with result code 100001; the command is reported as consumed.
      GameCanvas.markQuit();
      this.midlet.showMessageForm("", 100001);
    }

    return true;
  }

  public final boolean handleMessage(Event event)
  {
    int code = event.param;
    UserListResult result = null;
    String[] columns = null;
    switch (code)
    {
    default:
      return false;
    case 555:
      result = (UserListResult)event.data;
      this.menu.clearItems();
      for (int i = 0; i < result.count; i++)
      {
        columns = new String[3];
        columns[0] = result.names[i];
        // Status values 0 to 3 map to text labels; any other value leaves the column null.
        switch (result.statuses[i])
        {
        case 0:
          columns[1] = "空闲";
          break;
        case 1:
          columns[1] = "等待";
          break;
        case 2:
          columns[1] = "游戏中";
          break;
        case 3:
          columns[1] = "离线";
        }

        columns[2] = result.titles[i];
        // The row value is always 0 and the name is passed as the second argument, so only the
        // name tells rows apart.
        this.menu.addRow(0, result.names[i], columns, this.rowCommand, 16777215);
      }

      // page follows the server, so the next paging step starts from the page actually shown.
      this.page = result.pageIndex;
      this.menu.setPageInfo(result.pageIndex, result.pageCount);
      LoadingBar.getInstance().reset();
    }return true;
  }

  public final void paint(Graphics graphics)
  {
    if(currentMenu != null) this.currentMenu.paint(graphics); }

  public final void releaseMemory() {
    this.menu = null;
    System.gc();
  }
}
