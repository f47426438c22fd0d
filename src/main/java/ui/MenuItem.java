package ui;

// One selectable entry of a list widget (MenuList, MenuPanel, PagedList,
// ImageList, ItemList, PopupMenu, InputDialog). Selecting it posts
// Widget.addEventWithData(5, command, item); handlers read the payload back.
public final class MenuItem {

	public int command; // Posted as the event param when selected

	public String label; // Display text

	public boolean enabled; // Disabled items are skipped by the cursor

	public int value; // Int payload (song/room/item id ...)

	public String name; // String payload (user name, url ...)

	public int color; // Text colour

	public String[] cells; // Column texts of an ItemList row

	public MenuItem(int command, String label, boolean enabled) {
		this.command = command;
		this.label = label;
		this.enabled = enabled;
	}

	public MenuItem(int command, String label) {
		this(command, label, true);
	}
}
