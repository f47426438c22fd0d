package ui;

import javax.microedition.lcdui.Graphics;
import app.media.BinaryUtils;
import app.media.FrameStrip;
import app.media.MidiPlayer;

// A list of selectable options from which to choose.
// May contain an optional text message above a list of items, each of which
// may be highlighted/selected.
// May contain an optional "status bar" between the text and the items. If
// enabled, it can be in time limit mode (a remaining time) or progress mode
// (that incrementally approaches 100%). It can also handle scrolling
// additional text under the message if the combination of all elements
// takes more than 8 rows.
public final class MenuList extends ScrollWidget {

	String message; // Message
	/**
	 * paint treats any value above 1 as a scrolling message and any value above 0 as one row of
	 * layout.
	 */
	int messageState; // Message state: 0=none, 1=short, 17=scrolling
	String[][] pageLines; // Scrolling text
	int pageIndex; // Scrolling text index
	boolean paging; // Scrolling text paging
	boolean cycling; // Scrolling text cycling
	int visibleCount; // No. of scrolling text lines visible
	int maxVisible = 5; // Limit of scrolling text lines visible
	int textX; // Scrolling text DX
	int textScrollY; // Scrolling text Y offset

	int selected = 0; // Index of the selected option.

	MenuItem[] items; // Options list
	/**
	 * Capped at 5 by the add methods, which is the size of the array made in the constructor.
	 */
	byte itemCount; // Number of options
	/**
	 * Rows given to options while overflow is set. adjustLayout lowers it and clear() restores 5.
	 */
	int pageSize = 5; // Limit of visible options
	public boolean overflow; // Indicates if there are more options

	int mode; // Status bar mode (0=none, 1=timer, 2=progress)
	int progress; // Progress percentage
	int timeoutAction; // Remaining time timer called event
	long lastTick; // Remaining time timer timestamp
	int remaining; // Remaining time (in seconds)
	int total; // Total seconds
	/**
	 * update is called once from each paint, so this counts painted frames.
	 */
	int frameCounter; // animation frame counter, also scrolling text timer
	javax.microedition.lcdui.Image background;

	/**
	 * Shared by all instances and loaded by the first constructor. Frame indices follow the
	 * addFrame order there.
	 */
	static FrameStrip sprites; // Status bar frames
	static MidiPlayer sound; // Option select sound
	static int soundEnabled;

	// Creates the list with the given width.
	public MenuList(int width) {
		// paint draws the status bar 110 px wide, centered in the panel.
		if (width < 114) width = 114; // Minimum width needed for status bar
		this.width = width;
		// Calculate message text DX
		int cols = (width - 24) / Widget.charWidth;
		// Centers the span of whole characters. E.g. width 114 with a 6 px char width gives cols
		// 15 and textX (114 - 90) / 2 = 12.
		textX = (width - (cols * Widget.charWidth)) >> 1;
		items = new MenuItem[5];
		// Frames 0-2 (9 px tall) are the bar's left edge, middle and right edge. Frames 3-5 (8 px
		// tall) are the fill's start, segment and end, in the order paint indexes them.
		if (sprites == null) { // Initialize (once)
			sprites = new FrameStrip(BinaryUtils.loadImage("g"), 6);
			// Progress bar frames
			for (int i = 0; i < 3; i++) {
				sprites.addFrame(3 * i, 8, 3, 9);
			}
			// Progress bar frames
			for (int i = 0; i < 3; i++) {
				sprites.addFrame(3 * i, 0, 3, 8);
			}
		}
		// Assumes a 128 px wide screen. E.g. width 114 gives x 7.
		x = (128 - width) >> 1; // Center
	}

