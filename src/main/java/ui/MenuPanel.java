package ui;

import javax.microedition.lcdui.Graphics;

// A list of selectable options from which to choose, like MenuList, that
// also shows rows of text columns, each element at its own X offset.
// Below the columns it may contain an optional text message, then an
// optional scrolling text, then a list of items, each of which may be
// highlighted/selected.
// May run a timer that fires an action when the remaining time runs out.
public final class MenuPanel extends ScrollWidget {

	String message; // Main message
	int messageState; // Main message state: 0=none, 1=short, 17=scrolling
	/**
	 * Absolute screen X of each cell's right edge, since paint anchors cells at RIGHT and does not
	 * add x.
	 */
	int[] columnX; // Columns X offsets
	/**
	 * Up to 7 rows, drawn at the top of the panel, one row each.
	 */
	String[][] columnLines; // Columns text lines
	byte columnCount; // Number of columns
	String pageLines[][]; // Secondary text (scrolling)
	int pageIndex; // Secondary text (scrolling) index
	boolean paging; // Secondary text (scrolling) paging
	boolean cycling; // Secondary text (scrolling) cycling
	/**
	 * Only lowered, by setText, to keep the panel within 10 rows. It never grows back.
	 */
	int maxVisible = 5; // Limit of secondary text (scrolling) lines visible
	int visibleCount; // Number of secondary text (scrolling) lines visible
	int textX; // Secondary text (scrolling) DX
	int textScrollY; // Secondary text (scrolling) Y offset

	int selected; // Index of the selected option.

	MenuItem[] items; // Options list
	byte itemCount; // Number of options

	int mode; // Status bar mode (0=none, 1=timer)
	int timeoutAction; // Remaining time timer called event
	long lastTick; // Remaining time timer timestamp
	int remaining; // Remaining time (in seconds)
	/**
	 * update runs the timer only while this is true.
	 */
	boolean ticking = true; // Does the timer tick?
	javax.microedition.lcdui.Image background;
	int frameCounter; // animation frame counter

	// Creates the panel with the given width.
	public MenuPanel(int width) {
		if (width < 80)
			width = 80; // Minimum width
		this.width = width;
		// Calculate text DX
		int cols = (width - 24) / Widget.charWidth;
		textX = (width - (cols * Widget.charWidth)) >> 1;
		// Assumes a 128 px wide screen.
		x = (128 - width) >> 1; // Center
		items = new MenuItem[5];
		columnLines = new String[7][];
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
		height = 24 + ((14 * (itemCount + columnCount + (messageState > 0 ? 1 : 0) + (visibleCount))));
		y = (160 - height) >> 1; // Center
	}

