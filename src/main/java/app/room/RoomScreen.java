/*
 * Shows a room's settings and its players as one menu, rebuilt from scratch each time a
 * PlayerProfile or PlayerStatsReply arrives. The two update overloads build identical entries from
 * the same fields. For the owner (isOwner 1), changeable entries carry a command and a distinct
 * colour; other entries carry command 0 in white. The menu order is mode, optional bonus, music,
 * host, guest, challenge, open/lock, items and scene. Between updates, lastSong and lastBonus let
 * a refresh raise events when the song or the bonus changes. The start command is disabled while
 * its request is pending. It is re-enabled by the 2165 timeout, by the next update, or after 41
 * painted frames.
 */
package app.room;

import app.net.packet.CodeRequest;
import app.net.packet.PingRequest;
import app.net.packet.PlayerProfile;
import app.net.packet.PlayerStatsReply;

import app.ui.GameCanvas;

import ui.Event;
import ui.LoadingBar;
import ui.MessageTicker;
import ui.PagedList;
import ui.TextUtil;
import ui.Widget;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

/**
 * 房间界面
 */
public final class RoomScreen extends Widget {
	/**
	 * 6 rows are visible at a time, so the menu's 8 to 9 entries scroll; the ticker is placed
	 * below the menu's 94-pixel height.
	 */
	public PagedList infoMenu;

	public MessageTicker ticker;
	
	/**
	 * These five values are copied from the latest update; isOwner decides which entries get
	 * commands, and handlers can read them.
	 */
	public int mode;
	public int keyCount;
	public int isOpen;
	public int isOwner;
	public int syncMode;
	public int lastBonus;
	/**
	 * Null until the first update, so it also keeps the first update from raising song or bonus
	 * events.
	 */
	public String lastSong;

	Widget activeScreen;
	/**
	 * Raw scene value from the last update, used by command 2102 to choose which scene to request.
	 */
	int sceneType;
	
	public RoomScreen() {
		infoMenu = new PagedList();
		infoMenu.setCapacity(22);
		infoMenu.setVisibleRows(6);
		infoMenu.setPageInfo(0, 0);
		infoMenu.setLeftSoftKey(2159, "开始");
		infoMenu.setRightSoftKey(2104, "返回");
		infoMenu.markerSide = 2;
		infoMenu.setSize(128, 94);
		
		ticker = new MessageTicker();
		ticker.setPosition(0, 124);
		ticker.setSize(128, 18);
		
		activeScreen = infoMenu;
		frameCount = 0;
	}
	
