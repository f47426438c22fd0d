/*
 * Carries an event as a numeric type and parameter, with an optional attached data object.
 */
package ui;

public final class Event {

	public int type;

	public int param;

	public Object data;

	public Event(int type, int param) {
		this.type = type;
		this.param = param;
	}

	public Event(int type, int param, Object data) {
		this.type = type;
		this.param = param;
		this.data = data;
	}
}
