package ui;

import javax.microedition.lcdui.Graphics;

// A paged table: a header row of column titles, then rows of left-aligned
// cells, each column at its own X offset. Rows carry an int and a String
// payload; firing a row posts its command with the row as data.
public final class ItemList extends PagedList {

	int columnCount; // Number of columns

	int[] columnX; // Columns X offsets inside the list

	String[] headers; // Column titles

	public ItemList() {
		setCapacity(12); // 10 rows + previous/next page
		headerRow = true; // The header takes the first row
		textColor = 0xFFBB40;
	}

	// Sets the number of columns and their X offsets.
	public final void setColumns(int count, int[] x) {
		columnCount = count;
		columnX = x;
	}

	// Sets the column titles and their colour.
	public final void setHeaders(String[] titles, int color) {
		headers = titles;
		textColor = color;
	}

	// Adds a row; the cells are copied (callers reuse one array).
	public final void addRow(int value, String name, String[] cells, int command, int color) {
		addRowWithTag(value, name, cells, command, color, null);
	}

	// Adds a row whose label is set to the given tag text.
	public final void addRowWithTag(int value, String name, String[] cells, int command, int color, String tag) {
		// Rows beyond capacity are dropped without notice.
		if (itemCount >= capacity) {
			return;
		}
		MenuItem row = new MenuItem(command, tag, true);
		row.value = value;
		row.name = name;
		row.color = color;
		if (cells != null) {
			// The cells are copied, so later writes to the caller's array leave this row
			// unchanged. Null cells make a label-only row.
			row.cells = new String[cells.length];
			System.arraycopy(cells, 0, row.cells, 0, cells.length);
		}
		items[itemCount] = row;
		itemCount++;
	}

	// Draws a text clipped to its column.
	final void drawCell(Graphics g, String text, int column, int top) {
		int left = x + columnX[column];
		// A cell runs to 2 px before the next column. The last one runs to 4 px before the right
		// edge.
		int right = column + 1 < columnCount ? x + columnX[column + 1] - 2 : x + width - 4;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// clipRect intersects the current clip. The saved clip is restored afterwards, so later
		// drawing is not confined to this cell.
		g.clipRect(left, top, right - left, 14);
		g.drawString(text, left, top + Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public final void paint(Graphics g) {
		UiPainter.drawBevelPanel(g, x, y, width, height, backgroundColor);
		if (headers != null && columnX != null) { // Header row
			g.setColor(textColor);
			for (int c = 0; c < headers.length && c < columnCount; c++) {
				if (headers[c] != null) {
					drawCell(g, headers[c], c, y + 8);
				}
			}
		}
		// Shows at most pageSize rows, starting at topIndex.
		int itemsToShow = itemCount - topIndex;
		if (itemsToShow > pageSize) {
			itemsToShow = pageSize;
		}
		for (int idx = 0; idx < itemsToShow; ++idx) {
			MenuItem row = items[topIndex + idx];
			// Rows sit 14 px apart below the header row. E.g. idx 0 is at y+22.
			int top = 14 * (idx + 1) + y + 8;
			if (cursorOffset == idx) {
				UiPainter.drawPixelBlock(g, x + 2, top, width - 4, 14);
			}
			g.setColor(row.color);
			if (row.cells != null) { // Table row
				if (columnX != null) {
					for (int c = 0; c < row.cells.length && c < columnCount; c++) {
						if (row.cells[c] != null) {
							drawCell(g, row.cells[c], c, top);
						}
					}
				}
			} else if (row.label != null) { // Previous/next page
				g.drawString(row.label, x + 20, top + Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
			}
		}
		drawSoftKeys(g);
		UiPainter.drawBottomBar(g, 32, 142, 64);
		// The indicator sits in proportion to the cursor row out of itemCount. E.g. visibleRows 10
		// at row 5 of 10 gives 132*5/10 = 66, plus y+8. With no rows the divisor is the row
		// number, never zero.
		drawSideIndicator(g, (14 * visibleRows - 8) * (topIndex + cursorOffset + 1)
				/ (itemCount > 0 ? itemCount : topIndex + cursorOffset + 1) + y + 8);
	}

	public final void releaseMemory() {
		super.releaseMemory();
		headers = null;
		columnX = null;
	}
}