	// Sets message text.
	public final void setMessage(String message) {
		if (message != null) { // Set
			this.message = message;
			messageState = 1;
			// If the message width is bigger than available space...
			if (TextUtil.textWidth(message) > (width - 24 - 8)) {
				messageState = 17;
			}
		}
		// Message shares space with items and status bar
		if (messageState > 0 && ((messageState > 0 ? 1 : 0) + (visibleCount) + (mode == 2 || mode == 3 ? 1 : 0)) + (overflow ? pageSize : itemCount) > 8) {
			adjustLayout();
		}
		// 12 px of border above and below, plus 14 px per row. E.g. a message, a bar and 3 options
		// give 24 + 70 = 94, and y = 33 on the 160 px screen.
		height = 24 + ((14 * ((overflow ? pageSize : itemCount) + (messageState > 0 ? 1 : 0) + (visibleCount) + (mode == 2 || mode == 3 ? 1 : 0))));
		y = (160 - height) >> 1; // Center
	}

	public final void setText(String source) {
		if (source == null) // Invalid text
			return;
		// Always a single page, and cycling is cleared below, so update never switches pages for
		// text set here.
		pageLines = new String[1][];
		pageLines[0] = TextUtil.wrapText(source, width - 24);
		if (pageLines == null) // Invalid text
			return;
		// If the split text is longer than the available space, allow scrolling
		// If the split text is shorter than the available space, use wrapped
		// lines
		if (pageLines[0].length <= maxVisible) {
			visibleCount = pageLines[0].length;
			paging = false;
		} else {
			visibleCount = maxVisible;
			paging = true;
			// Restarting the counter makes the text wait 40 frames before it starts to scroll.
			frameCounter = 0;
		}
		cycling = false;
		pageIndex = 0;
		// Scrolling text shares space with message and status bar
		if (visibleCount > 0 && ((messageState > 0 ? 1 : 0) + (visibleCount) + (mode == 2 || mode == 3 ? 1 : 0)) + (overflow ? pageSize : itemCount) > 8) {
			adjustLayout();
		}
		height = 24 + ((14 * ((overflow ? pageSize : itemCount) + (messageState > 0 ? 1 : 0) + (visibleCount) + (mode == 2 || mode == 3 ? 1 : 0))));
		y = (160 - height) >> 1; // Center
	}

	// Sets the background image.
	public final void setImage(javax.microedition.lcdui.Image image) {
		background = image;
	}

	// Adds a new option.
	public final void addItem(int id, String label) {
		// Options past the fifth are dropped without notice, but the layout is still recomputed.
		if (itemCount < 5) {
			items[itemCount] = new MenuItem(id, label, true);
			++itemCount;
		}
		if (itemCount > 0) { // Apply
			// Once set, overflow stays set until clear().
			if (itemCount > pageSize)
				overflow = true;
			// Messages share space with items and status bar
			if (((messageState > 0 ? 1 : 0) + (visibleCount) + (mode == 2 || mode == 3 ? 1 : 0)) + (overflow ? pageSize : itemCount) > 8) {
				adjustLayout();
			}
		}
		height = 24 + ((14 * ((overflow ? pageSize : itemCount) + (messageState > 0 ? 1 : 0) + (visibleCount) + (mode == 2 || mode == 3 ? 1 : 0))));
		y = (160 - height) >> 1; // Center
	}

	// Adds a new option with a value.
	public final void addItemWithValue(int id, String label, int value) {
		if (itemCount < 5) {
			items[itemCount] = new MenuItem(id, label, true);
			items[itemCount].value = value;
			++itemCount;
		}
		if (itemCount > 0) { // Apply
			if (itemCount > pageSize)
				overflow = true;
			// Messages share space with items and status bar
			if (((messageState > 0 ? 1 : 0) + (visibleCount) + (mode == 2 || mode == 3 ? 1 : 0)) + (overflow ? pageSize : itemCount) > 8) {
				adjustLayout();
			}
		}
		height = 24 + ((14 * ((overflow ? pageSize : itemCount) + (messageState > 0 ? 1 : 0) + (visibleCount) + (mode == 2 || mode == 3 ? 1 : 0))));
		y = (160 - height) >> 1; // Center
	}

