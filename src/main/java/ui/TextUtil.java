package ui;

import java.util.Vector;

// This class provides text splitting capabilities as well as other utility
// text functions, so that wrapped text can be displayed in elements
// containing labels.
public final class TextUtil {

	// Returns the pixel size of the specified string.
	public static final int textWidth(String text) {
		return Widget.font.stringWidth(text);
	}

	// Splits text into lines.
	public static final String[] wrapText(String text, int width) {
		String line; // Current line
		String wrappedText[]; // Output string lines
		int len = 0; // Number of extracted lines
		int i = 0; // Enumeration index (source text)
		Vector lines = new Vector(); // String vector
		StringBuffer buffer = new StringBuffer();

		// Breaks at any character, not only at spaces. E.g. if 5 chars fit, "abcdefg" gives
		// "abcde" and "fg".
		while (i < text.length()) {
			if (text.charAt(i) != '\n') { // If not a line break...
				// Append char on current line
				buffer.append(text.charAt(i));
				line = buffer.toString();
				// If the text is too long for the available space...
				i++;
				if (textWidth(line) > width) { // Break line out
					// The char that overflowed is removed and i is stepped back, so that char
					// starts the next line.
					buffer.setLength(buffer.length() - 1);
					--i;
					lines.addElement(buffer.toString());
					buffer = new StringBuffer();
					len++;
				}
				// Put last string into the vector
				if (i == text.length() && buffer.length() > 0) {
					lines.addElement(buffer.toString());
					len++;
				}
			} else { // If a line break is found...
				// Break line out
				lines.addElement(buffer.toString());
				buffer = new StringBuffer();
				i++;
				len++;
			}
		}
		// Copy the string vector to the output array
		wrappedText = new String[len];
		for (i = 0; i < len; ++i) {
			wrappedText[i] = (String) lines.elementAt(i);
		}
		return wrappedText;
	}

	// Returns how many chars of the string can fit in the width
	public static final int fitLength(int width, String text) {
		if (textWidth(text) <= width) {
			return text.length();
		}
		// Drops one char per call, so recursion depth equals the chars removed. An empty string
		// ends it with 0 when width is not negative.
		return fitLength(width, text.substring(0, text.length() - 1));
	}
}
