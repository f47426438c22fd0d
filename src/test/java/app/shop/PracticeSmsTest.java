package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.GameCanvas;
import app.online.OnlinePhone;
import app.ui.Phone;
import stubs.StandIn;
import ui.MenuPanel;

/**
 * The campaign (练功夺宝抢手机: 现在就参加 -> its practice task) and the record upload by SMS (148, reqId 149): the
 * phone's messaging (microemu-jsr-120) sends nothing, so the failure dialog with 重试 shows and no reward is counted.
 */
public class PracticeSmsTest {
    /**
     * This server has no account and no login. The campaign dialog is the phone's first screen.
     */
    static StandIn server;

    @BeforeClass
    public static void up() throws Exception {
        server = OnlinePhone.start();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    @Test
    public void campaignTaskRecordSmsFailsAndOffersRetry() {
        Phone.choose(144); // 现在就参加
        Phone.waitFor("the campaign task", () -> Phone.top() instanceof app.ui.MusicTrainingPage
                && Phone.field(Phone.top(), "current") instanceof app.room.LevelInfoScreen);
        Phone.press(Phone.SOFT_LEFT); // 开始
        Phone.waitFor("the dance", () -> Phone.top() instanceof app.ui.PlayScreen);
        // The dance plays out in real time, so this wait gets 180 s.
        Phone.waitFor("the result", 180000, () -> Phone.top() instanceof MenuPanel);
        assertEquals(148, Phone.commands(Phone.top())[0]); // 上传成绩，参赛并抽奖
        // The count is taken before any upload so it can be compared after both failures.
        int uploads = GameCanvas.levelScores[1][0];
        Phone.press(Phone.FIRE);
        Phone.waitText("the SMS failed", "很遗憾");
        Phone.choose(148); // 重试
        Phone.waitText("failed again", "很遗憾");
        // Two failed sends leave the count unchanged.
        assertEquals(uploads, GameCanvas.levelScores[1][0]);
        Phone.choose(124);
        // Neither request reaches the server, because the SMS never went out.
        assertTrue(server.received.stream().noneMatch(r -> r.opcode == 679 || r.opcode == 610));
    }
}
