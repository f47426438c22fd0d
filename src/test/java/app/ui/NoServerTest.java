package app.ui;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ui.MenuList;

/** An online entry (新用户快速进入) with no server listening: "无法连接到服务器！", then back to the main menu. */
public class NoServerTest {

    /** dance.jad with the login port moved to a port just freed, so a server started by another run on 7000 cannot answer. */
    static File jadWithClosedPort() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. Closing the probe frees it again, so the login
        // should find nothing listening there.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        String jad = new String(Files.readAllBytes(new File("dance.jad").toPath()), StandardCharsets.UTF_8);
        File copy = File.createTempFile("dance", ".jad");
        copy.deleteOnExit();
        // Only the exact text "Login-Port: 7000" is replaced. If dance.jad words it differently,
        // the port stays 7000.
        Files.write(copy.toPath(), jad.replace("Login-Port: 7000", "Login-Port: " + port).getBytes(StandardCharsets.UTF_8));
        return copy;
    }

    @Test
    public void quickStartReportsNoServer() throws Exception {
        Phone.start(jadWithClosedPort());
        Phone.choose(145); // 以后再说 -> login menu
        Phone.choose(115); // 新用户快速进入
        Phone.waitFor("the no-server dialog", () -> Phone.top() instanceof MenuList && "无法连接到服务器！".equals(Phone.text(Phone.top())));
        // The main menu must be the only screen left on the stack.
        Phone.waitFor("the main menu alone", () -> Phone.top() instanceof HomeScreen && GameCanvas.screenStack.size() == 1);
    }
}