	public void update(PlayerProfile playerProfile){
		infoMenu.clearItems();

		isOpen = playerProfile.openState;
		keyCount = playerProfile.keyCount;
		isOwner = playerProfile.ownerFlag;
		syncMode = playerProfile.syncMode;
		mode = playerProfile.mode;
		
		String modeStr = "模式：";
		if(playerProfile.keyCount == 4){
			modeStr += "四键";
		}else{
			modeStr += "八键";
		}
		if(syncMode == 0){
			modeStr += "+自由";
		}else{
			modeStr += "+同步";
		}
		if(isOwner == 1){
			infoMenu.addItem("", 0, modeStr, 2151, 0x0044B3FF);
			// A negative bonus hides the bonus row entirely.
			if(playerProfile.bonus >= 0){
				infoMenu.addItem("", 0, "奖金：" + playerProfile.bonus + "G", 2152, 0x0044B3FF);
			}
		}else{
			infoMenu.addItem("", 0, modeStr, 0, 0x00FFFFFF);
			if(playerProfile.bonus >= 0){
				infoMenu.addItem("", 0, "奖金：" + playerProfile.bonus + "G", 0, 0x00FFFFFF);
			}
		}

		String musicInfo = "音乐：" + playerProfile.songName + " " + "难度" + "：" + playerProfile.difficulty;
		// Shortens the song name until the line wraps to one line at width 116. For example,
		// "音乐：ABCDE 难度：3" first becomes "音乐：ABCD~ 难度：3" (the last name character is replaced by
		// "~"). Each later pass removes the character before "~", giving "音乐：ABC~ 难度：3", until it
		// fits.
		String[] lines = TextUtil.wrapText(musicInfo, 116);
		while(lines != null && lines.length > 1){
			int ndx = musicInfo.indexOf("~ 难度");
			if(ndx != -1){
				musicInfo = musicInfo.substring(0, ndx - 1) + musicInfo.substring(ndx);
			}else{
				ndx = musicInfo.indexOf(" 难度");
				if(ndx != -1)
					musicInfo = musicInfo.substring(0, ndx - 1) + "~" + musicInfo.substring(ndx);
			}
			lines = TextUtil.wrapText(musicInfo, 116);
		}
		if(isOwner == 1){
			// While the guest's state is 2, the owner can no longer change the song; the same
			// check applies to the scene entry.
			if(playerProfile.playerCount > 1 && playerProfile.playerStates[1] == 2)//be ready
				infoMenu.addItem("", playerProfile.songId, musicInfo, 0, 0x00FFFFFF);
			else
				infoMenu.addItem("", playerProfile.songId, musicInfo, 2153, 0x0044B3FF);
		}else{
			infoMenu.addItem("", playerProfile.songId, musicInfo, 0, 0x00FFFFFF);
		}

		if(playerProfile.playerCount > 1){//双人房间
			// State 1 appends 等待, state 2 appends 就绪, and any other value appends nothing.
			String t = "房主：" + playerProfile.playerNames[0] + " ";
			t += playerProfile.playerInfo[0] + " ";
			if(playerProfile.playerStates[0] == 1)
				t += "等待";
			else if(playerProfile.playerStates[0] == 2)
				t += "就绪";
			if(isOwner == 1){//自己是房主
				infoMenu.addItem("", 0, t, 0, 0x00FFFFFF);
			}else{
				// A guest can act on the host's row with command 2162; the row also carries the
				// host's name.
				infoMenu.addItem(playerProfile.playerNames[0], 0, t, 2162, 0x0044B3FF);
			}
			
			t = "房客：" + playerProfile.playerNames[1] + " ";
			t += playerProfile.playerInfo[1] + " ";
			if(playerProfile.playerStates[1] == 1)
				t += "等待";
			else if(playerProfile.playerStates[1] == 2)
				t += "就绪";
			if(isOwner == 1){//自己是房主
				infoMenu.addItem(playerProfile.playerNames[1], 0, t, 2162, 0x0044B3FF);
			}else{
				infoMenu.addItem(playerProfile.playerNames[1], 0, t, 0, 0x00FFFFFF);
			}
		}else{//单人房间
			String t = "房主：" + playerProfile.playerNames[0] + " ";
			t += playerProfile.playerInfo[0] + " ";
			if(playerProfile.playerStates[0] == 1)
				t += "等待";
			else if(playerProfile.playerStates[0] == 2)
				t += "就绪";
			infoMenu.addItem("", 0, t, 0, 0x00FFFFFF);
			// With one player, the guest row shows only its label and has no command.
			infoMenu.addItem("", 0, "房客：", 0, 0x00FFFFFF);
		}
		
		if(isOwner == 1){
			infoMenu.addItem("", 0, "邀战", 2163, 0x0044B3FF);
		}else{
			infoMenu.addItem("", 0, "邀战", 0, 0x00FFFFFF);
		}
		
		if(isOpen == 1){
			if(isOwner == 1){
				infoMenu.addItem("", 0, "开放房间", 2157, 0x0044B3FF);
			}else{
				infoMenu.addItem("", 0, "开放房间", 0, 0x00FFFFFF);
			}
		}else{
			if(isOwner == 1){
				infoMenu.addItem("", 0, "锁定房间", 2158, 0x0044B3FF);
			}else{
				infoMenu.addItem("", 0, "锁定房间", 0, 0x00FFFFFF);
			}
		}
		
		// The items entry keeps command 2166 whether or not this player is the owner.
		infoMenu.addItem("", 0, "道具", 2166, 0x0044B3FF);
		
		String sceneName = null;
		// Values 0 and 1 both show sceneNames[1]; any larger value shows sceneNames[2], while
		// sceneType keeps the raw number.
		if(playerProfile.scene <= 1)
			sceneName = GameCanvas.sceneNames[1];
		else
			sceneName = GameCanvas.sceneNames[2];
		
		sceneType = playerProfile.scene;
		if(isOwner == 1){
			if(playerProfile.playerCount > 1 && playerProfile.playerStates[1] == 2)//be ready
				infoMenu.addItem("", 0, "场景：" + sceneName, 0, 0x00FFFFFF);
			else
				infoMenu.addItem("", 0, "场景：" + sceneName, 2102, 0x0044B3FF);
		}else{
			infoMenu.addItem("", 0, "场景：" + sceneName, 0, 0x00FFFFFF);
		}
		
		// Raises the song change only when this song is not among the stored songs, this is not
		// the first update, and the name differs from the last one.
		if(GameCanvas.findStoredSong(playerProfile.songId) == -1 && lastSong != null && !playerProfile.songName.equals(lastSong)){//the song changed
			addEventWithData(5, 2107, playerProfile.songName);
		}
		
		// Only a guest is told about a changed bonus, and the value travels boxed as an Integer.
		if(lastSong != null && lastBonus != playerProfile.bonus && isOwner == 0){
			addEventWithData(5, 2110, new Integer(playerProfile.bonus));
		}
		lastSong = playerProfile.songName;
		lastBonus = playerProfile.bonus;

		// Re-enables start, undoing the disable done by command 2159.
		infoMenu.setLeftSoftKey(2159, "开始");
	}

