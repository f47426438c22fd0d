/*
 * Browses a forum through network tasks and shows the results in two paged lists: homeMenu for the
 * entry page, and replyMenu for pages opened from an entry. Command events start a NetTask whose
 * query string is built from pageNo, page and categoryId. Message events deliver the reply text,
 * which is scanned tag by tag with indexOf and substring to rebuild one list. After each parse the
 * server's page number overwrites the local counter, so local increments are only requests. While
 * an entry is open and a message list was the last one parsed, paint periodically asks for that
 * page again.
 */
package app.room;

import app.net.packet.CredentialsRequest;
import app.net3.NetTask;
import app.screen.LoginForm;
import app.ui.GameCanvas;
import ui.Event;
import ui.LoadingBar;
import ui.MenuItem;
import ui.PagedList;
import ui.Widget;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class ForumPage extends Widget
{
  Dance midlet;
  
  Widget currentMenu;

  /**
   * Page of the entry list sent by loadPage; it is set back from the reply's page tag.
   */
  int pageNo;

  public PagedList homeMenu;

  public PagedList replyMenu;

  /**
   * Page of the list opened from an entry, sent together with categoryId by the paging and refresh
   * requests.
   */
  int page;

  /**
   * Value of the last opened entry; zero means none is open, which stops the refresh counting in
   * paint.
   */
  int categoryId;

  /**
   * True only after a message list was parsed; paint refreshes only in this mode.
   */
  boolean replyMode = false;

  /**
   * Set as soon as loadPage starts a request, so onActivate does not ask again even if no reply is
   * parsed.
   */
  boolean loaded = false;

  /**
   * Counts paint calls while an entry is open; it is reset only when a refresh request starts.
   */
  int refreshTicks;

  public ForumPage(Dance midlet)
  {
    this.midlet = midlet;
    this.homeMenu = new PagedList();
    this.homeMenu.setCapacity(30);
    this.homeMenu.setPageInfo(0, 0);
    this.homeMenu.setLeftSoftKey(0, "");
    this.homeMenu.setRightSoftKey(2202, "返回");
    this.homeMenu.markerSide = 2;
    this.currentMenu = this.homeMenu;
    this.replyMenu = new PagedList();
    this.replyMenu.setCapacity(32);
    this.replyMenu.setPageInfo(0, 0);
    this.replyMenu.setLeftSoftKey(2230, "发言");
    this.replyMenu.setRightSoftKey(2231, "返回");
    this.replyMenu.markerSide = 2;
    this.pageNo = 0;
    this.page = 0;
    this.categoryId = 0;
    this.refreshTicks = 0;
  }

  public final void onActivate()
  {
    if (!loaded)
    {
      pageNo = 0;
      loadPage();
    }
  }

  public final void loadPage()
  {
    // The query carries only the entry page; with pageNo 2 it reads "pageno=2&&zeroid=5".
    NetTask task = new NetTask(0, "forum.example", "/javadance/", 
      new StringBuffer("pageno=").append(this.pageNo).append("&&zeroid=5").toString());
    task.start();
    LoadingBar.getInstance().start(30000, 0);
    loaded = true;
  }

  public final boolean handleEvent(Event event)
  {
    // The visible list sees each event first; only events it does not consume are sorted into
    // commands and messages here.
    if ((currentMenu != null) && 
      (currentMenu.handleEvent(event))) return true;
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
    MenuItem item = null;
    switch (command)
    {
    default:
      return false;
    // Opens an entry. Its value becomes categoryId for later paging and posting, and the opened
    // list always starts at page 1 with a kind 2 task.
    case 2224:
      item = (MenuItem)event.data;
      if (item != null)
      {
        page = 1;
        NetTask categoryTask = new NetTask(2, "forum.example", "/javadance/", 
          new StringBuffer("categoryid=").append(item.value).append("&&pageno=").append(page).toString());
        categoryTask.start();
        LoadingBar.getInstance().start(30000, 0);
        categoryId = item.value;
      }
      break;
    // Same as the previous case, but the value is sent as id= in a kind 1 task.
    case 2225:
      item = (MenuItem)event.data;
      if (item != null)
      {
        page = 1;
        NetTask listTask = new NetTask(1, "forum.example", "/javadance/", 
          new StringBuffer("id=").append(item.value).append("&&pageno=").append(page).toString());
        listTask.start();
        LoadingBar.getInstance().start(30000, 0);
        categoryId = item.value;
      }
      break;
    case 2226:
      // Stays at 1 at the bottom, yet loadPage still runs, so pressing previous on page 1 reloads
      // page 1.
      if (pageNo >  1) pageNo -= 1;
      loadPage();
      break;
    case 2227:
      // No upper bound here; the reply's page value replaces pageNo once it is parsed.
      pageNo += 1;
      loadPage();
      break;
    case 2230:
      // The form is shown with the text 大家 and result code 100000. The 100000 branch posts to the
      // forum when the returned second element equals that same text.
      GameCanvas.markQuit();
      midlet.showMessageForm("大家", 100000);

      break;
    case 2231:
      // Returns to the entry list; clearing categoryId and replyMode stops paint from refreshing.
      currentMenu = homeMenu;
      categoryId = 0;
      replyMode = false;
      break;
    case 2232:
      // Pages a list that was opened through kind 2 tasks, reusing the stored categoryId; page
      // never goes below 1.
      if (page > 1) page -= 1;
      NetTask prevCategoryTask = new NetTask(2, "forum.example", "/javadance/", 
        new StringBuffer("categoryid=").append(categoryId).append("&&pageno=").append(page).toString());
      prevCategoryTask.start();
      LoadingBar.getInstance().start(30000, 0);
      break;
    case 2233:
      page += 1;
      NetTask nextCategoryTask = new NetTask(2, "forum.example", "/javadance/", 
        new StringBuffer("categoryid=").append(categoryId).append("&&pageno=").append(page).toString());
      nextCategoryTask.start();
      LoadingBar.getInstance().start(30000, 0);
      break;
    case 2235:
      // Pages a list that was opened through kind 1 tasks, which send the stored value as id=.
      if (page >  1) page -= 1;
      NetTask prevListTask = new NetTask(1, "forum.example", "/javadance/", 
        new StringBuffer("id=").append(categoryId).append("&&pageno=").append(page).toString());
      prevListTask.start();
      LoadingBar.getInstance().start(30000, 0);
      break;
    case 2236:
      page += 1;
      NetTask nextListTask = new NetTask(1, "forum.example", "/javadance/", 
        new StringBuffer("id=").append(categoryId).append("&&pageno=").append(page).toString());
      nextListTask.start();
      LoadingBar.getInstance().start(30000, 0);
      break;
    case 2237:
      item = (MenuItem)event.data;
      if ((item != null) && (item.name != null) && 
        (item.name.length() > 0))
        try
        {
        
        midlet.platformRequest(new StringBuffer("http://").append(item.name)
        .toString());
        }
      catch (Exception ignored)
      {
      }
      break;
    case 100000:
      // message[0] is the entered text. A post sends the nickname, password and text through
      // LoginForm.encodeParam, while categoryId goes in as a plain number. Any other second
      // element is sent instead as a credentials request built from both strings and the nickname.
      String[] message = (String[])event.data;
      if (message != null)
        if (message[1].equals("大家"))
        {
          NetTask postTask = new NetTask(3, "forum.example", "/javadance/", 
            new StringBuffer("username=").append(LoginForm.encodeParam(Dance.nickname)).append("&&password=").append(LoginForm.encodeParam(Dance.password))
            .append("&&categoryid=").append(categoryId).append("&&content=").append(LoginForm.encodeParam(message[0])).toString());
          postTask.start();
          LoadingBar.getInstance().start(30000, 0);
        } else {
          CredentialsRequest request = new CredentialsRequest();
          request.setCredentials(message[0], message[1], Dance.nickname);
          Dance.getCanvas().sendMessage(request);
        }    
    }
    // Every handled command is reported as consumed, including a null form result.
    return true;
  }

  public final boolean handleMessage(Event event)
  {
    int code = event.param;
    String xml = null;
    int currentPage = 0;
    int totalPages = 0;
    int count = 0;
    int itemId = 0;
    int itemType = 0;
    switch (code)
    {
    default:
      return false;
    // Reply for the entry list. Each value is cut between the ends of its open and close tags: for
    // "<page>3</page>", start+6 skips the six-character open tag and yields "3". A missing tag
    // makes indexOf return -1 and throws inside the try, which leaves the list as far as it got.
    case 200008:
      xml = (String)event.data;
      if (xml == null) break;
      try
      {
        int start = 0; int end = 0;
        start = xml.indexOf("<page>");
        end = xml.indexOf("</page>");
        currentPage = Integer.parseInt(xml.substring(start + 6, end));
        start = xml.indexOf("<allpage>");
        end = xml.indexOf("</allpage>");
        totalPages = Integer.parseInt(xml.substring(start + 9, end));
        start = xml.indexOf("<num>");
        end = xml.indexOf("</num>");
        count = Integer.parseInt(xml.substring(start + 5, end));
        homeMenu.clearItems();
        // entries follow one after another; each search starts behind the previous one
        int pos = end + 5;
        for (int i = 0; i < count; i++)
        {
          // The id, name and type searches each start at pos, so they find this entry's tags in
          // any order. pos then moves past the seven-character closing type tag, and the next
          // entry is searched from there.
          start = xml.indexOf("<id>", pos);
          end = xml.indexOf("</id>", pos);
          itemId = Integer.parseInt(xml.substring(start + 4, end));
          start = xml.indexOf("<name>", pos);
          end = xml.indexOf("</name>", pos);
          String name = xml.substring(start + 6, end);
          start = xml.indexOf("<type>", pos);
          end = xml.indexOf("</type>", pos);
          itemType = Integer.parseInt(xml.substring(start + 6, end));
          pos = end + 7;
          // Type 0 adds a row with value and command 0. Types 1 and 2 attach the two open commands
          // handled above. Type 3 also reads a url tag after the type and attaches the link
          // command. Any other type adds no row.
          switch (itemType)
          {
          case 0:
            homeMenu.addItem("", 0, name, 0, 16777215);
            break;
          case 1:
            homeMenu.addItem("", itemId, name, 2224, 16777215);
            break;
          case 2:
            homeMenu.addItem("", itemId, name, 2225, 16777215);
            break;
          case 3:
            start = xml.indexOf("<url>", pos);
            end = xml.indexOf("</url>", pos);
            String url = xml.substring(start + 5, end);
            pos = end + 6;
            homeMenu.addItem(url, itemId, name, 2237, 16777215);
            break;
          }
        }
        homeMenu.setPrevNextCommands(2226, 2227);
        homeMenu.setPageInfo(currentPage, totalPages);
        // Local pageNo follows the server, so paging continues from the page actually shown.
        pageNo = currentPage;
        loaded = true;
      }
      catch (Exception ignored)
      {
      }
      // Runs after success or after a parse failure, but not when the data was null, because that
      // case breaks out earlier.
      LoadingBar.getInstance().reset();
      break;
    // Reply for a list opened through a kind 1 task. It has the same format and parsing as the
    // entry list, with paging wired to the id= commands.
    case 200009:
      xml = (String)event.data;
      if (xml == null) break;
      try
      {
        int start = 0; int end = 0;
        start = xml.indexOf("<page>");
        end = xml.indexOf("</page>");
        currentPage = Integer.parseInt(xml.substring(start + 6, end));
        start = xml.indexOf("<allpage>");
        end = xml.indexOf("</allpage>");
        totalPages = Integer.parseInt(xml.substring(start + 9, end));
        start = xml.indexOf("<num>");
        end = xml.indexOf("</num>");
        count = Integer.parseInt(xml.substring(start + 5, end));
        replyMenu.clearItems();
        int pos = end + 5;
        for (int i = 0; i < count; i++)
        {
          start = xml.indexOf("<id>", pos);
          end = xml.indexOf("</id>", pos);
          itemId = Integer.parseInt(xml.substring(start + 4, end));
          start = xml.indexOf("<name>", pos);
          end = xml.indexOf("</name>", pos);
          String name = xml.substring(start + 6, end);
          start = xml.indexOf("<type>", pos);
          end = xml.indexOf("</type>", pos);
          itemType = Integer.parseInt(xml.substring(start + 6, end));
          pos = end + 7;
          switch (itemType)
          {
          case 0:
            replyMenu.addItem("", 0, name, 0, 16777215);
            break;
          case 1:
            replyMenu.addItem("", itemId, name, 2224, 16777215);
            break;
          case 2:
            replyMenu.addItem("", itemId, name, 2225, 16777215);
            break;
          case 3:
            start = xml.indexOf("<url>", pos);
            end = xml.indexOf("</url>", pos);
            String url = xml.substring(start + 5, end);
            pos = end + 6;
            replyMenu.addItem(url, itemId, name, 2237, 16777215);
            break;
          }
        }
        replyMenu.setPrevNextCommands(2235, 2236);
        replyMenu.setPageInfo(currentPage, totalPages);
        page = currentPage;
      }
      catch (Exception ignored)
      {
        replyMenu.clearItems();
      }
      // Shown whether or not parsing succeeded; on failure it is empty. replyMode false keeps
      // paint from refreshing it.
      currentMenu = replyMenu;
      replyMode = false;
      LoadingBar.getInstance().reset();
      break;
    // Message list: each entry has sender and msg tags and becomes a row reading sender, 说：, msg.
    // Its paging uses the kind 2 commands, and replyMode is set so paint keeps reloading it.
    // Unlike the previous case, a parse failure empties replyMenu without switching to it.
    case 200010:
      xml = (String)event.data;
      if (xml == null) break;
      try
      {
        int start = 0; int end = 0;
        start = xml.indexOf("<page>");
        end = xml.indexOf("</page>");
        currentPage = Integer.parseInt(xml.substring(start + 6, end));
        start = xml.indexOf("<allpage>");
        end = xml.indexOf("</allpage>");
        totalPages = Integer.parseInt(xml.substring(start + 9, end));
        start = xml.indexOf("<num>");
        end = xml.indexOf("</num>");
        count = Integer.parseInt(xml.substring(start + 5, end));
        replyMenu.clearItems();
        int pos = end + 5;
        for (int i = 0; i < count; i++)
        {
          start = xml.indexOf("<sender>", pos);
          end = xml.indexOf("</sender>", pos);
          String sender = xml.substring(start + 8, end);
          start = xml.indexOf("<msg>", pos);
          end = xml.indexOf("</msg>", pos);
          String msg = xml.substring(start + 5, end);
          pos = end + 5;
          replyMenu.addItem(sender, 0, new StringBuffer().append(sender).append("说：").append(msg).toString(), 2234, 16777215);
        }
        replyMenu.setPrevNextCommands(2232, 2233);
        replyMenu.setPageInfo(currentPage, totalPages);
        currentMenu = replyMenu;
        page = currentPage;
        replyMode = true;
      }
      catch (Exception ignored)
      {
        replyMenu.clearItems();
      }
      LoadingBar.getInstance().reset();
      break;
    // This code is consumed without any action.
    case 200011:
    }
    return true;
  }

  public final void paint(Graphics graphics)
  {
    if (currentMenu != null) {
      currentMenu.paint(graphics);
      // No refresh counting happens until an entry has been opened.
      if (categoryId <= 0) return;
      refreshTicks += 1;
      // periodically reload the open message page
      if (refreshTicks > 240) {
        if (replyMode)
        {
          NetTask refreshTask = new NetTask(2, "forum.example", "/javadance/", 
            new StringBuffer("categoryid=").append(categoryId).append("&&pageno=").append(page).toString());
          refreshTask.start();
          LoadingBar.getInstance().start(30000, 0);
          refreshTicks = 0;
        }
      }
    }
  }

  public final void releaseMemory()
  {
    homeMenu = null;
    System.gc();
  }
}
