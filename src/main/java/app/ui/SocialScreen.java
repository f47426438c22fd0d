/*
 * Wraps a single ranking tab in a layer stack: onShow puts the tab stack at the base, events reach
 * the topmost layer first, and unclaimed type 5 commands and type 6 replies fall through to
 * handleCommand and handleNetwork. Picking a ranked player opens a popup whose choices open a
 * message form or a player screen. The form codes 100000 and 100001 are turned into request
 * packets here, and their replies show a dialog closed with code 2307.
 */
package app.ui;

import app.net.packet.BalanceResponse;
import app.net.packet.CredentialsRequest;
import app.net.packet.ScoreResponse;
import app.net.packet.ServerLoginRequest;
import app.room.PlayerScreen;
import app.room.RankScreen;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import midlet.Dance;
import ui.Event;
import ui.LoadingBar;
import ui.MenuItem;
import ui.MenuList;
import ui.MenuStack;
import ui.PopupMenu;
import ui.Widget;

public final class SocialScreen extends Widget {

   /**
    * Stores only the midlet; the stack, the tab and the dialog exist only after onShow.
    */
   public SocialScreen(Dance midlet) {
      this.midlet = midlet;
   }

   public void onShow() {
      this.screens = new Vector();
      this.rankPanel = new RankScreen(this.midlet);
      this.tabs = new MenuStack(this.midlet);
      // The ranking panel is the only tab, added with id 5, so select(0) in onActivate always
      // picks it.
      this.tabs.add(this.rankPanel, 5);
      this.tabs.layout();
      this.dialog = new MenuList(0x67);
      this.push(this.tabs);
   }

   public void onActivate() {
      this.tabs.select(0);
   }

   public boolean handleEvent(Event e) {
      // the topmost screen gets the event first
      for(int i = 0; i < this.screens.size(); ++i) {
         // Index size - i - 1 starts at the top layer, so a popup or dialog can claim an event
         // before the tab stack does.
         if(((Widget)this.screens.elementAt(this.screens.size() - i - 1)).handleEvent(e)) {
            return true;
         }
      }

      switch(e.type) {
      case 5:
         return this.handleCommand(e);
      case 6:
         return this.handleNetwork(e);
      default:
         return false;
      }
   }

   public boolean handleCommand(Event e) {
      switch(e.param) {
      case 2303:
         MenuItem item = this.rankPanel.rankTable.getSelectedItem();
         if(item != null) {
            // A new popup is built on each selection rather than reused; its items hold the
            // player's name for the 2304 to 2306 cases.
            PopupMenu menu = new PopupMenu();
            menu.clear();
            menu.addItem(2304, "\u52a0\u4e3a\u597d\u53cb", 0, item.name);
            menu.addItem(2305, "\u53d1\u9001\u7559\u8a00", 0, item.name);
            menu.addItem(2306, "\u67e5\u770b\u73a9\u5bb6", 0, item.name);
            menu.addItem(2307, "\u53d6\u6d88");
            this.push(menu);
         }
         break;
      case 2304:
         // The popup is popped even when e.data is null, which returns to the ranking tab.
         item = (MenuItem)e.data;
         if(item != null) {
            GameCanvas.markQuit();
            // The code 100001 matches the case below, which reads a String[] from e.data.
            this.midlet.showMessageForm(item.name, 100001);
         }

         this.pop();
         break;
      case 2305:
         item = (MenuItem)e.data;
         if(item != null) {
            GameCanvas.markQuit();
            this.midlet.showMessageForm(item.name, 100000);
         }

         this.pop();
         break;
      case 2306:
         item = (MenuItem)e.data;
         if(item != null) {
            // The popup is replaced by the player screen, whose back key 2307 pops it again;
            // tabs.layout is not called on this path.
            PlayerScreen screen = new PlayerScreen(this.midlet);
            this.pop();
            this.push(screen);
            screen.setUser(item.name);
            screen.menu.setRightSoftKey(2307, "\u8fd4\u56de");
         }
         break;
      case 2307:
         // Shared back and cancel code; pop leaves the base tab stack in place.
         this.pop();
         break;
      case 100000:
         // Every message goes out as a CredentialsRequest with the nickname, with no public-post
         // branch, and the loading bar starts.
         String userInfo[] = (String[])e.data;
         if(userInfo != null) {
            CredentialsRequest request = new CredentialsRequest();
            request.setCredentials(userInfo[0], userInfo[1], Dance.nickname);
            Dance.getCanvas().sendMessage(request);
            LoadingBar.getInstance().start(30000, 130);
         }
         break;
      case 100001:
         String loginInfo[] = (String[])e.data;
         if(loginInfo != null) {
            ServerLoginRequest loginRequest = new ServerLoginRequest();
            // Index 1 is passed before index 0.
            loginRequest.setCredentials(loginInfo[1], loginInfo[0]);
            Dance.getCanvas().sendMessage(loginRequest);
            LoadingBar.getInstance().start(30000, 130);
         }
         break;
      default:
         return false;
      }

      return true;
   }