	/**
	 * Builds exactly the same entries, commands and events as the PlayerProfile overload, from the
	 * same-named fields of a PlayerStatsReply; any change to the layout must be made in both.
	 */
	public void update(PlayerStatsReply playerStatsReply){
		infoMenu.clearItems();

		isOpen = playerStatsReply.openState;
		keyCount = playerStatsReply.keyCount;
		isOwner = playerStatsReply.ownerFlag;
		syncMode = playerStatsReply.syncMode;
		mode = playerStatsReply.mode;
		
		String modeStr = "模式：";
		if(playerStatsReply.keyCount == 4){
			modeStr += "四键";
		}else{
			modeStr += "八键";
		}
		if(syncMode == 0){
			modeStr += "+自由";
		}else{
			modeStr += "+同步";
		}
		if(isOwner == 1){
			infoMenu.addItem("", 0, modeStr, 2151, 0x0044B3FF);
			if(playerStatsReply.bonus >= 0){
				infoMenu.addItem("", 0, "奖金：" + playerStatsReply.bonus + "G", 2152, 0x0044B3FF);
			}
		}else{
			infoMenu.addItem("", 0, modeStr, 0, 0x00FFFFFF);
			if(playerStatsReply.bonus >= 0){
				infoMenu.addItem("", 0, "奖金：" + playerStatsReply.bonus + "G", 0, 0x00FFFFFF);
			}
		}

		String musicInfo = "音乐：" + playerStatsReply.songName + " " + "难度" + "：" + playerStatsReply.difficulty;
		String[] lines = TextUtil.wrapText(musicInfo, 116);
		while(lines != null && lines.length > 1){
			int ndx = musicInfo.indexOf("~ 难度");
			if(ndx != -1){
				musicInfo = musicInfo.substring(0, ndx - 1) + musicInfo.substring(ndx);
			}else{
				ndx = musicInfo.indexOf(" 难度");
				if(ndx != -1)
					musicInfo = musicInfo.substring(0, ndx - 1) + "~" + musicInfo.substring(ndx);
			}
			lines = TextUtil.wrapText(musicInfo, 116);
		}
		if(isOwner == 1){
			if(playerStatsReply.playerCount > 1 && playerStatsReply.playerStates[1] == 2)//be ready
				infoMenu.addItem("", playerStatsReply.songId, musicInfo, 0, 0x00FFFFFF);
			else
				infoMenu.addItem("", playerStatsReply.songId, musicInfo, 2153, 0x0044B3FF);
		}else{
			infoMenu.addItem("", playerStatsReply.songId, musicInfo, 0, 0x00FFFFFF);
		}

		if(playerStatsReply.playerCount > 1){//双人房间
			String t = "房主：" + playerStatsReply.playerNames[0] + " ";
			t += playerStatsReply.playerInfo[0] + " ";
			if(playerStatsReply.playerStates[0] == 1)
				t += "等待";
			else if(playerStatsReply.playerStates[0] == 2)
				t += "就绪";
			if(isOwner == 1){//自己是房主
				infoMenu.addItem("", 0, t, 0, 0x00FFFFFF);
			}else{
				infoMenu.addItem(playerStatsReply.playerNames[0], 0, t, 2162, 0x0044B3FF);
			}
			
			t = "房客：" + playerStatsReply.playerNames[1] + " ";
			t += playerStatsReply.playerInfo[1] + " ";
			if(playerStatsReply.playerStates[1] == 1)
				t += "等待";
			else if(playerStatsReply.playerStates[1] == 2)
				t += "就绪";
			if(isOwner == 1){//自己是房主
				infoMenu.addItem(playerStatsReply.playerNames[1], 0, t, 2162, 0x0044B3FF);
			}else{
				infoMenu.addItem(playerStatsReply.playerNames[1], 0, t, 0, 0x00FFFFFF);
			}
		}else{//单人房间
			String t = "房主：" + playerStatsReply.playerNames[0] + " ";
			t += playerStatsReply.playerInfo[0] + " ";
			if(playerStatsReply.playerStates[0] == 1)
				t += "等待";
			else if(playerStatsReply.playerStates[0] == 2)
				t += "就绪";
			infoMenu.addItem("", 0, t, 0, 0x00FFFFFF);
			infoMenu.addItem("", 0, "房客：", 0, 0x00FFFFFF);
		}
		
		if(isOwner == 1){
			infoMenu.addItem("", 0, "邀战", 2163, 0x0044B3FF);
		}else{
			infoMenu.addItem("", 0, "邀战", 0, 0x00FFFFFF);
		}
		
		if(isOpen == 1){
			if(isOwner == 1){
				infoMenu.addItem("", 0, "开放房间", 2157, 0x0044B3FF);
			}else{
				infoMenu.addItem("", 0, "开放房间", 0, 0x00FFFFFF);
			}
		}else{
			if(isOwner == 1){
				infoMenu.addItem("", 0, "锁定房间", 2158, 0x0044B3FF);
			}else{
				infoMenu.addItem("", 0, "锁定房间", 0, 0x00FFFFFF);
			}
		}
		
		infoMenu.addItem("", 0, "道具", 2166, 0x0044B3FF);
		
		String sceneName = null;
		if(playerStatsReply.scene <= 1)
			sceneName = GameCanvas.sceneNames[1];
		else
			sceneName = GameCanvas.sceneNames[2];
		
		sceneType = playerStatsReply.scene;
		if(isOwner == 1){
			if(playerStatsReply.playerCount > 1 && playerStatsReply.playerStates[1] == 2)//be ready
				infoMenu.addItem("", 0, "场景：" + sceneName, 0, 0x00FFFFFF);
			else
				infoMenu.addItem("", 0, "场景：" + sceneName, 2102, 0x0044B3FF);
		}else{
			infoMenu.addItem("", 0, "场景：" + sceneName, 0, 0x00FFFFFF);
		}
		
		if(GameCanvas.findStoredSong(playerStatsReply.songId) == -1 && lastSong != null && !playerStatsReply.songName.equals(lastSong)){//the song changed
			addEventWithData(5, 2107, playerStatsReply.songName);
		}
		
		if(lastSong != null && lastBonus != playerStatsReply.bonus && isOwner == 0){
			addEventWithData(5, 2110, new Integer(playerStatsReply.bonus));
		}
		lastSong = playerStatsReply.songName;
		lastBonus = playerStatsReply.bonus;

		infoMenu.setLeftSoftKey(2159, "开始");
	}