	public final void setText(String source) {
		if (source == null) // Invalid text
			return;
		pageLines = new String[1][];
		pageLines[0] = TextUtil.wrapText(source, width - 24);
		// If there is no more space for everything, shrink lines limit
		if (itemCount + columnCount + (messageState > 0 ? 1 : 0) + (maxVisible) > 10) {
			maxVisible = 10 - itemCount - columnCount - (messageState > 0 ? 1 : 0);
			if (maxVisible <= 0)
				maxVisible = 1;
		}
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
			frameCounter = 0;
		}
		// A single page with cycling off, so update never switches pages for text set here.
		cycling = false;
		pageIndex = 0;
		// Secondary text share space with items and status bar
		height = 24 + ((14 * (itemCount + columnCount + (messageState > 0 ? 1 : 0) + (visibleCount))));
		y = (160 - height) >> 1; // Center
	}

	// Sets the background image.
	public final void setImage(javax.microedition.lcdui.Image image) {
		background = image;
	}

	// Sets column offsets.
	public final void setColumnX(int[] x) {
		columnX = x;
	}

	// Adds a new set of text columns.
	public final void addColumn(String array[]) {
		if (columnX != null) {
			// paint reads columnX[j] for every cell, so each cell needs an offset. Rows added
			// before setColumnX, or with more cells than offsets, are dropped.
			if (columnX.length >= array.length) {
				// Rows past the seventh are dropped.
				if (columnCount < 7) {
					columnLines[columnCount] = array;
					++columnCount;
				}
			}
		}
		// Columns share space with items and status bar
		height = 24 + ((14 * (itemCount + columnCount + (messageState > 0 ? 1 : 0) + (visibleCount))));
		y = (160 - height) >> 1; // Center
	}

	// Adds a new option.
	public final void addItem(int id, String label) {
		if (itemCount < 5) {
			items[itemCount] = new MenuItem(id, label, true);
			++itemCount;
		}
		// Items share space with message and status bar
		height = 24 + ((14 * (itemCount + columnCount + (messageState > 0 ? 1 : 0) + (visibleCount))));
		y = (160 - height) >> 1; // Center
	}

	// Adds a new option with a value.
	public final void addItemWithValue(int id, String label, int value) {
		if (itemCount < 5) {
			items[itemCount] = new MenuItem(id, label, true);
			items[itemCount].value = value;
			++itemCount;
		}
		// Items share space with message and status bar
		height = 24 + ((14 * (itemCount + columnCount + (messageState > 0 ? 1 : 0) + (visibleCount))));
		y = (160 - height) >> 1; // Center
	}

	// Moves the selection to the previous option.
	public final int selectPrevious() {
		// Returns the index before the move. Unlike MenuList, no sound is played.
		int old = selected; // Get current selection
		// If an option is selected...
		if (selected != -1) {
			// Select the previous one, unless it's the first one.
			do {
				// Wraps and skips disabled options, so at least one option must be enabled.
				selected = (selected - 1);
				if (selected < 0)
					selected = (itemCount - 1);
			} while (!items[selected].enabled);
		} else
			// Select the first option if none is selected.
			selected = 0;
		return old;
	}

	// Moves the selection to the next option.
	public final int selectNext() {
		int old = selected; // Get current selection
		if (selected != -1) {
			// Select the next one, unless it's the last one.
			do {
				selected = (selected + 1);
				if (selected >= itemCount)
					selected = 0;
			} while (!items[selected].enabled);
		} else
			// Select the first option if none is selected.
			selected = 0;
		return old;
	}

	// Enables/Disables status bar and sets it up.
	public final void setMode(int mode, int remaining, int timeoutAction) {
		// Only mode 1 is acted on. lastTick is kept, so the first second may end on the next
		// update.
		this.mode = mode;
		this.remaining = remaining;
		this.timeoutAction = timeoutAction;
	}

	// Updates timer (status bar).
	public final void update() {
		// Timer (remaining seconds)
		if (ticking && this.mode == 1) {
			if ((System.currentTimeMillis() - lastTick) >= 1000) {
				lastTick = System.currentTimeMillis();
				remaining--;
				// remaining keeps falling, so the timeout event repeats every second while ticking
				// stays on.
				if (remaining < 0) { // Time run out
					Widget.addEvent(5, timeoutAction);
				}
			}
		}
		if (frameCounter > 40) {
			if (paging) {
				textScrollY--;
				// If the end of the page has been reached...
				if (pageLines != null && pageLines[pageIndex] != null && (2 - textScrollY) > (14 * pageLines[pageIndex].length)) {
					// Show the next page.
					if (cycling) {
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
			// In timer mode, any event of type 2 or 4 becomes the timeout action.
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
				// Unhandled key codes are passed on to the caller, unlike in MenuList.
				return false;
			}
			return true;
		}
		if (e.type == 4) {
			if (mode == 1) {
				Widget.addEvent(5, timeoutAction); // Anykey action
				return true;
			}
			if (e.param == 18) { // Left Softkey
				// Fire the left softkey action with the selected option, if any
				if (leftKey >= 0) {
					// Both softkeys pass the selected option, or null when none is valid and
					// enabled. Neither acts as confirm.
					Widget.addEventWithData(5, leftKey, (selected >= 0 && selected < itemCount && items[selected].enabled ? items[selected] : null));
				}
			} else if (e.param == 19) { // Right Softkey
				if (super.rightKey >= 0)
					Widget.addEventWithData(5, super.rightKey, (selected >= 0 && selected < itemCount && items[selected].enabled ? items[selected] : null));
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
		if (message != null) {
			// Main message
			if (messageState > 0) {
				gc.setColor(0xFFFF00);
				if (messageState > 1) {
					if (message != null) {
						// Save old clip
						int x = gc.getClipX();
						int y = gc.getClipY();
						int w = gc.getClipWidth();
						int h = gc.getClipHeight();
						{ // Set clip to fit in the widget
							// The message row sits under the column rows.
							gc.setClip(this.x + 12 + 4, this.y + (14 * columnCount) + 12, width - 24 - 8, 14);
							gc.drawString(message.substring(((frameCounter / 10) % (message.length() + 1))), this.x + 12 + 4, this.y + (14 * columnCount) + 12 + Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
						}
						// Restore old clip
						gc.setClip(x, y, w, h);
					}
				} else if (messageState > 0 && message != null) {
					gc.drawString(message, x + (width >> 1), y + (14 * columnCount) + 12 + Widget.textBaseline, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		gc.setColor(0xFFFFFF);
		if (columnX != null && columnLines != null) {
			// Columns
			if (columnCount > 0) {
				for (int i = 0; i < columnCount; i++) {
					if (columnLines[i] != null) {
						// Column lines
						for (int j = columnLines[i].length - 1; j >= 0; j--) {
							// Cells are right-aligned at columnX[j], and row i is drawn i rows
							// under the top border.
							gc.drawString(columnLines[i][j], columnX[j], (y + (14 * i) + 12) + Widget.textBaseline, Graphics.TOP | Graphics.RIGHT);
						}
					}
				}
			}
		}
		// Secondary text with still more info
		if (pageLines != null && visibleCount > 0) {
			// Save old clip
			int x = gc.getClipX();
			int y = gc.getClipY();
			int w = gc.getClipWidth();
			int h = gc.getClipHeight();
			{ // Set clip to fit in the widget
				// The text starts under the column rows and the message row.
				gc.setClip(this.x, this.y + 12 + (14 * (columnCount + (messageState > 0 ? 1 : 0))), width, (14 * (visibleCount)) - 1);
				// Show or scroll the text if needed
				for (int i = pageLines[pageIndex].length - 1; i >= 0; i--) {
					if (pageLines[pageIndex][i] != null) {
						gc.drawString(pageLines[pageIndex][i], this.x + textX, (this.y + 12 + (14 * (columnCount + (messageState > 0 ? 1 : 0) + i)) + Widget.textBaseline) + textScrollY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			// Restore old clip
			gc.setClip(x, y, w, h);
		}
		if (items != null && itemCount > 0) {
			if (selected >= 0 && selected < itemCount) { // Selection
				UiPainter.drawPixelBlock(gc, x + 2, ((y + 12 + (14 * (selected + (messageState > 0 ? 1 : 0) + (columnCount) + (visibleCount))))), width - 4, 14);
			}
			// Options
			for (int i = 0; i < itemCount; i++) {
				// Disabled options are drawn gray.
				gc.setColor(items[i].enabled ? 0xFFFFFF : 0x666666);
				gc.drawString(items[i].label, x + (width >> 1), (y + 12 + (14 * (i + (messageState > 0 ? 1 : 0) + (columnCount) + (visibleCount))) + Widget.textBaseline), Graphics.TOP | Graphics.HCENTER);
			}
		}
		// Soft keys are drawn over everything else. Then timers and scrolling advance once per
		// paint.
		drawSoftKeys(gc);
		// animation update
		update();
	}

	// Deletes all render stuff to free up / save mem space.
	public final void releaseMemory() {
		message = null;
		columnX = null;
		columnLines = null;
		pageLines = null;
		items = null;
		background = null;
		System.gc();
	}
}
