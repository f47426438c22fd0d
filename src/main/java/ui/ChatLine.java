package ui;

// One line of the chat ticker in the bottom bar (between the soft keys).
// GameCanvas scrolls it one character every 8 frames:
// drawSubstring(text, charIndex, visibleLength, x, ...) with charIndex in
// 0..length-1; the text is padded so that the substring never runs past
// the end.
public final class ChatLine {

	public static int x = 34; // Left edge of the ticker (bar at 32..96)

	public static int visibleLength = 60 / Widget.charWidth; // Chars shown

	public byte type; // 1 chat, 2 mail notice (blinks white), 3 loudspeaker/GM (blinks red)

	public String text; // Padded text

	public int color; // Text colour

	public int length; // Number of scroll steps

	public ChatLine(byte type, String text, int color) {
		this.type = type;
		this.color = color;
		if (text == null) {
			text = "";
		}
		length = text.length() + 1;
		StringBuffer buffer = new StringBuffer(text);
		for (int i = 0; i < visibleLength; i++) {
			buffer.append(' ');
		}
		this.text = buffer.toString();
	}
}
