package app.ui;

import app.protocol.game.LogoutRequest;

import ui.Event;
import ui.LoadingBar;
import ui.MenuList;
import ui.UiPainter;
import ui.Widget;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

// The main menu: 8 icons (keys 1-8). 1 dance hall, 2 My Show, 3 music hall,
// 4 training room, 5 ranking, 6 settings, 7 cafe, 8 exit.
// Settings is a local list that also holds the entries 3 (rename, only for an
// auto-assigned account), 4 (change password) and 5 (log out) while logged in.
public final class HomeScreen extends Widget {

	public static HomeScreen instance;

	// Main menu names (the same order as the icons n0..n7 and the menuText frames)
	static final String[] labels = {"\u821e\u5385", "\u6211\u79c0", "\u97f3\u4e50\u5385", "\u7ec3\u529f\u623f",
			"\u6392\u884c\u699c", "\u8bbe\u7f6e", "\u5496\u5561\u5c4b", "\u9000\u51fa"};

	// Settings list commands (local)
	static final int CMD_SOUND = 170;
	static final int CMD_RENAME = 171;
	static final int CMD_PASSWORD = 172;
	static final int CMD_LOGOUT = 173;
	static final int CMD_BACK = 174;

	// Settings entries 3/4/5 present
	static boolean[] entries = new boolean[6];

	Dance midlet;

	int selected;

	MenuList settings;

	public HomeScreen(Dance midlet) {
		this.midlet = midlet;
		// The most recently constructed screen becomes instance.
		instance = this;
		setLeftSoftKey(0, "\u8fdb\u5165");
	}

	// Adds settings entry 3, 4 or 5; adding a present entry changes nothing.
	public final void addEntry(int id) {
		// Ids outside 3..5 are ignored, so the six-slot array is never overrun. The flags are
		// static and outlive this screen.
		if (id < 3 || id > 5 || entries[id]) {
			return;
		}
		entries[id] = true;
		// An open settings list is rebuilt at once. A closed one picks up the change on the next
		// buildSettings.
		if (settings != null) {
			buildSettings();
		}
	}

	// Removes settings entry 3, 4 or 5; removing a missing entry changes nothing.
	public final void removeEntry(int id) {
		if (id < 3 || id > 5 || !entries[id]) {
			return;
		}
		entries[id] = false;
		if (settings != null) {
			buildSettings();
		}
	}

	public final void onShow() {
		GameCanvas.loadMenuImages();
	}

	public final void onActivate() {
		GameCanvas.loadMenuImages();
	}

	// Runs main menu entry 0..7.
	final void open(int entry) {
		switch (entry) {
		case 0:
			// Event 110 carries the target as an Integer. Entries 3 and 7 post their own events
			// instead.
			Widget.addEventWithData(5, 110, new Integer(16));
			break;
		case 1:
			Widget.addEventWithData(5, 110, new Integer(20));
			break;
		case 2:
			Widget.addEventWithData(5, 110, new Integer(17));
			break;
		case 3:
			Widget.addEvent(5, 101);
			break;
		case 4:
			Widget.addEventWithData(5, 110, new Integer(21));
			break;
		case 5:
			// Settings opens as an overlay on this screen, not as a new screen.
			buildSettings();
			break;
		case 6:
			Widget.addEventWithData(5, 110, new Integer(19));
			break;
		case 7:
			Widget.addEvent(5, 114);
			break;
		default:
			break;
		}
	}

	final void buildSettings() {
		if (settings == null) {
			// The list is created once and then cleared and refilled, so an entry change while it
			// is open updates it in place.
			settings = new MenuList(118);
		} else {
			settings.clear();
		}
		settings.setMessage(labels[5]);
		// The label reflects musicVolume at build time, which is why the list is rebuilt after
		// each toggle.
		settings.addItem(CMD_SOUND, GameCanvas.musicVolume > 0 ? "\u97f3\u4e50\u97f3\u6548\uff1a\u5f00" : "\u97f3\u4e50\u97f3\u6548\uff1a\u5173");
		if (entries[3]) {
			settings.addItem(CMD_RENAME, "\u4fee\u6539\u6635\u79f0");
		}
		if (entries[4]) {
			settings.addItem(CMD_PASSWORD, "\u4fee\u6539\u5bc6\u7801");
		}
		if (entries[5]) {
			settings.addItem(CMD_LOGOUT, "\u6ce8\u9500");
		}
		// Back is both the last row and the right soft key, so either one closes the list.
		settings.addItem(CMD_BACK, "\u8fd4\u56de");
		settings.setRightSoftKey(CMD_BACK, "\u8fd4\u56de");
	}

	final void closeSettings() {
		if (settings != null) {
			settings.releaseMemory();
			settings = null;
		}
	}

	// Music and sound effects on/off together through the # key's switch (GameCanvas.handleKeyEvent), then saved.
	final void toggleSound() {
		// A synthetic key event reuses the canvas's own # switch. It must come before saveSettings
		// so the new state is what gets saved.
		Dance.getCanvas().handleKeyEvent(new Event(2, 11));
		GameCanvas.saveSettings();
	}

