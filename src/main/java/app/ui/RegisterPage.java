/*
 * Handles a six-row form for nickname, password, gender, phone, region and signature in three
 * modes: 1 submits a registration, and 2 and 3 submit profile changes with different packets. Up
 * and down keys move a wrapping cursor. The select key either flips the gender or opens an
 * InputBox, whose text comes back as a 10005 event and is stored in the row saved in selected. A
 * type-4 event with param 18 checks that nickname and password are non-empty before sending; if
 * either is empty it shows a dialog instead. paint draws the rows, scrolls long values and a hint
 * line, and advances both tick counters on each frame.
 */
package app.ui;

import app.net.packet.RegisterRequest2;
import app.net.packet.UpdateProfileRequest;
import app.packet.message.RegisterPacket;
import app.screen.InputBox;

import ui.Event;
import ui.MenuList;
import ui.TextUtil;
import ui.UiPainter;
import ui.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.Dance;

public final class RegisterPage extends Widget
{
  /**
   * Indexed by the gender byte, which the toggle keeps at 0 or 1.
   */
  public static final String[] genderOptions;
  public static final String[] labels;
  /**
   * Width of the first label, used as the label column width for every row; values start at labelX
   * + labelWidth + 10.
   */
  public static final int labelWidth;
  MenuList dialog;
  /**
   * Static, and read only when a page is built to choose the right soft key code; cleared when
   * param 19 arrives.
   */
  static boolean cancelHidden;
  byte mode;
  String title;
  int labelX;
  int startY;
  /**
   * Row whose InputBox result is written when the 10005 event comes back, even if the cursor has
   * moved since.
   */
  public int selected;
  public int cursor;
  /**
   * Matches the six entries of labels and values; the cursor wraps within it.
   */
  public byte itemCount = 6;
  Image background;
  String[] values;
  byte gender;
  int blinkTick;
  int scrollTick;
  /**
   * Zero shows a tip after a profile submit; any other value posts event 5/2265 instead.
   */
  public int fromProps = 0;
  Dance midlet;
  public RegisterPage(Dance midlet, byte pageType)
  {
    this.midlet = midlet;
    this.mode = pageType;
    if (pageType == 1)
      this.title = "免费注册";
    else if (pageType == 2)
      this.title = "修改个人资料";
    else if (pageType == 3)
      this.title = "修改个人资料";
    this.labelX = 13;
    this.startY = 30;
    this.values = new String[6];
    // Only mode 1 starts with empty strings; other modes keep null rows until setValues is called,
    // and a null nickname or password fails the submit check.
    if (pageType == 1)
      setValues("", "", (byte) 0, "", "", "");
    // The submit code depends on the mode; any other mode gets -1.
    setLeftSoftKey(pageType == 1 ? 10001 :
        pageType == 2 ? 10002 :
            pageType == 3 ? 10003 : -1, "提交");
    setRightSoftKey(cancelHidden ? 115 : 125, "取消");
  }
  
  public final void setValues(String nickname, String password, byte gender, String phone, String region, String signature)
  {
    this.values[0] = nickname;
    this.values[1] = password;
    this.gender = gender;
    // Row 2 holds display text; the actual gender is kept in the gender field, which must be 0 or
    // 1 to index genderOptions.
    this.values[2] = new StringBuffer().append(genderOptions[gender]).append("(点击更改)").toString();
    this.values[3] = phone;
    this.values[4] = region;
    this.values[5] = signature;
  }
  
  public final void setBackground(Image background)
  {
    this.background = background;
  }
  
  public final int selectPrevious()
  {
    int previous = this.cursor;
    --this.cursor;
    // Wraps upward: from row 0 the cursor goes to row 5.
    if (this.cursor < 0)
      this.cursor = this.itemCount - 1;
    return previous;
  }
  
  public final int selectNext()
  {
    int previous = this.cursor;
    ++this.cursor;
    if (this.cursor >= this.itemCount)
      this.cursor = 0;
    return previous;
  }
  
