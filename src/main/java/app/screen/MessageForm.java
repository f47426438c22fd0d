/*
 * Builds one form for three message kinds chosen by a type code: chat message (100000), friend
 * request (100001) and invitation (100002). The constructor creates only the fields that type
 * uses, and commandAction checks the required ones. On send, it closes the input and posts a
 * Widget event with the type code as its id and the trimmed strings as data.
 */
package app.screen;

import ui.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import midlet.Dance;

final public class MessageForm extends Form implements CommandListener {
    Command sendCommand=new Command("发送",Command.OK,1);
    Command cancelCommand=new Command("取消",Command.BACK,1);
    Dance dance;
    /**
     * The role of each field changes with type. For 100000, input is the message and addressee is
     * the recipient. For 100001, input is the friend's nickname and addressee is the request note.
     * For 100002, only input exists.
     */
    TextField input, addressee; //收件人
    int type;

    /**
     * type
     * 100000-发言请求
     * 100001-添加好友申请
     * 100002-邀请
     * @param d Dance
     * @param nickName String
     * @param _type int
     */
    public MessageForm(Dance d, String nickName, int _type) {
        // Any type other than 100000 or 100002 gets the add-friend title.
        super(_type==100000?"发言":(_type==100002?"邀请":"添加好友"));
        dance = d;
        type=_type;

        if(type==100000){
          input=new TextField("留言限30字：","",30,TextField.ANY);
          addressee=new TextField("发给：",nickName,8,TextField.ANY);
        }
        else if(type==100001){
          input=new TextField("好友昵称：",nickName,8,TextField.ANY);
          addressee=new TextField("申请留言：","",30,TextField.ANY);
        }
        else if(type==100002){
            input=new TextField("被邀请人的名字：","",8,TextField.ANY);
        }

        append(input);
        // addressee is created only for these two types, so it is appended only for them.
        if(type==100000||type==100001)append(addressee);
        addCommand(sendCommand);
        addCommand(cancelCommand);
        setCommandListener(this);

    }


    public final void commandAction(Command cmd, Displayable arg1) {
        if (cmd == sendCommand) {
        	if(type==100000){
	          if (input.size() <= 0) {
	            dance.showAlert("不能发空消息！", this);
	            return;
	          }
	          if (addressee.size() <= 0) {
	            dance.showAlert("接收者为空！", this);
	            return;
	          }
	          dance.closeInput();
	          // The data order is message first, then recipient.
	          Widget.addEventWithData(5, 100000, new String[]{input.getString().trim(),addressee.getString().trim()});
        	}
        	else if(type==100001){
	          if (input.size() <= 0) {
	            dance.showAlert("未填写呢称！", this);
	            return;
	          }
	          dance.closeInput();
	          // Only the nickname is required; an empty request note is sent as an empty string.
	          Widget.addEventWithData(5, 100001, new String[]{input.getString().trim(),addressee.getString().trim()});
        	}
        	else if(type==100002){
        		if (input.size() <= 0) {
          			dance.showAlert("未填写呢称！", this);
          			return;
              }
        		dance.closeInput();
        		// Invitations send a one-element array holding only the invitee name.
        		Widget.addEventWithData(5, 100002, new String[]{input.getString().trim()});
        	}

        }
        else if (cmd == cancelCommand) {
          dance.closeInput();
        }
    }

}
