package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.GameCanvas;
import app.ui.Phone;
import stubs.StandIn;
import ui.MenuPanel;

/**
 * 13 campaign (练功夺宝抢手机: 现在就参加 -> its practice task) and 12 the record upload by SMS (148, reqId 149): the
 * phone's messaging (microemu-jsr-120) sends nothing, so the failure dialog with 重试 shows and no reward is counted.
 */
public class PracticeSmsTest {
    static StandIn server;

    @BeforeClass
    public static void up() throws Exception {
        server = ShopPhone.start();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    @Test
    public void campaignTaskRecordSmsFailsAndOffersRetry() {
        ShopPhone.choose(144); // 现在就参加
        ShopPhone.waitFor("the campaign task", 15000, () -> Phone.top() instanceof app.ui.MusicTrainingPage
                && ShopPhone.get(Phone.top(), "current") instanceof app.room.LevelInfoScreen);
        Phone.press(Phone.SOFT_LEFT); // 开始
        ShopPhone.waitFor("the dance", 15000, () -> Phone.top() instanceof app.ui.PlayScreen);
        ShopPhone.waitFor("the result", 180000, () -> Phone.top() instanceof MenuPanel);
        assertEquals(148, Phone.commands(Phone.top())[0]); // 上传成绩，参赛并抽奖
        int uploads = GameCanvas.levelScores[1][0];
        Phone.press(Phone.FIRE);
        ShopPhone.waitText("the SMS failed", "很遗憾");
        ShopPhone.choose(148); // 重试
        ShopPhone.waitText("failed again", "很遗憾");
        assertEquals(uploads, GameCanvas.levelScores[1][0]);
        ShopPhone.choose(124);
        assertTrue(server.received.stream().noneMatch(r -> r.opcode == 679 || r.opcode == 610));
    }
}