	// Adds a new option with an accelerator hint.
	public final void addItemWithHint(int id, String label, String hint) {
		if (itemCount < 5) {
			items[itemCount] = new MenuItem(id, label, true);
			items[itemCount].name = hint;
			++itemCount;
		}
		if (itemCount > 0) { // Apply
			if (itemCount > pageSize)
				overflow = true;
			// Messages share space with items and status bar
			if (((messageState > 0 ? 1 : 0) + (visibleCount) + (mode == 2 || mode == 3 ? 1 : 0)) + (overflow ? pageSize : itemCount) > 8) {
				adjustLayout();
			}
		}
		height = 24 + ((14 * ((overflow ? pageSize : itemCount) + (messageState > 0 ? 1 : 0) + (visibleCount) + (mode == 2 || mode == 3 ? 1 : 0))));
		y = (160 - height) >> 1; // Center
	}

	// Disables an option.
	public final void disableItem(int index) {
		if (index >= 0 && index < itemCount) {
			// Disabled options are skipped by selectPrevious and selectNext and ignored on
			// confirm.
			items[index].enabled = false;
		}
	}

	// Selects an option.
	public final void setSelected(int index) {
		if (index >= 0 && index < itemCount) {
			// Out-of-range indexes are ignored and the current selection is kept.
			selected = index;
		}
	}

	// Clears the message, the scrolling text, the options and the status bar.
	public final void clear() {
		// Clear old message
		message = null;
		messageState = 0;
		// Clear old scrolling text
		if (pageLines != null) {
			for (int i = pageLines.length - 1; i >= 0; i--) {
				if (pageLines[i] != null) {
					for (int j = pageLines[i].length - 1; j >= 0; j--) {
						pageLines[i][j] = null;
					}
					pageLines[i] = null;
				}
			}
		}
		// Undoes the limits that adjustLayout may have lowered.
		maxVisible = 5;
		pageLines = null;
		paging = false;
		cycling = false;
		pageIndex = 0;
		textScrollY = 0;
		visibleCount = 0;
		// Clear old options
		if (items != null) {
			for (int i = 0; i < itemCount; i++) {
				items[i] = null;
			}
		}
		itemCount = 0;
		selected = 0;
		pageSize = 5;
		overflow = false;
		mode = 0;
		progress = 0;
		timeoutAction = 0;
		lastTick = 0;
		remaining = 0;
		total = 0;
		// background, width, x, y and frameCounter are kept. height is not recomputed until the
		// next set or add call.
		System.gc();
	}

	// Moves the selection to the previous option.
	public final void selectPrevious() {
		// If an option is selected...
		if (this.selected != -1) {
			// Select the previous one, unless it's the first one.
			do {
				// Wraps from the first option to the last and skips disabled ones, so at least one
				// option must be enabled. A selection of -1 jumps to 0 even if that option is
				// disabled.
				selected = (selected - 1);
				if (selected < 0)
					selected = (itemCount - 1);
			} while (!items[selected].enabled);
		} else
			// Select the first option if none is selected.
			selected = 0;
		// The select sound plays on every move.
		notifySelection();
	}

	// Moves the selection to the next option.
	public final void selectNext() {
		if (selected != -1) {
			// Select the next one, unless it's the last one.
			do {
				// Wraps from the last option to the first, with the same enabled-option rule as
				// selectPrevious.
				selected = (selected + 1);
				if (selected >= itemCount)
					selected = 0;
			} while (!items[selected].enabled);
		} else
			// Select the first option if none is selected.
			selected = 0;
		notifySelection();
	}

	// Enables/Disables status bar and sets it up.
	public final void setMode(int mode, int remaining, int timeoutAction) {
		this.mode = mode;
		// Mode 3 is laid out and drawn like mode 2, but update only runs timers for modes 1 and 2.
		if (this.mode == 2 || this.mode == 3) {
			if (width < 110) { // Set the correct default if needed
				width = 120;
				x = (128 - width) >> 1; // Center
			}
			height = 24 + ((14 * (itemCount + (messageState > 0 ? 1 : 0) + (visibleCount) + (this.mode == 2 || this.mode == 3 ? 1 : 0))));
			y = (160 - height) >> 1; // Center
		}
		// Reset/clear values
		lastTick = 0;
		this.remaining = remaining;
		// total is the divisor for the progress percentage, so mode 2 needs a positive remaining.
		total = remaining;
		progress = 0;
		// A negative action keeps the previously set one.
		if (timeoutAction >= 0) {
			this.timeoutAction = timeoutAction;
		}
	}

