/*
 * Holds a scrollable list of MenuItem rows in a fixed-capacity array, viewed through a window that
 * starts at topIndex with the cursor cursorOffset rows into it. addItem wraps a label into several
 * rows that share one command, value and name, and drops the oldest rows when they would not fit.
 * setPageInfo appends previous-page and next-page link rows after the items. Key events either
 * move the cursor or post a type 5 event with the selected item, and each one plays the shared
 * sound if it is idle. With headerRow set, the top row shows title and only pageSize item rows fit
 * below it.
 */
package ui;

import app.media.MidiPlayer;

import javax.microedition.lcdui.Graphics;

public class PagedList extends ScrollWidget {

	public int visibleRows;
	public int pageSize;
	public int capacity;
	public int itemCount;
	public MenuItem[] items;
	public int topIndex;
	public int cursorOffset;
	public int lineWidth;
	public int currentPage;
	public int totalPages;
	public int prevCommand;
	public int nextCommand;
	public boolean headerRow;
	public String title;
	public int textColor;
	public byte markerSide;

	/**
	 * Shared by every list; notifySelection plays it.
	 */
	static MidiPlayer sound;

	/**
	 * Must be called before addItem, setPageInfo or clearItems, because the constructor does not
	 * allocate items.
	 */
	public void setCapacity(int aCapacity) {
		capacity = aCapacity;
		items = new MenuItem[capacity];
	}
	public void setVisibleRows(int aVisibleRows) {
		visibleRows = aVisibleRows;
		// One row fewer, so that a header row can fit above the items.
		pageSize = visibleRows - 1;
	}
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}
	public void addItem(String name, int value, String label, int command, int color) {
		if (itemCount >= capacity) {
			return;
		}
		// A null or empty label still adds one row; paint draws no text for it, but the row can be
		// selected.
		if (label == null) {
			items[itemCount] = new MenuItem(command, null, true);
			items[itemCount].value = value;
			items[itemCount].name = name;
			items[itemCount].color = color;
			itemCount++;
			return;
		}
		if (label.length() == 0) {
			items[itemCount] = new MenuItem(command, null, true);
			items[itemCount].value = value;
			items[itemCount].name = name;
			items[itemCount].color = color;
			itemCount++;
			return;
		} else {
			String[] wrappedLines = TextUtil.wrapText(label, lineWidth);
			// Drop the oldest entries when the wrapped text does not fit
			if (capacity <= itemCount + wrappedLines.length) {
				// Example: with capacity 10, 8 items and 3 wrapped lines, 10 <= 11 holds, so items
				// 3 to 7 move down to 0 to 4, itemCount becomes 5, and the new rows bring it to 8.
				if (itemCount > wrappedLines.length) {
					System.arraycopy(items, wrappedLines.length, items, 0,
							itemCount - wrappedLines.length);
					itemCount -= wrappedLines.length;
					topIndex -= wrappedLines.length;
					if (topIndex < 0) {
						topIndex = 0;
					}
				} else {
					// Here at most wrappedLines.length items exist. The newest capacity -
					// wrappedLines.length of them are kept; e.g. with capacity 4, 2 items and 3
					// lines, only item 1 is kept and moved to slot 0.
					int keep = capacity - wrappedLines.length;
					if (keep < 0) {
						keep = 0;
					}
					System.arraycopy(items, itemCount - keep, items, 0, keep);
					topIndex -= itemCount - keep;
					if (topIndex < 0) {
						topIndex = 0;
					}
					itemCount = keep;
				}
			}
			for (int i = 0; i < wrappedLines.length; i++) {
				// A label that wraps to more lines than the capacity is cut short once the array
				// is full.
				if (itemCount >= capacity) {
					return;
				}
				items[itemCount] = new MenuItem(command, wrappedLines[i],
						true);
				items[itemCount].value = value;
				items[itemCount].name = name;
				items[itemCount].color = color;
				itemCount++;
			}
			return;
		}
	}
	public void updateItem(int index, String name, int value,
			String label, int command, int color) {
		// A null name or label, a negative value or color, or a command below -1 leaves that field
		// unchanged.
		if (index >= 0 && index < itemCount) {
			if (name != null) {
				items[index].name = name;
			}
			if (value >= 0) {
				items[index].value = value;
			}
			if (label != null) {
				items[index].label = label;
			}
			if (command >= -1) {
				items[index].command = command;
			}
			if (color >= 0) {
				items[index].color = color;
			}
		}
	}
	public MenuItem getSelectedItem() {
		// Returns null when the cursor position lies outside the stored rows, for example when the
		// list is empty.
		if (topIndex + cursorOffset < 0 || topIndex + cursorOffset >= itemCount) {
			return null;
		}
		return items[topIndex + cursorOffset];
	}
	public void setPrevNextCommands(int prevCommand, int nextCommand) {
		this.prevCommand = prevCommand;
		this.nextCommand = nextCommand;
	}
	public void setPageInfo(int currentPage, int totalPages) {
		this.currentPage = currentPage;
		this.totalPages = totalPages;
		// A previous-page link appears only after page 1, and a next-page link only while more
		// pages follow; on page 2 of 3 both are appended.
		if (this.currentPage > 1) {
			if (itemCount >= capacity) { // a full page gives its oldest line to the link
				System.arraycopy(items, 1, items, 0, --itemCount);
			}
			items[itemCount] = new MenuItem(prevCommand, "上一页", true);
			items[itemCount].color = 16777215;
			itemCount++;
		}
		if (this.totalPages > this.currentPage) {
			if (itemCount >= capacity) {
				System.arraycopy(items, 1, items, 0, --itemCount);
			}
			items[itemCount] = new MenuItem(nextCommand, "下一页", true);
			items[itemCount].color = 16777215;
			itemCount++;
		}
	}
	public void moveUp() {
		if (topIndex < 0) {
			return;
		}
		// The cursor first moves up within the window; only at the top row does the window itself
		// scroll, and it stops at row 0.
		if (cursorOffset > 0) {
			cursorOffset--;
		} else {
			if (topIndex > 0) {
				topIndex--;
			}
		}
	}

	public void moveDown() {
		if (headerRow) {
			if (topIndex >= itemCount) {
				return;
			}
			// Example with pageSize 6, 10 items and the cursor on window row 5: each press raises
			// topIndex until topIndex + 6 reaches 10. The cursor never passes the last item.
			if (cursorOffset < pageSize - 1) {
				if (cursorOffset < itemCount - topIndex - 1) {
					cursorOffset++;
				}
			} else {
				if (topIndex + pageSize < itemCount) {
					topIndex++;
				}
			}
		} else {
			if (topIndex < itemCount) {
				if (cursorOffset < visibleRows - 1) {
					if (cursorOffset < itemCount - topIndex - 1) {
						cursorOffset++;
					}
				} else {
					if (topIndex + visibleRows < itemCount) {
						topIndex++;
					}
				}
			}
		}
	}

	public void scrollToLast() {
		// Show the last seven entries
		if ((itemCount - 7) > topIndex) {
			if ((itemCount - 7) > (topIndex + cursorOffset)) {
				cursorOffset = 6;
			} else {
				cursorOffset -= (itemCount - 7) - topIndex;
			}
			topIndex = itemCount - 7;
		}
	}

	public void clearItems() {
		// Clears every slot up to capacity, not only the used ones.
		for (int i = 0; i < capacity; i++) {
			items[i] = null;
		}
		cursorOffset = 0;
		topIndex = 0;
		itemCount = 0;
	}

	public boolean handleEvent(Event inputEvent) {
		// All type 4 events are consumed. Params 18 and 19 act as the left and right soft keys,
		// and only the left key passes the current item along.
		switch (inputEvent.type) {
		case 2:
			return handleCommand(inputEvent);
		case 4:
			switch (inputEvent.param) {
			case 18:
				if (leftKey > 0) {
					Widget.addEventWithData(5, leftKey, items[topIndex + cursorOffset]);
					notifySelection();
				}
				break;
			case 19:
				if (rightKey > 0) {
					Widget.addEvent(5, rightKey);
					notifySelection();
				}
				break;
			}
			return true;
		}
		return false;
	}
	public boolean handleCommand(Event inputEvent) {
		// Unknown params return false, so the caller can pass the event on.
		switch (inputEvent.param) {
		case 3:
		case 13:
			moveUp();
			notifySelection();
			break;
		case 6:
		case 17:
			if (topIndex + cursorOffset < 0 || topIndex + cursorOffset >= itemCount) {
				break;
			}
			Widget.addEventWithData(5, items[topIndex + cursorOffset].command, items[topIndex + cursorOffset]);
			notifySelection();
			break;
		case 9:
		case 14:
			moveDown();
			notifySelection();
			break;
		default:
			return false;
		}
		return true;
	}

	public void drawSideIndicator(Graphics g, int aPositionY) {
		// 1 draws the marker at the left edge, 2 at x 128; any other value draws nothing.
		if (markerSide == 1) {
			UiPainter.drawScrollMarker(g, 0, aPositionY, 1);
		} else {
			if (markerSide == 2) {
				UiPainter.drawScrollMarker(g, 128, aPositionY, 0);
			}
		}
	}

	public void paint(Graphics g) {
		int itemsToShow;
		if (headerRow) {
			UiPainter.drawBevelPanel(g, x, y, width, height, backgroundColor);
			itemsToShow = itemCount - topIndex;
			if (itemsToShow > pageSize) {
				itemsToShow = pageSize;
			}
			g.setColor(textColor);
			g.drawString(title, x + 8, y + 8 + Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
			// Item rows start one row below the title, which sits at y + 8.
			for (int idx = 0; idx < itemsToShow; ++idx) {
				if (cursorOffset == idx) {
					UiPainter.drawPixelBlock(g, x + 2,
							14 * (idx + 1) + y + 8, width - 4, 14);
				}
				if (items[topIndex + idx].label != null) {
					g.setColor(items[topIndex + idx].color);
					// The == test matches only the page-link string constants, whose labels are
					// indented to x + 20.
					if (items[topIndex + idx].label == "\u4E0A\u4E00\u9875"
							|| items[topIndex + idx].label == "\u4E0B\u4E00\u9875") {
						g.drawString(items[topIndex + idx].label, x + 20, 14
								* (idx + 1) + y + 8 + Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawString(items[topIndex + idx].label, x + 8, 14
								* (idx + 1) + y + 8 + Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			drawSoftKeys(g);
			UiPainter.drawBottomBar(g, 32, 142, 64);
			// The marker sits in proportion to the cursor position: with visibleRows 7 the range
			// is 90, so item 10 of 20 gives 90 * 10 / 20 = 45 below y + 8. An empty list divides
			// by the position instead of by zero.
			drawSideIndicator(
					g,
					(14 * visibleRows - 8)
							* (topIndex + cursorOffset + 1)
							/ (itemCount > 0 ? itemCount : topIndex
									+ cursorOffset + 1) + y + 8);
			return;
		}
		UiPainter.drawBevelPanel(g, x, y, width, height, backgroundColor);
		itemsToShow = itemCount - topIndex;
		if (itemsToShow > visibleRows) {
			itemsToShow = visibleRows;
		}
		for (int idx = 0; idx < itemsToShow; ++idx) {
			if (cursorOffset == idx) {
				UiPainter.drawPixelBlock(g, x + 2, 14 * idx + y
						+ 8, width - 4, 14);
			}
			if (items[topIndex + idx].label != null) {
				g.setColor(items[topIndex + idx].color);
				if (items[topIndex + idx].label == "\u4E0A\u4E00\u9875"
						|| items[topIndex + idx].label == "\u4E0B\u4E00\u9875") {
					g.drawString(items[topIndex + idx].label, x + 20, 14
							* idx + y + 8 + Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawString(items[topIndex + idx].label, x + 8, 14
							* idx + y + 8 + Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		drawSoftKeys(g);
		UiPainter.drawBottomBar(g, 32, 142, 64);
		drawSideIndicator(g, (14 * visibleRows - 8) * (topIndex + cursorOffset + 1)
				/ (itemCount > 0 ? itemCount : topIndex + cursorOffset + 1) + y + 8);
	}

	public void notifySelection() {
		// A sound that is still playing is not restarted.
		if (sound != null && sound.isPlaying() == false) {
			sound.play();
		}
	}

	/**
	 * The default window is 128 by 112 at (0, 30) with 7 rows, and labels wrap at 116 pixels.
	 */
	public PagedList() {
		visibleRows = 7;
		pageSize = visibleRows - 1;
		itemCount = 0;
		currentPage = 0;
		totalPages = 0;
		prevCommand = 0;
		nextCommand = 0;
		lineWidth = 116;
		topIndex = 0;
		cursorOffset = 0;
		setPosition(0, 30);
		setSize(128, 112);
		headerRow = false;
	}

	/**
	 * Leaves items null, so setCapacity must be called again before the list is reused.
	 */
	public void releaseMemory() {
		title = null;
		for (int i = items.length - 1; i >= 0; i--) {
			items[i] = null;
		}
		items = null;
		itemCount = 0;
		System.gc();
	}
}
