package midlet;

import app.media.BinaryUtils;
import app.screen.LoginForm;
import app.screen.MessageForm;
import app.screen.SongSearchForm;
import app.ui.GameCanvas;

import ui.Widget;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// The MIDlet: owns the one GameCanvas, drives it with a loop thread and shows the
// LCDUI forms (login, input, message, song search) on top of it.
public final class Dance extends MIDlet implements Runnable {

	// Logged-in account (saved in the record store when loginMode > 0)
	public static String nickname;

	public static String password;

	// 0 = female, 1 = male
	public static byte gender;

	// Pending registration (RegisterPage mode 1), copied to nickname/password on success (74)
	public static String regNickname;

	public static String regPassword;

	// Pending profile / password change, copied on success (617, 658, 8, 598)
	public static String newNickname;

	public static String newPassword;

	public static byte newGender;

	// Partner account id from login.do
	public static String username;

	// Channel id sent next to the product id 10
	public static int channelId = 1;

	// Game server hand-over (38/70)
	public static long userId;

	public static String serverHost;

	public static int serverPort;

	// The network thread waits on this until the socket has tried to connect
	public static final Object lock = new Object();

	// Set by event 114: the loop ends and the MIDlet is destroyed
	public static boolean exitRequested;

	// Server addresses, read from the JAD attributes Login-Host, Login-Port,
	// Game-Host, Gateway-Host and Gateway-Port
	public static String loginHost = "203.0.113.10";

	public static int loginPort = 7000;

	public static String gameHost = "203.0.113.29";

	public static String gatewayHost = "10.0.0.172";

	public static int gatewayPort = 80;

	static GameCanvas canvas;

	Display display;

	// The displayable shown last (the canvas or a form); restored on resume
	Displayable current;

	Thread loop;

	boolean paused;

	boolean destroyed;

	boolean released;

	public Dance() {
		display = Display.getDisplay(this);
	}

	public static final GameCanvas getCanvas() {
		return canvas;
	}

	protected final void startApp() throws MIDletStateChangeException {
		// A non-null canvas means this is a resume. Everything below runs only on the first start.
		if (canvas != null) {
			// resumed after pauseApp
			paused = false;
			display.setCurrent(current != null ? current : canvas);
			return;
		}
		// JAD attributes override the built-in addresses before the canvas is created.
		readAddresses();
		canvas = new GameCanvas(this);
		GameCanvas.backImage = BinaryUtils.loadImage("back");
		current = canvas;
		display.setCurrent(canvas);
		// Main menu first, the campaign dialog on top of it; its "以后再说"
		// (145/113) leads to the login menu or back to the main menu.
		canvas.showHome();
		Widget.addEvent(5, 139);
		loop = new Thread(this);
		loop.start();
	}

	protected final void pauseApp() {
		paused = true;
		if (GameCanvas.bgmPlayer != null && GameCanvas.bgmPlayer.isPlaying()) {
			GameCanvas.bgmPlayer.pause();
		}
	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// A plain destroy request while running is refused, and the loop runs the orderly exit.
		// Unconditional, paused or already-quitting cases go straight to teardown.
		if (!unconditional && !exitRequested && canvas != null && !paused && !GameCanvas.quitting) {
			// orderly exit: tick() posts 114 (save settings, log out, then exitRequested)
			GameCanvas.exitAsked = true;
			throw new MIDletStateChangeException();
		}
		destroyed = true;
		exitRequested = true;
		// Waits for the loop to end unless destroyApp runs on the loop thread itself, where join
		// would never return.
		if (loop != null && loop != Thread.currentThread() && loop.isAlive()) {
			try {
				loop.join();
			} catch (InterruptedException e) {
				// go on with the release below
			}
		}
		// Saves only if release has not run. A loop that already finished has set released and
		// skips the save.
		if (!released) {
			GameCanvas.saveSettings();
		}
		// release is synchronized and returns early on a second call, so both the loop and
		// destroyApp may call it.
		release();
	}

	// The game loop: about 10 ticks per second while the canvas is current.
	public final void run() {
		while (!exitRequested) {
			long start = System.currentTimeMillis();
			if (!paused && !GameCanvas.quitting) {
				canvas.update();
			}
			// Sleeps the rest of a 100 ms tick, but at least 10 ms. E.g. a 95 ms update still
			// sleeps 10 ms, so slow ticks stretch rather than spin.
			long wait = 100 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 10 ? wait : 10);
			} catch (InterruptedException e) {
				// next tick
			}
		}
		release();
		// Calls notifyDestroyed only when destroyApp did not start this shutdown. destroyApp sets
		// destroyed first.
		if (!destroyed) {
			destroyed = true;
			notifyDestroyed();
		}
	}

	final synchronized void release() {
		if (released) {
			return;
		}
		released = true;
		if (canvas != null) {
			// let the network thread leave its loop (it polls every 80 ms) before the socket goes
			GameCanvas.networkRunning = false;
			try {
				// 200 ms gives a thread polling every 80 ms at least two chances to see the flag.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// release now
			}
			canvas.releaseResources();
		}
	}

	final void readAddresses() {
		loginHost = readString("Login-Host", loginHost);
		loginPort = readInt("Login-Port", loginPort);
		gameHost = readString("Game-Host", gameHost);
		gatewayHost = readString("Gateway-Host", gatewayHost);
		gatewayPort = readInt("Gateway-Port", gatewayPort);
	}

	final String readString(String key, String fallback) {
		String value = getAppProperty(key);
		// Blank values count as missing; other values are trimmed.
		if (value == null || value.trim().length() == 0) {
			return fallback;
		}
		return value.trim();
	}

	final int readInt(String key, int fallback) {
		String value = getAppProperty(key);
		// Only a missing attribute falls back here. Blank or malformed values fail parseInt and
		// fall back below.
		if (value == null) {
			return fallback;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			// a malformed attribute keeps the built-in port
			return fallback;
		}
	}

	// Shows a form or text box over the canvas (the caller has called GameCanvas.markQuit()).
	public final void show(Displayable d) {
		// current is remembered so startApp can restore this form after a pause.
		current = d;
		display.setCurrent(d);
	}

	// LoginForm modes: 1 login, 3 change password, 4 change password after a wrong one,
	// 5 partner account login, 7 import M coins.
	public final void showLoginForm(int mode) {
		show(new LoginForm(this, mode));
	}

	// 100000 message, 100001 add friend, 100002 invite
	public final void showMessageForm(String name, int type) {
		show(new MessageForm(this, name, type));
	}

	// Song search; the form posts 100102 with the keyword.
	public final void showSongSearch() {
		show(new SongSearchForm(this));
	}

	// Back from a form to the canvas; the loop drives it again.
	public final void closeInput() {
		current = canvas;
		display.setCurrent(canvas);
		// Clearing quitting lets the loop call canvas.update again.
		GameCanvas.quitting = false;
	}

	// Shows the message, then returns to the given form.
	public final void showAlert(String msg, Displayable back) {
		Alert alert = new Alert(null, msg, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		// current is the form the alert returns to, so a resume after the alert shows that form.
		current = back;
		display.setCurrent(alert, back);
	}
}
