/*
 * Hosts a tabbed social area with a forum page, a friend list and a mailbox, plus the popups,
 * dialogs and player screens layered over them. onShow must run first: it builds the tab stack and
 * the screens vector that handleEvent, paint, push and pop all use, and releaseMemory tears both
 * down again. Events go to the topmost layer first, and only unclaimed type 5 commands and type 6
 * network replies reach this class. Commands here build popups or send request packets, and
 * replies show a result dialog or refresh the affected page. The one dialog and the one command
 * popup are reused, so each use clears them first.
 */
package app.ui;

import app.net.packet.BalanceResponse;
import app.net.packet.BalanceResponse2;
import app.net.packet.CredentialsRequest;
import app.net.packet.LevelResponse2;
import app.net.packet.LoginRequest2;
import app.net.packet.LoginRequest3;
import app.net.packet.PositionRequest;
import app.net.packet.ScoreResponse;
import app.net.packet.ServerLoginRequest;
import app.net.packet.ShopInfoReply;
import app.room.ForumPage;
import app.room.MailboxScreen;
import app.room.PlayerScreen;
import app.room.UserListPage;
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

public final class FriendScreen extends Widget {

   /**
    * Only stores the midlet; every child widget is created in onShow, so nothing else here works
    * until that runs.
    */
   public FriendScreen(Dance midlet) {
      this.midlet = midlet;
   }

   public void onShow() {
      this.screens = new Vector();
      this.friendList = new UserListPage(this.midlet);
      this.mailPanel = new MailboxScreen(this.midlet);
      this.forumPage = new ForumPage(this.midlet);
      // The dialog and the popup built here are shared by every command and reply below, which is
      // why each use clears them before adding content.
      this.dialog = new MenuList(0x67);
      this.commandMenu = new PopupMenu();
      this.tabs = new MenuStack(this.midlet);
      // Tab ids 10, 13 and 11 land at positions 0, 1 and 2 in this order, which is the mapping
      // select relies on.
      this.tabs.add(this.forumPage, 10);
      this.tabs.add(this.friendList, 13);
      this.tabs.add(this.mailPanel, 11);
      this.tabs.layout();
      this.push(this.tabs);
   }

   /**
    * Given the add order in onShow, position 0 is the forum page.
    */
   public void onActivate() {
      this.tabs.select(0);
   }

   /**
    * Ids other than 10, 11 and 13 fall through the switch and leave the current tab unchanged.
    */
   public void select(int page) {
      // maps a tab id to its position in the tab stack
      switch (page) {
      case 10: this.tabs.select(0);
         break;
      case 11: this.tabs.select(2);
         break;
      case 13: this.tabs.select(1);
         break;
      }
   }