	public boolean handleEvent(Event e) {
		// The menu gets each event first; only unconsumed type 5 events reach handleCommand, and
		// this screen handles no packets.
		if (activeScreen != null && activeScreen.handleEvent(e))
			return true;
		switch (e.type) {
		case 5:
			return handleCommand(e);
		}
		return false;
	}
	

	public boolean handleCommand(Event e) {
		switch (e.param) {
		// switch the scene
		case 2102: {
			CodeRequest request = new CodeRequest();
			// Toggles between scenes 1 and 2: scene 1 requests 2, while scene 2 and also scene 0
			// request 1.
			if(sceneType == 1)
				request.setCode(2);
			else
				request.setCode(1);
			Dance.getCanvas().sendMessage(request);
			LoadingBar.getInstance().start(30000, 130);
			break;
		}
		// start the game; the start command stays disabled until answered or timed out
		case 2159: {
			// Setting the soft key to command 0 keeps start from being resent while the request is
			// pending.
			infoMenu.setLeftSoftKey(0, "开始");
			PingRequest request = new PingRequest();
			Dance.getCanvas().sendMessage(request);
			// 2165 is the command handled below, which restores start when the wait runs out.
			LoadingBar.getInstance().start(20000, 2165);
			break;
		}
		// start request timed out
		case 2165: {
			infoMenu.setLeftSoftKey(2159, "开始");
			break;
		}
		default:
			return false;
		}
		return true;
	}

	/**
	 * Counts painted frames since the last forced re-enable of start; it is reset in the
	 * constructor and after each trigger.
	 */
	int frameCount;
	public void paint(Graphics g) {
		if(activeScreen != null){
			activeScreen.paint(g);
			// The ticker is drawn only while the info menu is the active screen.
			if(activeScreen == infoMenu)
				ticker.paint(g);
			//enable timer
			frameCount ++;
			// The check fires on the 41st paint, so a start left disabled is restored even if no
			// reply or timeout arrives.
			if(frameCount > 40){
				infoMenu.setLeftSoftKey(2159, "开始");
				frameCount = 0;
			}
		}
	}
	
	public void releaseMemory() {
		// Clears both references before asking the runtime to collect garbage.
		infoMenu = null;
		ticker = null;
		System.gc();
	}
}
