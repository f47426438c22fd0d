package app.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import midlet.Dance;
import ui.MenuList;

/** Online entries with no server listening: "无法连接到服务器！", then back to the main menu. */
public class NoServerTest {

    static void cannotConnectThenMainMenu() {
        Phone.waitFor("the no-server dialog", () -> Phone.top() instanceof MenuList && "无法连接到服务器！".equals(Phone.text(Phone.top())));
        Phone.waitFor("the main menu alone", () -> Phone.top() instanceof HomeScreen && GameCanvas.screenStack.size() == 1);
    }

    /** dance.jad with the login port moved to a port just freed, so a server started by another run on 7000 cannot answer. */
    static File jadWithClosedPort() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        String jad = new String(Files.readAllBytes(new File("dance.jad").toPath()), StandardCharsets.UTF_8);
        File copy = File.createTempFile("dance", ".jad");
        copy.deleteOnExit();
        Files.write(copy.toPath(), jad.replace("Login-Port: 7000", "Login-Port: " + port).getBytes(StandardCharsets.UTF_8));
        return copy;
    }

    @Test
    public void oldUserLoginAndQuickStartReportNoServer() throws Exception {
        Phone.start(jadWithClosedPort());
        Phone.waitFor("the campaign dialog", () -> Phone.top() instanceof MenuList);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 以后再说 -> login menu
        Phone.waitFor("the login menu", () -> Phone.top() instanceof MenuList && Phone.commands(Phone.top())[0] == 133);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 老用户登录
        Phone.waitFor("the login form", () -> Phone.current() instanceof Form);
        Phone.submit((Form) Phone.current(), Command.OK, "tester", "123456");
        assertEquals("tester", Dance.nickname);
        cannotConnectThenMainMenu();

        Phone.waitFor("the main menu ready", () -> !GameCanvas.fading);
        Phone.digit(1); // dance hall -> login menu
        Phone.waitFor("the login menu", () -> Phone.top() instanceof MenuList && Phone.commands(Phone.top())[0] == 133);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 新用户快速进入
        cannotConnectThenMainMenu();
    }
}