	// Updates timers (status bar).
	public final void update() {
		// Timer (remaining seconds)
		switch (this.mode) {
		case 1:
			if ((System.currentTimeMillis() - lastTick) >= 1000) {
				lastTick = System.currentTimeMillis();
				remaining--;
				// remaining keeps falling, so the event is queued again every second until the
				// mode changes.
				if (remaining < 0) { // Time run out
					Widget.addEvent(5, timeoutAction);
				}
			}
			break;
		case 2:
			if (lastTick == 0) // Initialize timer
				lastTick = System.currentTimeMillis();
			else {
				// Progress Bar: Calculate percentage
				progress = (int) (((total - remaining) * 1000) + (System.currentTimeMillis() - lastTick));
				progress /= total;
				progress /= 10;
				if ((System.currentTimeMillis() - lastTick) >= 1000) { // Next second
					lastTick = System.currentTimeMillis();
					remaining--;
					// Fires at zero rather than below zero, so the bar reaches 100 together with
					// the event. Like mode 1, it repeats every second.
					if (remaining <= 0) { // Time run out
						Widget.addEvent(5, timeoutAction);
					}
				}
			}
			break;
		}
		// Text stays still for the first 40 frames after a reset, then moves up 1 px per frame.
		if (frameCounter > 40) {
			if (paging) {
				textScrollY--;
				// If the end of the page has been reached...
				if (pageLines != null && pageLines[pageIndex] != null && 2 - textScrollY > 14 * pageLines[pageIndex].length) {
					// Show the next page.
					if (cycling) {
						// Pages wrap back to the first.
						pageIndex = (++pageIndex % pageLines.length);
						if (pageLines[pageIndex].length <= maxVisible) {
							visibleCount = pageLines[pageIndex].length;
							paging = false;
						} else {
							visibleCount = maxVisible;
							paging = true;
						}
						frameCounter = 0;
					}
					// Restarts at the bottom of the visible rows so the text enters from below.
					textScrollY = (14 * maxVisible) - 1;
				}
			} else if (cycling) { // No scrolling, wait before cycling
				pageIndex = (++pageIndex % pageLines.length);
				if (pageLines[pageIndex].length <= maxVisible) {
					visibleCount = pageLines[pageIndex].length;
					paging = false;
				} else {
					visibleCount = maxVisible;
					paging = true;
				}
				frameCounter = 0;
			}
		}
		frameCounter++;
	}

	public final boolean handleEvent(Event e) {
		if (e.type == 2) {
			// In timer mode, any event of type 2 or 4 fires the timeout action and is consumed.
			if (mode == 1) {
				Widget.addEvent(5, timeoutAction); // Anykey action
				return true;
			}
			switch (e.param) {
			case 3: // Move up
			case 13:
				if (itemCount <= 0)
					break;
				selectPrevious();
				break;
			case 6: // Confirm
			case 17:
				if (selected >= 0 && selected < itemCount) {
					if (items[selected].enabled) {
						Widget.addEventWithData(5, items[selected].command, items[selected]);
						notifySelection();
					}
				}
				break;
			case 9: // Move down
			case 14:
				if (itemCount <= 0)
					break;
				selectNext();
				break;
			default:
				break;
			}
			// Every type 2 event is consumed, including unhandled key codes.
			return true;
		}
		if (e.type == 4) {
			if (mode == 1) {
				Widget.addEvent(5, timeoutAction); // Anykey action
				return true;
			}
			if (e.param == 18) { // Left Softkey
				// Fire the left softkey action if set...
				if (leftKey >= 0) {
					Widget.addEvent(5, leftKey);
				} else
					// If not, return the selection.
					if (selected >= 0 && selected < itemCount && items[selected].enabled) {
					Widget.addEventWithData(5, items[selected].command, items[selected]);
					notifySelection();
				}
			} else if (e.param == 19) { // Right Softkey
				if (super.rightKey >= 0)
					Widget.addEvent(5, super.rightKey);
			}
			return true;
		}
		return false;
	}