  public final boolean handleEvent(Event event)
  {
    // An open dialog gets events first and blocks the form while it consumes them.
    if (this.dialog != null && this.dialog.handleEvent(event))
      return true;
    if (event.type == 2)
    {
      switch (event.param)
      {
        case 3:
        case 13:
          this.selectPrevious();
          this.blinkTick = 0;
          break;
        case 9:
        case 14:
          this.selectNext();
          this.blinkTick = 0;
          break;
        case 6:
        case 17:
          if (this.cursor >= 0 && this.cursor < this.itemCount)
          {
            this.selected = this.cursor;
            // In mode 2 only row 2 is handled here, and rows 0 and 1 match no branch, so nickname
            // and password cannot be edited in that mode.
            if (this.mode == 2 && this.cursor == 2)
            {
              if (this.cursor == 2)
              {
                ++this.gender;
                // (gender + 1) % 2 flips 0 to 1 and 1 back to 0.
                this.gender = (byte) (this.gender % 2);
                this.values[2] = new StringBuffer().append(genderOptions[this.gender]).append("(点击更改)").toString();
              }
            }
            else if (this.mode == 3 && this.cursor == 0)
            {
              if (this.cursor == 0)
              {
                InputBox nameInput = new InputBox(this.midlet, labels[this.cursor],
                    8, 2, 0, null);
                nameInput.requestId = 10005;
                this.midlet.show(nameInput);
              }
            }
            else if (this.mode == 1 ||
                this.mode == 2 && this.cursor >= 2 ||
                this.mode == 3)
              if (this.cursor == 2)
              {
                ++this.gender;
                this.gender = (byte) (this.gender % 2);
                this.values[2] = new StringBuffer().append(genderOptions[this.gender]).append("(点击更改)").toString();
              }
              else
              {
                // Per-row arguments: row 0 gets (8, 2, 0), row 1 gets (8, 1, 65536,
                // "IS_LATIN_DIGITS"), row 3 gets (16, 0, 3), row 4 gets (8, 3, 0), and row 5 gets
                // (16, 3, 0).
                InputBox fieldInput = new InputBox(this.midlet, labels[this.cursor],
                    this.cursor == 0 ? 8 :
                        this.cursor == 1 ? 8 :
                            this.cursor == 3 ? 16 :
                                this.cursor == 4 ? 8 :
                                    this.cursor == 5 ? 16 : 0,
                    this.cursor == 0 ? 2 :
                        this.cursor == 1 ? 1 :
                            this.cursor == 3 ? 0 : 3,
                    this.cursor == 1 ? 65536 : this.cursor == 3 ? 3 : 0,
                    this.cursor == 1 ? "IS_LATIN_DIGITS" : null);
                fieldInput.requestId = 10005;
                this.midlet.show(fieldInput);
              }
          }
      }
      // Every type-2 key event is consumed, including keys with no case.
      return true;
    }
    else
    {
      if (event.type == 4)
      {
        if (event.param == 18)
        {
          // Both nickname and password must be non-null and non-empty in every mode.
          if (this.values[0] != null && this.values[0].length() != 0 && this.values[1] != null && this.values[1].length() != 0)
          {
            if (this.mode == 1)
            {
              RegisterPacket registerPacket = new RegisterPacket();
              registerPacket.setFields(this.values[0], this.values[1], this.gender, this.values[4], this.values[5], 10, Dance.channelId, this.values[3], 130);
              // The submitted credentials are kept in Dance statics so later code can use them
              // once the server replies.
              Dance.regNickname = this.values[0];
              Dance.regPassword = this.values[1];
              Dance.getCanvas().sendMessage(registerPacket);
              Dance.getCanvas().showTip(106);
              GameCanvas.loginStage = 0;
            }
            else if (this.mode == 2)
            {
              // 修改资料
              RegisterRequest2 profileRequest = new RegisterRequest2();
              profileRequest.configure(this.values[0], this.values[4], this.values[5], this.gender);
              Dance.newGender = this.gender;
              Dance.getCanvas().sendMessage(profileRequest);
              if (this.fromProps == 0)
                Dance.getCanvas().showTip(106);
              else
                Widget.addEvent(5, 2265);
            }
            else if (this.mode == 3)
            {
              UpdateProfileRequest updateRequest = new UpdateProfileRequest();
              updateRequest.setProfile(this.values[0], this.values[1], this.values[4], this.values[5], this.values[3], this.gender);
              Dance.newNickname = this.values[0];
              Dance.newPassword = this.values[1];
              Dance.newGender = this.gender;
              Dance.getCanvas().sendMessage(updateRequest);
              if (this.fromProps == 0)
                Dance.getCanvas().showTip(106);
              else
                Widget.addEvent(5, 2265);
            }
          }
          else
          {
            // The dialog stays open until event 10004 arrives, which the type-5 branch below
            // clears.
            this.dialog = new MenuList(103);
            this.dialog.setText("昵称或密码为空！");
            this.dialog.setMode(1, 3, 10004);
            setDialog(this.dialog);
          }
        }
        else if (event.param == 19)
        {
          // Later pages show the normal cancel code again; the current right key code is then
          // posted as event 5.
          cancelHidden = false;
          if (rightKey >= 0)
            Widget.addEvent(5, rightKey);
        }
        return true;
      }
      else if (event.type == 5)
      {
        switch (event.param)
        {
          default:
            return false;
          case 10004:
            clearDialog();
            break;
          case 10005:
            // Stores the entered text in the row that opened the InputBox.
            this.values[this.selected] = (String) event.data;
        }
        return true;
      }
      else
        return false;
    }
  }
  