   public boolean handleEvent(Event e) {
      // the topmost screen gets the event first
      for(int i = 0; i < this.screens.size(); ++i) {
         // With three layers, i = 0, 1, 2 visits indices 2, 1, 0, so a popup on top can claim an
         // event before the tab stack at index 0 sees it.
         if(((Widget)this.screens.elementAt(this.screens.size() - i - 1)).handleEvent(e)) {
            return true;
         }
      }

      // Only events that no layer claimed get here; anything other than type 5 or 6 is reported as
      // unhandled.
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
      // 2201 is the cancel and back code used by popups, dialogs and player screens in this class;
      // pop never removes the tab stack, so on the base layer only the reselect has any effect.
      case 2201:
         this.tabs.reselect();
         this.pop();
         break;
      case 2202:
         Widget.addEvent(5, 125);
         break;
      case 2206:
         // Each popup item carries the friend's name as its extra argument, and the 2220 and 2221
         // cases read the chosen item back from e.data.
         MenuItem item = this.friendList.menu.getSelectedItem();
         if(item != null) {
            this.commandMenu.clear();
            this.commandMenu.addItem(2208, "\u5220\u9664\u597d\u53cb");
            this.commandMenu.addItem(2220, "\u53d1\u9001\u7559\u8a00", 0, item.name);
            this.commandMenu.addItem(2221, "\u67e5\u770b\u8d44\u6599", 0, item.name);
            this.commandMenu.addItem(2201, "\u53d6\u6d88");
            this.push(this.commandMenu);
         }
         break;
      case 2208:
         MenuItem selected = this.friendList.menu.getSelectedItem();
         if(selected != null) {
            // The selected friend's name is put in the request; the popup is popped even when
            // nothing was selected.
            LoginRequest3 request = new LoginRequest3();
            request.setPassword(selected.name);
            Dance.getCanvas().sendMessage(request);
         }

         this.pop();
         break;
      case 2210:
         // Mailbox actions; 2216 has no case in this switch, so handleCommand returns false for
         // it.
         this.commandMenu.clear();
         this.commandMenu.addItem(2215, "\u5220\u9664");
         this.commandMenu.addItem(2216, "\u5199\u7559\u8a00");
         this.commandMenu.addItem(2217, "\u5237\u65b0");
         this.commandMenu.addItem(2218, "\u6e05\u7a7a");
         this.commandMenu.addItem(2201, "\u53d6\u6d88");
         this.push(this.commandMenu);
         break;
      case 2215:
         item = this.mailPanel.listMenu.getSelectedItem();
         if(item != null) {
            // The selected entry's value goes first with 0 as the second argument; afterwards the
            // popup is popped and the mailbox page is requested again.
            PositionRequest deleteRequest = new PositionRequest();
            deleteRequest.setPosition(item.value, 0);
            Dance.getCanvas().sendMessage(deleteRequest);
         }

         this.pop();
         this.mailPanel.requestPage();
         break;
      case 2217:
         this.mailPanel.requestPage();
         this.pop();
         break;
      case 2218:
         PositionRequest clearRequest = new PositionRequest();
         // Unlike 2215, no selection is used: 0 and 1 are sent, and the page is not requested
         // again afterwards.
         clearRequest.setPosition(0, 1);
         Dance.getCanvas().sendMessage(clearRequest);
         this.pop();
         break;
      case 2220:
         item = (MenuItem)e.data;
         if(item != null) {
            // The code 100000 matches the case below, which reads a String[] from e.data.
            GameCanvas.markQuit();
            this.midlet.showMessageForm(item.name, 100000);
            this.pop();
         }
         break;
      case 2221:
         item = (MenuItem)e.data;
         if(item != null) {
            // The popup is popped before the player screen is pushed, so the screen sits directly
            // above the tabs and its back key 2201 pops it again.
            PlayerScreen screen = new PlayerScreen(this.midlet);
            this.pop();
            this.push(screen);
            this.tabs.layout();
            screen.setUser(item.name);
            screen.menu.setRightSoftKey(2201, "\u8fd4\u56de");
         }
         break;
      case 2223:
         item = (MenuItem)e.data;
         if(item != null) {
            GameCanvas.markQuit();
            // Same as 2220, but with code 100001, which matches the case further below.
            this.midlet.showMessageForm(item.name, 100001);
            this.pop();
         }
         break;
      case 2234:
         // Forum entries offer 2223 along with 2220 and 2221, while the friend-list popup offers
         // 2208 instead of 2223.
         MenuItem chatItem = this.forumPage.replyMenu.getSelectedItem();
         if(chatItem != null) {
            this.commandMenu.clear();
            this.commandMenu.addItem(2220, "\u53d1\u9001\u7559\u8a00", 0, chatItem.name);
            this.commandMenu.addItem(2223, "\u52a0\u4e3a\u597d\u53cb", 0, chatItem.name);
            this.commandMenu.addItem(2221, "\u67e5\u770b\u8d44\u6599", 0, chatItem.name);
            this.commandMenu.addItem(2201, "\u53d6\u6d88");
            this.push(this.commandMenu);
         }
         break;
      case 100000:
         // message[0] is sent on both routes and message[1] chooses between them; only the private
         // route starts the loading bar.
         String message[] = (String[])e.data;
         if(message != null) {
            // a message addressed to "\u5927\u5bb6" (everyone) goes out as a public post
            if(message[1].equals("\u5927\u5bb6")) {
               LoginRequest2 post = new LoginRequest2();
               post.setLogin(message[0], Dance.nickname);
               Dance.getCanvas().sendMessage(post);
            } else {
               CredentialsRequest cr = new CredentialsRequest();
               cr.setCredentials(message[0], message[1], Dance.nickname);

               Dance.getCanvas().sendMessage(cr);
               LoadingBar.getInstance().start(30000, 130);
            }
         }
         break;
      case 100001:
         String friendRequest[] = (String[])e.data;
         ServerLoginRequest loginRequest = new ServerLoginRequest();
         // The two fields are passed in reverse order, index 1 before index 0.
         loginRequest.setCredentials(friendRequest[1], friendRequest[0]);
         Dance.getCanvas().sendMessage(loginRequest);
         LoadingBar.getInstance().start(30000, 130);
         break;
      default:
         return false;
      }

