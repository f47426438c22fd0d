/*
 * Shows a modal box for entering digits, with an optional title, a block of text lines, an
 * optional prefix label and up to three options the user can cycle through. Digit key events go
 * into inputText. Confirming an option posts a type 5 event carrying that option's command and the
 * current text. setTitle, addOption and setInputText each recompute height and re-centre the box,
 * horizontally within 128 pixels and vertically within 160. paint also calls updateScroll, so the
 * text lines page forward as the box is repainted.
 */
package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InputDialog extends ScrollWidget {

	String titleText;
	/**
	 * 0 or 1; when 1 the title takes one 14-pixel row in the height and in every row offset below
	 * it.
	 */
	int titleVisible;
	/**
	 * When set, [0] is the x offset of prefixText and [1] the x offset of the input field, both
	 * measured from x; when null the field is centred at x 64 instead.
	 */
	int[] margins;
	public String prefixText;
	public String inputText;
	/**
	 * Number of digits kept; appendDigit drops the oldest digits beyond this.
	 */
	int maxLength;
	/**
	 * Rows reserved for the input field; the field is drawn only while this is above zero, and
	 * options start below these rows.
	 */
	int gapLines;
	String[] lines;
	/**
	 * firstLine up to lastLine (exclusive) is the slice of lines that paint draws.
	 */
	int firstLine;
	int lastLine;
	boolean autoScroll;
	int lineCount;
	int textOffsetX;
	MenuItem[] options;
	/**
	 * -1 means no option is selected; selectPrevious and selectNext then jump straight to 0.
	 */
	int selectedOption;
	/**
	 * Never exceeds 3, the length of options.
	 */
	byte optionCount;
	Image background;
	int tickCounter;

	public InputDialog(int aWidth) {
		prefixText = "";
		inputText = "";
		maxLength = 3;
		gapLines = 1;
		// Widths below 80 are raised to 80.
		if (aWidth < 80) {
			aWidth = 80;
		}
		this.width = aWidth;
		options = new MenuItem[3];
		// With the defaults this gives 14 * 1 + 24 = 38, so y = (160 - 38) >> 1 = 61; x is set
		// only by the later setters.
		height = 14 * (optionCount + gapLines + titleVisible + lineCount) + 24;
		y = 160 - this.height >> 1;
	}

	public void setTitle(String aTitle) {
		titleText = aTitle;
		titleVisible = 1;
		x = 128 - this.width >> 1;
		height = 14 * (optionCount + gapLines + titleVisible
				+ lineCount) + 24;
		y = 160 - this.height >> 1;
	}

	public void setMargins(int prefixX, int inputX) {
		margins = new int[2];
		margins[0] = prefixX;
		margins[1] = inputX;
	}

	public void setInputText(String aText, int aMaxLength) {
		maxLength = aMaxLength;
		// A null text keeps the previous inputText but still applies the new maximum length.
		if (aText != null) {
			if (aText.length() > aMaxLength) {
				inputText = aText.substring(0, aMaxLength);
			} else {
				inputText = aText.substring(0, aText.length());
			}
		}
		x = 128 - this.width >> 1;
		// This height counts the options plus two rows and leaves out the title and text lines; a
		// later setTitle or addOption replaces it with the full formula.
		height = 14 * (optionCount + 2) + 24;
		y = 160 - this.height >> 1;
	}

	public void addOption(int aOption, String aLabel) {
		if (optionCount < 3) {
			options[optionCount] = new MenuItem(aOption, aLabel, true);
			++optionCount;
		}
		x = 128 - this.width >> 1;
		height = 14 * (optionCount + gapLines + titleVisible
				+ lineCount) + 24;
		y = 160 - this.height >> 1;
	}

	public int selectPrevious() {
		int previousOption = selectedOption;
		if (selectedOption != -1) {
			// Steps back with wrap-around until it reaches an enabled option, so at least one
			// option must be enabled; e.g. with 3 options, 0 becomes 2. The index from before the
			// move is returned.
			do {
				--selectedOption;
				if (selectedOption < 0) {
					selectedOption = optionCount - 1;
				}
			} while (!options[selectedOption].enabled);
		} else {
			selectedOption = 0;
		}
		return previousOption;
	}

	public int selectNext() {
		int previousOption = selectedOption;
		if (selectedOption != -1) {
			do {
				++selectedOption;
				if (selectedOption >= optionCount) {
					selectedOption = 0;
				}
			} while (!options[selectedOption].enabled);
		} else {
			selectedOption = 0;
		}
		return previousOption;
	}

	public boolean handleEvent(Event e) {
		// Every type 2 event is consumed, whatever its param. Params 1 to 10 become digits 0 to 9,
		// 13 and 14 move the selection, and 17 confirms it.
		if (e.type == 2) {
			switch (e.param) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				appendDigit(e.param - 1);
				break;
			case 13:
				if (optionCount > 0) {
					selectPrevious();
				}
				break;
			case 14:
				if (optionCount > 0) {
					selectNext();
				}
				break;
			case 17:
				if (selectedOption >= 0 && selectedOption < optionCount) {
					Widget.addEventWithData(5,
							options[selectedOption].command, inputText);
				}
				break;
			}
			return true;
		}
		return false;
	}

	public void appendDigit(int aDigit) {
		if (inputText == null) {
			inputText = new StringBuffer().append("").append(aDigit).toString();
		} else {
			inputText = new StringBuffer().append(inputText).append(aDigit)
					.toString();
		}
		// Keeps only the newest digits: with maxLength 3, "123" plus 4 gives "1234", which is cut
		// to "234".
		if (inputText.length() > maxLength) {
			inputText = inputText.substring(inputText.length() - maxLength,
					inputText.length());
		}
	}

	public void paint(Graphics g) {
		if (background != null) {
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		UiPainter.drawBevelPanel(g, x, y, this.width,
				height, backgroundColor);
		if (titleText != null && titleVisible > 0) {
			g.setColor(16776960);
			g.drawString(titleText, x + (this.width >> 1), y + 12,
					Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(16777215);
		if (lines != null && lineCount > 0) {
			for (int idx = firstLine; idx < lastLine; ++idx) {
				if (lines[idx] != null) {
					// Lines are drawn relative to firstLine, so the first visible line takes the
					// row just below the title.
					g.drawString(lines[idx], x + 12 + textOffsetX,
							14 * (idx + titleVisible - firstLine) + y
									+ 12, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		if (gapLines > 0 && inputText != null) {
			if (margins == null) {
				g.setColor(0);
				// The box is centred on the text: for a text width w it starts at (128 - w) / 2 -
				// 3 and is w + 5 wide, on the row after the title and text lines.
				g.drawRect((128 - TextUtil.textWidth(inputText) >> 1) - 3,
						14 * (titleVisible + lineCount) + y + 12,
						TextUtil.textWidth(inputText) + 5, 13);
				g.setColor(6710886);
				g.fillRect((128 - TextUtil.textWidth(inputText) >> 1) - 2,
						14 * (titleVisible + lineCount) + y + 12 + 1,
						TextUtil.textWidth(inputText) + 4, 12);
				g.setColor(16777215);
				g.drawString(inputText, 64, 14
						* (titleVisible + lineCount) + y + 12
						+ Widget.textBaseline, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.setColor(0);
				g.drawRect(x + margins[1] - 3, 14
						* (titleVisible + lineCount) + y + 12, this.width
						- margins[1] - margins[0] + 5, 13);
				g.setColor(6710886);
				g.fillRect(x + margins[1] - 2, 14
						* (titleVisible + lineCount) + y + 12 + 1, this.width
						- margins[1] - margins[0] + 4, 12);
				g.setColor(16777215);
				if (prefixText != null) {
					g.drawString(prefixText, x + margins[0], 14
							* (titleVisible + lineCount) + y + 12
							+ Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
				}
				g.drawString(inputText, x + margins[1], 14
						* (titleVisible + lineCount) + y + 12
						+ Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (optionCount > 0 && options != null) {
			if (selectedOption >= 0 && selectedOption < optionCount) {
				// The highlight row is offset past the title, the text lines and the input field
				// rows, matching where each option label is drawn.
				UiPainter.drawPixelBlock(g, x + 2,
						14 * (selectedOption + titleVisible + lineCount + gapLines) + y
								+ 12, this.width - 4, 14);
			}
			for (int idx = 0; idx < optionCount; ++idx) {
				if (options[idx].enabled) {
					g.setColor(16776960);
				} else {
					g.setColor(6710886);
				}
				g.drawString(options[idx].label, 64, 14
						* (idx + titleVisible + lineCount + gapLines) + y + 12
						+ Widget.textBaseline, Graphics.TOP | Graphics.HCENTER);
			}
		}
		drawSoftKeys(g);
		updateScroll();
	}

	public void updateScroll() {
		// Every 40 ticks, show the next block of four lines
		if (autoScroll && tickCounter % 40 == 39) {
			firstLine += 4;
			if (firstLine >= lines.length) {
				firstLine = 0;
			}
			if (firstLine + 4 > lines.length) {
				lastLine = lines.length;
			} else {
				lastLine = firstLine + 4;
			}
		}
		// The counter advances on every call, so the first page change happens on the 40th
		// repaint.
		++tickCounter;
	}

	/**
	 * The counts are zeroed together with the arrays, so the guards in paint and handleEvent skip
	 * the released parts, and appendDigit starts a new string from null.
	 */
	public void releaseMemory() {
		for (int i = 0; i < optionCount; i++) {
			options[i] = null;
		}
		optionCount = 0;
		selectedOption = 0;
		options = null;
		titleText = null;
		prefixText = null;
		inputText = null;
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				lines[i] = null;
			}
		}
		lines = null;
		background = null;
		System.gc();
	}
}