	// Renders the widget.
	public final void paint(javax.microedition.lcdui.Graphics gc) {
		if (background != null) { // Background
			gc.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		UiPainter.drawBevelPanel(gc, x, y, width, height, backgroundColor);
		// Message
		if (messageState > 1) {
			if (message != null) {
				gc.setColor(0xFFFF00);
				// Save old clip
				int x = gc.getClipX();
				int y = gc.getClipY();
				int w = gc.getClipWidth();
				int h = gc.getClipHeight();
				{ // Set clip to fit in the widget
					gc.setClip(this.x + 12 + 4, this.y + 12, width - 24 - 8, 14);
					// The start index advances one char every 10 frames and runs from 0 to length,
					// so the message scrolls fully out before restarting. E.g. "ABC" cycles
					// through 4 offsets.
					gc.drawString(message.substring(((frameCounter / 10) % (message.length() + 1))), this.x + 12 + 4, this.y + 12 + Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
				}
				// Restore old clip
				gc.setClip(x, y, w, h);
			}
		} else if (messageState > 0 && message != null) {
			gc.setColor(0xFFFF00);
			gc.drawString(message, x + (width >> 1), y + 12 + Widget.textBaseline, Graphics.TOP | Graphics.HCENTER);
		}
		if (pageLines != null && visibleCount > 0) {
			int x2 = gc.getClipX(); // Save old clip
			int y2 = gc.getClipY();
			int w = gc.getClipWidth();
			int h = gc.getClipHeight();
			{ // Set clip to fit in the widget
				// The text rows start under the message row, and the clip is one pixel shorter
				// than the visible rows.
				gc.setClip(x, y + 12 + (messageState > 0 ? 14 : 0), width, (14 * (visibleCount)) - 1);
				// Show or scroll the text if needed
				gc.setColor(0xFFFFFF);
				for (int i = pageLines[pageIndex].length - 1; i >= 0; i--) {
					if (pageLines[pageIndex][i] != null) {
						// textScrollY shifts all lines together, and the clip hides the lines
						// outside the visible rows.
						gc.drawString(pageLines[pageIndex][i], x + textX, (y + 12 + (messageState > 0 ? 14 : 0) + (14 * i)) + Widget.textBaseline + textScrollY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			gc.setClip(x2, y2, w, h); // Restore old clip
		}
		// Status bar
		if (mode == 2 || mode == 3) {
			// Draw border and middle
			sprites.drawFrame(gc, 0, ((x + (((width - 110) >> 1)))), ((y + 12 + (messageState > 0 ? 14 : 0) + (visibleCount) * 14) + 3));
			// 35 middle segments, each 3 px wide, follow the 3 px left edge.
			for (int i = 0; i < 35; i++) {
				// Progress Bar: Calculate X,Y
				sprites.drawFrame(gc, 1, (x + (((width - 110) >> 1)) + 3) + (i * 3), ((y + 12 + (messageState > 0 ? 14 : 0) + (visibleCount) * 14) + 3));
			}
			sprites.drawFrame(gc, 2, ((x + width - (((width - 110) >> 1)) - 3)), ((y + 12 + (messageState > 0 ? 14 : 0) + (visibleCount) * 14) + 3));
			if (progress >= 0) {
				// Start of the fill
				sprites.drawFrame(gc, 3, ((x + (((width - 110) >> 1))) + 1), ((y + 12 + (messageState > 0 ? 14 : 0) + (visibleCount) * 14) + 3));
			}
			if (progress > 2 && progress <= 100) {
				// Progress: Calculate number and X
				for (int i = (progress + 1) / 3; i >= 0; i--) {
					// Progress Bar: Calculate X,Y
					sprites.drawFrame(gc, 4, ((x + (((width - 110) >> 1)) + 4) + (i * 3)), ((y + 12 + (messageState > 0 ? 14 : 0) + (visibleCount) * 14) + 3));
				}
			}
			// The end cap appears only from 99%.
			if (progress > 98 && progress <= 100) { // Full
				// End of the fill
				sprites.drawFrame(gc, 5, ((x + ((width + 110) >> 1)) - 4), ((y + 12 + (messageState > 0 ? 14 : 0) + (visibleCount) * 14) + 3));
			}
		}
		if (items != null && itemCount > 0) {
			if (selected >= 0 && selected < itemCount) { // Selected
				// The highlight row is counted past the message, text and bar rows.
				UiPainter.drawPixelBlock(gc, x + 2, y + 12 + (14 * (selected + (messageState > 0 ? 1 : 0) + (visibleCount) + (mode == 2 || mode == 3 ? 1 : 0))), width - 4, 14);
			}
			// Options
			gc.setColor(0x000000);
			for (int i = 0; i < itemCount; i++) {
				// Labels are centered on x 64, the middle of a 128 px screen, not the middle of
				// the panel.
				gc.drawString(items[i].label, 64, y + 12 + (14 * (i + (messageState > 0 ? 1 : 0) + (visibleCount) + (mode == 2 || mode == 3 ? 1 : 0))) + Widget.textBaseline, Graphics.TOP | Graphics.HCENTER);
			}
		}
		// Timers and scrolling advance once per paint, so they stop while the widget is not
		// painted.
		update();
	}

	// Plays the select sound.
	public final void notifySelection() {
		if (soundEnabled > 0 && sound != null) {
			// A sound that is still playing is not restarted.
			if (!sound.isPlaying()) {
				sound.play();
			}
		}
	}

	// Deletes all render stuff to free up / save mem space.
	public final void releaseMemory() {
		// paint checks these for null, so the widget can still be drawn afterwards.
		pageLines = null;
		items = null;
		background = null;
		System.gc();
	}

	// Adjusts layout elements if no valid space configuration
	void adjustLayout() {
		// Calculate the number of rows needed by other controls
		int otherRowsNeeded = (0);
		// Rows needed by message?
		if (messageState > 0)
			otherRowsNeeded++;
		// Rows needed by status bar?
		if (mode == 2 || mode == 3)
			otherRowsNeeded++;
		// First, if there is no more space for items, shrink scrolling text
		// limit
		if ((overflow ? pageSize : itemCount) > 8 - otherRowsNeeded) {
			// The shift binds after the subtraction, so text gets half of the rows left. E.g. with
			// a message and a bar, (8 - 2) >> 1 = 3.
			if (visibleCount > (8 - otherRowsNeeded >> 1)) { // Limit text rows
				maxVisible = 8 - otherRowsNeeded >> 1;
				if (maxVisible <= 0)
					maxVisible = 1;
				// Show or scroll the text if needed
				if (pageLines[0].length <= maxVisible) { // Shorter
					visibleCount = pageLines[0].length;
					paging = false;
				} else { // Longer
					visibleCount = maxVisible;
					paging = true;
					frameCounter = 0;
				}
			}
			// Options get whatever rows the text leaves, and overflow turns on if they no longer
			// all fit.
			pageSize = 8 - otherRowsNeeded - visibleCount;
			// Ensure items will fit
			if (itemCount > pageSize) {
				overflow = true;
			}
		} else { // Else, shrink item count
			// Options may take at most one row less than the rows left, so the text keeps at least
			// one row.
			if (((overflow ? pageSize : itemCount)) > 8 - otherRowsNeeded - 1) {
				// Halves the rows left for options, never below 2. E.g. 8 rows with no message or
				// bar give 4.
				pageSize = 8 - otherRowsNeeded >> 1;
				if (pageSize <= 2)
					pageSize = 2;
				// Ensure items will fit
				if (itemCount > pageSize) {
					overflow = true;
				}
			}
			// Show or scroll the text if needed
			maxVisible = 8 - otherRowsNeeded - (overflow ? pageSize : itemCount);
			if (maxVisible <= 0)
				maxVisible = 1;
			if (pageLines[0].length <= maxVisible) { // Shorter
				visibleCount = pageLines[0].length;
				paging = false;
			} else { // Longer
				visibleCount = maxVisible;
				paging = true;
				frameCounter = 0;
			}
		}
	}
}