      // Only the default branches return false, so every listed code counts as consumed.
      return true;
   }

   public boolean handleNetwork(Event e) {
      switch(e.param) {
      // Results 0 to 4 each show their own dialog, closed by 2201; any other value shows nothing,
      // but the friend list is still requested again and the loading bar reset.
      case 547:
         ScoreResponse scoreResponse = (ScoreResponse)e.data;
         switch(scoreResponse.result) {
         case 0:
            this.dialog.clear();
            this.dialog.setText("\u6dfb\u52a0\u597d\u53cb\u6210\u529f\uff01");
            this.dialog.setMode(1, 3, 2201);
            this.push(this.dialog);
            break;
         case 1:
            this.dialog.clear();
            this.dialog.setText("\u5bf9\u65b9\u62d2\u7edd,\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2201);
            this.push(this.dialog);
            break;
         case 2:
            this.dialog.clear();
            this.dialog.setText("\u8be5\u7528\u6237\u4e0d\u5b58\u5728\u6216\u8005\u7528\u6237\u4e0d\u5728\u7ebf,\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2201);
            this.push(this.dialog);
            break;
         case 3:
            this.dialog.clear();
            this.dialog.setText("\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2201);
            this.push(this.dialog);
            break;
         case 4:
            this.dialog.clear();
            this.dialog.setText("\u8be5\u7528\u6237\u4e0d\u5728\u7ebf,\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2201);
            this.push(this.dialog);
         }

         this.friendList.sendRequest();
         LoadingBar.getInstance().reset();
         break;
      case 552:
         // Only a nonzero result shows a dialog; the friend list is refreshed either way, and
         // unlike 547 the loading bar is not reset.
         LevelResponse2 deleteResponse = (LevelResponse2)e.data;
         if(deleteResponse.result != 0) {
            this.dialog.clear();
            this.dialog.setText("\u5220\u9664\u597d\u53cb\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2201);
            this.push(this.dialog);
         }

         this.friendList.sendRequest();
         break;
      case 557:
         ShopInfoReply mail = (ShopInfoReply)e.data;
         // Result 0 replaces the reply menu with three rows, the time, the sender and the body,
         // each keyed by the sender name; result 1 and every other value get two different
         // dialogs.
         if(mail.result == 0) {
            this.mailPanel.replyMenu.clearItems();
            this.mailPanel.replyMenu.addItem(mail.sender, 0, "\u65F6\u95F4\uFF1A" + mail.time, 0, 16777215);
            this.mailPanel.replyMenu.addItem(mail.sender, 0, "\u53D1\u4FE1\u4EBA\uFF1A" + mail.sender, 0, 16777215);
            this.mailPanel.replyMenu.addItem(mail.sender, 0, mail.text, 0, 16777215);
            this.mailPanel.showReplyMenu();
         } else if(mail.result == 1) {
            this.dialog.clear();
            this.dialog.setText("\u6b64\u90ae\u4ef6\u4e0d\u5b58\u5728\uff0c\u60a8\u65e0\u6cd5\u67e5\u770b\u6b64\u90ae\u4ef6\uff01");
            this.dialog.setMode(1, 3, 2201);
            this.push(this.dialog);
         } else {
            this.dialog.clear();
            this.dialog.setText("\u8bfb\u53d6\u90ae\u4ef6\u5931\u8d25\uff0c\u60a8\u65e0\u6cd5\u67e5\u770b\u6b64\u90ae\u4ef6\uff01");
            this.dialog.setMode(1, 3, 2201);
            this.push(this.dialog);
         }

         LoadingBar.getInstance().reset();
         break;
      case 559:
         BalanceResponse reply = (BalanceResponse)e.data;
         // Result 0, or any value other than 1 and 2, shows no dialog; the loading bar is reset in
         // every case.
         if(reply.result == 1) {
            this.dialog.clear();
            this.dialog.setText("\u6b64\u7528\u6237\u4e0d\u5b58\u5728\uff0c\u53d1\u9001\u7559\u8a00\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2201);
            this.push(this.dialog);
         } else if(reply.result == 2) {
            this.dialog.clear();
            this.dialog.setText("\u53d1\u9001\u7559\u8a00\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2201);
            this.push(this.dialog);
         }

         LoadingBar.getInstance().reset();
         break;
      case 566:
         BalanceResponse2 postReply = (BalanceResponse2)e.data;
         // Only result 1 shows a dialog; the loading bar is reset either way.
         if(postReply.result == 1) {
            this.dialog.clear();
            this.dialog.setText("\u53d1\u8a00\u5931\u8d25\uff01");
            this.dialog.setMode(1, 3, 2201);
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
      // Drawing runs from index 0 upward, so the top layer is painted last, over the others.
      for(int i = 0; i < this.screens.size(); ++i) {
         ((Widget)this.screens.elementAt(i)).paint(g);
      }

   }

   public void push(Widget w) {
      this.screens.addElement(w);
   }

   public boolean pop() {
      // Requiring more than one layer protects the tab stack at index 0; when it is the only
      // layer, pop returns false and nothing changes.
      if(this.screens.size() > 1) {
         this.screens.removeElementAt(this.screens.size() - 1);
         return true;
      } else {
         return false;
      }
   }

   public void releaseMemory() {
      // Afterwards screens and tabs are null, so onShow must run again before any event or paint
      // reaches this widget.
      if(this.screens != null) {
         this.screens.removeAllElements();
         this.screens = null;
      }

      this.tabs.releaseMemory();
      this.tabs = null;
      this.friendList = null;
      this.mailPanel = null;
      this.forumPage = null;
      this.commandMenu = null;
      this.dialog = null;
      System.gc();
   }

   /**
    * Layer stack: index 0 is the tab stack pushed in onShow, and later entries are popups, dialogs
    * or player screens drawn and queried on top of it.
    */
   Vector screens;
   public MenuStack tabs;
   Dance midlet;
   public UserListPage friendList;
   MailboxScreen mailPanel;
   ForumPage forumPage;
   MenuList dialog;
   PopupMenu commandMenu;
}
