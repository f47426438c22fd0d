/*
 * Runs the music screen as a stack of widgets: a tabbed MenuStack holding the song list, the song
 * list screen and the options panel sits at the bottom, and dialogs and popups are pushed over it.
 * handleEvent first lets the top widget (current) consume an event. Otherwise it handles type-5
 * events that carry MenuItem data and type-6 events that carry response objects. A download goes
 * through three steps: an ItemRequest is sent, a DetailResponse starts a NetTask, and a completion
 * event with the song bytes saves the song and sends a TradeRequest. The downloading flag,
 * pendingSong and the static ProgressDialog.cancelRequested together keep a second download from
 * starting while one is running.
 */
package app.ui;

import app.net.packet.TradeRequest;
import app.net3.NetTask;
import app.query.DetailResponse;
import app.query.ItemCountResponse;
import app.query.ItemRequest;
import app.room.OptionsPanel;
import app.room.SongListPage;
import app.room.SongListScreen;

import ui.Event;
import ui.LoadingBar;
import ui.MenuItem;
import ui.MenuList;
import ui.MenuStack;
import ui.PopupMenu;
import ui.ProgressDialog;
import ui.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class MusicMenu extends Widget {
   /**
    * True from sending an ItemRequest until its DetailResponse or the 4012 timeout arrives; while
    * set, case 4004 only reports that a download is running.
    */
   public boolean downloading;
   public SongListPage songList;
   public SongListScreen songListPanel;
   OptionsPanel optionsPanel;
   public MenuStack menu;
   Dance midlet;
   /**
    * Top of the children stack and the only widget handleEvent offers events to before handling
    * them itself; null when the stack is empty.
    */
   Widget current;
   /**
    * Widgets drawn bottom to top; push and pop keep current equal to the last element.
    */
   Vector children = new Vector();
   /**
    * Set while waiting for the download details and painted over every child; cleared by either
    * the detail response or the timeout case.
    */
   LoadingBar loadingDialog;
   /**
    * The fetched song's details, held from the DetailResponse until the completion, cancel or
    * not-found case, so the saved song gets its id, level, delay and title.
    */
   DetailResponse pendingSong;
   /**
    * Shared by all instances; prepareDownload replaces it each time a download starts, and a
    * detail reply that arrives mid-download lays a notice over it.
    */
   public static ProgressDialog downloadProgress;
   /**
    * When true, the delete popup also offers the entry that raises 4505.
    */
   public boolean currentSongSet = false;

   public MusicMenu(Dance midlet) {
      this.midlet = midlet;
   }

   /**
    * Builds the three tabs in the order 2, 8, 9, which fixes the positions 0, 1, 2 that selectTab
    * uses; an existing songListPanel is kept instead of rebuilt.
    */
   public final void onShow() {
      this.menu = new MenuStack(this.midlet);
      this.songList = new SongListPage(this.midlet);
      if(this.songListPanel == null) {
         this.songListPanel = new SongListScreen(this.midlet);
      }

      this.songListPanel.setRightSoftKey(125, "返回");
      this.optionsPanel = new OptionsPanel(this.midlet);
      this.menu.add(this.songList, 2);
      this.menu.add(this.songListPanel, 8);
      this.menu.add(this.optionsPanel, 9);
      this.menu.layout();
      this.current = this.menu;
      this.push(this.menu);
   }

   public final void onActivate() {
      this.selectTab(2);
   }

   /**
    * Rebuilds the tab stack with a fresh panel only for the requested tab and null in the other
    * two slots, then selects that slot; tab 8, for example, yields [null, new SongListScreen,
    * null] with position 1 selected. The new stack is pushed over whatever is already in children,
    * and those earlier entries stay and are still painted underneath. An unknown tab leaves an
    * empty stack.
    */
   public final void switchTab(int tab) {
      this.menu = new MenuStack(this.midlet);
      switch(tab) {
      case 2:
         this.songList = new SongListPage(this.midlet);
         this.menu.add(this.songList, 2);
         this.menu.add(null, 8);
         this.menu.add(null, 9);
         this.menu.layout();
         this.menu.select(0);
         break;
      case 8:
         this.songListPanel = new SongListScreen(this.midlet);
         this.songListPanel.setRightSoftKey(125, "返回");
         this.menu.add(null, 2);
         this.menu.add(this.songListPanel, 8);
         this.menu.add(null, 9);
         this.menu.layout();
         this.menu.select(1);
         break;
      case 9:
         this.optionsPanel = new OptionsPanel(this.midlet);
         this.menu.add(null, 2);
         this.menu.add(null, 8);
         this.menu.add(this.optionsPanel, 9);
         this.menu.layout();
         this.menu.select(2);
      }

      this.menu.onActivate();
      this.current = this.menu;
      this.push(this.menu);
   }

   /**
    * Maps tab ids 2, 8, 9 to positions 0, 1, 2, the order onShow adds them in; any other id
    * selects nothing.
    */
   public final void selectTab(int tab) {
      switch(tab) {
      case 2:
         this.menu.select(0);
         return;
      case 8:
         this.menu.select(1);
         return;
      case 9:
         this.menu.select(2);
      default:
      }
   }

   /**
    * Creates a fresh shared progress dialog at a fixed position, called right before it is pushed
    * when a transfer starts.
    */
   public static final void prepareDownload() {
      downloadProgress = new ProgressDialog(52);
      downloadProgress.setPosition(32, 142);
   }

   /**
    * Only the top widget gets a first chance at the event; if it declines, type-5 and type-6
    * events are matched by param, and anything unmatched returns false.
    */
   public final boolean handleEvent(Event event) {
      if(this.current != null && this.current.handleEvent(event)) {
         return true;
      } else if(event.type == 5) {
         MenuList dialog;
         switch(event.param) {
         case 168:
            this.pop();
            return true;
         // Sends the request for the chosen song's value, then starts a loading bar with a 30000
         // limit whose second argument, 4012, matches the timeout case below, and closes the
         // confirm dialog.
         case 4002:
            this.downloading = true;
            ItemRequest request;
            (request = new ItemRequest()).setItemId(((MenuItem)event.data).value);
            Dance.getCanvas().sendMessage(request);
            this.loadingDialog = LoadingBar.newInstance();
            this.loadingDialog.start(30000, 4012);
            this.pop();
            return true;
         // Blocks a second download while a request awaits its reply or a fetched song awaits
         // saving; otherwise it offers a download entry carrying the song's value, which comes
         // back as the 4002 event data.
         case 4004:
            dialog = new MenuList(103);
            if(this.downloading || this.pendingSong != null) {
               dialog.setText("歌曲下载中...");
               dialog.setMode(1, 3, 4007);
               this.push(dialog);
               return true;
            }

            MenuItem song = (MenuItem)event.data;
            dialog.setText(song.name);
            dialog.addItemWithValue(4002, "下载", song.value);
            dialog.addItem(4007, "取消");
            this.push(dialog);
            return true;
         // The first entry's param is the wallet item's own value, so picking it raises whatever
         // event that value names.
         case 2267:
            MenuItem wallet = (MenuItem)event.data;
            (dialog = new MenuList(103)).setText(wallet.label);
            dialog.addItem(wallet.value, "现在" + wallet.label);
            dialog.addItem(4007, "取消");
            this.push(dialog);
            return true;
         case 4005:
            this.pop();
            return true;
         case 4007:
            this.pop();
            return true;
         // Clears the request state so 4004 accepts a new download, then reports the timeout.
         case 4012:
            this.downloading = false;
            this.loadingDialog = null;
            (dialog = new MenuList(96)).setText("获取歌曲链接地址超时");
            dialog.setMode(1, 3, 4007);
            this.push(dialog);
            return true;
         // The delete entry is always added, and when the clicked item has a name it becomes
         // preselected, because itemCount - 1 indexes it at that moment; cancel is added afterward
         // so it stays last.
         case 4502:
            PopupMenu popup = new PopupMenu();
            if(this.currentSongSet) {
               popup.addItem(4505, "设置为当前音乐");
            }

            popup.addItem(4504, "删除");
            MenuItem clicked;
            if((clicked = (MenuItem)event.data).name != null) {
               popup.setSelected(popup.itemCount - 1);
            }

            popup.addItem(4007, "取消");
            this.push(popup);
            return true;
         // Acts on the song list screen's current selection, not on the event data; with no
         // selection it only closes the popup. After saving with -1 levels and a null title and
         // data, it marks the song deleted in songList and refreshes the screen.
         case 4504:
            MenuItem selected;
            if((selected = this.songListPanel.songMenu.getSelectedItem()) != null) {
               GameCanvas.saveSong(selected.value, -1, -1, null, null, true);
               if(this.songList != null) {
                  this.songList.markDeleted(selected.value);
               }

               this.songListPanel.refresh();
            }

            this.pop();
            return true;
         // Closes the popup first, then raises a type-5 event with param 4503, which this class
         // has no case for.
         case 4505:
            this.pop();
            addEvent(5, 4503);
            return true;
         // Clears the shared busy flag and drops pendingSong so a new download can start.
         case 4995:
            ProgressDialog.cancelRequested = false;
            this.pop();
            this.pendingSong = null;
            return true;
         // event.data holds the song bytes. pendingSong must still be set here because the save,
         // the downloaded mark and the TradeRequest all read it, so it is cleared only after the
         // request is sent. The pop removes the progress dialog before the result dialog is
         // pushed.
         case 4997:
            ProgressDialog.cancelRequested = false;
            (dialog = new MenuList(96)).setText("下载完成");
            dialog.setMode(1, 3, 4005);
            this.pop();
            this.push(dialog);
            GameCanvas.saveSong(this.pendingSong.songId, this.pendingSong.level, this.pendingSong.delay, this.pendingSong.title, (byte[])event.data, false);
            if(this.songList != null) {
               this.songList.markDownloaded(this.pendingSong.songId);
            }

            this.songListPanel.refresh();
            TradeRequest trade;
            (trade = new TradeRequest()).setTrade(0, this.pendingSong.songId, 0);
            Dance.getCanvas().sendMessage(trade);
            this.pendingSong = null;
            return true;
         default:
            return false;
         }
      } else if(event.type == 6) {
         MenuList dialog;
         switch(event.param) {
         // Results 0 and 1 both report success and 2 reports failure; any other result pushes
         // nothing, yet the shared loading bar is reset either way.
         case 1284:
            ItemCountResponse countResponse = (ItemCountResponse)event.data;
            dialog = new MenuList(103);
            switch(countResponse.result) {
            case 0:
               dialog.clear();
               dialog.setText("设置音乐成功！");
               dialog.setMode(1, 3, 4007);
               this.push(dialog);
               break;
            case 1:
               dialog.clear();
               dialog.setText("设置音乐成功！");
               dialog.setMode(1, 3, 4007);
               this.push(dialog);
               break;
            case 2:
               dialog.clear();
               dialog.setText("设置音乐失败！");
               dialog.setMode(1, 3, 4007);
               this.push(dialog);
            }

            LoadingBar.getInstance().reset();
            break;
         case 1288:
            // The reply ends the waiting state whatever its result, so downloading and
            // loadingDialog are cleared before the result is checked.
            DetailResponse detail = (DetailResponse)event.data;
            this.downloading = false;
            this.loadingDialog = null;
            dialog = new MenuList(103);
            switch(detail.result) {
            case 0:
               // Keeps 10240 bytes of headroom: with 50000 free, a 45000-byte file is refused
               // because 39760 < 45000, while a 39000-byte file passes.
               if(GameCanvas.freeStorage - 10240 < detail.fileSize) {
                  dialog.setText("对不起，您的空间不够!您可以将音乐按大小排序，选择比较小的音乐");
                  dialog.setMode(1, 10, 4007);
                  this.push(dialog);
                  break;
               }

               // cancelRequested acts as the busy flag for the transfer: the first reply sets it
               // and starts the NetTask, while a reply arriving during a transfer only overlays a
               // notice on the existing progress dialog.
               if(!ProgressDialog.cancelRequested) {
                  ProgressDialog.cancelRequested = true;
                  prepareDownload();
                  this.push(downloadProgress);
                  this.pendingSong = detail;
                  // Fetch the MIDI version in place of an MP3 file.
                  if(detail.path.endsWith(".mp3")) {
                     // For "a/song.mp3", lastIndexOf finds the extension at index 7, the substring
                     // keeps "a/song." and the result is "a/song.mid".
                     detail.path = detail.path.substring(0, detail.path.lastIndexOf("mp3")) + "mid";
                  }

                  (new NetTask(100, detail.host, detail.path)).start();
               } else if(downloadProgress != null) {
                  (dialog = new MenuList(96)).setText("正在下载..");
                  dialog.setMode(1, 10, 4996);
                  downloadProgress.setOverlay(dialog);
               }
               break;
            case 1:
               dialog.setText("对不起，您不是房主!");
               dialog.setMode(1, 10, 4007);
               this.push(dialog);
               break;
            case 2:
               dialog.setText("获取下载信息出错!");
               dialog.setMode(1, 10, 4007);
               this.push(dialog);
               break;
            // Results 3 and 4 offer recharge entries 166 and 167 next to cancel instead of a
            // single-button notice.
            case 3:
               dialog.setText("对不起，您的G币不够!");
               dialog.addItem(166, "现在充值G币");
               dialog.addItem(4007, "取消");
               this.push(dialog);
               break;
            case 4:
               dialog.setText("对不起，您的M币不够!");
               dialog.addItem(167, "现在充值M币");
               dialog.addItem(4007, "取消");
               this.push(dialog);
            }

            LoadingBar.getInstance().reset();
            break;
         // Failure codes from the transfer get the same cleanup as cancel, but the progress dialog
         // is replaced by a not-found notice.
         case 200000:
         case 200001:
         case 200002:
         case 200004:
            ProgressDialog.cancelRequested = false;
            (dialog = new MenuList(96)).setText("找不到资源");
            dialog.setMode(1, 3, 4005);
            this.pop();
            this.push(dialog);
            this.pendingSong = null;
            return true;
         default:
            return false;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Draws from the bottom of the stack upward so the top widget lands last, then draws the
    * loading bar over everything.
    */
   public final void paint(Graphics g) {
      for(int i = 0; i < this.children.size(); ++i) {
         ((Widget)this.children.elementAt(i)).paint(g);
      }

      if(this.loadingDialog != null) {
         this.loadingDialog.paint(g);
      }

   }

   public final void push(Widget widget) {
      this.current = widget;
      this.children.addElement(widget);
   }

   /**
    * Returns false on an empty stack; after removing the top it points current at the new top, or
    * at null, which makes handleEvent stop delegating.
    */
   public final boolean pop() {
      if(this.children.size() > 0) {
         this.children.removeElementAt(this.children.size() - 1);
         if(this.children.size() > 0) {
            this.current = (Widget)this.children.elementAt(this.children.size() - 1);
         } else {
            this.current = null;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Empties the stack but keeps the vector, releases and nulls each panel, then asks for garbage
    * collection; onShow recreates the panels.
    */
   public final void releaseMemory() {
      if(this.children != null) {
         this.children.removeAllElements();
      }

      this.current = null;
      if(this.menu != null) {
         this.menu.releaseMemory();
         this.menu = null;
      }

      if(this.songList != null) {
         this.songList.releaseMemory();
         this.songList = null;
      }

      if(this.songListPanel != null) {
         this.songListPanel.releaseMemory();
         this.songListPanel = null;
      }

      if(this.optionsPanel != null) {
         this.optionsPanel.releaseMemory();
         this.optionsPanel = null;
      }

      System.gc();
   }
}