   public boolean handleNetwork(Event e) {
      switch(e.param) {
      case 547:
         // Results 0 to 4 show dialogs closed by 2307; no list is refreshed afterwards, and only
         // the loading bar is reset.
         ScoreResponse addFriendReply = (ScoreResponse)e.data;
         switch(addFriendReply.result) {
         case 0:
            this.dialog.clear();
            this.dialog.setText("\u6dfb\u52a0\u597d\u53cb\u6210\u529f\uff01");
            this.dialog.setMode(1, 3, 2307);
            this.push(this.dialog);
            break;
         case 1:
            this.dialog.clear();
            this.dialog.setText("\u5bf9\u65b9\u62d2\u7edd,\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2307);
            this.push(this.dialog);
            break;
         case 2:
            this.dialog.clear();
            this.dialog.setText("\u8be5\u7528\u6237\u4e0d\u5b58\u5728\u6216\u8005\u7528\u6237\u4e0d\u5728\u7ebf,\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2307);
            this.push(this.dialog);
            break;
         case 3:
            this.dialog.clear();
            this.dialog.setText("\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2307);
            this.push(this.dialog);
            break;
         case 4:
            this.dialog.clear();
            this.dialog.setText("\u8be5\u7528\u6237\u4e0d\u5728\u7ebf,\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2307);
            this.push(this.dialog);
         }

         LoadingBar.getInstance().reset();
         break;
      case 559:
         BalanceResponse reply = (BalanceResponse)e.data;
         // Only results 1 and 2 show a dialog; the loading bar is reset either way.
         if(reply.result == 1) {
            this.dialog.clear();
            this.dialog.setText("\u6b64\u7528\u6237\u4e0d\u5b58\u5728\uff0c\u53d1\u9001\u7559\u8a00\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2307);
            this.push(this.dialog);
         } else if(reply.result == 2) {
            this.dialog.clear();
            this.dialog.setText("\u53d1\u9001\u7559\u8a00\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2307);
            this.push(this.dialog);
         }

         LoadingBar.getInstance().reset();
         break;
      default:
         return false;
      }

      return true;
   }

   public void paint(Graphics g) {
      // Drawing runs from index 0 upward, so the top layer is painted over the tab stack.
      for(int i = 0; i < this.screens.size(); ++i) {
         ((Widget)this.screens.elementAt(i)).paint(g);
      }

   }

   public void push(Widget w) {
      this.screens.addElement(w);
   }

   public boolean pop() {
      // With only the tab stack left, pop returns false and keeps it.
      if(this.screens.size() > 1) {
         this.screens.removeElementAt(this.screens.size() - 1);
         return true;
      } else {
         return false;
      }
   }

   public void releaseMemory() {
      // Afterwards screens and tabs are null, so onShow must run again before this widget is used.
      if(this.screens != null) {
         this.screens.removeAllElements();
         this.screens = null;
      }

      this.tabs.releaseMemory();
      this.tabs = null;
      this.rankPanel = null;
      this.dialog = null;
      System.gc();
   }

   /**
    * Layer stack whose base is the tab stack; popups, dialogs and player screens are pushed above
    * it.
    */
   Vector screens;
   MenuStack tabs;
   public RankScreen rankPanel;
   Dance midlet;
   MenuList dialog;
}
