/*
 * Builds one input form whose fields, prompt and OK handling depend on a mode code: login, login
 * retry, password change and retry, account login, rename, and coin import. The constructors
 * create the fields for the mode, and commandAction checks them again by mode. For each mode, a
 * valid OK writes shared static state on Dance or GameCanvas and then sends a packet through the
 * canvas, starts a NetTask, or posts a Widget event. Cancel only closes the input. encodeParam
 * percent-encodes the account-login values before they go into the NetTask body.
 */
package app.screen;

import app.ui.GameCanvas;
import app.net3.NetTask;
import app.net3.SocketClient;
import app.net.packet.LoginCredentials;
import app.packet.message.LoginRequest;
import app.protocol.account.RegisterRequest;
import app.packet.message.TripleStringPacket;

import ui.MenuList;
import ui.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import java.io.UnsupportedEncodingException;

import midlet.Dance;

//登录，改密码
final public class LoginForm extends Form implements CommandListener{
	/**
	 * commandAction tells the two buttons apart by comparing object identity with these fields.
	 */
	Command okCommand=new Command("确定", Command.OK, 1),cancelCommand=new Command("取消", Command.BACK, 1);
	Dance dance;
	TextField nameField,pwdField,coinField;
	/**
	 * mode 1登录，2登录错误，3改密码，4改密码错误，5 帐户登录，6重命名，7导入M币
	 */
	int mode;

	/**
	 * The title follows the mode: 1 and 2 are login, 3 and 4 are password change, 5 is account
	 * login and 7 is import; any other mode gets an empty title. Mode 6 uses the three-argument
	 * constructor.
	 */
	public LoginForm(Dance _midlet, int _mode) {
			super(_mode==1||_mode==2?"登录":(_mode==3||_mode==4?"修改密码":
				(_mode==5?"示例登录":(_mode==7?"导入M币":""))));
			dance = _midlet;
			mode = _mode;

			// Modes 2 and 4 differ from 1 and 3 only in this prompt, which says the previous
			// attempt was wrong; the next switch builds the same fields for both.
			switch (mode) {
			case 1:
				append("请输入昵称和密码");
				break;
			case 2:
				append("昵称或密码不正确！请重新输入。");
				break;
			case 3:
				append("请输入密码。");
				break;
			case 4:
				append("密码不正确！请重新输入。");
				break;
			case 5:
				append("请输入用户名和密码");
				break;
			case 7:
				append("请输入示例网的帐户信息：");
			}

			switch (mode) {
			case 1:
			case 2:
				nameField = new TextField("昵称", "", 8,
					TextField.ANY);
				pwdField = new TextField("密码", "", 8, TextField.PASSWORD);
				// Only the starting input mode is set; it does not limit which characters can be
				// typed, so commandAction still checks the content.
				pwdField.setInitialInputMode("IS_LATIN_DIGITS");
				break;

			case 3:
			case 4:
				// In modes 3 and 4, nameField holds the old password, and commandAction sends it
				// as the middle value of the change request.
				nameField = new TextField("旧密码", "", 8, TextField.PASSWORD);
				pwdField = new TextField("新密码", "", 8, TextField.PASSWORD);
				nameField.setInitialInputMode("IS_LATIN_DIGITS");
				pwdField.setInitialInputMode("IS_LATIN_DIGITS");
				break;

			case 5:
				nameField = new TextField("用户名", "", 12,
					TextField.ANY);
				pwdField = new TextField("密码", "", 20, TextField.PASSWORD);
				nameField.setInitialInputMode("IS_LATIN_DIGITS");
				pwdField.setInitialInputMode("IS_LATIN_DIGITS");
				break;

			case 7:
				nameField = new TextField("用户名", "", 12,
					TextField.ANY);
				pwdField = new TextField("密码", "", 20, TextField.PASSWORD);
				coinField = new TextField("M币", "", 10, TextField.NUMERIC);
				nameField.setInitialInputMode("IS_LATIN_DIGITS");
				pwdField.setInitialInputMode("IS_LATIN_DIGITS");
			}

			append(nameField);
			append(pwdField);
			// coinField is created only in mode 7, so it is appended only then.
			if(mode==7)append(coinField);
			addCommand(okCommand);
			addCommand(cancelCommand);
			setCommandListener(this);

	}

