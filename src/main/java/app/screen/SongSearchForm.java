/*
 * Shows a one-field search form for a singer or song name of up to 10 characters. OK posts Widget
 * event 100102 with the trimmed text, and both buttons close the input.
 */
package app.screen;

import ui.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import midlet.Dance;

final public class SongSearchForm extends Form implements CommandListener {
	Dance dance;
	TextField songInput;
  Command okCommand = new Command("确定", Command.OK, 1);
  Command cancelCommand = new Command("取消", Command.BACK, 1);


	public SongSearchForm(Dance _midlet) {
		super("歌曲搜索");
		dance=_midlet;
		songInput=new TextField("请输入歌手或歌曲的名字，不超过10个字符：","", 10, TextField.ANY);
		append(songInput);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command cmd,Displayable d){
		if(cmd==okCommand){
			// Empty input is not rejected here, and the data is a single String rather than an
			// array.
			Widget.addEventWithData(5, 100102, songInput.getString().trim());
			dance.closeInput();
		}
		else if(cmd==cancelCommand){
			dance.closeInput();
		}
	}
}
