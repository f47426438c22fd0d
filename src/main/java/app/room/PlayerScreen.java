package app.room;

import app.net.packet.ItemUseRequest;
import app.net.packet.PlayerInfo;
import app.net.packet.ShopListReply;
import app.net.packet.TokenRequest;
import app.query.ShapeRequest;
import app.ui.GameCanvas;
import app.ui.ShopMenu;

import ui.Event;
import ui.LoadingBar;
import ui.MenuItem;
import ui.PagedList;
import ui.Widget;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

// Player info panel: looks a player up by name (TokenRequest 683 -> PlayerInfo 684)
// and lists what the server returns. As a tab (onActivate) it shows your own entry; as
// My Show's 形象 tab it then lists your appearance items (props with a term, 655 -> 656),
// and picking one sets it (ShapeRequest 1291; ShopMenu shows the 1292 result).
public final class PlayerScreen extends Widget {

	public PagedList menu;

	Dance midlet;

	String userName;

	// A lookup sent by this panel is waiting for its 684
	boolean waiting;

	// Your own entry in My Show: the appearance list follows the 684
	boolean looks;

	public PlayerScreen(Dance midlet) {
		this.midlet = midlet;
		menu = new PagedList();
		menu.setCapacity(16);
		menu.setLeftSoftKey(0, "");
		menu.setRightSoftKey(125, "\u8fd4\u56de");
	}

	// Tab activated: show your own entry.
	public final void onActivate() {
		setUser(Dance.nickname);
	}

	// Looks up the named player.
	public final void setUser(String name) {
		userName = name;
		// looks is true only for your own name while ShopMenu is the current screen. Any other
		// lookup leaves the appearance list out.
		looks = name != null && name.equals(Dance.nickname) && GameCanvas.currentScreen instanceof ShopMenu;
		menu.clearItems();
		// A null or empty name sends no request and leaves waiting unchanged.
		if (name == null || name.length() == 0) {
			menu.addItem(null, 0, "\u6ca1\u6709\u73a9\u5bb6\u8d44\u6599", 0, 0xFFFFFF);
			return;
		}
		menu.addItem(name, 0, "\u6635\u79f0\uff1a" + name, 0, 0xFFFFFF);
		menu.addItem(name, 0, "\u6b63\u5728\u67e5\u8be2\u2026\u2026", 0, 0xFFFF00);
		TokenRequest request = new TokenRequest();
		request.setToken(name);
		Dance.getCanvas().sendMessage(request);
		// The bar runs for up to 30000 ms. The 684 branch in handleEvent resets it.
		LoadingBar.getInstance().start(30000, 130);
		waiting = true;
	}

	final void showInfo(PlayerInfo info) {
		menu.clearItems();
		// Status 0 is a found player and 2 is offline. Every other status shows the failure line.
		switch (info.status) {
		case 0: {
			// Falls back to the looked-up name when the reply carries none.
			String name = info.name != null && info.name.length() > 0 ? info.name : userName;
			menu.addItem(name, info.id, "\u6635\u79f0\uff1a" + name, 0, 0xFFFFFF);
			menu.addItem(name, info.id, "\u79f0\u53f7\uff1a" + (info.title != null ? info.title : ""), 0, 0xFFFFFF);
			// gender 0 shows one label; any other value shows the other.
			menu.addItem(name, info.id, "\u6027\u522b\uff1a" + (info.gender == 0 ? "\u7f8e\u5973" : "\u5e05\u54e5"), 0, 0xFFFFFF);
			String state;
			switch (info.state) {
			case 1:
				state = "\u7b49\u5f85";
				break;
			case 2:
				state = "\u5fd9\u788c";
				break;
			default:
				state = "\u7a7a\u95f2";
				break;
			}
			menu.addItem(name, info.id, "\u72b6\u6001\uff1a" + state, 0, 0xFFFFFF);
			menu.addItem(name, info.id, "ID\uff1a" + info.id, 0, 0xFFFFFF);
			break;
		}
		case 2:
			menu.addItem(userName, 0, "\u6635\u79f0\uff1a" + userName, 0, 0xFFFFFF);
			menu.addItem(userName, 0, "\u6b64\u7528\u6237\u76ee\u524d\u4e0d\u5728\u7ebf\uff01", 0, 0xFFFF00);
			break;
		default:
			menu.addItem(userName, 0, "\u6635\u79f0\uff1a" + userName, 0, 0xFFFFFF);
			menu.addItem(userName, 0, "\u67e5\u8be2\u7528\u6237\u5931\u8d25\uff01", 0, 0xFFFF00);
			break;
		}
	}

	public final boolean handleEvent(Event e) {
		if (menu.handleEvent(e)) {
			return true;
		}
		// Only a 684 that answers this panel's own lookup is taken. Clearing waiting stops a
		// second copy from rebuilding the list.
		if (e.type == 6 && e.param == 684 && waiting && e.data instanceof PlayerInfo) {
			waiting = false;
			LoadingBar.getInstance().reset();
			showInfo((PlayerInfo) e.data);
			// The appearance request goes out only after showInfo, so its rows are appended below
			// the info rows.
			if (looks) {
				ItemUseRequest request = new ItemUseRequest();
				request.setItemId(1);
				Dance.getCanvas().sendMessage(request);
				LoadingBar.getInstance().start(30000, 130);
			}
			return true;
		}
		// looks is cleared on the first 656, so later 656 events fall through and return false.
		if (e.type == 6 && e.param == 656 && looks) {
			looks = false;
			LoadingBar.getInstance().reset();
			ShopListReply reply = (ShopListReply) e.data;
			// A reply whose version is not 0 adds nothing. Only items with a positive rarity are
			// listed.
			for (int i = 0; reply.version == 0 && i < reply.itemCount; i++) {
				if (reply.rarities[i] > 0) {
					// The row value carries the item id. Picking the row posts 2251 with the row
					// as data.
					menu.addItem(userName, reply.itemIds[i], "\u5f62\u8c61\uff1a" + reply.itemCodes[i], 2251, 0x00FFFF);
				}
			}
			return true;
		}
		if (e.type == 5 && e.param == 2251) {
			ShapeRequest request = new ShapeRequest();
			// e.data is the picked MenuItem, and its value is the item id set in the 656 branch.
			request.setItemId(((MenuItem) e.data).value);
			Dance.getCanvas().sendMessage(request);
			return true;
		}
		return false;
	}

	public final void paint(Graphics g) {
		menu.paint(g);
	}

	public final void releaseMemory() {
		if (menu != null) {
			menu.releaseMemory();
			menu = null;
		}
		userName = null;
	}
}
