package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import ui.MenuList;

/** "以后再说" on the first dialog leads to the login menu; its 4 entries open what they name. */
public class LoginMenuTest {

    static MenuList loginMenu() {
        // Command 133 first tells the login menu from the campaign dialog. The canvas check rules
        // out a Form shown over it.
        Phone.waitFor("the canvas with the login menu", () -> Phone.current() == midlet.Dance.getCanvas()
                && Phone.top() instanceof MenuList && Phone.commands(Phone.top())[0] == 133);
        return (MenuList) Phone.top();
    }

    static Form form(String title) {
        Phone.waitFor("the form " + title, () -> Phone.current() instanceof Form && title.equals(((Form) Phone.current()).getTitle()));
        return (Form) Phone.current();
    }

    @Test
    public void loginMenuHasFourEntriesThatOpenTheirForms() {
        Phone.start(null);
        Phone.waitFor("the campaign dialog", () -> Phone.top() instanceof MenuList);
        // 以后再说 is the dialog's second option.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 以后再说
        MenuList menu = loginMenu();
        assertArrayEquals(new int[] {133, 115, 146, 101}, Phone.commands(menu));
        assertArrayEquals(new String[] {"久游用户登录", "新用户快速进入", "老用户登录", "进入练功房"}, Phone.labels(menu));
        assertTrue(Phone.text(menu).startsWith("欢迎光临劲舞派对"));

        Phone.press(Phone.FIRE); // 久游用户登录: the partner account form; 取消 comes back
        // BACK (取消) returns to the login menu without logging in.
        Phone.submit(form("示例登录"), Command.BACK);
        loginMenu();
        // The cursor is expected to stay where it was before the form. That puts 老用户登录 at index 2,
        // and one more DOWN reaches 进入练功房 at 3.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 老用户登录: nickname and password
        Phone.submit(form("登录"), Command.BACK);
        loginMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 进入练功房
        Phone.waitFor("the practice room", () -> Phone.top() instanceof MusicTrainingPage);
        // 新用户快速进入 needs the server: NoServerTest
    }
}
