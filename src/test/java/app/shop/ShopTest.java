package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.online.OnlinePhone;
import app.ui.Phone;
import app.ui.ShopMenu;
import stubs.Account;
import stubs.ShopArea;
import stubs.StandIn;
import ui.PagedList;

/** My Show: appearance with its refusals, shop list/buy/gift with its refusals, the recharge offer (SMS unsent: unpaid), props. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    /**
     * The tests share state and run in name order. Each one starts on the dialog or tab the
     * previous one left.
     */
    static StandIn server;
    static ShopArea shop;
    static Account alice;

    @BeforeClass
    public static void up() throws Exception {
        server = OnlinePhone.start();
        shop = server.shop;
        alice = server.world.create("alice", "pw1111", 0);
        // bob exists only as the gift's receiver.
        server.world.create("bob", "pw2222", 1);
        OnlinePhone.login(server, "alice", "pw1111");
        Phone.backToMainMenu();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    static ShopMenu myShow() {
        // This cast fails unless My Show is on top.
        return (ShopMenu) Phone.top();
    }

    /** List (643 -> 644, sorted by price), buy (645 -> 646), buy again: owned; too dear: not enough G; level too low; gift (647 -> 648). */
    @Test
    public void a_shopBuyGiftAndRefusals() {
        Phone.digit(2);
        Phone.waitFor("My Show", () -> Phone.top() instanceof ShopMenu);
        Phone.press(Phone.RIGHT); // tab 商城
        Phone.waitFor("the shop list", () -> myShow().shopPanel.menu.itemCount == 9);
        assertEquals("经验卡", myShow().shopPanel.menu.items[0].label); // cheapest first (sort 1)
        Phone.pickRowWithValue(myShow().shopPanel.menu, 11);
        Phone.choose(2258); // 购买
        Phone.waitText("bought", "购买道具成功");
        // Buying item 11 leaves 700.
        assertEquals(700, alice.coinsG);
        Phone.press(Phone.FIRE);
        Phone.pickRowWithValue(myShow().shopPanel.menu, 11);
        Phone.choose(2258);
        Phone.waitText("owned", "您已经拥有此道具");
        Phone.press(Phone.FIRE);
        Phone.pickRowWithValue(myShow().shopPanel.menu, 13);
        Phone.choose(2258);
        Phone.waitText("level", "您的等级太低");
        Phone.press(Phone.FIRE);
        Phone.pickRowWithValue(myShow().shopPanel.menu, 1);
        Phone.choose(2259); // 赠送
        Phone.submit("bob");
        Phone.waitText("gift", "赠送道具成功");
        // 700 - 650 = 50 G, taken for the gift.
        assertEquals(650, alice.coinsG);
        // bob, not alice, holds the gift.
        assertEquals(1, (int) server.world.account("bob").props.get(1));
        Phone.press(Phone.FIRE);
        Phone.pickRowWithValue(myShow().shopPanel.menu, 12);
        Phone.choose(2258);
        // This dialog stays open, and b_ picks its recharge option 166.
        Phone.waitText("not enough G", "您的G币不够");
    }

    /** 现在充值G币 -> 686 -> 687 order -> SMS through the phone: nothing is sent, so 缴费失败 and the order stays unpaid. */
    @Test
    public void b_rechargeOfferSmsFails() {
        Phone.choose(166);
        Phone.waitText("payment failed", "缴费失败");
        assertEquals(1, shop.orders.size());
        assertEquals(2, shop.orders.get(0)[1]); // for G
        // The order stays unpaid, so no coins are added.
        assertEquals(650, alice.coinsG);
        assertTrue(server.received.stream().noneMatch(r -> r.opcode == 610));
    }

    /** My props (655 -> 656); loudspeaker with a text (653 -> 654, 607 to all); gender card with a region (616 -> 617); rename card (657 -> 658). */
    @Test
    public void c_props() {
        Phone.press(Phone.FIRE); // 缴费失败 closed
        // These props are put straight into the server's account before the tab fetches them. With
        // item 11 from a_, that makes 4 rows.
        alice.props.put(1, 1);
        alice.props.put(4, 1);
        alice.props.put(5, 1);
        Phone.waitFor("My Show", () -> Phone.top() instanceof ShopMenu);
        Phone.press(Phone.RIGHT); // tab 道具
        Phone.waitFor("my props", () -> myShow().itemPanel.menu.itemCount == 4);
        Phone.pickRowWithValue(myShow().itemPanel.menu, 1);
        Phone.choose(2262); // 使用
        Phone.submit("大家好");
        Phone.waitText("loudspeaker", "道具设置成功");
        assertTrue(server.received.stream().anyMatch(r -> r.opcode == 653 && r.str(20, 48).equals("大家好")));
        // A used-up prop is removed from the map, not kept at 0.
        assertEquals(null, alice.props.get(1));
        Phone.press(Phone.FIRE);
        Phone.pickRowWithValue(myShow().itemPanel.menu, 4);
        Phone.choose(2262);
        Phone.waitFor("the profile form", () -> Phone.shownWidget() instanceof app.ui.RegisterPage);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 帅哥
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 地区
        Phone.submit("上海");
        Phone.press(Phone.SOFT_LEFT); // 提交
        Phone.waitText("gender changed", "改变性别成功");
        assertEquals(1, alice.gender);
        // The region is read at offset 32 of the sent request.
        assertTrue(server.received.stream().anyMatch(r -> r.opcode == 616 && r.str(32, 16).equals("上海")));
        Phone.press(Phone.FIRE);
        Phone.pickRowWithValue(myShow().itemPanel.menu, 5);
        Phone.choose(2262);
        Phone.waitFor("the profile form", () -> Phone.shownWidget() instanceof app.ui.RegisterPage);
        Phone.press(Phone.FIRE); // 昵称
        Phone.submit("alice2");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitText("renamed", "修改名字成功");
        // This is the same account object, now found under the new name.
        assertEquals(alice, server.world.account("alice2"));
        assertEquals("alice2", midlet.Dance.nickname);
    }

    /** Tab 形象 lists the owned looks (683, then 655 -> 656); picking one sends g6 1291 -> 1292: set, already set, level too low, wrong gender. */
    @Test
    public void d_appearance() {
        Phone.press(Phone.FIRE); // 修改名字成功 closed
        // Looks 13 and 15 make the level and gender refusals reachable. Look 11 was bought in a_.
        alice.props.put(13, 1);
        alice.props.put(15, 1);
        // Two LEFT presses move from the 道具 tab to 形象.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT); // tab 形象
        pickLook(11);
        Phone.waitText("look set", "设置形象成功");
        assertEquals(11, alice.look);
        Phone.press(Phone.FIRE);
        pickLook(11);
        Phone.waitText("already set", "您已经设置过此形象");
        Phone.press(Phone.FIRE);
        pickLook(13);
        Phone.waitText("level", "您的等级不够");
        Phone.press(Phone.FIRE);
        pickLook(15);
        Phone.waitText("gender", "您的性别不符合此形象");
    }

    /** From the wallet tab: 充值G币 -> 现在充值G币 -> 缴费失败, unpaid; closing it shows the wallet tab again. */
    @Test
    public void e_walletRechargeSmsFails() {
        Phone.press(Phone.FIRE); // 您的性别不符合此形象 closed
        Phone.press(Phone.LEFT); // tab 钱包
        Phone.pickRowWithValue(myShow().walletPanel.menu, 166);
        Phone.choose(166);
        Phone.waitText("payment failed", "缴费失败");
        // This is a second order. The one from b_ is still at index 0.
        assertEquals(2, shop.orders.size());
        assertEquals(2, shop.orders.get(1)[1]); // for G
        Phone.press(Phone.FIRE);
        Phone.waitFor("the wallet tab", () -> Phone.shownWidget() == myShow().walletPanel);
        assertEquals(650, alice.coinsG);
    }

    /** Waits for the whole 形象 list (it is fetched again after each result dialog) and picks that look. */
    static void pickLook(int item) {
        PagedList looks = myShow().shapePanel.menu;
        // The list is fetched again after each dialog. Without this wait the cursor could move on
        // the old rows.
        Phone.waitFor("my looks", () -> looks.itemCount > 0 && looks.items[looks.itemCount - 1].value == 15);
        Phone.pickRowWithValue(looks, item);
    }
}
