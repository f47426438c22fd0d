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
    PagedList actionMenu;
    /** 当前显示的子菜单 */
    PopupMenu subMenu;

    public LevelInfoScreen(Dance dance) {
        this.actionMenu = new PagedList();
        this.actionMenu.setCapacity(22);
        this.actionMenu.setLeftSoftKey(117, "开始");
        this.actionMenu.setRightSoftKey(9000, "返回");
        this.actionMenu.setBaseY(4286945);
        this.actionMenu.displayMode = 2;
    }

    public final void onHide() {
        this.actionMenu.clearItems();
        if (GameCanvas.questIndex >= 0) {
            GameCanvas.songId = GameCanvas.questSongIds[GameCanvas.questIndex];
            GameCanvas.songName = GameCanvas.questSongNames[GameCanvas.questIndex];
            GameCanvas.timeLimit = GameCanvas.questTimeLimits[GameCanvas.questIndex];
            GameCanvas.songLevel = GameCanvas.questSongLevels[GameCanvas.questIndex];
        }

        int index;
        if (GameCanvas.songId != 0) {
            for(index = GameCanvas.songCount - 1; index >= 0; --index) {
                if (GameCanvas.songIds[index] == GameCanvas.songId) {
                    GameCanvas.songId = GameCanvas.songIds[index];
                    GameCanvas.songName = GameCanvas.songNames[index];
                    GameCanvas.songLevel = GameCanvas.songLevels[index];
                }
            }
        } else if (GameCanvas.songName == null) {
            GameCanvas.songId = GameCanvas.songIds[0];
            GameCanvas.songName = GameCanvas.songNames[0];
            GameCanvas.songLevel = GameCanvas.songLevels[0];
        }

        if (GameCanvas.questIndex >= 0) {
            GameCanvas.sceneIndex = GameCanvas.questScenes[GameCanvas.questIndex];
            GameCanvas.playMode = GameCanvas.questPlayModes[GameCanvas.questIndex];
            GameCanvas.keyCount = GameCanvas.questKeyCounts[GameCanvas.questIndex];
            GameCanvas.songName = GameCanvas.questSongNames[GameCanvas.questIndex];
            GameCanvas.timeLimit = GameCanvas.questTimeLimits[GameCanvas.questIndex];
            GameCanvas.songLevel = GameCanvas.questSongLevels[GameCanvas.questIndex];
        }

        if (GameCanvas.questIndex >= 0) {
            this.actionMenu.addItem(null, 0, "任务：" + GameCanvas.questNames[GameCanvas.questIndex], 0, 16777215);
            if (GameCanvas.questConditions[GameCanvas.questIndex] == 0) {
                this.actionMenu.addItem(null, 0, "过关条件：超过" + GameCanvas.questTargets[GameCanvas.questIndex] + "分", 0, 16777215);
            } else if (GameCanvas.questConditions[GameCanvas.questIndex] == 1) {
                this.actionMenu.addItem(null, 0, "过关条件：正好得" + GameCanvas.questTargets[GameCanvas.questIndex] + "分，多了少了都不可以", 0, 16777215);
            } else if (GameCanvas.questConditions[GameCanvas.questIndex] == 2) {
                this.actionMenu.addItem(null, 0, "过关条件：无", 0, 16777215);
            } else if (GameCanvas.questConditions[GameCanvas.questIndex] == 3) {
                this.actionMenu.addItem(null, 0, "过关条件：全部BAD", 0, 16777215);
            } else if (GameCanvas.questConditions[GameCanvas.questIndex] == 4) {
                this.actionMenu.addItem(null, 0, "过关条件：全部GOOD", 0, 16777215);
            } else if (GameCanvas.questConditions[GameCanvas.questIndex] == 5) {
                this.actionMenu.addItem(null, 0, "过关条件：全部COOL", 0, 16777215);
            } else if (GameCanvas.questConditions[GameCanvas.questIndex] == 6) {
                this.actionMenu.addItem(null, 0, "过关条件：超过" + GameCanvas.questTargets[GameCanvas.questIndex] + "HIT", 0, 16777215);
            }

            this.actionMenu.addItem(null, 0, "奖励：" + GameCanvas.questRewards[GameCanvas.questIndex] + "G", 0, 16777215);
        } else {
            this.actionMenu.addItem(null, 0, "日常训练", 0, 16777215);
            this.actionMenu.addItem(null, 0, "过关条件：无", 0, 16777215);
            this.actionMenu.addItem(null, 0, "奖励：无", 0, 16777215);
        }

        this.actionMenu.addItem(null, 0, "模式：" + (GameCanvas.playMode == 0 ? "自由" : "同步") + "+" + (GameCanvas.keyCount == 8 ? "八键" : "四键"), 0, 16777215);
        this.actionMenu.addItem(null, 0, "场景：" + GameCanvas.menuItems[GameCanvas.sceneIndex], 0, 16777215);
        this.actionMenu.addItem(null, 0, "音乐：" + GameCanvas.songName, 0, 16777215);
        this.actionMenu.addItem(null, 0, "难度：" + GameCanvas.songLevel, 0, 16777215);
        if (GameCanvas.questIndex >= 0) {
            this.actionMenu.addItem(null, 0, "时间：" + GameCanvas.questTimeLimits[GameCanvas.questIndex] / 100 + "秒", 0, 16777215);
        }
    }

    public final boolean handleEvent(Event event) {
        if (this.subMenu != null && this.subMenu.handleEvent(event)) {
            return true;
        } else if (this.actionMenu != null && this.actionMenu.handleEvent(event)) {
            return true;
        } else if (event.type == 4) {
            // 左右软键转为对应的菜单命令
            if (event.code == 18) {
                if (this.leftKey != -1) {
                    addEvent(5, this.leftKey);
                }
            } else if (event.code == 19 && this.rightKey != -1) {
                addEvent(5, this.rightKey);
            }

            return true;
        } else if (event.type == 5) {
            switch(event.code) {
                case 9305:
                    this.subMenu = null;
                    this.onHide();
                    return true;
                case 9306:
                    if (GameCanvas.sceneIndex == 1) {
                        GameCanvas.sceneIndex = 2;
                    } else {
                        GameCanvas.sceneIndex = 1;
                    }

                    this.onHide();
                    return true;
                default:
                    return false;
                case 9302:
                    if (GameCanvas.keyCount == 4) {
                        GameCanvas.keyCount = 8;
                    } else {
                        GameCanvas.keyCount = 4;
                    }

                    this.subMenu.setOptionText(1, "键数：" + (GameCanvas.keyCount == 8 ? "八键" : "四键"));
                    return true;
                case 9303:
                    if (GameCanvas.playMode == 0) {
                        GameCanvas.playMode = 1;
                    } else {
                        GameCanvas.playMode = 0;
                    }

                    this.subMenu.setOptionText(0, "模式：" + (GameCanvas.playMode == 0 ? "自由" : "同步"));
                    return true;
                case 9304:
                    // 弹出模式/键数设置菜单
                    (this.subMenu = new PopupMenu()).addOption(9303, "模式：" + (GameCanvas.playMode == 0 ? "自由" : "同步"));
                    this.subMenu.addOption(9302, "键数：" + (GameCanvas.keyCount == 8 ? "八键" : "四键"));
                    this.subMenu.addOption(9305, "返回");
                    return true;
            }
        } else {
            return false;
        }
    }

    public final void paint(Graphics graphics) {
        if (this.actionMenu != null) {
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
        System.gc();
    }
}
