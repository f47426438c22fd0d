package ui;

import javax.microedition.lcdui.Graphics;

import app.media.MidiPlayer;

// A small centered menu of options (up to 8), with an optional one-line
// header. Unlike MenuList it has no text body or status bar; items may carry
// an int and a String payload that the handler reads back from event.data.
public final class PopupMenu extends ScrollWidget {

	String message; // Header line

	MenuItem[] items; // Options list

	public int itemCount; // Number of options

	int selected; // Index of the selected option

	static MidiPlayer sound; // Option select sound

	// Creates an empty menu.
	public PopupMenu() {
		items = new MenuItem[8];
		width = 103;
		// With width 103 this gives x = (128 - 103) >> 1 = 12.
		x = (128 - width) >> 1; // Center
		updateLayout();
	}

	// Sets the select sound of all menus and lists (null = silent).
	public static final void setMusic(MidiPlayer player) {
		sound = player;
		MenuList.sound = player;
		// MenuList takes an extra int flag, 1 when a player is set and 0 when it is not.
		MenuList.soundEnabled = player != null ? 1 : 0;
		PagedList.sound = player;
	}

	// Sets the header line.
	public final void setMessage(String message) {
		this.message = message;
		if (message != null) {
			fitWidth(message);
		}
		updateLayout();
	}

	// Adds a new option.
	public final void addItem(int command, String label) {
		// Options past the eighth are dropped silently, but the layout is still recomputed.
		if (itemCount < items.length) {
			items[itemCount] = new MenuItem(command, label, true);
			++itemCount;
			fitWidth(label);
		}
		updateLayout();
	}

	// Adds a new option carrying an int and a String payload.
	public final void addItem(int command, String label, int value, String name) {
		if (itemCount < items.length) {
			items[itemCount] = new MenuItem(command, label, true);
			items[itemCount].value = value;
			items[itemCount].name = name;
			++itemCount;
			fitWidth(label);
		}
		updateLayout();
	}

	// Changes the text of an option.
	public final void setItemText(int index, String label) {
		if (index >= 0 && index < itemCount) {
			items[index].label = label;
			// The box only widens and never shrinks back. Only clear resets it to 103.
			fitWidth(label);
			updateLayout();
		}
	}

	// Disables an option.
	public final void disableItem(int index) {
		if (index >= 0 && index < itemCount) {
			items[index].enabled = false;
		}
	}

	// Selects an option.
	public final void setSelected(int index) {
		if (index >= 0 && index < itemCount) {
			selected = index;
		}
	}

	// Removes the header and all options.
	public final void clear() {
		message = null;
		for (int i = 0; i < itemCount; i++) {
			items[i] = null;
		}
		itemCount = 0;
		selected = 0;
		width = 103;
		x = (128 - width) >> 1; // Center
		updateLayout();
	}

	// Widens the box (up to the screen width) so that the text fits.
	final void fitWidth(String label) {
		// Text width plus 24 pixels of padding, capped at the 128-pixel screen. For example, text
		// 90 gives width 114 and x 7.
		if (label != null && TextUtil.textWidth(label) + 24 > width) {
			width = TextUtil.textWidth(label) + 24;
			if (width > 128) {
				width = 128;
			}
			x = (128 - width) >> 1; // Center
		}
	}

	// Height from the header and the number of options.
	final void updateLayout() {
		// 24 pixels of frame plus 14 per row, with the header counting as a row. For example, a
		// header and 3 options give 24 + 56 = 80 and y = (160 - 80) >> 1 = 40.
		height = 24 + 14 * (itemCount + (message != null ? 1 : 0));
		y = (160 - height) >> 1; // Center
	}

	// Moves the selection to the previous enabled option.
	final void selectPrevious() {
		// tries caps the walk at one full lap, so a menu with every option disabled still stops.
		// The caller must make sure itemCount > 0 first.
		int tries = itemCount;
		do {
			selected = (selected - 1);
			if (selected < 0)
				selected = (itemCount - 1);
		} while (!items[selected].enabled && --tries > 0);
		notifySelection();
	}

	// Moves the selection to the next enabled option.
	final void selectNext() {
		int tries = itemCount;
		do {
			selected = (selected + 1);
			if (selected >= itemCount)
				selected = 0;
		} while (!items[selected].enabled && --tries > 0);
		notifySelection();
	}

	// Posts the selected option.
	final void fire() {
		if (selected >= 0 && selected < itemCount && items[selected].enabled) {
			// The MenuItem goes along as the event data, so the handler can read its value and
			// name.
			Widget.addEventWithData(5, items[selected].command, items[selected]);
			notifySelection();
		}
	}

	public final boolean handleEvent(Event e) {
		if (e.type == 2) {
			switch (e.param) {
			case 3: // Move up
			case 13:
				if (itemCount > 0)
					selectPrevious();
				break;
			case 6: // Confirm
			case 17:
				fire();
				break;
			case 9: // Move down
			case 14:
				if (itemCount > 0)
					selectNext();
				break;
			default:
				break;
			}
			// Every key of type 2 is reported as handled, unknown ones included.
			return true;
		}
		if (e.type == 4) {
			if (e.param == 18) { // Left Softkey
				// A negative leftKey means no command is bound, so the left softkey fires the
				// selected option instead.
				if (leftKey >= 0)
					Widget.addEvent(5, leftKey);
				else
					fire();
			} else if (e.param == 19) { // Right Softkey
				if (rightKey >= 0)
					Widget.addEvent(5, rightKey);
			}
			return true;
		}
		return false;
	}

	public final void paint(Graphics g) {
		UiPainter.drawBevelPanel(g, x, y, width, height, backgroundColor);
		int row = 0;
		if (message != null) { // Header
			g.setColor(0xFFFF00);
			g.drawString(message, x + (width >> 1), y + 12 + Widget.textBaseline, Graphics.TOP | Graphics.HCENTER);
			row = 1;
		}
		if (itemCount > 0) {
			if (selected >= 0 && selected < itemCount) { // Selection
				// Rows are shifted down by one when a header is shown.
				UiPainter.drawPixelBlock(g, x + 2, y + 12 + 14 * (selected + row), width - 4, 14);
			}
			for (int i = 0; i < itemCount; i++) { // Options
				g.setColor(items[i].enabled ? 0xFFFFFF : 0x666666);
				if (items[i].label != null) {
					g.drawString(items[i].label, x + (width >> 1), y + 12 + 14 * (i + row) + Widget.textBaseline, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		drawSoftKeys(g);
	}

	// Plays the select sound.
	final void notifySelection() {
		// A sound that is still playing is not restarted.
		if (sound != null && !sound.isPlaying()) {
			sound.play();
		}
	}

	// Drops the options; the menu can be filled again afterwards.
	public final void releaseMemory() {
		clear();
		System.gc();
	}
}