  public final void paint(Graphics g)
  {
    if (this.background != null)
      g.drawImage(this.background, 0, 0, 20);
    if (this.title != null)
    {
      g.setColor(0);
      g.drawString(this.title, 64, this.startY - 8, 33);
    }
    
    int row;
    for (row = 0; row < this.itemCount; ++row)
    {
      // 画填写框
      if (row == this.cursor)
      {
        // The cursor row gets a pixel block plus a bevel panel; other rows get a bevel panel only.
        UiPainter.drawPixelBlock(g, 2, 14 * this.cursor + this.startY, 124, 14);
        UiPainter.drawBevelPanel(g, 0, this.startY + 14 * row, 128, 14, -1);
      }
      else
        UiPainter.drawBevelPanel(g, 0, this.startY + 14 * row, 128, 14, 8947967);
      g.setColor(0);
      // The first three rows are marked as required with an asterisk.
      if (row < 3)
        g.drawString("*", labelX - 2, this.startY + 14 * row + Widget.textBaseline, 24);
      // 画栏目名
      g.drawString(labels[row], labelX, this.startY + 14 * row + Widget.textBaseline, 20);
      g.drawString(":", labelX + labelWidth + 2, this.startY + 14 * row + Widget.textBaseline, 20);
      // 填写框内容
      if (this.values[row] != null)
        if (this.values[row].length() <= 0)
        {
          // Empty rows past gender show "--", while an empty nickname or password shows nothing;
          // the password row always shows a fixed mask.
          if (row > 2)
            g.drawString("--", labelX + labelWidth + 10, this.startY + 14 * row + Widget.textBaseline, 20);
        }
        else if (row == 1)
          g.drawString("********", labelX + labelWidth + 10, this.startY + 14 * row + Widget.textBaseline, 20);
        else if (TextUtil.textWidth(this.values[row]) > 124 - (labelX + labelWidth + 10))
        {
          // The current clip is saved so drawing can be limited to the value box, 124 - (labelX +
          // labelWidth + 10) pixels wide, and then put back.
          int clipX = g.getClipX();
          int clipY = g.getClipY();
          int clipWidth = g.getClipWidth();
          int clipHeight = g.getClipHeight();
          g.setClip(labelX + labelWidth + 10, this.startY + 14 * row,
              124 - (labelX + labelWidth + 10), 14);
          // The focused overflowing value drops blinkTick / 10 % (length + 1) leading characters.
          // For a 20-character value at blinkTick 35, drawing starts at character 3; the cycle
          // includes an empty string.
          if (this.cursor == row)
            g.drawString(this.values[row].substring(this.blinkTick / 10 % (this.values[row].length() + 1)),
                labelX + labelWidth + 10, this.startY + 14 * row + Widget.textBaseline, 20);
          else
            g.drawString(this.values[row], labelX + labelWidth + 10,
                this.startY + 14 * row + Widget.textBaseline, 20);
          g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        else
          g.drawString(this.values[row], labelX + labelWidth + 10, this.startY + 14 * row + Widget.textBaseline, 20);
    }
    // 长提示
    String hint = " 填写真实手机号防止密码丢失和盗号。注册免费。";
    // Draws up to 10 characters of the hint, from start scrollTick / 10 % length + 1 to the
    // smaller of start + 10 and the length. With the 23-character hint and scrollTick 150, start
    // is 16 and the window shrinks to characters 16–22.
    g.drawString(hint.substring(this.scrollTick / 10 % hint.length() + 1,
        this.scrollTick / 10 % hint.length() + 11 > hint.length() ?
            hint.length() : this.scrollTick / 10 %
            hint.length() + 11), labelX - 7, 128, 20);
    this.drawSoftKeys(g);
    if (this.dialog != null)
      this.dialog.paint(g);
    // Counters advance once per paint, so scrolling speed follows the frame rate.
    this.tick();
  }
  
  public final void tick()
  {
    ++this.blinkTick;
    // If an increment overflows to a negative value, the counter restarts at 0 so the substring
    // indexes stay non-negative.
    if (this.blinkTick < 0)
      this.blinkTick = 0;
    ++this.scrollTick;
    if (this.scrollTick < 0)
      this.scrollTick = 0;
  }
  
  public final void setDialog(MenuList dialog)
  {
    this.dialog = dialog;
  }
  
  /**
   * Always returns false after dropping the dialog.
   */
  public final boolean clearDialog()
  {
    this.dialog = null;
    return false;
  }
  
  public final void releaseMemory()
  {
    this.title = null;
    this.background = null;
    // With values null, the page must not be painted or given 10005 results afterwards.
    this.values = null;
    System.gc();
  }
  
  /**
   * labelWidth is computed only after labels is assigned, so the arrays must be built first.
   */
  static
  {
    String[] genders = new String[2];
    genders[0] = "美女";
    genders[1] = "帅哥";
    genderOptions = genders;
    String[] names = new String[6];
    names[0] = "昵称";
    names[1] = "密码";
    names[2] = "性别";
    names[3] = "手机";
    names[4] = "地区";
    names[5] = "心情";
    labels = names;
    labelWidth = TextUtil.textWidth(labels[0]);
  }
}
