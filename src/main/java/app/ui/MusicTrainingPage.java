/*
 * Shows a paged list of training levels, ending with a daily-training entry, on a stack of widgets
 * that are painted bottom to top. Events go to the menu stack first and then to the top widget.
 * When the backup connection is in use and the static loaded flag is not set, onShow requests page
 * one. The reply handler then fills the shared GameCanvas level arrays page by page, asks for each
 * next page, and on the last page saves them and sets the flag. Otherwise the list is built from
 * the arrays already held. onShow must run before onActivate, since it creates the vector that
 * push appends to.
 */
package app.ui;

import app.net.packet.ChapterListReply;
import app.net.packet.CoinSpend;
import app.net3.SocketClient;
import app.room.LevelInfoScreen;

import ui.Event;
import ui.MenuItem;
import ui.MenuStack;
import ui.PagedList;
import ui.PopupMenu;
import ui.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class MusicTrainingPage extends Widget
{
  /**
   * Pushed widgets in push order; the last element is the top and is mirrored by current.
   */
  Vector screens;
  Widget current;
  MenuStack list;
  PagedList menu;
  LevelInfoScreen levelInfo;
  Dance midlet;
  /**
   * Static, so it outlives this instance; once set, later onShow calls build the menu from
   * GameCanvas without asking the server again.
   */
  static boolean loaded;
  int page = 1;
  /**
   * Offset into the GameCanvas arrays where the next reply page is written; reset to zero after
   * the last page so a later load starts at slot 0.
   */
  int loadedCount;
  public MusicTrainingPage(Dance midlet)
  {
    this.midlet = midlet;
  }
  
  public final void onShow()
  {
    this.screens = new Vector();
    this.list = new MenuStack(midlet);
    this.menu = new PagedList();
    this.menu.setCapacity(22);
    if (SocketClient.usingBackup && !loaded)
    {
      CoinSpend request = new CoinSpend();
      request.page = this.page;
      Dance.getCanvas().sendMessage(request);
    }
    else
    {
      int i = 0;
      // Each item's value is its index into the GameCanvas arrays; selecting it later copies that
      // value into GameCanvas.levelIndex.
      while (i < GameCanvas.levelCount)
      {
        this.menu.addItem(null, i, GameCanvas.levelNames[i], 147, 16777215);
        ++i;
      }
      // The daily-training entry has value -1 and is always appended after the levels.
      this.menu.addItem(null, -1, "日常训练", 147, 16777215);
    }
    this.menu.setLeftSoftKey(147, "开始");
    this.menu.setRightSoftKey(125, "返回");
    this.list.add(null, 0);
    this.list.onActivate();
  }
  
  public final void onActivate()
  {
    // The menu is pushed after the list, so it becomes current and is painted above it.
    this.push(this.list);
    this.push(this.menu);
  }
  
  public final void push(Widget widget)
  {
    this.current = widget;
    this.screens.addElement(widget);
  }
  
  public final boolean pop()
  {
    // On an empty stack nothing changes and false is returned; otherwise current becomes the new
    // top, or null once the stack is empty.
    if (this.screens.size() > 0)
    {
      this.screens.removeElementAt(this.screens.size() - 1);
      if (this.screens.size() > 0)
        this.current = (Widget) this.screens.elementAt(this.screens.size() - 1);
      else
        this.current = null;
      return true;
    }
    else
      return false;
  }
  
  public final boolean handleEvent(Event event)
  {
    // The menu stack sees every event first, then the top widget; only events both decline reach
    // the cases below.
    if (this.list != null && this.list.handleEvent(event))
      return true;
    else if (this.current != null && this.current.handleEvent(event))
      return true;
    else if (event.type == 5)
      switch (event.param)
      {
        case 147:
          if (event.data != null)
          {
            MenuItem chosen = (MenuItem) event.data;
            // The value is narrowed to a byte, so the daily entry's -1 stays -1. The level info
            // screen is created once and reused on later selections.
            GameCanvas.levelIndex = (byte) chosen.value;
            if (this.levelInfo == null)
              this.levelInfo = new LevelInfoScreen(this.midlet);
            this.levelInfo.onActivate();
            this.push(this.levelInfo);
          }
          break;
        case 4502:
        {
          MenuItem item = (MenuItem) event.data;
          PopupMenu popup = new PopupMenu();
          popup.addItem(4505, "设置为当前音乐", item.value, null);
          popup.addItem(4504, "删除");
          // Preselects the most recently added entry, the delete option, when the item has a name.
          if (item.name != null)
            popup.setSelected(popup.itemCount - 1);
          popup.addItem(9000, "取消");
          this.push(popup);
        }
        break;
        case 9003:
          // Null data is ignored, leaving the scene id unchanged.
          MenuItem pendingItem = (MenuItem) event.data;
          if (pendingItem != null)
            GameCanvas.sceneId = pendingItem.value;
          break;
        case 4504:
          this.pop();
          break;
        case 4505:
          MenuItem musicItem = (MenuItem) event.data;
          // Records the chosen song, closes the popup, then moves the menu stack's selection back
          // to its first entry.
          GameCanvas.currentSongId = musicItem.value;
          this.pop();
          this.list.select(0);
          break;
        case 9000:
          this.pop();
          break;
        case 9301:
          this.list.select(1);
          break;
        default:
          return false;
      }
    else
    {
      if (event.type == 6)
        switch (event.param)
        {
          case 672:
          {
            ChapterListReply reply = (ChapterListReply) event.data;
            if (reply.count > 0)
            {
              int n;
              // The arrays are sized only on page one, as pageCount * 5 slots; for example,
              // pageCount 3 gives 15. Later pages write at loadedCount + n, so the entries from
              // all pages must fit in that size. levelScores gets one extra row of two columns.
              if (reply.page == 1 && reply.pageCount > 0)
              {
                n = reply.pageCount * 5;
                GameCanvas.rewardTypes = new int[n];
                GameCanvas.levelIds = new int[n];
                GameCanvas.levelNames = new String[n];
                GameCanvas.levelGoals = new byte[n];
                GameCanvas.levelTargets = new int[n];
                GameCanvas.rewardGold = new int[n];
                GameCanvas.levelPlayModes = new byte[n];
                GameCanvas.levelKeyCounts = new byte[n];
                GameCanvas.levelSceneIds = new int[n];
                GameCanvas.levelSongIds = new int[n];
                GameCanvas.levelSongNames = new String[n];
                GameCanvas.levelSongLevels = new int[n];
                GameCanvas.levelTimes = new int[n];
                GameCanvas.rewardFees = new String[n];
                GameCanvas.rewardSuffixes = new String[n];
                GameCanvas.levelScores = new int[n + 1][2];
              }
              
              // Narrowing casts wrap values outside the byte range; for example, 200 becomes -56.
              for (n = 0; n < reply.count; ++n)
              {
                GameCanvas.rewardTypes[this.loadedCount + n] = reply.flags[n];
                GameCanvas.levelIds[this.loadedCount + n] = reply.ids[n];
                GameCanvas.levelNames[this.loadedCount + n] = reply.titles[n];
                GameCanvas.levelGoals[this.loadedCount + n] = (byte) reply.costs[n];
                GameCanvas.levelTargets[this.loadedCount + n] = reply.rewards[n];
                GameCanvas.rewardGold[this.loadedCount + n] = reply.stars[n];
                GameCanvas.levelPlayModes[this.loadedCount + n] = (byte) reply.times[n];
                GameCanvas.levelKeyCounts[this.loadedCount + n] = (byte) reply.progress[n];
                GameCanvas.levelSceneIds[this.loadedCount + n] = (byte) reply.extras[n];
                GameCanvas.levelSongIds[this.loadedCount + n] = reply.songIds[n];
                GameCanvas.levelSongNames[this.loadedCount + n] = reply.songNames[n];
                GameCanvas.levelSongLevels[this.loadedCount + n] = reply.songLevels[n];
                GameCanvas.levelTimes[this.loadedCount + n] = reply.orders[n];
                GameCanvas.rewardFees[this.loadedCount + n] = reply.descs[n];
                GameCanvas.rewardSuffixes[this.loadedCount + n] = reply.tips[n];
                // The item value is the global slot index, not the index within this page.
                this.menu.addItem(null, this.loadedCount + n, reply.titles[n], 147, 16777215);
              }
              
              this.loadedCount += reply.count;
              // levelCount grows with each page, so the arrays count as partly loaded between
              // requests.
              GameCanvas.levelCount = this.loadedCount;
              if (reply.page < reply.pageCount)
              {
                // request the next page of the list
                this.page = reply.page + 1;
                CoinSpend spend = new CoinSpend();
                spend.page = this.page;
                Dance.getCanvas().sendMessage(spend);
              }
              else
              {
                // Last page: adds the daily entry, marks the data loaded, resets the offset for
                // any later reload, and persists the arrays.
                this.menu.addItem(null, -1, "日常训练", 147, 16777215);
                loaded = true;
                this.loadedCount = 0;
                GameCanvas.saveLevels();
              }
            }
            else if (this.page == 1)
            {
              // An empty reply to the first request falls back to whatever level data GameCanvas
              // already holds.
              for (int n = 0; n < GameCanvas.levelCount; ++n)
                this.menu.addItem(null, n, GameCanvas.levelNames[n], 147, 16777215);
              this.menu.addItem(null, -1, "日常训练", 147, 16777215);
            }
            
            return true;
          }
        }
      
      return false;
    }
    
    return true;
  }
  
  public final void paint(Graphics g)
  {
    // Paints from the bottom of the stack up, so the top widget draws last and covers the others.
    for (int i = 0; i < this.screens.size(); ++i)
      ((Widget) this.screens.elementAt(i)).paint(g);
  }
  
  public final void releaseMemory()
  {
    if (this.screens != null)
    {
      // Releases widgets top first, then drops the stack; onShow must run again before anything is
      // pushed.
      for (int i = this.screens.size() - 1; i >= 0; --i)
        ((Widget) this.screens.elementAt(i)).releaseMemory();
      this.screens.removeAllElements();
      this.screens = null;
    }
    
    this.current = null;
    this.list = null;
    this.menu = null;
    this.levelInfo = null;
    System.gc();
  }
}
