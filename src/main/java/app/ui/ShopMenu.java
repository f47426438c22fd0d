/*
 * Runs the shop screen as a stack of widgets: a four-tab MenuStack of player, shop, prop and
 * options panels sits at the bottom, and dialogs, option panels and a social screen are pushed
 * over it. Events are offered to every stacked widget from the top down, and any left over go to
 * handleCommand for type 5 and handleResult for type 6. Buying sends a request straight away.
 * Gifting leaves for an InputBox and keeps the pending choice in pendingAction until the entered
 * name returns as event 2260. Server replies become result dialogs, most of which carry 2250, the
 * param that reselects the menu and pops the top widget.
 */
package app.ui;

import app.net.packet.ChatRequest2;
import app.net.packet.DifficultyRequest;
import app.net.packet.ItemUpload;
import app.net.packet.LevelReply;
import app.net.packet.VipReply;
import app.query.CountResponse;
import app.room.ItemShopScreen;
import app.room.OptionsPanel;
import app.room.PlayerScreen;
import app.room.PropScreen;
import app.screen.InputBox;

import ui.Event;
import ui.LoadingBar;
import ui.MenuItem;
import ui.MenuList;
import ui.MenuStack;
import ui.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class ShopMenu extends Widget {
   public PlayerScreen shapePanel;
   public ItemShopScreen shopPanel;
   public PropScreen itemPanel;
   public OptionsPanel walletPanel;
   MenuStack menu;
   Dance midlet;
   Vector children = new Vector();
   /**
    * 0 when nothing is pending and 1 after the gift entry is chosen, so the shop selection is
    * sent; 2 sends the prop panel's selection instead. It is reset to 0 once a name is used.
    */
   int pendingAction;

   public ShopMenu(Dance midlet) {
      this.midlet = midlet;
   }

   /**
    * Adds the tabs in the order 12, 16, 8, 9, fixing the positions 0 to 3 that switchTab selects,
    * and clears any pending gift.
    */
   public final void onShow() {
      this.shapePanel = new PlayerScreen(this.midlet);
      this.shopPanel = new ItemShopScreen(this.midlet);
      this.itemPanel = new PropScreen(this.midlet);
      this.walletPanel = new OptionsPanel(this.midlet);
      this.menu = new MenuStack(this.midlet);
      this.menu.add(this.shapePanel, 12);
      this.menu.add(this.shopPanel, 16);
      this.menu.add(this.itemPanel, 8);
      this.menu.add(this.walletPanel, 9);
      this.menu.layout();
      this.push(this.menu);
      this.pendingAction = 0;
   }

   public final void onActivate() {
      this.menu.select(0);
   }

   /**
    * Rebuilds the stack with a fresh panel only for the chosen tab and reuses the existing panels
    * for the other three; tab 16, for example, replaces shopPanel and selects position 1. The new
    * stack is pushed over the old one, which stays in children and is still painted and offered
    * events. An unknown tab leaves an empty stack.
    */
   public final void switchTab(int tab) {
      this.menu = new MenuStack(this.midlet);
      switch(tab) {
      case 8:
         this.itemPanel = new PropScreen(this.midlet);
         this.menu.add(this.shapePanel, 12);
         this.menu.add(this.shopPanel, 16);
         this.menu.add(this.itemPanel, 8);
         this.menu.add(this.walletPanel, 9);
         this.menu.layout();
         this.menu.select(2);
         break;
      case 9:
         this.walletPanel = new OptionsPanel(this.midlet);
         this.menu.add(this.shapePanel, 12);
         this.menu.add(this.shopPanel, 16);
         this.menu.add(this.itemPanel, 8);
         this.menu.add(this.walletPanel, 9);
         this.menu.layout();
         this.menu.select(3);
         break;
      case 12:
         this.shapePanel = new PlayerScreen(this.midlet);
         this.menu.add(this.shapePanel, 12);
         this.menu.add(this.shopPanel, 16);
         this.menu.add(this.itemPanel, 8);
         this.menu.add(this.walletPanel, 9);
         this.menu.layout();
         this.menu.select(0);
         break;
      case 16:
         this.shopPanel = new ItemShopScreen(this.midlet);
         this.menu.add(this.shapePanel, 12);
         this.menu.add(this.shopPanel, 16);
         this.menu.add(this.itemPanel, 8);
         this.menu.add(this.walletPanel, 9);
         this.menu.layout();
         this.menu.select(1);
      }

      this.menu.onActivate();
      this.push(this.menu);
   }

   /**
    * Every widget on the stack may consume the event, not just the top one, so a lower menu can
    * act when the dialogs above it decline.
    */
   public final boolean handleEvent(Event event) {
      int i = 0;

      // Offer the event to the stacked widgets from the top down first.
      while(true) {
         if(i < this.children.size()) {
            if(((Widget)this.children.elementAt(this.children.size() - i - 1)).handleEvent(event)) {
               return true;
            }

            ++i;
            continue;
         }

         switch(event.type) {
         case 5:
            return this.handleCommand(event);
         case 6:
            return this.handleResult(event);
         default:
            return false;
         }
      }
   }

   public final boolean handleCommand(Event event) {
      OptionsPanel options;
      MenuItem item;
      switch(event.param) {
      case 168:
         this.pop();
         return true;
      // Shared back and cancel param: reselects the current tab before removing the top widget.
      case 2250:
         this.menu.reselect();
         this.pop();
         return true;
      // The new panel's right soft key raises 2250, so backing out pops it again.
      case 2256:
         options = new OptionsPanel(this.midlet);
         options.menu.setRightSoftKey(2250, "返回");
         this.push(options);
         this.menu.onActivate();
         options.onActivate();
         return true;
      // The first entry's param is the item's own value, so choosing it raises whatever event that
      // value names.
      case 2267:
         item = (MenuItem)event.data;
         MenuList recharge;
         (recharge = new MenuList(103)).setText(item.label);
         recharge.addItem(item.value, "现在" + item.label);
         recharge.addItem(2250, "取消");
         this.push(recharge);
         return true;
      // Buy carries the item's value so case 2258 receives it as event data; the gift entry
      // carries none, because 2260 reads the shop selection instead.
      case 2257:
         MenuItem clicked = (MenuItem)event.data;
         if(clicked != null) {
            MenuList dialog;
            (dialog = new MenuList(103)).setText(clicked.name);
            dialog.addItemWithValue(2258, "购买", clicked.value);
            dialog.addItem(2259, "赠送");
            dialog.addItem(2250, "取消");
            this.push(dialog);
         }

         return true;
      // The request and the 30000/130 loading bar happen only when an item came with the event;
      // the dialog is popped either way.
      case 2258:
         item = (MenuItem)event.data;
         if(item != null) {
            DifficultyRequest request;
            (request = new DifficultyRequest()).setDifficulty(item.value);
            Dance.getCanvas().sendMessage(request);
            LoadingBar.getInstance().start(30000, 130);
         }

         this.pop();
         return true;
      // Records the gift choice before popping the dialog, calls GameCanvas.markQuit and shows an
      // InputBox tagged with requestId 2260, the case that consumes the entered name.
      case 2259:
         this.pendingAction = 1;
         this.pop();
         GameCanvas.markQuit();
         InputBox input;
         (input = new InputBox(this.midlet, "赠送给：", 16, 2, 0, null)).requestId = 2260;
         this.midlet.show(input);
         return true;
      // A null name leaves pendingAction unchanged. Otherwise the branch for the pending choice
      // reads its panel's current selection, sends the request with the name, and resets
      // pendingAction even when nothing was selected.
      case 2260:
         String recipient;
         if((recipient = (String)event.data) != null) {
            if(this.pendingAction == 1) {
               MenuItem selected;
               if((selected = this.shopPanel.menu.getSelectedItem()) != null) {
                  ChatRequest2 gift;
                  (gift = new ChatRequest2()).configure(selected.value, recipient);
                  Dance.getCanvas().sendMessage(gift);
                  LoadingBar.getInstance().start(30000, 130);
               }

               this.pendingAction = 0;
            } else if(this.pendingAction == 2) {
               MenuItem selectedItem;
               if((selectedItem = this.itemPanel.menu.getSelectedItem()) != null) {
                  ItemUpload upload;
                  (upload = new ItemUpload()).setItem(selectedItem.value, recipient);
                  Dance.getCanvas().sendMessage(upload);
                  LoadingBar.getInstance().start(30000, 130);
               }

               this.pendingAction = 0;
            }
         }

         return true;
      // The social screen is set up before it is pushed, and its rank list's back key is mapped to
      // 2250 so it closes like a dialog.
      case 2264:
         SocialScreen social;
         (social = new SocialScreen(this.midlet)).onShow();
         social.rankPanel.list.setRightSoftKey(2250, "返回");
         social.onActivate();
         this.push(social);
         return true;
      default:
         return false;
      }
   }

   public final boolean handleResult(Event event) {
      MenuList dialog;
      switch(event.param) {
      // Results 2 and 3 offer recharge entries 166 and 167 with a 2250 cancel, and the other
      // listed results give a one-button notice; an unlisted result pushes nothing. The loading
      // bar is reset in every case.
      case 646:
         LevelReply reply = (LevelReply)event.data;
         dialog = new MenuList(103);
         switch(reply.result) {
         case 0:
            dialog.setText("购买道具成功！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
            break;
         case 1:
            dialog.setText("购买道具失败！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
            break;
         case 2:
            dialog.setText("您的G币不够！");
            dialog.addItem(166, "现在充值G币");
            dialog.addItem(2250, "取消");
            this.push(dialog);
            break;
         case 3:
            dialog.setText("您的M币不够！");
            dialog.addItem(167, "现在充值M币");
            dialog.addItem(2250, "取消");
            this.push(dialog);
            break;
         case 4:
            dialog.setText("您拥有的道具数量已经达到系统上限！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
            break;
         case 5:
            dialog.setText("您的等级太低！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
            break;
         case 6:
            dialog.setText("您已经拥有此道具！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
         }

         LoadingBar.getInstance().reset();
         return true;
      // Same pattern for gift replies, where results 4 and 5 carry the recharge entries.
      case 648:
         VipReply vipReply = (VipReply)event.data;
         dialog = new MenuList(103);
         switch(vipReply.result) {
         case 0:
            dialog.setText("赠送道具成功！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
            break;
         case 1:
            dialog.setText("赠送道具失败！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
            break;
         case 2:
            dialog.setText("您还没有登陆！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
            break;
         case 3:
            dialog.setText("对方拥有的道具数量已经达到系统上限，不能再接收新的道具！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
            break;
         case 4:
            dialog.setText("您的G币不够！");
            dialog.addItem(166, "现在充值G币");
            dialog.addItem(2250, "取消");
            this.push(dialog);
            break;
         case 5:
            dialog.setText("您的M币不够！");
            dialog.addItem(167, "现在充值M币");
            dialog.addItem(2250, "取消");
            this.push(dialog);
            break;
         case 6:
            dialog.setText("您已经拥有此道具，不能赠送此道具！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
         }

         LoadingBar.getInstance().reset();
         return true;
      // Unlike the two cases above, this reply leaves the loading bar untouched.
      case 1292:
         CountResponse response = (CountResponse)event.data;
         dialog = new MenuList(103);
         switch(response.result) {
         case 0:
            dialog.setText("设置形象成功！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
            break;
         case 1:
            dialog.setText("您已经设置过此形象！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
            break;
         case 2:
            dialog.setText("设置形象失败！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
            break;
         case 3:
            dialog.setText("您的等级不够，不能使用此形象！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
            break;
         case 4:
            dialog.setText("您的性别不符合此形象，设置形象失败！");
            dialog.setMode(1, 3, 2250);
            this.push(dialog);
         }

         return true;
      default:
         return false;
      }
   }

   /**
    * Draws the stack bottom up so the top widget is painted last.
    */
   public final void paint(Graphics g) {
      for(int i = 0; i < this.children.size(); ++i) {
         ((Widget)this.children.elementAt(i)).paint(g);
      }

   }

   public final void push(Widget widget) {
      this.children.addElement(widget);
   }

   /**
    * Returns false when empty; no field tracks the top, since handleEvent walks the whole stack.
    */
   public final boolean pop() {
      if(this.children.size() > 0) {
         this.children.removeElementAt(this.children.size() - 1);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Drops the stack vector itself, releases and nulls the tab stack and each panel, then requests
    * garbage collection.
    */
   public final void releaseMemory() {
      if(this.children != null) {
         this.children.removeAllElements();
         this.children = null;
      }

      if(this.menu != null) {
         this.menu.releaseMemory();
         this.menu = null;
      }

      if(this.shapePanel != null) {
         this.shapePanel.releaseMemory();
         this.shapePanel = null;
      }

      if(this.shopPanel != null) {
         this.shopPanel.releaseMemory();
         this.shopPanel = null;
      }

      if(this.itemPanel != null) {
         this.itemPanel.releaseMemory();
         this.itemPanel = null;
      }

      if(this.walletPanel != null) {
         this.walletPanel.releaseMemory();
         this.walletPanel = null;
      }

      System.gc();
   }
}