	final boolean handleSettings(Event e) {
		switch (e.param) {
		case CMD_SOUND:
			toggleSound();
			buildSettings();
			return true;
		case CMD_RENAME: {
			// Every command closes the overlay first. While settings is non-null, handleEvent
			// routes everything to it.
			closeSettings();
			RegisterPage page = new RegisterPage(midlet, (byte) 3);
			page.setValues(Dance.nickname, Dance.password, Dance.gender, null, null, null);
			page.setBackground(GameCanvas.backImage);
			GameCanvas.showScreen(page);
			return true;
		}
		case CMD_PASSWORD:
			closeSettings();
			Widget.addEvent(5, 107);
			return true;
		case CMD_LOGOUT:
			closeSettings();
			Dance.getCanvas().sendMessage(new LogoutRequest());
			// Settings is already closed here, so paint draws this bar itself.
			LoadingBar.getInstance().start(30000, 130);
			return true;
		case CMD_BACK:
			closeSettings();
			return true;
		default:
			return false;
		}
	}

	public final boolean handleEvent(Event e) {
		// While settings is open, the main menu ignores keys. Only command events (type 5) reach
		// handleSettings.
		if (settings != null) {
			if (settings.handleEvent(e)) {
				return true;
			}
			if (e.type == 5) {
				return handleSettings(e);
			}
			return false;
		}
		if (e.type == 2) {
			switch (e.param) {
			case 2: // keys 1-8
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				// Key codes 2..9 map to entries 0..7, and the key opens its entry at once.
				selected = e.param - 2;
				open(selected);
				return true;
			case 13: // up
				// Up and down both add 4 mod 8. With two rows of four, either one switches rows,
				// e.g. 1 -> 5 and 6 -> 2.
				selected = (selected + 4) % 8;
				return true;
			case 14: // down
				selected = (selected + 4) % 8;
				return true;
			case 15: // left
				// Adding 7 mod 8 steps back without going negative, so 0 wraps to 7.
				selected = (selected + 7) % 8;
				return true;
			case 16: // right
				selected = (selected + 1) % 8;
				return true;
			case 17: // fire
				open(selected);
				return true;
			default: // 0 (messages), # (sound), * are handled by GameCanvas
				return false;
			}
		}
		// The left soft key opens the current selection, like fire.
		if (e.type == 4 && e.param == 18) {
			open(selected);
			return true;
		}
		return false;
	}

	public final void paint(Graphics g) {
		if (GameCanvas.menuIcons == null) {
			GameCanvas.loadMenuImages();
		}
		if (GameCanvas.backImage != null) {
			g.drawImage(GameCanvas.backImage, 0, 0, 20);
		} else {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 128, 160);
		}
		// Title: the name of the selected entry between the left/right hints
		if (GameCanvas.sideImage != null) {
			g.drawImage(GameCanvas.sideImage, 20, 16, Graphics.LEFT | Graphics.VCENTER);
			UiPainter.drawTransformed(g, GameCanvas.sideImage, 108, 16, Graphics.RIGHT | Graphics.VCENTER, 2);
		}
		if (GameCanvas.menuSprites != null) {
			// The frames are in the same order as labels, so selected indexes both.
			GameCanvas.menuSprites.drawFrame(g, selected, 37, 8);
		} else {
			g.setColor(0xFFFF00);
			g.drawString(labels[selected], 64, 8 + Widget.textBaseline, Graphics.TOP | Graphics.HCENTER);
		}
		// Icons: two rows of four
		for (int i = 0; i < 8; i++) {
			// Columns at x 16, 48, 80 and 112; row tops at 40 and 88. E.g. entry 5 gives cx 48,
			// top 88.
			int cx = 16 + 32 * (i % 4);
			int top = 40 + 48 * (i / 4);
			if (i == selected) {
				UiPainter.drawBevelPanel(g, cx - 15, top - 3, 30, 44, -1);
			}
			if (GameCanvas.menuIcons != null && GameCanvas.menuIcons[i] != null) {
				g.drawImage(GameCanvas.menuIcons[i], cx, top, Graphics.TOP | Graphics.HCENTER);
			}
			g.setColor(i == selected ? 0xFFFF00 : 0xFFFFFF);
			g.drawString(String.valueOf(i + 1), cx, top + 25, Graphics.TOP | Graphics.HCENTER);
		}
		drawSoftKeys(g);
		UiPainter.drawBottomBar(g, 32, 142, 64);
		if (GameCanvas.loginMode > 0 && Dance.nickname != null) {
			g.setColor(0xFFFFFF);
			// The clip is saved and restored around a 60x18 box, so a long nickname is cut at the
			// bottom bar.
			int cx = g.getClipX();
			int cy = g.getClipY();
			int cw = g.getClipWidth();
			int ch = g.getClipHeight();
			g.setClip(34, 142, 60, 18);
			g.drawString(Dance.nickname, 64, 144 + Widget.textBaseline, Graphics.TOP | Graphics.HCENTER);
			g.setClip(cx, cy, cw, ch);
		}
		if (settings != null) {
			settings.paint(g);
		}
		// the request timer of the settings' log out (GameCanvas paints it on every other screen)
		LoadingBar.getInstance().paint(g);
	}

	public final void releaseMemory() {
		closeSettings();
		GameCanvas.unloadMenuImages();
	}
}
