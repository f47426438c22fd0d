/*
 * A text-entry screen that, on OK, checks the typed text against the character set selected by
 * inputType: digits; ASCII letters and digits; or those plus ideographs from 一 to 龥. A failed
 * check shows an alert through dance and keeps the screen open. Text that passes is posted through
 * Widget as event 5, tagged with requestId, and dance then closes the input. Back closes the input
 * without posting anything.
 */
package app.screen;

import ui.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import midlet.Dance;

//输入框界面，按输入类型检查用户输入
final public class InputBox extends TextBox implements CommandListener {

	/**
	 * The event carries whatever value this field holds at the moment OK is pressed.
	 */
	public int requestId=0; //提交输入时随事件发出的id

	Dance dance;
	Command okCommand = new Command("确定", Command.OK, 0),
	backCommand = new Command("返回", Command.BACK, 0);
	int inputType; //输入类型 filter

	/**
	 * Holds the prefix that has passed the type-2 length check. It is emptied after each submit or
	 * overflow.
	 */
	StringBuffer textBuffer = new StringBuffer();

	public InputBox(Dance dance,String title, int max, int inputType,int constraint, String hint) {
		super(title, null, max, constraint);

		setInitialInputMode(hint);

		this.dance = dance;
		this.inputType = inputType;
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			boolean filtered = false;
			String t = getString();
			String msg = "";
			//filter************************
			switch (inputType) {
			case 0: //数字
				// The scan runs from the end and stops at the first rejected character, so only
				// one message is produced. Empty text passes every filter.
				for (int i = (t.length()-1); i >= 0; i--) {
					if ((t.charAt(i) >= '0' && t.charAt(i) <= '9')) { //这些输入ok，查下一个
						continue;
					}
					msg = "不能输入非数字字符！";
					filtered = true;
					break;
				}
				break;
			case 1://字母数字
				for (int i = (t.length()-1); i >= 0; i--) {
					if ((t.charAt(i) >= '0' && t.charAt(i) <= '9')
					|| (t.charAt(i) >= 'a' && t.charAt(i) <= 'z')
					|| (t.charAt(i) >= 'A' && t.charAt(i) <= 'Z')
					) { //这些输入ok，查下一个
						continue;
					}
					msg = "不能输入数字和英文以外的字符！";
					filtered = true;
					break;
				}
				break;
			case 2: //汉字数字字母
				for (int i = (t.length()-1); i >= 0; i--) {
					if ((t.charAt(i) >= '0' && t.charAt(i) <= '9')
					|| (t.charAt(i) >= 'a' && t.charAt(i) <= 'z')
					|| (t.charAt(i) >= 'A' && t.charAt(i) <= 'Z')
					|| (t.charAt(i) >= '一' && t.charAt(i) <= '龥')
					) { //这些输入ok，查下一个
						continue;
					}
					msg = "只能输入数字、英文和中文字符！";
					filtered = true;
					break;
				}
				break;

			default:
			}

			if (filtered) {
				dance.showAlert(msg,this);
				return;
			}

			//input chk***********************
			int count = 0;
			// Each letter or digit counts 1 and every other character counts 2. With a max of 10,
			// "中文中文中文" reaches 12 at the sixth character, so the text is cut back to its first
			// five characters.
			if (inputType==2) {
				//判断输入的双字节字符
				for (int i = 0; i < t.length(); ++i) {
					++count;
					if (!((t.charAt(i) >= '0' && t.charAt(i) <= '9') || (t.charAt(i) >= 'a' && t.charAt(i) <= 'z') || (t.charAt(i) >= 'A' && t.charAt(i) <= 'Z'))) {
						++count;
					}
					if (count > getMaxSize()) {
						dance.showAlert("您输入的字符过多，限"+(getMaxSize() >> 1)+"个中文或"+getMaxSize()+"个英文字符",this);
						// The text is restored before the buffer is emptied, because the buffer is
						// the source of the restored text.
						setString(textBuffer.toString()); //恢复为已通过检查的文字
						textBuffer.delete(0, textBuffer.length());
						return;
					} else {
						textBuffer.append(t.charAt(i)); //记录已通过检查的字符
					}
				}
			}else{ //直接输入
				textBuffer.append(getString());
			}

			//输出**************************************
			Widget.addEventWithData(5, requestId, this.getString());
			dance.closeInput();
			textBuffer.delete(0, textBuffer.length());

		}
		else if (c == backCommand) {
			dance.closeInput();
		}

	}

}