	/**
	 * Rename form: _info fills in the current nickname, and only mode 6 creates fields here.
	 */
	public LoginForm(Dance _midlet,int _mode,String _info){
			super("");
			dance = _midlet;
			mode = _mode;

			switch (mode) {
			case 6:
				append("限4个中文或8个英文字符，请修改昵称");
				break;
			}

			switch (mode) {
			case 6:
				nameField = new TextField("昵称", _info, 8,
					TextField.ANY);
				pwdField =new TextField("密码", "", 8, TextField.PASSWORD);
				pwdField.setInitialInputMode("IS_LATIN_DIGITS");
				break;
			}

			append(nameField);
			append(pwdField);
			addCommand(okCommand);
			addCommand(cancelCommand);
			setCommandListener(this);

	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			switch (mode) {
			case 1:
			case 2:
				// size counts raw characters, so a name of only spaces passes this check but
				// becomes empty after the trim below.
				if (nameField.size() <= 0||pwdField.size() <= 0) {
					dance.showAlert("昵称或密码为空！", this);
					return;
				}
				MenuList loading=new MenuList(103);
				loading.setText("正在连接，请稍候...");
				loading.setImage(GameCanvas.backImage);
				loading.setMode(2, 120, 103);
				GameCanvas.showScreen(loading);
				GameCanvas.loginStage=0;

				dance.closeInput();
				// The nickname is trimmed and the password is kept exactly as typed; both stay in
				// Dance statics for later use.
				Dance.nickname = nameField.getString().trim();
				Dance.password = pwdField.getString();

				LoginRequest loginReq=new LoginRequest();
				loginReq.setValues(Dance.nickname, Dance.password,Dance.channelId,
					10, 130);
				Dance.getCanvas().sendMessage(loginReq);
				break;

			case 3:
			case 4:
				if (nameField.size() <= 0||pwdField.size() <= 0) {
					dance.showAlert("密码为空！", this);
					return ;
				}
				boolean error=false;
				String password=pwdField.getString();
				// Scans from the end and stops at the first character that is not an ASCII letter
				// or digit, e.g. "ab_1" fails at '_'.
				for(int i=password.length()-1;i>=0;--i){
					if(!((password.charAt(i)>='0'&&password.charAt(i)<='9')
							||(password.charAt(i)>='a'&&password.charAt(i)<='z')
							||(password.charAt(i)>='A'&&password.charAt(i)<='Z')
							))
					{
						error=true;
						break;
					}
				}
				if(error){
					dance.showAlert("请使用字母和数字的组合作为密码!", this);
					nameField.setString("");
					pwdField.setString("");
					return ;
				}
				MenuList loading1=new MenuList(103);
				loading1.setText("正在连接，请稍候...");
				loading1.setImage(GameCanvas.backImage);
				loading1.setMode(2, 120, 106);
				GameCanvas.showScreen(loading1);
				dance.closeInput();
				Dance.newPassword = pwdField.getString();
				// The packet type depends on which connection is active. Both types carry the
				// nickname, the old password and the new password, in that order.
				if (SocketClient.usingPrimary){
					TripleStringPacket msg=new TripleStringPacket();
					msg.setValues(Dance.nickname,nameField.getString(),
						Dance.newPassword);
					Dance.getCanvas().sendMessage(msg);
				}
				else if (SocketClient.usingBackup){
					LoginCredentials req=new LoginCredentials();
					req.setAccount(Dance.nickname, nameField.getString(),
						Dance.newPassword);
					Dance.getCanvas().sendMessage(req);
				}
				break;

			case 5:
				if(nameField.size()<=0||pwdField.size()<=0){
					dance.showAlert("用户名或密码为空！", this);
					return;
				}
				// An open connection is marked closed, pointed at the login host and port, and
				// disconnected before the NetTask starts.
				if(SocketClient.connected){
					GameCanvas.loginMode=0;
					GameCanvas.networkRunning=false;
					SocketClient.connected=false;
					GameCanvas.socket.setAddress(Dance.loginHost+":"+Dance.loginPort);
					GameCanvas.socket.disconnect();
				}

				Dance.getCanvas().showTip(134);
				GameCanvas.loginStage=0;

				dance.closeInput();
				// Both values are trimmed and percent-encoded, so '&' or '=' typed by the user
				// cannot split the body's fields.
				NetTask net_task=new NetTask(4,"login.example:8080","/login.do","username="+
					encodeParam(nameField.getString().trim())+"&password="+encodeParam(pwdField.getString().trim()));
				net_task.start();
				break;

			case 6:
				if (nameField.size() <= 0||pwdField.size() <= 0) {
					dance.showAlert("昵称或密码为空！", this);
					return;
				}
				//判断输入的双字节字符
				String s = nameField.getString();
				int count=0;
				// Each ASCII letter or digit counts 1 and any other character counts 2 against the
				// max size of 8. For example, four Chinese characters reach 8 and pass, but a
				// fifth brings the count to 10, so the field is cut to the first four. Spaces and
				// punctuation also count 2.
				for(int i =0; i< s.length();++i){
					++count;
					if(!((s.charAt(i)>='0' &&s.charAt(i)<= '9')||(s.charAt(i)>= 'a' &&s.charAt(i)<= 'z')||(s.charAt(i)>= 'A' &&s.charAt(i)<= 'Z'))){
						++count;
					}
					if(count>nameField.getMaxSize()){
						dance.showAlert("您输入的字符过多，限"+(nameField.getMaxSize()>>1)+"个中文或"+nameField.getMaxSize()+"个英文字符",this);
						nameField.setString(s.substring(0,i));
						return;
					}
				}
				Dance.getCanvas().showTip(135);
				GameCanvas.loginStage=0;
				dance.closeInput();
				RegisterRequest req1=new RegisterRequest();
				// Dance.username and Dance.gender are static values set elsewhere; the new
				// nickname and the password are trimmed here.
				req1.setValues(Dance.username,
						nameField.getString().trim(),
						pwdField.getString().trim(),Dance.gender,
						Dance.channelId, 10, 130);
				Dance.getCanvas().sendMessage(req1);
				break;

			case 7: //导入M币
				if (nameField.size() <= 0||pwdField.size() <= 0||coinField.size()<=0) {
					dance.showAlert("您输入的信息不全，请重新输入！", this);
					return;
				}
				// Unlike the other modes, the three values are passed untrimmed. The coin text is
				// digits only because the field is NUMERIC.
				Widget.addEventWithData(5,
					2303, new String[] {nameField.getString(),pwdField.getString(),
					coinField.getString() });
				dance.closeInput();
				break;
			}
		}
		else if(c == cancelCommand) {
			dance.closeInput();
		}
	}

	/**
	 * Converts the string to UTF-8 bytes, or to the default encoding if UTF-8 is unsupported.
	 * Letters, digits and "-_.*" are kept, and every other byte becomes %XX in uppercase hex. A
	 * space becomes "%20", not "+", and a Chinese character becomes three %XX groups.
	 */
	public static String encodeParam(String s) {
		byte[] b;
		try {
			b = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			b = s.getBytes();
		}
		String hex = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Masking turns the signed byte into 0–255, so ch >> 4 and ch & 15 each index the
			// 16-character hex string.
			int ch = b[i] & 0xff;
			if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
					|| ch == '-' || ch == '_' || ch == '.' || ch == '*') {
				sb.append((char) ch);
			} else {
				sb.append('%');
				sb.append(hex.charAt(ch >> 4));
				sb.append(hex.charAt(ch & 15));
			}
		}
		return sb.toString();
	}

}
