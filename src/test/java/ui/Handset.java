package ui;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/** Test helper: MicroEmulator's default device (fonts, images) without a MIDlet or game loop, and Widget's event queue. */
final class Handset {
    /**
     * Event types and key parameters as the widgets read them.
     */
    static final int KEY = 2, SOFT = 4, COMMAND = 5;
    static final int UP = 13, DOWN = 14, FIRE = 17, SOFT_LEFT = 18, SOFT_RIGHT = 19;

    private Handset() {
    }

    /** Installs the device Headless runs MIDlets on, so lcdui Font/Image work (images load through the current MIDlet's class). */
    static synchronized void install() throws Exception {
        // The device is created only once per JVM, and later calls only clear the event queue.
        if (DeviceFactory.getDevice() == null) {
            // Takes the emulator context from Headless's private field "context" by reflection.
            Field f = Headless.class.getDeclaredField("context");
            f.setAccessible(true);
            EmulatorContext context = (EmulatorContext) f.get(new Headless());
            DeviceFactory.setDevice(DeviceImpl.create(context, Handset.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
            // An empty MIDlet becomes the current one, because images load through the current
            // MIDlet's class.
            MIDletBridge.setCurrentMIDlet(new MIDlet() {
                protected void startApp() {
                }

                protected void pauseApp() {
                }

                protected void destroyApp(boolean unconditional) {
                }
            });
        }
        // The event queue is static and shared, so it is cleared here to keep one test's posts
        // from reaching the next.
        Widget.events.removeAllElements();
    }

    /** Offers one event to the widget as GameCanvas does; returns whether the widget took it. */
    static boolean send(Widget w, int type, int param) {
        return w.handleEvent(new Event(type, param));
    }

    static void keys(Widget w, int param, int times) {
        for (int i = 0; i < times; i++) {
            send(w, KEY, param);
        }
    }

    /** The events the widget posted since the last call (GameCanvas would drain them next tick). */
    static List<Event> posted() {
        // Copies the queue and then clears it, so each call returns only the events posted since
        // the previous call.
        List<Event> out = new ArrayList<>();
        for (int i = 0; i < Widget.events.size(); i++) {
            out.add((Event) Widget.events.elementAt(i));
        }
        Widget.events.removeAllElements();
        return out;
    }
}
