/*
 * Builds a read-only description of the selected level, or of daily training, from static
 * GameCanvas tables, and lets the player toggle play mode, key count and scene. onActivate first
 * settles the song fields, then the level's scene, mode and keys, then fills the list. Events go
 * to the popup first, then the list; soft keys become commands. Commands 9302 and 9303 rewrite a
 * popup row in place, while 9305 and 9306 rebuild the list by calling onActivate again.
 */
package app.room;

import app.ui.GameCanvas;
import ui.Event;
import ui.PagedList;
import ui.PopupMenu;
import ui.Widget;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

/**
 * 关卡信息界面.
 */
public final class LevelInfoScreen extends Widget {
    /**
     * Holds the info lines; its left soft key sends 117 and its right sends 9000.
     */
    PagedList actionMenu;
    /** 当前显示的子菜单 */
    PopupMenu subMenu;

    public LevelInfoScreen(Dance dance) {
        this.actionMenu = new PagedList();
        this.actionMenu.setCapacity(22);
        this.actionMenu.setLeftSoftKey(117, "开始");
        this.actionMenu.setRightSoftKey(9000, "返回");
        this.actionMenu.setBackgroundColor(4286945);
        this.actionMenu.markerSide = 2;
    }

    public final void onActivate() {
        this.actionMenu.clearItems();
        // A negative levelIndex means no level is selected, which the list later shows as daily
        // training.
        if (GameCanvas.levelIndex >= 0) {
            GameCanvas.currentSongId = GameCanvas.levelSongIds[GameCanvas.levelIndex];
            GameCanvas.currentSongName = GameCanvas.levelSongNames[GameCanvas.levelIndex];
            GameCanvas.songLength = GameCanvas.levelTimes[GameCanvas.levelIndex];
            GameCanvas.songLevel = GameCanvas.levelSongLevels[GameCanvas.levelIndex];
        }

        int index;
        // A nonzero song id is looked up in the catalogue from the last entry down without
        // breaking, so the lowest matching index is the one written last; with no match the fields
        // stay as they were.
        if (GameCanvas.currentSongId != 0) {
            for(index = GameCanvas.songCount - 1; index >= 0; --index) {
                if (GameCanvas.songIds[index] == GameCanvas.currentSongId) {
                    GameCanvas.currentSongId = GameCanvas.songIds[index];
                    GameCanvas.currentSongName = GameCanvas.songNames[index];
                    GameCanvas.songLevel = GameCanvas.songLevels[index];
                }
            }
        } else if (GameCanvas.currentSongName == null) {
            GameCanvas.currentSongId = GameCanvas.songIds[0];
            GameCanvas.currentSongName = GameCanvas.songNames[0];
            GameCanvas.songLevel = GameCanvas.songLevels[0];
        }

        // For a level, name and difficulty are set again from the level tables, so they override
        // the catalogue lookup above; that lookup only changes what is shown when levelIndex is
        // negative. Mode and key count are also reset here, so rebuilding the list for a level
        // replaces values toggled in the popup.
        if (GameCanvas.levelIndex >= 0) {
            GameCanvas.sceneId = GameCanvas.levelSceneIds[GameCanvas.levelIndex];
            GameCanvas.playMode = GameCanvas.levelPlayModes[GameCanvas.levelIndex];
            GameCanvas.keyCount = GameCanvas.levelKeyCounts[GameCanvas.levelIndex];
            GameCanvas.currentSongName = GameCanvas.levelSongNames[GameCanvas.levelIndex];
            GameCanvas.songLength = GameCanvas.levelTimes[GameCanvas.levelIndex];
            GameCanvas.songLevel = GameCanvas.levelSongLevels[GameCanvas.levelIndex];
        }

        if (GameCanvas.levelIndex >= 0) {
            this.actionMenu.addItem(null, 0, "任务：" + GameCanvas.levelNames[GameCanvas.levelIndex], 0, 16777215);
            // Goal codes 0 to 6 each add one condition line, with the target value shown for codes
            // 0, 1 and 6; any other code adds no condition line.
            if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 0) {
                this.actionMenu.addItem(null, 0, "过关条件：超过" + GameCanvas.levelTargets[GameCanvas.levelIndex] + "分", 0, 16777215);
            } else if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 1) {
                this.actionMenu.addItem(null, 0, "过关条件：正好得" + GameCanvas.levelTargets[GameCanvas.levelIndex] + "分，多了少了都不可以", 0, 16777215);
            } else if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 2) {
                this.actionMenu.addItem(null, 0, "过关条件：无", 0, 16777215);
            } else if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 3) {
                this.actionMenu.addItem(null, 0, "过关条件：全部BAD", 0, 16777215);
            } else if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 4) {
                this.actionMenu.addItem(null, 0, "过关条件：全部GOOD", 0, 16777215);
            } else if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 5) {
                this.actionMenu.addItem(null, 0, "过关条件：全部COOL", 0, 16777215);
            } else if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 6) {
                this.actionMenu.addItem(null, 0, "过关条件：超过" + GameCanvas.levelTargets[GameCanvas.levelIndex] + "HIT", 0, 16777215);
            }

            this.actionMenu.addItem(null, 0, "奖励：" + GameCanvas.rewardGold[GameCanvas.levelIndex] + "G", 0, 16777215);
        } else {
            this.actionMenu.addItem(null, 0, "日常训练", 0, 16777215);
            this.actionMenu.addItem(null, 0, "过关条件：无", 0, 16777215);
            this.actionMenu.addItem(null, 0, "奖励：无", 0, 16777215);
        }

        // Play mode 0 shows as free and any other value as synced; key count 8 shows as eight keys
        // and anything else as four.
        this.actionMenu.addItem(null, 0, "模式：" + (GameCanvas.playMode == 0 ? "自由" : "同步") + "+" + (GameCanvas.keyCount == 8 ? "八键" : "四键"), 0, 16777215);
        this.actionMenu.addItem(null, 0, "场景：" + GameCanvas.sceneNames[GameCanvas.sceneId], 0, 16777215);
        this.actionMenu.addItem(null, 0, "音乐：" + GameCanvas.currentSongName, 0, 16777215);
        this.actionMenu.addItem(null, 0, "难度：" + GameCanvas.songLevel, 0, 16777215);
        if (GameCanvas.levelIndex >= 0) {
            // The stored time is divided by 100 with integer division, so 12345 is shown as 123
            // seconds.
            this.actionMenu.addItem(null, 0, "时间：" + GameCanvas.levelTimes[GameCanvas.levelIndex] / 100 + "秒", 0, 16777215);
        }
    }

    public final boolean handleEvent(Event event) {
        // The popup, while open, takes events before the list beneath it.
        if (this.subMenu != null && this.subMenu.handleEvent(event)) {
            return true;
        } else if (this.actionMenu != null && this.actionMenu.handleEvent(event)) {
            return true;
        } else if (event.type == 4) {
            // 左右软键转为对应的菜单命令
            if (event.param == 18) {
                // A key of -1 means no command is bound; any type 4 event that reaches this branch
                // is consumed, even if it is neither soft key.
                if (this.leftKey != -1) {
                    addEvent(5, this.leftKey);
                }
            } else if (event.param == 19 && this.rightKey != -1) {
                addEvent(5, this.rightKey);
            }

            return true;
        } else if (event.type == 5) {
            switch(event.param) {
                case 9305:
                    // Closing the popup rebuilds the list so it shows the changed mode and key
                    // count.
                    this.subMenu = null;
                    this.onActivate();
                    return true;
                case 9306:
                    // The scene flips between 1 and 2; any other scene becomes 1.
                    if (GameCanvas.sceneId == 1) {
                        GameCanvas.sceneId = 2;
                    } else {
                        GameCanvas.sceneId = 1;
                    }

                    this.onActivate();
                    return true;
                default:
                    return false;
                case 9302:
                    // Key count flips between 4 and 8, any other value becoming 4, and the popup's
                    // row 1, the key-count item, is relabelled.
                    if (GameCanvas.keyCount == 4) {
                        GameCanvas.keyCount = 8;
                    } else {
                        GameCanvas.keyCount = 4;
                    }

                    this.subMenu.setItemText(1, "键数：" + (GameCanvas.keyCount == 8 ? "八键" : "四键"));
                    return true;
                case 9303:
                    // Play mode flips between 0 and 1, any other value becoming 0, and row 0 of
                    // the popup is relabelled.
                    if (GameCanvas.playMode == 0) {
                        GameCanvas.playMode = 1;
                    } else {
                        GameCanvas.playMode = 0;
                    }

                    this.subMenu.setItemText(0, "模式：" + (GameCanvas.playMode == 0 ? "自由" : "同步"));
                    return true;
                case 9304:
                    // 弹出模式/键数设置菜单
                    (this.subMenu = new PopupMenu()).addItem(9303, "模式：" + (GameCanvas.playMode == 0 ? "自由" : "同步"));
                    this.subMenu.addItem(9302, "键数：" + (GameCanvas.keyCount == 8 ? "八键" : "四键"));
                    this.subMenu.addItem(9305, "返回");
                    return true;
            }
        } else {
            return false;
        }
    }

    public final void paint(Graphics graphics) {
        if (this.actionMenu != null) {
            // The list is drawn first so the popup appears over it.
            this.actionMenu.paint(graphics);
        }

        if (this.subMenu != null) {
            this.subMenu.paint(graphics);
        }
    }

    public final void releaseMemory() {
        if (this.actionMenu != null) {
            this.actionMenu.releaseMemory();
        }

        this.actionMenu = null;
        if (this.subMenu != null) {
            this.subMenu.releaseMemory();
        }

        this.subMenu = null;
        // Asks the VM to collect the widgets just dropped.
        System.gc();
    }
}
