/*
 * Shows one paged list with post and back soft keys. The constructor makes that list the current
 * widget, and event handling and painting are passed on to whatever widget is current.
 */
package app.room;

import ui.Event;
import ui.PagedList;
import ui.Widget;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class ChatPage extends Widget
{
  public PagedList menu;

  Widget currentMenu;

  public ChatPage(Dance dance)
  {
    this.menu = new PagedList();
    this.menu.setCapacity(22);
    this.menu.setPageInfo(0, 0);
    this.menu.setLeftSoftKey(2201, "发言");
    this.menu.setRightSoftKey(2104, "返回");
    this.menu.setBackgroundColor(4482747);
    this.menu.markerSide = 2;
    this.currentMenu = this.menu;
  }

  public final boolean handleEvent(Event event)
  {
    // Returns true only when the current widget consumed the event, so unhandled events go back to
    // the caller.
    if ((this.currentMenu != null) && 
      (this.currentMenu.handleEvent(event))) return true;
    return false;
  }

  public final void paint(Graphics graphics)
  {
    if(currentMenu != null)  this.currentMenu.paint(graphics); }

  public final void releaseMemory() {
    this.menu = null;
    System.gc();
  }
}
