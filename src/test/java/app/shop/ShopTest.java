package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ui.Phone;
import app.ui.ShopMenu;
import stubs.Account;
import stubs.ShopArea;
import stubs.StandIn;

/** My Show: 34 shop list/buy/gift with its refusals, 36 the recharge offer (SMS unsent: unpaid), 35 props. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    static StandIn server;
    static ShopArea shop;
    static Account alice;

    @BeforeClass
    public static void up() throws Exception {
        server = ShopPhone.start();
        shop = (ShopArea) server.world.extra.get("shop");
        alice = server.world.create("alice", "pw1111", 0);
        server.world.create("bob", "pw2222", 1);
        ShopPhone.login(server, "alice", "pw1111");
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    static ShopMenu myShow() {
        return (ShopMenu) Phone.top();
    }

    /** 34: list (643 -> 644, sorted by price), buy (645 -> 646), buy again: owned; too dear: not enough G; level too low; gift (647 -> 648). */
    @Test
    public void a_shopBuyGiftAndRefusals() {
        Phone.digit(2);
        ShopPhone.waitFor("My Show", 15000, () -> Phone.top() instanceof ShopMenu);
        Phone.press(Phone.RIGHT); // tab 商城
        ShopPhone.waitFor("the shop list", 15000, () -> myShow().musicPanel.menu.itemCount == 9);
        assertEquals("经验卡", myShow().musicPanel.menu.items[0].label); // cheapest first (sort 1)
        ShopPhone.pick(myShow().musicPanel.menu, 11);
        ShopPhone.choose(2258); // 购买
        ShopPhone.waitText("bought", "购买道具成功");
        assertEquals(700, alice.coinsG);
        Phone.press(Phone.FIRE);
        ShopPhone.pick(myShow().musicPanel.menu, 11);
        ShopPhone.choose(2258);
        ShopPhone.waitText("owned", "您已经拥有此道具");
        Phone.press(Phone.FIRE);
        ShopPhone.pick(myShow().musicPanel.menu, 13);
        ShopPhone.choose(2258);
        ShopPhone.waitText("level", "您的等级太低");
        Phone.press(Phone.FIRE);
        ShopPhone.pick(myShow().musicPanel.menu, 1);
        ShopPhone.choose(2259); // 赠送
        ShopPhone.submit("bob");
        ShopPhone.waitText("gift", "赠送道具成功");
        assertEquals(650, alice.coinsG);
        assertEquals(1, (int) ShopArea.props(server.world.account("bob")).get(1));
        Phone.press(Phone.FIRE);
        ShopPhone.pick(myShow().musicPanel.menu, 12);
        ShopPhone.choose(2258);
        ShopPhone.waitText("not enough G", "您的G币不够");
    }

    /** 36: 现在充值G币 -> 686 -> 687 order -> SMS through the phone: nothing is sent, so 缴费失败 and the order stays unpaid. */
    @Test
    public void b_rechargeOfferSmsFails() {
        ShopPhone.choose(166);
        ShopPhone.waitText("payment failed", "缴费失败");
        assertEquals(1, shop.orders.size());
        assertEquals(0, shop.orders.get(0)[3]);
        assertEquals(650, alice.coinsG);
        assertTrue(server.received.stream().noneMatch(r -> r.opcode == 610));
    }

    /** 35: my props (655 -> 656); loudspeaker with a text (653 -> 654, 607 to all); gender card (616 -> 617); rename card (657 -> 658). */
    @Test
    public void c_props() {
        Phone.press(Phone.FIRE); // 缴费失败 closed
        ShopArea.props(alice).put(1, 1);
        ShopArea.props(alice).put(4, 1);
        ShopArea.props(alice).put(5, 1);
        ShopPhone.waitFor("My Show", 15000, () -> Phone.top() instanceof ShopMenu);
        Phone.press(Phone.RIGHT); // tab 道具
        ShopPhone.waitFor("my props", 15000, () -> myShow().itemPanel.menu.itemCount == 4);
        ShopPhone.pick(myShow().itemPanel.menu, 1);
        ShopPhone.choose(2262); // 使用
        ShopPhone.submit("大家好");
        ShopPhone.waitText("loudspeaker", "道具设置成功");
        assertTrue(server.received.stream().anyMatch(r -> r.opcode == 653 && r.str(20, 48).equals("大家好")));
        assertEquals(null, ShopArea.props(alice).get(1));
        Phone.press(Phone.FIRE);
        ShopPhone.pick(myShow().itemPanel.menu, 4);
        ShopPhone.choose(2262);
        ShopPhone.waitFor("the profile form", 15000, () -> ShopPhone.top() instanceof app.ui.RegisterPage);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 帅哥
        Phone.press(Phone.SOFT_LEFT); // 提交
        ShopPhone.waitText("gender changed", "改变性别成功");
        assertEquals(1, alice.gender);
        Phone.press(Phone.FIRE);
        ShopPhone.pick(myShow().itemPanel.menu, 5);
        ShopPhone.choose(2262);
        ShopPhone.waitFor("the profile form", 15000, () -> ShopPhone.top() instanceof app.ui.RegisterPage);
        Phone.press(Phone.FIRE); // 昵称
        ShopPhone.submit("alice2");
        Phone.press(Phone.SOFT_LEFT);
        ShopPhone.waitText("renamed", "修改名字成功");
        assertEquals(alice, server.world.account("alice2"));
        assertEquals("alice2", midlet.Dance.nickname);
    }
}
