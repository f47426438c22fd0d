/*
 * Runs one dance round. A timed beat loop fills a row of up to ten arrow notes, and a confirm key
 * is judged against the beat point. The class keeps score, combo and dancer poses for the local
 * player and, in two-player games, for a partner. paint draws the frame and then calls update, so
 * game logic advances once per painted frame and halts while a pushed sub-screen (pause menu or
 * help dialog) is up. Keys flow through handleEvent to handleAction and network replies arrive as
 * type-6 events for handleResult; finishBeat closes each beat and rebuilds a larger row through
 * resetNotes, while pollFlag turns bits queued in pendingFlags into pose numbers.
 */
package app.ui;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.media.BinaryUtils;
import app.media.FrameStrip;
import app.net.packet.PingRequest3;
import app.protocol.status.MatchResult;
import app.status.RangeRequest;
import app.status.StatsResponse;
import app.status.ValueRequest;
import app.status.ValueResponse;
import midlet.Dance;
import ui.Dialog;
import ui.Event;
import ui.PopupMenu;
import ui.UiPainter;
import ui.Widget;

public final class PlayScreen extends Widget {
    /**
     * Idle dance cycle: update steps flipIndex through these 30 entries while no pose is shown,
     * and paint maps each value 0 to 6 to a step image and height; each value is held for three
     * updates, so one full cycle lasts 30 updates.
     */
    static final byte[] FRAME_CYCLE = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 0, 0, 0, 6, 6, 6, 5, 5, 5, 4, 4, 4, 0, 0, 0, 0, 0, 0};
    /**
     * Judgements autoPlay can draw from here: its index is taken modulo 3, so only bad (0), good
     * (1) and cool (2) come from this table; a miss (3) is chosen separately by the odds check.
     */
    static final byte[] HIT_CHOICES = new byte[]{0, 1, 2, 3};

    Random rng = new Random();

    boolean started;
    boolean twoPlayer;
    boolean cpu;
    int styleIndex;
    int partnerStyle;
    boolean roundDone;
    boolean allMatched;
    boolean showJudge;
    boolean showScore;
    boolean ended;
    boolean beatReady;
    /**
     * Stays true until the first call to missBeat, a forgiven miss included; at song end it grants
     * 500 points and selects overlay "c1", provided at least one judgement was made.
     */
    boolean bonusEligible = true;
    boolean flashing;
    boolean hitDone;

    int rowOffsetX;
    int barCount;
    int beatCount;
    int scrollY;
    int scrollSpeed = 4;
    int windowStart;
    /**
     * Slot of the next note the player must answer; slots below it are drawn as answered, and
     * resetNotes sets it back to 0.
     */
    int currentIndex;
    /**
     * Number of notes in the current row, also the multiplier of every judgement score. startRound
     * sets 1, finishBeat adds one per beat, and a miss in playMode 0 drops it to 0 so the next row
     * has one note. resetNotes caps it at 10 in playMode 0 or restarts it at 1 in playMode 1 once
     * it passes 10.
     */
    int beatsTotal;
    /**
     * antiIndex counts anti notes answered with the key matching their own type; antiCount is how
     * many anti notes the current row holds; nextAnti is a count received from the server that
     * resetNotes moves into antiCount for the next two-player row.
     */
    int antiIndex;
    int antiCount;
    int nextAnti;
    int pendingPose;
    int ballY = 160;
    int ballX = 64;

    /**
     * Per-slot data for a row of up to ten notes, -1 when unused. noteKinds is the key kind each
     * slot expects, and noteTypes is set (equal to the kind) only for anti notes. noteStates
     * drives the animation, counting 0 to 2 after a hit and 3 to 5 after a wrong key.
     */
    byte[] noteKinds = new byte[10];
    byte[] noteTypes = new byte[10];
    byte[] noteStates = new byte[10];
    /**
     * Bit set of queued pose requests per side (0 local, 1 partner). pollFlag consumes bits 0x02,
     * 0x04, 0x08, 0x10 and 0x20 in that order as poses 1 to 5, and update clears a side's bits
     * once its pose has been shown for more than 40 updates.
     */
    int[] pendingFlags = new int[2];

    String scoreText = "0";
    String comboText;
    /**
     * score[0] holds the local score; scoreText is its rendered form, refreshed in finishBeat and
     * at song end.
     */
    int[] score = new int[2];
    /**
     * Last judgement: -1 before any, 0 bad, 1 good, 2 cool, 3 miss. While showJudge is set it also
     * indexes comboImages for the judge popup, so it must stay within 0..3.
     */
    int lastJudge;
    /**
     * Pose shown per side. 0 plays the idle FRAME_CYCLE, and 1 to 5 index poseImages or
     * partnerPoses during play. 6 and 7 are set only after the round ends and are loaded as single
     * images by loadPose.
     */
    int[] poseFrame = new int[2];

    int badCount;
    int goodCount;
    int coolCount;
    int comboCount;
    int maxCombo;
    int missTotal;
    int missStreak;
    int flipIndex;
    int antiFrame;
    int antiPending;
    boolean partnerAnti;
    String partnerScoreText = "0";
    int antiUsed;
    int leftTaps;
    int rightTaps;
    int streak;
    int maxStreak;
    int idleCount;
    int partnerFlip;

    Image background;
    Image[] barImages;
    Image[] trackImages;
    Image progressImage;
    Image playhead;
    Image hitEffect;
    FrameStrip numberSprite;
    FrameStrip[] arrowSprites;
    Image[] comboImages;
    Image overlayImage;
    Image[] stepImages;
    Image[] partnerImages;
    Image[] poseImages;
    Image[] partnerPoses;
    Image poseImage;
    Image partnerPose;
    FrameStrip hitSprite;
    FrameStrip starSprite;
    Image marker;

    /**
     * now is sampled once per update, and the judge windows compare against it; beatStart marks
     * when the current beat began. endTime is the start time plus songLength*10 ms, so songLength
     * counts hundredths of a second (6000 gives 60 s).
     */
    long now;
    long beatStart;
    long endTime;

    /**
     * Beat length in ms, and the offset from beatStart where the ideal hit lies, both set in
     * startRound. With the defaults (level 70, length 6000), barCount is 70*6000/240/100 = 17,
     * beatTime is 60000/17 = 3529 and judgeOffset is 3529*5/6 = 2940.
     */
    int beatTime;
    int judgeOffset;
    int tick;
    int judgeFlashTick;
    int scoreFlashTick;
    int poseTimer;
    int partnerPoseTimer;
    int flashTick;
    int resultCode;
    /**
     * Copied from GameCanvas.roomStyle in the constructor. In two-player games, styles 6 and 7
     * forgive misses in missBeat, and styles 8 and 9 hand play to autoPlay.
     */
    int roomStyle;
    boolean showAnti;
    int bgTick;
    boolean showArrows;
    int arrowTick;
    /**
     * Judgement whose effect drawJudgeEffect is playing, or -1 when none; drawJudgeEffect sets it
     * back to -1 when the effect finishes.
     */
    int lastJudgeType = -1;
    int effectStep;
    int bgX;
    int bgY;
    int effectY;
    /**
     * Twelve star particles for the cool effect, each holding frame, x, y, dx and dy;
     * drawJudgeEffect seeds them and paint moves them.
     */
    int[][] antiArrows = new int[12][5];
    MatchResult resultData;

    /**
     * screenStack holds pushed sub-screens; subScreen is its top element, or null when the stack
     * is empty. While subScreen is non-null it receives events first and paint skips update.
     */
    Vector screenStack = new Vector();
    Widget subScreen;

    /**
     * Style selection first clamps myStyle into 0..3, then into the pair allowed for Dance.gender.
     * Gender 0 keeps 2 or 3 and maps the others to 2; any other gender keeps 0 or 1 and maps the
     * others to 1. For example, myStyle -5 becomes 1, then 2 under gender 0. The partner style is
     * set only for a human two-player game.
     */
    public PlayScreen(Dance root, boolean dual, boolean aiMode, int myStyle, int partner) {
        super();
        twoPlayer = dual;
        cpu = aiMode;
        myStyle = Math.abs(myStyle) % 4;
        styleIndex = Dance.gender == 0 ? (myStyle == 2 || myStyle == 3 ? myStyle : 2) : (myStyle == 0 || myStyle == 1 ? myStyle : 1);
        if (dual && !aiMode) {
            partnerStyle = Math.abs(partner) % 4;
        }
        roomStyle = GameCanvas.roomStyle;
        // The room style is copied and then the shared value is cleared, so only this round uses
        // it.
        GameCanvas.roomStyle = 0;
        // Both soft keys carry command 9999; handleEvent reposts it as a type-5 event, which opens
        // the pause menu.
        setLeftSoftKey(9999, null);
        setRightSoftKey(9999, null);
        // startRound fixes timing and builds the first row from GameCanvas values; loadImages then
        // loads art using the styleIndex and partnerStyle chosen above.
        startRound();
        loadImages();
    }

    /**
     * In single-player level play, the level's song length and song level are applied. Either
     * value falls back to 6000 or 70 when not positive, and then barCount, beatTime and
     * judgeOffset are derived from them.
     */
    public final void startRound() {
        lastJudge = -1;
        beatsTotal = 1;
        if (!twoPlayer && GameCanvas.levelIndex >= 0) {
            GameCanvas.songLength = GameCanvas.levelTimes[GameCanvas.levelIndex];
            GameCanvas.songLevel = GameCanvas.levelSongLevels[GameCanvas.levelIndex];
        }
        if (GameCanvas.songLength <= 0) {
            GameCanvas.songLength = 6000;
        }
        if (GameCanvas.songLevel <= 0) {
            GameCanvas.songLevel = 70;
        }
        // barCount is clamped to at least 1 so that the division for beatTime cannot divide by
        // zero; a short song of length 100 at level 70 gives 7000/240/100 = 0, which becomes 1.
        barCount = GameCanvas.songLevel * GameCanvas.songLength / 240 / 100;
        if (barCount <= 0) {
            barCount = 1;
        }
        beatTime = GameCanvas.songLength * 10 / barCount;

        System.out.println(new StringBuffer().append("场景ID : ").append(GameCanvas.sceneId).append("\n模式: ").append(GameCanvas.playMode == 0 ? "自由" : "同步").append("\n键数 : ").append(GameCanvas.keyCount).toString());
        System.out.println(new StringBuffer().append("musicID = ").append(GameCanvas.currentSongId).append(", musicName = ").append(GameCanvas.currentSongName).append(",\nmusicLevel = ").append(GameCanvas.songLevel).append(", musicTime = ").append(GameCanvas.songLength).toString());
        System.out.println(new StringBuffer().append("teamNum = ").append(barCount).append(", teamTime=").append(beatTime).toString());
        // The ideal hit lies five-sixths of the way into each beat.
        judgeOffset = beatTime * 5 / 6;

        // Builds the first one-note row and arms judging for the first beat.
        resetNotes();
        beatReady = true;
    }

    /**
     * Loads every image the round draws, calling System.gc between groups so that freed memory can
     * be reclaimed before the next group loads.
     */
    public final void loadImages() {
        System.gc();
        // Scene 1 or 2 is taken from GameCanvas.sceneId; for any other value, one of the two is
        // picked at random.
        int scene = (GameCanvas.sceneId == 1 || GameCanvas.sceneId == 2) ? GameCanvas.sceneId : (Math.abs(rng.nextInt()) % 2 + 1);
        background = BinaryUtils.loadImage(new StringBuffer().append("gb").append(scene).toString());
        System.gc();

        barImages = new Image[3];
        for (int i = barImages.length - 1; i >= 0; i--) {
            barImages[i] = BinaryUtils.loadImage(new StringBuffer().append("bb").append(i).toString());
        }

        trackImages = new Image[3];
        for (int i = trackImages.length - 1; i >= 0; i--) {
            trackImages[i] = BinaryUtils.loadImage(new StringBuffer().append("trk").append(i).toString());
        }
        progressImage = BinaryUtils.loadImage("gbl");
        playhead = BinaryUtils.loadImage("hl");
        System.gc();

        comboImages = new Image[4];
        for (int i = 0; i < 4; i++) {
            comboImages[i] = BinaryUtils.loadImage(new StringBuffer().append("r").append(i).toString());
        }
        hitEffect = BinaryUtils.loadImage("hit");
        System.gc();

        // Resource names join a prefix, the style and an index. For styleIndex 2, the idle frames
        // are "s200" to "s202" and poses 1 to 5 are "s21" to "s25". poseImages[0] stays null
        // because pose 0 draws the idle frames instead.
        stepImages = new Image[3];
        for (int i = stepImages.length - 1; i >= 0; i--) {
            stepImages[i] = BinaryUtils.loadImage(new StringBuffer().append("s").append(styleIndex).append("0").append(i).toString());
        }
        poseImages = new Image[6];
        for (int i = 1; i < 6; i++) {
            poseImages[i] = BinaryUtils.loadImage(new StringBuffer().append("s").append(styleIndex).append(i).toString());
        }

        // Partner art and the side marker are loaded only for a human partner; paint guards every
        // use with the same twoPlayer && !cpu test.
        if (twoPlayer && !cpu) {
            partnerImages = new Image[3];
            for (int i = partnerImages.length - 1; i >= 0; i--) {
                partnerImages[i] = BinaryUtils.loadImage(new StringBuffer().append("s").append(partnerStyle).append("0").append(i).toString());
            }
            partnerPoses = new Image[6];
            for (int i = 1; i < 6; i++) {
                partnerPoses[i] = BinaryUtils.loadImage(new StringBuffer().append("s").append(partnerStyle).append(i).toString());
            }
            marker = BinaryUtils.loadImage("mk");
        }

        // Digit font: ten 15 by 13 frames, one per digit, spaced 13 pixels apart in the strip.
        // UiPainter uses it to draw scores and the combo.
        numberSprite = new FrameStrip(BinaryUtils.loadImage("num1"), 10);
        for (int i = 0; i < 10; i++) {
            numberSprite.addFrame(0, i * 13, 15, 13);
        }
        loadSprites();
    }

    /**
     * Each sprite set is loaded only when missing, so repeat calls keep existing strips. Strip 0
     * draws upcoming notes, strip 1 answered notes and strip 2 upcoming anti notes, each with one
     * 12-pixel frame per key kind. hitSprite has four frames (three hit stages and the miss mark);
     * starSprite has two particle frames.
     */
    public final void loadSprites() {
        if (arrowSprites == null) {
            int theme = Math.abs(rng.nextInt()) % 1;
            arrowSprites = new FrameStrip[3];
            for (int i = 0; i < 3; i++) {
                arrowSprites[i] = new FrameStrip(BinaryUtils.loadImage(new StringBuffer().append("arrow").append(theme).append(i).toString()), GameCanvas.keyCount);
                for (int k = 0; k < GameCanvas.keyCount; k++) {
                    arrowSprites[i].addFrame(0, k * 12, 12, 12);
                }
            }
        }
        if (hitSprite == null) {
            hitSprite = new FrameStrip(BinaryUtils.loadImage("har"), 4);
            for (int i = 0; i < 4; i++) {
                hitSprite.addFrame(0, i * 12, 12, 12);
            }
        }
        if (starSprite == null) {
            starSprite = new FrameStrip(BinaryUtils.loadImage("star"), 2);
            starSprite.addFrame(0, 0, 12, 12);
            starSprite.addFrame(12, 0, 5, 5);
        }
    }

    /**
     * Drops the sprite strips so they can be collected; loadSprites reloads them while they are
     * null.
     */
    public final void releaseSprites() {
        if (arrowSprites != null) {
            for (int i = arrowSprites.length - 1; i >= 0; i--) {
                arrowSprites[i] = null;
            }
            arrowSprites = null;
        }
        if (hitSprite != null) {
            hitSprite = null;
            starSprite = null;
        }
    }

    /**
     * Frees the idle-frame images. loadOverlay calls this only after ended is set, when paint no
     * longer draws the idle dance that reads these arrays.
     */
    public final void releaseStepImages() {
        if (stepImages != null) {
            for (int i = stepImages.length - 1; i >= 0; i--) {
                stepImages[i] = null;
            }
            stepImages = null;
        }
        if (partnerImages != null) {
            for (int i = partnerImages.length - 1; i >= 0; i--) {
                partnerImages[i] = null;
            }
            partnerImages = null;
        }
    }

    /**
     * Swaps the idle frames for the end overlay "c" plus pendingPose, so pendingPose must already
     * hold 0 or 1.
     */
    public final void loadOverlay() {
        releaseStepImages();
        System.gc();
        overlayImage = BinaryUtils.loadImage(new StringBuffer().append("c").append(pendingPose).toString());
    }

    /**
     * Loads the end poses by number, such as "s26" for styleIndex 2 and poseFrame 6; poseFrame
     * must be set before this call.
     */
    public final void loadPose() {
        poseImage = BinaryUtils.loadImage(new StringBuffer().append("s").append(styleIndex).append(poseFrame[0]).toString());
        if (twoPlayer && !cpu) {
            partnerPose = BinaryUtils.loadImage(new StringBuffer().append("s").append(partnerStyle).append(poseFrame[1]).toString());
        }
    }

    public final void clearPose() {
        poseImage = null;
        overlayImage = null;
    }

    /**
     * Starts background music at volume musicVolume*100/3, so level 2 plays at 66 and level 3 at
     * 100. It does nothing when music is off or there is no player.
     */
    public final void updateProgress() {
        if (GameCanvas.musicVolume > 0 && GameCanvas.bgmPlayer != null) {
            GameCanvas.bgmPlayer.setVolume(GameCanvas.musicVolume * 100 / 3);
            GameCanvas.bgmPlayer.play();
        }
    }

    /**
     * Dispatches by event type: 2 is game keys, 4 soft keys, 5 commands and 6 network replies. A
     * sub-screen gets the first chance at every event, and anything it reports as handled stops
     * here.
     */
    public final boolean handleEvent(Event event) {
        if (subScreen != null && subScreen.handleEvent(event)) {
            return true;
        }
        // Returns true even when the key is ignored, so game keys never fall through to later
        // checks.
        if (event.type == 2) {
            // Key input is ignored while the opponent is simulated (styles 8 and 9)
            if (subScreen == null && !ended && (!twoPlayer || (roomStyle != 8 && roomStyle != 9))) {
                handleAction(event);
            }
            return true;
        }
        if (event.type == 4) {
            // Soft keys 18 and 19 are reposted as type-5 commands using the values set by
            // setLeftSoftKey and setRightSoftKey; a value of -1 is skipped.
            if (event.param == 18) {
                if (leftKey != -1) {
                    addEvent(5, leftKey);
                }
            } else if (event.param == 19 && rightKey != -1) {
                addEvent(5, rightKey);
            }
            return true;
        }
        if (event.type == 5) {
            switch (event.param) {
                // Leaving the round: music is stopped and released, the server is notified in
                // two-player games, and command 125 is posted.
                case 9996:
                    if (GameCanvas.bgmPlayer != null) {
                        GameCanvas.bgmPlayer.release();
                        GameCanvas.bgmPlayer = null;
                    }
                    System.gc();
                    if (twoPlayer) {
                        PingRequest3 leave = new PingRequest3();
                        Dance.getCanvas().sendMessage(leave);
                    }
                    addEvent(5, 125);
                    return true;
                case 9997:
                    // The help text is read from the "/s" resource as UTF-8; any failure leaves it
                    // empty instead of aborting. Both dialog soft keys pop the dialog with 9995.
                    Dialog help = new Dialog();
                    help.setSize(128, 160);
                    help.setTitle("帮助");
                    help.setStyle(4);
                    String helpText = "";
                    try { helpText = new String(BinaryUtils.readResource("/s", 0), "UTF-8"); } catch (Exception ex) { }
                    help.setText(helpText);
                    help.setImage(GameCanvas.backImage);
                    help.setRightSoftKey(9995, null);
                    help.setLeftSoftKey(9995, null);
                    pushScreen(help);
                    return true;
                // Resume: music restarts if it is on, then control falls through to 9995 to pop
                // the menu.
                case 9998:
                    if (GameCanvas.musicVolume != 0 && GameCanvas.bgmPlayer != null) {
                        GameCanvas.bgmPlayer.play();
                    }
                case 9995:
                    popScreen();
                    return true;
                case 9999:
                    showMenu();
                    return true;
                default:
                    return false;
            }
        }
        if (event.type == 6) {
            return handleResult(event);
        }
        return false;
    }

    /**
     * Arrow keys come in pairs, and both keys of a pair clear the same two anti note types, but
     * only the key matching a note's own type advances antiIndex. For example, keys 2 and 10 both
     * clear anti types 4 and 7, yet key 2 counts only a 4 and key 10 only a 7. Outside anti notes,
     * a key clears a note only when noteKinds equals its kind. A wrong key marks the row through
     * markAllMissed; keys 6 and 17 judge the beat, and key 11 toggles sound.
     */
    public final boolean handleAction(Event event) {
        switch (event.param) {
            case 2:
                // Once the row is complete, further arrow keys do nothing until the row is
                // rebuilt.
                if (currentIndex >= beatsTotal) {
                    break;
                }
                // A note takes the anti path only while unanswered anti notes remain and the slot
                // holds an anti type; once antiIndex reaches antiCount, anti notes are checked by
                // their kind like normal ones.
                if (antiIndex < antiCount && noteTypes[currentIndex] >= 0) {
                    if (noteTypes[currentIndex] == 4 || noteTypes[currentIndex] == 7) {
                        noteStates[currentIndex] = 0;
                        if (noteTypes[currentIndex] == 4) {
                            ++antiIndex;
                        }
                        // Clearing the last note sets allMatched, which lets the confirm key judge
                        // the beat.
                        ++currentIndex;
                        if (currentIndex >= beatsTotal) {
                            allMatched = true;
                        }
                        break;
                    }
                } else if (noteKinds[currentIndex] == 4) {
                    noteStates[currentIndex] = 0;
                    ++currentIndex;
                    if (currentIndex >= beatsTotal) {
                        allMatched = true;
                    }
                    break;
                }
                // On a mismatch, every slot up to the current one gets state 3; updateNotes
                // rebuilds the row three updates later, so this row's progress is lost but the
                // beat continues.
                markAllMissed();
                break;
            case 3:
            case 13:
                if (currentIndex >= beatsTotal) {
                    break;
                }
                if (antiIndex < antiCount && noteTypes[currentIndex] >= 0) {
                    if (noteTypes[currentIndex] == 0 || noteTypes[currentIndex] == 3) {
                        noteStates[currentIndex] = 0;
                        if (noteTypes[currentIndex] == 0) {
                            ++antiIndex;
                        }
                        ++currentIndex;
                        if (currentIndex >= beatsTotal) {
                            allMatched = true;
                        }
                        break;
                    }
                } else if (noteKinds[currentIndex] == 0) {
                    noteStates[currentIndex] = 0;
                    ++currentIndex;
                    if (currentIndex >= beatsTotal) {
                        allMatched = true;
                    }
                    break;
                }
                markAllMissed();
                break;
            case 4:
                if (currentIndex >= beatsTotal) {
                    break;
                }
                if (antiIndex < antiCount && noteTypes[currentIndex] >= 0) {
                    if (noteTypes[currentIndex] == 6 || noteTypes[currentIndex] == 5) {
                        noteStates[currentIndex] = 0;
                        if (noteTypes[currentIndex] == 5) {
                            ++antiIndex;
                        }
                        ++currentIndex;
                        if (currentIndex >= beatsTotal) {
                            allMatched = true;
                        }
                        break;
                    }
                } else if (noteKinds[currentIndex] == 5) {
                    noteStates[currentIndex] = 0;
                    ++currentIndex;
                    if (currentIndex >= beatsTotal) {
                        allMatched = true;
                    }
                    break;
                }
                markAllMissed();
                break;
            case 5:
            case 15:
                if (currentIndex >= beatsTotal) {
                    break;
                }
                if (antiIndex < antiCount && noteTypes[currentIndex] >= 0) {
                    if (noteTypes[currentIndex] == 1 || noteTypes[currentIndex] == 2) {
                        noteStates[currentIndex] = 0;
                        if (noteTypes[currentIndex] == 1) {
                            ++antiIndex;
                        }
                        ++currentIndex;
                        if (currentIndex >= beatsTotal) {
                            allMatched = true;
                        }
                        break;
                    }
                } else if (noteKinds[currentIndex] == 1) {
                    noteStates[currentIndex] = 0;
                    ++currentIndex;
                    if (currentIndex >= beatsTotal) {
                        allMatched = true;
                    }
                    break;
                }
                markAllMissed();
                break;
            case 6:
            case 17:
                // Only one judgement is allowed per beat: finishBeat clears beatReady, and only a
                // new beat in update sets it again.
                if (!beatReady) {
                    break;
                }
                // Confirming before the row is complete counts as a miss; in playMode 0 the row
                // also drops to zero notes, so the next row has one.
                if (!allMatched) {
                    missBeat();
                    if (GameCanvas.playMode == 0) {
                        beatsTotal = 0;
                    }
                } else {
                    // Judgement windows around the beat point: cool, good, bad
                    if (now >= (beatStart + judgeOffset) - 100 && now <= (beatStart + judgeOffset) + 100) {
                        lastJudge = 2;
                        ++coolCount;
                        score[0] += 50 * beatsTotal;
                        useAntiArrow(0);
                        lastJudgeType = 2;
                    } else if (now >= (beatStart + judgeOffset) - 200 && now <= (beatStart + judgeOffset) + 200) {
                        lastJudge = 1;
                        ++goodCount;
                        score[0] += 20 * beatsTotal;
                        useAntiArrow(0);
                        lastJudgeType = 1;
                    } else if (now >= (beatStart + judgeOffset) - 300 && now <= (beatStart + judgeOffset) + 400) {
                        lastJudge = 0;
                        ++badCount;
                        score[0] += 10 * beatsTotal;
                        useAntiArrow(0);
                        lastJudgeType = 0;
                    } else {
                        missBeat();
                    }
                    // Rings for the good effect are drawn at 20 plus 120 times the elapsed
                    // fraction of the beat, matching the progress marker; at 2940 of 3529 ms this
                    // is 20+99 = 119.
                    effectY = 20 + (int) (120L * (now - beatStart) / beatTime);
                }
                finishBeat();
                break;
            case 7:
            case 16:
                if (currentIndex >= beatsTotal) {
                    break;
                }
                if (antiIndex < antiCount && noteTypes[currentIndex] >= 0) {
                    if (noteTypes[currentIndex] == 1 || noteTypes[currentIndex] == 2) {
                        noteStates[currentIndex] = 0;
                        if (noteTypes[currentIndex] == 2) {
                            ++antiIndex;
                        }
                        ++currentIndex;
                        if (currentIndex >= beatsTotal) {
                            allMatched = true;
                        }
                        break;
                    }
                } else if (noteKinds[currentIndex] == 2) {
                    noteStates[currentIndex] = 0;
                    ++currentIndex;
                    if (currentIndex >= beatsTotal) {
                        allMatched = true;
                    }
                    break;
                }
                markAllMissed();
                break;
            case 8:
                if (currentIndex >= beatsTotal) {
                    break;
                }
                if (antiIndex < antiCount && noteTypes[currentIndex] >= 0) {
                    if (noteTypes[currentIndex] == 6 || noteTypes[currentIndex] == 5) {
                        noteStates[currentIndex] = 0;
                        if (noteTypes[currentIndex] == 6) {
                            ++antiIndex;
                        }
                        ++currentIndex;
                        if (currentIndex >= beatsTotal) {
                            allMatched = true;
                        }
                        break;
                    }
                } else if (noteKinds[currentIndex] == 6) {
                    noteStates[currentIndex] = 0;
                    ++currentIndex;
                    if (currentIndex >= beatsTotal) {
                        allMatched = true;
                    }
                    break;
                }
                markAllMissed();
                break;
            case 9:
            case 14:
                if (currentIndex >= beatsTotal) {
                    break;
                }
                if (antiIndex < antiCount && noteTypes[currentIndex] >= 0) {
                    if (noteTypes[currentIndex] == 0 || noteTypes[currentIndex] == 3) {
                        noteStates[currentIndex] = 0;
                        if (noteTypes[currentIndex] == 3) {
                            ++antiIndex;
                        }
                        ++currentIndex;
                        if (currentIndex >= beatsTotal) {
                            allMatched = true;
                        }
                        break;
                    }
                } else if (noteKinds[currentIndex] == 3) {
                    noteStates[currentIndex] = 0;
                    ++currentIndex;
                    if (currentIndex >= beatsTotal) {
                        allMatched = true;
                    }
                    break;
                }
                markAllMissed();
                break;
            case 10:
                if (currentIndex >= beatsTotal) {
                    break;
                }
                if (antiIndex < antiCount && noteTypes[currentIndex] >= 0) {
                    if (noteTypes[currentIndex] == 4 || noteTypes[currentIndex] == 7) {
                        noteStates[currentIndex] = 0;
                        if (noteTypes[currentIndex] == 7) {
                            ++antiIndex;
                        }
                        ++currentIndex;
                        if (currentIndex >= beatsTotal) {
                            allMatched = true;
                        }
                        break;
                    }
                } else if (noteKinds[currentIndex] == 7) {
                    noteStates[currentIndex] = 0;
                    ++currentIndex;
                    if (currentIndex >= beatsTotal) {
                        allMatched = true;
                    }
                    break;
                }
                markAllMissed();
                break;
            // Toggles effects and music together between off (0) and level 2; muted music is
            // paused rather than released.
            case 11:
                if (GameCanvas.sfxVolume > 0) {
                    GameCanvas.sfxVolume = 0;
                    if (GameCanvas.sfxPlayer != null) {
                        GameCanvas.sfxPlayer.setVolume(GameCanvas.sfxVolume * 100 / 3);
                    }
                } else {
                    GameCanvas.sfxVolume = 2;
                    if (GameCanvas.sfxPlayer != null) {
                        GameCanvas.sfxPlayer.setVolume(GameCanvas.sfxVolume * 100 / 3);
                    }
                }
                if (GameCanvas.musicVolume > 0) {
                    GameCanvas.musicVolume = 0;
                    if (GameCanvas.bgmPlayer != null) {
                        GameCanvas.bgmPlayer.pause();
                        GameCanvas.bgmPlayer.setVolume(GameCanvas.musicVolume * 100 / 3);
                    }
                } else {
                    GameCanvas.musicVolume = 2;
                    if (GameCanvas.bgmPlayer != null) {
                        GameCanvas.bgmPlayer.setVolume(GameCanvas.musicVolume * 100 / 3);
                        GameCanvas.bgmPlayer.play();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Side 0 is called on each local judgement. When the row had anti notes and all were answered,
     * it flashes the screen, queues local pose 1 and adds 50*antiCount*beatsTotal (2 anti notes in
     * a 5-note row add 500). If some went unanswered, it queues partner pose 2 instead. Side 1
     * acts only while antiPending is positive: it queues partner pose 1, starts the partner anti
     * animation and clears antiPending.
     */
    final void useAntiArrow(int side) {
        if (side == 0 && antiCount > 0) {
            if (antiIndex >= antiCount) {
                flashing = true;
                pendingFlags[0] |= 0x02;
                poseTimer = 0;
                poseFrame[0] = pollFlag(0);
                if (poseFrame[0] == 0) {
                    flipIndex = 0;
                }
                if (antiCount > 0 && antiIndex >= antiCount) {
                    score[0] += 50 * antiCount * beatsTotal;
                }
            } else {
                pendingFlags[1] |= 0x04;
                partnerPoseTimer = 0;
                poseFrame[1] = pollFlag(1);
                if (poseFrame[1] == 0) {
                    partnerFlip = 0;
                }
            }
        } else if (side == 1 && antiPending > 0) {
            pendingFlags[1] |= 0x02;
            partnerAnti = true;
            partnerPoseTimer = 0;
            poseFrame[1] = pollFlag(1);
            if (poseFrame[1] == 0) {
                partnerFlip = 0;
            }
            antiPending = 0;
        }
    }

    /**
     * Handles network replies by param: 1028 is partner stats, 1029 the anti count for the next
     * row, 1031 the match result. Every param returns true.
     */
    public final boolean handleResult(Event event) {
        switch (event.param) {
            case 1028:
                StatsResponse stats = (StatsResponse) event.data;
                // For a human partner, their judgement feeds onTap, their score becomes text, and
                // whoever leads queues pose 3 (flag 0x08). pollFlag consumes one flag per side; a
                // pose and its timer change only when the result differs from the current pose.
                if (twoPlayer && !cpu) {
                    onTap(stats.judge);
                    partnerScoreText = new StringBuffer().append("").append(stats.score).toString();
                    if (score[0] > stats.score) {
                        pendingFlags[0] |= 0x08;
                    } else if (score[0] < stats.score) {
                        pendingFlags[1] |= 0x08;
                    }
                    int mine;
                    if ((mine = pollFlag(0)) != poseFrame[0]) {
                        poseTimer = 0;
                        poseFrame[0] = mine;
                        if (poseFrame[0] == 0) {
                            flipIndex = 0;
                        }
                    }
                    int theirs;
                    if ((theirs = pollFlag(1)) != poseFrame[1]) {
                        partnerPoseTimer = 0;
                        poseFrame[1] = theirs;
                        if (poseFrame[1] == 0) {
                            partnerFlip = 0;
                        }
                    }
                }
                break;
            case 1029:
                ValueResponse vr = (ValueResponse) event.data;
                nextAnti = vr.value;
                System.out.println(new StringBuffer().append("添加反向箭头:").append(vr.value).toString());
                break;
            case 1031:
                // The result id picks the end poses: 0 gives the local side pose 7; 1 gives local
                // pose 6 and partner pose 7; 2 leaves both at 6. For ids 1 and 2, overlay "c1" is
                // chosen when no miss occurred and a judgement was made, otherwise "c0"; id 0
                // keeps the current pendingPose, and other ids load no overlay.
                resultData = (MatchResult) event.data;
                if (!ended) { // the result can come while this song still plays: the dance ends with it
                    ended = true;
                    tick = 0;
                }
                poseFrame[0] = 6;
                poseFrame[1] = 6;
                switch (resultData.id) {
                    case 0:
                        poseFrame[0] = 7;
                        loadOverlay();
                        break;
                    case 1:
                        pendingPose = 0;
                        if (bonusEligible && lastJudge >= 0) {
                            pendingPose = 1;
                        }
                        poseFrame[0] = 6;
                        poseFrame[1] = 7;
                        loadOverlay();
                        break;
                    case 2:
                        pendingPose = 0;
                        if (bonusEligible && lastJudge >= 0) {
                            pendingPose = 1;
                        }
                        poseFrame[0] = 6;
                        loadOverlay();
                        break;
                }
                loadPose();
                break;
        }
        return true;
    }

    /**
     * Per-frame logic, called from paint. Before the round starts it waits out its first calls
     * before starting the clock. Once ended, it counts ticks toward posting results. Otherwise it
     * advances beats on the wall clock, ends the song at endTime, and steps every flash and pose
     * timer before updateNotes.
     */
    public final void update() {
        if (!started) {
            ++tick;
            // The clock and music start on the seventh call, so beat timing begins only after
            // frames are being drawn.
            if (tick > 6) {
                started = true;
                tick = 0;
                now = System.currentTimeMillis();
                beatStart = now;
                endTime = now + GameCanvas.songLength * 10;
                updateProgress();
            }
            return;
        }
        if (ended) {
            // The end overlay rises 4 pixels per update.
            ballY -= 4;
            if (!twoPlayer) {
                // Single-player results are built once, at tick 60. resultCode stays -1 unless the
                // goal's test passes, in which case it becomes 1; goal 2 reports the score itself.
                // Goal 0 needs a score above the target and goal 1 exactly the target. Goals 3, 4
                // and 5 need a current combo covering all judgements, with no misses and only bad,
                // only good or only cool judgements. Goal 6 needs a current combo above the
                // target.
                if (tick == 60) {
                    resultCode = -1;
                    if (GameCanvas.levelIndex >= 0) {
                        if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 0) {
                            if (score[0] > GameCanvas.levelTargets[GameCanvas.levelIndex]) {
                                resultCode = 1;
                            }
                        } else if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 1) {
                            if (score[0] == GameCanvas.levelTargets[GameCanvas.levelIndex]) {
                                resultCode = 1;
                            }
                        } else if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 2) {
                            resultCode = score[0];
                        } else if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 3) {
                            if (comboCount > 0 && missTotal <= 0 && badCount > 0 && goodCount <= 0 && coolCount <= 0 && comboCount >= badCount) {
                                resultCode = 1;
                            }
                        } else if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 4) {
                            if (comboCount > 0 && missTotal <= 0 && badCount <= 0 && goodCount > 0 && coolCount <= 0 && comboCount >= goodCount) {
                                resultCode = 1;
                            }
                        } else if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 5) {
                            if (comboCount > 0 && missTotal <= 0 && badCount <= 0 && goodCount <= 0 && coolCount > 0 && comboCount >= coolCount) {
                                resultCode = 1;
                            }
                        } else if (GameCanvas.levelGoals[GameCanvas.levelIndex] == 6 && comboCount > GameCanvas.levelTargets[GameCanvas.levelIndex]) {
                            resultCode = 1;
                        }
                    }
                    // Posted as command 119 with the good count, cool count, best combo, score and
                    // resultCode, in that order.
                    int[] out = new int[]{goodCount, coolCount, maxCombo, score[0], resultCode};
                    addEventWithData(5, 119, out);
                }
                ++tick;
            } else {
                // Two-player: once a match result exists, it is posted as command 120 after tick
                // passes 60; without a result, command 125 is posted at tick 300.
                if (resultData != null) {
                    if (tick > 60) {
                        tick = 0;
                        addEventWithData(5, 120, resultData);
                    }
                } else if (tick == 300) {
                    addEvent(5, 125);
                }
                ++tick;
            }
            return;
        }
        // Simulated opponents in room styles 8 and 9 play through autoPlay instead of keys.
        if (twoPlayer && (roomStyle == 8 || roomStyle == 9)) {
            autoPlay();
        }
        if (beatsTotal > 10 && currentIndex > 5 && windowStart < beatsTotal - 10) {
            scrollY -= scrollSpeed;
            if (-scrollY >= 12) {
                scrollY = 0;
                ++windowStart;
            }
        }
        now = System.currentTimeMillis();
        // A new beat starts once beatTime has passed. In playMode 1, a beat that ended without
        // finishBeat counts as a miss and closes the row, and two-player games report judge 3 to
        // the server.
        if (now > beatTime + beatStart) {
            beatStart = System.currentTimeMillis();
            ++beatCount;
            if (GameCanvas.playMode == 1 && !roundDone) {
                if (twoPlayer) {
                    RangeRequest req = new RangeRequest();
                    req.setRange(score[0], beatsTotal, antiCount <= 0 ? 2 : (antiIndex < antiCount ? 0 : 1), 3);
                    Dance.getCanvas().sendMessage(req);
                }
                missBeat();
                finishBeat();
            }
            beatReady = true;
            roundDone = false;
            // Song end: if no miss happened and a judgement was made, 500 points are added and
            // overlay "c1" is chosen, and music is released. Single player shows the end pose at
            // once. Two-player asks the server for the result (value 1) unless it already came,
            // and handleResult finishes the display.
            if (now > endTime) {
                ended = true;
                tick = 0;
                pendingPose = 0;
                if (bonusEligible && lastJudge >= 0) {
                    score[0] += 500;
                    scoreText = new StringBuffer().append(score[0]).append("").toString();
                    pendingPose = 1;
                }
                if (GameCanvas.bgmPlayer != null) {
                    GameCanvas.bgmPlayer.release();
                    GameCanvas.bgmPlayer = null;
                }
                System.gc();
                if (!twoPlayer) {
                    poseFrame[0] = 6;
                    loadOverlay();
                    loadPose();
                } else if (resultData == null) {
                    ValueRequest endReq = new ValueRequest();
                    endReq.setValue(1);
                    Dance.getCanvas().sendMessage(endReq);
                }
            }
        }
        // Flash durations in updates: judge popup 21, combo popup 41, screen flash 4, partner anti
        // 5, forgiveness image 11. Poses revert to idle after 41 updates, and their pending flags
        // are dropped.
        if (showJudge && lastJudge >= 0) {
            ++judgeFlashTick;
            if (judgeFlashTick > 20) {
                showJudge = false;
                judgeFlashTick = 0;
            }
        }
        if (showScore) {
            ++scoreFlashTick;
            if (scoreFlashTick > 40) {
                showScore = false;
                scoreFlashTick = 0;
            }
        }
        ++poseTimer;
        if (poseTimer > 40) {
            poseTimer = 0;
            poseFrame[0] = 0;
            pendingFlags[0] = 0;
        }
        ++partnerPoseTimer;
        if (partnerPoseTimer > 40) {
            partnerPoseTimer = 0;
            poseFrame[1] = 0;
            pendingFlags[1] = 0;
        }
        // Idle frames advance only while no pose is shown; the modulo wraps flipIndex at 30.
        if (poseFrame[0] == 0) {
            flipIndex = ++flipIndex % FRAME_CYCLE.length;
        }
        if (twoPlayer && !cpu && poseFrame[1] == 0) {
            partnerFlip = ++partnerFlip % FRAME_CYCLE.length;
        }
        if (flashing) {
            ++flashTick;
            if (flashTick > 3) {
                flashing = false;
                flashTick = 0;
            }
        }
        if (partnerAnti) {
            ++antiFrame;
            if (antiFrame > 4) {
                partnerAnti = false;
                antiFrame = 0;
            }
        }
        if (showAnti) {
            ++bgTick;
            if (bgTick > 10) {
                bgTick = 0;
                showAnti = false;
            }
        }
        updateNotes();
        // tick paces autoPlay's one note every three updates and the partner marker's wobble in
        // paint.
        ++tick;
    }

    /**
     * Draws back to front: background and bars, progress track and marker, scores, judge effect,
     * notes, dancers or end poses, particles, then the sub-screen. When no sub-screen is up, it
     * finishes by calling update, which drives the whole game.
     */
    public final void paint(Graphics g) {
        drawLanes(g, bgX);
        drawBars(g, bgY);

        g.drawImage(trackImages[0], 19, 20, 20);
        for (int i = 0; i < 6; i++) {
            g.drawImage(trackImages[1], 19, 32 + (i * 16), 20);
        }
        g.drawImage(trackImages[2], 19, 140, 36);
        g.drawImage(playhead, 24, 120, 10);
        // The marker travels from y 20 toward 140 over one beat and passes the playhead at 120
        // five-sixths of the way in, which is exactly where judgeOffset places the ideal hit.
        g.drawImage(progressImage, 27, 20 + (int) (120L * (now - beatStart) / beatTime), 10);

        // Both scores are drawn with the numberSprite glyphs set here.
        UiPainter.setGlyphs(numberSprite, 1, 0);
        UiPainter.drawDigits(g, scoreText, 28, 120, 1);
        if (twoPlayer && !cpu) {
            UiPainter.drawDigits(g, partnerScoreText, 114, 90, 8);
        }
        drawJudgeEffect(lastJudgeType, g);

        // Visible notes run from windowStart up to ten slots later, or to the row end. Each note
        // sits 12 pixels past the previous one, offset by rowOffsetX and by bgY during the miss
        // shake. Unanswered anti notes use strip 2 by type and other unanswered notes use strip 0
        // by kind. Answered notes use strip 1 plus a hitSprite frame: stage 0 to 2 while flashing,
        // or frame 3 once the row is marked.
        for (int i = (windowStart + 10 >= beatsTotal ? beatsTotal : windowStart + 10) - 1; i >= windowStart; i--) {
            if (noteKinds[i] >= 0) {
                if (i >= currentIndex) {
                    if (noteTypes[i] >= 0) {
                        arrowSprites[2].drawFrame(g, noteTypes[i], 4, rowOffsetX + scrollY + 12 * (i - windowStart) + bgY);
                    } else {
                        arrowSprites[0].drawFrame(g, noteKinds[i], 4, rowOffsetX + scrollY + 12 * (i - windowStart) + bgY);
                    }
                } else {
                    arrowSprites[1].drawFrame(g, noteKinds[i], 4, rowOffsetX + scrollY + 12 * (i - windowStart) + bgY);
                    if (noteStates[i] >= 0 && noteStates[i] < 3) {
                        hitSprite.drawFrame(g, noteStates[i], 4, rowOffsetX + scrollY + 12 * (i - windowStart) + bgY);
                    } else if (noteStates[i] >= 3) {
                        hitSprite.drawFrame(g, 3, 4, rowOffsetX + scrollY + 12 * (i - windowStart) + bgY);
                    }
                }
            }
        }

        if (!ended) {
            // The screen blacks out on even flashTick values, so the flash blinks twice during its
            // four updates.
            if (flashing && flashTick % 2 == 0) {
                g.setColor(0);
                g.fillRect(0, 0, 128, 160);
            }
            if (showAnti) {
                // The forgiveness image rises 20 pixels per step of bgTick.
                g.drawImage(comboImages[3], 64, 80 - 20 * bgTick, 6);
            }
            if (showJudge && lastJudge >= 0) {
                g.drawImage(comboImages[lastJudge], 64, 80, 6);
            }
            if (showScore) {
                g.drawImage(hitEffect, 44, 70, 6);
                UiPainter.drawDigits(g, comboText, 44, 92, 4);
            }
            // Idle FRAME_CYCLE values 0 to 2 draw stepImages directly at slightly different
            // heights; values 3 to 6 redraw frame 1 or 2 through UiPainter.drawTransformed with
            // mode 1, each at its own height.
            if (poseFrame[0] == 0) {
                if (FRAME_CYCLE[flipIndex] == 0) {
                    g.drawImage(stepImages[0], 34, 30, 6);
                } else if (FRAME_CYCLE[flipIndex] == 1) {
                    g.drawImage(stepImages[1], 34, 28, 6);
                } else if (FRAME_CYCLE[flipIndex] == 2) {
                    g.drawImage(stepImages[2], 34, 27, 6);
                } else if (FRAME_CYCLE[flipIndex] == 3) {
                    UiPainter.drawTransformed(g, stepImages[1], 34, 28, 6, 1);
                } else if (FRAME_CYCLE[flipIndex] == 4) {
                    UiPainter.drawTransformed(g, stepImages[1], 34, 32, 6, 1);
                } else if (FRAME_CYCLE[flipIndex] == 5) {
                    UiPainter.drawTransformed(g, stepImages[2], 34, 33, 6, 1);
                } else if (FRAME_CYCLE[flipIndex] == 6) {
                    UiPainter.drawTransformed(g, stepImages[1], 34, 32, 6, 1);
                }
            } else {
                g.drawImage(poseImages[poseFrame[0]], 34, 30, 6);
            }
            if (twoPlayer && !cpu) {
                // The partner marker wobbles between -3 and +2 pixels as tick advances.
                g.drawImage(marker, 106 + ((tick % 6) - 3), 30, 10);
                if (poseFrame[1] == 0) {
                    if (FRAME_CYCLE[partnerFlip] == 0) {
                        g.drawImage(partnerImages[0], 56, 132, 6);
                    } else if (FRAME_CYCLE[partnerFlip] == 1) {
                        g.drawImage(partnerImages[1], 56, 130, 6);
                    } else if (FRAME_CYCLE[partnerFlip] == 2) {
                        g.drawImage(partnerImages[2], 56, 129, 6);
                    } else if (FRAME_CYCLE[partnerFlip] == 3) {
                        UiPainter.drawTransformed(g, partnerImages[1], 56, 130, 6, 1);
                    } else if (FRAME_CYCLE[partnerFlip] == 4) {
                        UiPainter.drawTransformed(g, partnerImages[1], 56, 134, 6, 1);
                    } else if (FRAME_CYCLE[partnerFlip] == 5) {
                        UiPainter.drawTransformed(g, partnerImages[2], 56, 135, 6, 1);
                    } else if (FRAME_CYCLE[partnerFlip] == 6) {
                        UiPainter.drawTransformed(g, partnerImages[1], 56, 134, 6, 1);
                    }
                } else {
                    g.drawImage(partnerPoses[poseFrame[1]], 56, 132, 6);
                }
            }
        } else if (!twoPlayer) {
            // After the round ends, only poses and the overlay are drawn. Anchor 3 centres
            // overlayImage on ballX and ballY, and update raises ballY each frame.
            if (poseImage != null) {
                g.drawImage(poseImage, 40, 80, 6);
            }
            if (overlayImage != null) {
                g.drawImage(overlayImage, ballX, ballY, 3);
            }
        } else {
            if (poseImage != null) {
                g.drawImage(poseImage, 34, 30, 6);
            }
            if (overlayImage != null) {
                g.drawImage(overlayImage, ballX, ballY, 3);
            }
            if (partnerPose != null) {
                g.drawImage(partnerPose, 48, 132, 6);
            }
        }

        // Particles move by their velocity each paint and stop drawing once they leave the 128 by
        // 160 screen; the effect ends when none remain or after 41 paints.
        if (showArrows) {
            boolean done = true;
            for (int i = antiArrows.length - 1; i >= 0; i--) {
                if (antiArrows[i][1] >= 0 && antiArrows[i][1] < 128 && antiArrows[i][2] >= 0 && antiArrows[i][2] < 160) {
                    starSprite.drawFrame(g, antiArrows[i][0], antiArrows[i][1] + antiArrows[i][3], antiArrows[i][2] + antiArrows[i][4]);
                    antiArrows[i][1] += antiArrows[i][3];
                    antiArrows[i][2] += antiArrows[i][4];
                    done = false;
                }
            }
            ++arrowTick;
            if (done || arrowTick > 40) {
                showArrows = false;
                arrowTick = 0;
            }
        }

        // While a sub-screen is up, update is skipped, freezing notes and judging; the wall-clock
        // beat check catches up on the next update after it closes.
        if (subScreen != null) {
            subScreen.paint(g);
        } else {
            update();
        }
    }

    /**
     * Draws the scene background. For a human partner it adds five diagonal lines from lower left
     * to upper right, with the outer two in a second colour.
     */
    public final void drawLanes(Graphics g, int offset) {
        g.drawImage(background, 0, 0, 20);
        if (twoPlayer && !cpu) {
            for (int i = 0; i <= 4; i++) {
                g.setColor(5934289);
                if (i == 0 || i == 4) {
                    g.setColor(14677758);
                }
                g.drawLine(36 + i - 1, 160, 116 + i - 1, 0);
            }
        }
    }

    /**
     * Draws the bar column shifted down by offset; the good effect passes 1, and the miss shake
     * moves it through bgY.
     */
    public final void drawBars(Graphics g, int offset) {
        g.drawImage(barImages[0], 0, 5 + offset, 20);
        for (int i = 0; i < 6; i++) {
            g.drawImage(barImages[1], 0, 26 + (i * 18) + offset, 20);
        }
        g.drawImage(barImages[2], 0, 154 + offset, 36);
    }

    /**
     * Draws an outline circle of diameter size, centred on x 22 and y effectY.
     */
    public final void drawBall(Graphics g, int size) {
        g.setColor(16777215);
        g.drawArc(22 - (size >> 1), effectY - (size >> 1), size, size, 0, 360);
    }

    /**
     * Advances each visible note's animation by one step. Hit states 0 to 2 count up and become -1
     * (hidden) on reaching 3, and miss states 3 and 4 count up. The first note reaching 5 rebuilds
     * the row with resetNotes and stops the scan, so a wrong key leads to a fresh row of the same
     * size three updates later.
     */
    public final void updateNotes() {
        for (int i = (windowStart + 10 >= beatsTotal ? beatsTotal : windowStart + 10) - 1; i >= windowStart; i--) {
            if (noteKinds[i] >= 0) {
                if (noteStates[i] >= 0 && noteStates[i] < 3) {
                    ++noteStates[i];
                    if (noteStates[i] >= 3) {
                        noteStates[i] = -1;
                    }
                } else if (noteStates[i] >= 3 && noteStates[i] < 5) {
                    ++noteStates[i];
                } else if (noteStates[i] >= 5) {
                    resetNotes();
                    roundDone = false;
                    showScore = false;
                    return;
                }
            }
        }
    }

    /**
     * Records a miss and clears the end bonus and the combo popup. In two-player room styles 6 and
     * 7, the first three misses or the first miss respectively become bad judgements, with their
     * score and anti handling. Otherwise the combo and anti counts reset, every third miss in a
     * row queues pose 5, and playMode 0 drops the row to zero notes.
     */
    public final void missBeat() {
        bonusEligible = false;
        lastJudge = 3;
        showScore = false;
        lastJudgeType = 3;
        boolean ok = false;
        // Styles 6 and 7 forgive a limited number of misses in two-player games
        if (twoPlayer) {
            if (roomStyle == 6) {
                if (antiUsed < 3) {
                    ++antiUsed;
                    ok = true;
                    showAnti = true;
                }
            } else if (roomStyle == 7 && antiUsed < 1) {
                ++antiUsed;
                ok = true;
                showAnti = true;
            }
        }
        if (ok) {
            // A forgiven miss scores as bad; because lastJudge is 0, finishBeat also counts it
            // toward the combo.
            lastJudge = 0;
            ++badCount;
            score[0] += 10 * beatsTotal;
            useAntiArrow(0);
        } else {
            comboCount = 0;
            nextAnti = 0;
            antiIndex = 0;
            antiCount = 0;
            ++missStreak;
            ++missTotal;
            if (missStreak % 3 == 0) {
                pendingFlags[0] |= 0x20;
                poseTimer = 0;
                poseFrame[0] = pollFlag(0);
                if (poseFrame[0] == 0) {
                    flipIndex = 0;
                }
            }
            if (GameCanvas.playMode == 0) {
                beatsTotal = 0;
            }
        }
    }

    /**
     * Partner counterpart of a miss: resets the partner streak and queues partner pose 5 on every
     * third partner miss in a row.
     */
    public final void missTap() {
        streak = 0;
        ++idleCount;
        if (idleCount % 3 == 0) {
            pendingFlags[1] |= 0x20;
            partnerPoseTimer = 0;
            poseFrame[1] = pollFlag(1);
            if (poseFrame[1] == 0) {
                partnerFlip = 0;
            }
        }
    }

    /**
     * Applies a partner judgement code: 3 is a miss, and 0 to 2 are hits, with 1 and 2 also
     * tallied in leftTaps and rightTaps. Hits grow the streak, step the partner pose on odd
     * streaks as finishBeat does locally, and queue pose 4 every tenth hit.
     */
    public final void onTap(int code) {
        if (code == 3) {
            missTap();
        } else if (code == 0) {
            useAntiArrow(1);
        } else if (code == 1) {
            ++leftTaps;
            useAntiArrow(1);
        } else if (code == 2) {
            ++rightTaps;
            useAntiArrow(1);
        }
        if (code >= 0 && code != 3) {
            ++streak;
            if (streak > maxStreak) {
                maxStreak = streak;
            }
            idleCount = 0;
            // Pose stepping: from idle it queues 0x10 (pose 4). From pose p in 2..4 it queues the
            // flag that pollFlag maps to p-1; pose 3, for example, sets 0x04 and becomes pose 2.
            if (streak % 2 == 1) {
                if (poseFrame[1] == 0) {
                    pendingFlags[1] |= 0x10;
                } else if (poseFrame[1] < 5) {
                    pendingFlags[1] |= 1 << (poseFrame[1] - 1);
                }
                int p;
                if ((p = pollFlag(1)) != poseFrame[1]) {
                    partnerPoseTimer = 0;
                    poseFrame[1] = p;
                    if (poseFrame[1] == 0) {
                        partnerFlip = 0;
                    }
                }
            }
            if (streak % 10 == 0) {
                pendingFlags[1] |= 0x10;
                partnerPoseTimer = 0;
                poseFrame[1] = pollFlag(1);
                if (poseFrame[1] == 0) {
                    partnerFlip = 0;
                }
            }
        }
    }

    /**
     * Gives slots 0 through currentIndex the miss state 3; every caller in handleAction first
     * checks that currentIndex is inside the row.
     */
    public final void markAllMissed() {
        for (int i = currentIndex; i >= 0; i--) {
            noteStates[i] = 3;
        }
    }

    /**
     * Plays a judgement effect one step per paint, with effectStep starting at 0. Bad ends at
     * once; good redraws the bars 1 pixel down with rings at effectY for two paints; cool launches
     * the particles; miss shakes the bars by +4, then -4, then 0. Finishing sets effectStep and
     * lastJudgeType to -1, and the closing increment returns effectStep to 0 for the next
     * judgement.
     */
    public final void drawJudgeEffect(int kind, Graphics g) {
        if (kind >= 0) {
            switch (kind) {
                case 0:
                    effectStep = -1;
                    lastJudgeType = -1;
                    break;
                case 1:
                    if (effectStep <= 0) {
                        drawBars(g, 1);
                        drawBall(g, 30);
                        drawBall(g, 32);
                    } else if (effectStep == 1) {
                        drawBars(g, 1);
                        drawBall(g, 60);
                    } else if (effectStep >= 2) {
                        effectStep = -1;
                        lastJudgeType = -1;
                    }
                    break;
                case 2:
                    if (effectStep <= 0) {
                        showArrows = true;
                        for (int i = antiArrows.length - 1; i >= 0; i--) {
                            antiArrows[i][0] = Math.abs(rng.nextInt()) % 2;
                            antiArrows[i][1] = 64;
                            antiArrows[i][2] = 80;
                            // Velocities come from nextInt without abs, so each axis ranges from
                            // -23 to 23 and particles spread in every direction.
                            antiArrows[i][3] = rng.nextInt() % 24;
                            antiArrows[i][4] = rng.nextInt() % 24;
                        }
                    } else {
                        effectStep = -1;
                        lastJudgeType = -1;
                    }
                    break;
                case 3:
                    if (effectStep == 0) {
                        bgY = 4;
                    } else if (effectStep == 1) {
                        bgY = -4;
                    } else if (effectStep >= 2) {
                        bgY = 0;
                        effectStep = -1;
                        lastJudgeType = -1;
                    }
                    break;
            }
            ++effectStep;
        }
    }

    /**
     * Rebuilds the row: clears all ten slots, takes any pending server anti count in two-player
     * games, and caps beatsTotal and antiCount. It then places anti notes and normal notes in
     * distinct random slots, each with a random kind below GameCanvas.keyCount, and resets the
     * progress counters. With beatsTotal at 0, both placement loops are skipped.
     */
    public final void resetNotes() {
        for (int i = 0; i < 10; i++) {
            noteKinds[i] = -1;
            noteTypes[i] = -1;
            noteStates[i] = -1;
        }
        if (twoPlayer && nextAnti > 0) {
            antiCount = nextAnti;
            nextAnti = 0;
        }
        // playMode 0 holds rows at 10 notes, while playMode 1 starts again at one note once a row
        // would exceed 10; either way, indexes stay inside the ten-slot arrays.
        if (beatsTotal > 10) {
            if (GameCanvas.playMode == 0) {
                beatsTotal = 10;
            } else if (GameCanvas.playMode == 1) {
                beatsTotal = 1;
            }
        }
        if (antiCount > beatsTotal) {
            antiCount = beatsTotal;
        }
        int i;
        // Random slots are retried until a free one is found. This always ends, because antiCount
        // was clamped to beatsTotal and no more than beatsTotal slots are filled. Anti notes set
        // noteTypes and noteKinds to the same kind, and the second loop tests noteKinds, so it
        // skips them.
        for (i = 0; i < antiCount; i++) {
            int idx;
            do {
                idx = Math.abs(rng.nextInt()) % beatsTotal;
            } while (noteTypes[idx] != -1);
            noteKinds[idx] = noteTypes[idx] = (byte) (Math.abs(rng.nextInt()) % GameCanvas.keyCount);
        }
        for (; i < beatsTotal; i++) {
            int idx;
            do {
                idx = Math.abs(rng.nextInt()) % beatsTotal;
            } while (noteKinds[idx] != -1);
            noteKinds[idx] = (byte) (Math.abs(rng.nextInt()) % GameCanvas.keyCount);
        }
        allMatched = false;
        hitDone = false;
        currentIndex = 0;
        antiIndex = 0;
        windowStart = 0;
        scrollY = 0;
        // Subtraction binds tighter than the shift, so this is (160 - 12*n) / 2 with n the visible
        // note count: 4 notes give 56 and 10 give 20, centring the row within 160 pixels.
        rowOffsetX = 160 - 12 * (10 >= beatsTotal ? beatsTotal : 10) >> 1;
    }

    // Simulated play: steps through the notes, then picks a random judgement at the beat point
    final void autoPlay() {
        if (!allMatched) {
            // One note is cleared every third update, always correctly; anti notes also advance
            // antiIndex, so a simulated row answers every anti note.
            if (currentIndex < beatsTotal && tick % 3 == 0) {
                if (antiIndex < antiCount && noteTypes[currentIndex] >= 0) {
                    noteStates[currentIndex] = 0;
                    ++antiIndex;
                    ++currentIndex;
                    if (currentIndex >= beatsTotal) {
                        allMatched = true;
                    }
                } else {
                    noteStates[currentIndex] = 0;
                    ++currentIndex;
                    if (currentIndex >= beatsTotal) {
                        allMatched = true;
                    }
                }
            }
        } else if (beatReady && !hitDone && now >= beatStart + judgeOffset) {
            hitDone = true;
            // odds runs from 0 to 9999, so room style 8 misses 40% of beats and style 9 misses
            // 10%. Otherwise one of bad, good and cool is drawn with equal chance.
            int odds = Math.abs(rng.nextInt()) % 10000;
            if (twoPlayer && roomStyle == 8) {
                if (odds < 4000) {
                    lastJudge = 3;
                } else {
                    int idx = Math.abs(rng.nextInt()) % 3;
                    lastJudge = HIT_CHOICES[idx];
                }
            } else if (twoPlayer && roomStyle == 9) {
                if (odds < 1000) {
                    lastJudge = 3;
                } else {
                    int idx = Math.abs(rng.nextInt()) % 3;
                    lastJudge = HIT_CHOICES[idx];
                }
            }
            // Scoring matches handleAction's windows: bad 10, good 20 and cool 50 per note.
            if (lastJudge == 3) {
                missBeat();
                lastJudgeType = 3;
            } else if (lastJudge == 0) {
                ++badCount;
                score[0] += 10 * beatsTotal;
                useAntiArrow(0);
                lastJudgeType = 0;
            } else if (lastJudge == 1) {
                ++goodCount;
                score[0] += 20 * beatsTotal;
                useAntiArrow(0);
                lastJudgeType = 1;
            } else if (lastJudge == 2) {
                ++coolCount;
                score[0] += 50 * beatsTotal;
                useAntiArrow(0);
                lastJudgeType = 2;
            }
            effectY = 20 + (int) (120L * (now - beatStart) / beatTime);
            finishBeat();
        }
    }

    /**
     * Closes the beat: disables judging until the next beat, counts the combo for any non-miss,
     * refreshes scoreText and sets the next anti count. It then grows the row by one and rebuilds
     * it, and roundDone tells update that this beat was handled.
     */
    final void finishBeat() {
        beatReady = false;
        allMatched = false;
        showJudge = true;
        judgeFlashTick = 0;
        if (lastJudge >= 0 && lastJudge != 3) {
            ++comboCount;
            if (comboCount > maxCombo) {
                maxCombo = comboCount;
            }
            comboText = new StringBuffer().append("").append(comboCount).toString();
            showScore = true;
            scoreFlashTick = 0;
            missStreak = 0;
            // On odd combos the local pose steps as in onTap: idle goes to pose 4, and poses 2 to
            // 4 step down by one.
            if (comboCount % 2 == 1) {
                if (poseFrame[0] == 0) {
                    pendingFlags[0] |= 0x10;
                } else if (poseFrame[0] < 5) {
                    pendingFlags[0] |= 1 << (poseFrame[0] - 1);
                }
                int p;
                if ((p = pollFlag(0)) != poseFrame[0]) {
                    poseTimer = 0;
                    poseFrame[0] = p;
                    if (poseFrame[0] == 0) {
                        flipIndex = 0;
                    }
                }
            }
            // Every tenth combo adds 50*(c/10-1) + 100*(c/10), so combo 10 adds 100, combo 20 adds
            // 250 and combo 30 adds 400. It also queues pose 4.
            if (comboCount % 10 == 0) {
                score[0] += 50 * (comboCount / 10 - 1) + 100 * (comboCount / 10);
                pendingFlags[0] |= 0x10;
                poseTimer = 0;
                poseFrame[0] = pollFlag(0);
                if (poseFrame[0] == 0) {
                    flipIndex = 0;
                }
            }
        }
        scoreText = new StringBuffer().append("").append(score[0]).toString();
        // Single player earns anti notes from the combo. A combo that is a multiple of 3 gives
        // comboCount/3 anti notes in the next row (combo 6 gives 2), clamped to the row size in
        // resetNotes; any other combo gives none.
        if (!twoPlayer) {
            antiCount = 0;
            if (comboCount > 0 && comboCount % 3 == 0) {
                antiCount = comboCount / 3;
            }
        } else {
            // Two-player reports the score, row size, anti outcome (2 none, 0 some unanswered, 1
            // all answered) and judgement. It then clears antiCount, so the next row takes only
            // what the server sends as nextAnti.
            RangeRequest result = new RangeRequest();
            result.setRange(score[0], beatsTotal, antiCount <= 0 ? 2 : (antiIndex < antiCount ? 0 : 1), lastJudge);
            Dance.getCanvas().sendMessage(result);
            String s1 = new StringBuffer().append("本次反向箭头个数:").append("antiArrowNum=").append(antiCount).append("antiArrowIndex=").append(antiIndex).append("\n下次反向箭头个数:").append(nextAnti).toString();
            System.out.println(s1);
            System.out.println("自己的操作");
            System.out.println(new StringBuffer().append("\t积分:").append(score[0]).toString());
            System.out.println(new StringBuffer().append("\t动作级别:").append(beatsTotal).toString());
            System.out.println(new StringBuffer().append("\t反向箭头:").append(antiCount <= 0 ? "OBRESULT_NON" : (antiIndex < antiCount ? "OBRESULT_FAIL" : "OBRESULT_SUCCESS")).toString());
            System.out.println(new StringBuffer().append("\t操作结果:").append(lastJudge == 0 ? "BAD" : (lastJudge == 1 ? "GOOD" : (lastJudge == 2 ? "COOL" : "MISS"))).toString());
            antiCount = 0;
        }
        // Incremented before resetNotes so the next row has one more note; after a playMode 0
        // miss, this turns 0 into 1.
        ++beatsTotal;
        resetNotes();
        roundDone = true;
    }

    // Clears the highest-priority pending flag of a side and returns the pose it selects (0 when none)
    public final int pollFlag(int side) {
        // Example: flags 0x14 return pose 2 and leave 0x10 queued for a later call.
        if ((pendingFlags[side] & 0x02) != 0) {
            pendingFlags[side] ^= 0x02;
            return 1;
        }
        if ((pendingFlags[side] & 0x04) != 0) {
            pendingFlags[side] ^= 0x04;
            return 2;
        }
        if ((pendingFlags[side] & 0x08) != 0) {
            pendingFlags[side] ^= 0x08;
            return 3;
        }
        if ((pendingFlags[side] & 0x10) != 0) {
            pendingFlags[side] ^= 0x10;
            return 4;
        }
        if ((pendingFlags[side] & 0x20) != 0) {
            pendingFlags[side] ^= 0x20;
            return 5;
        }
        return 0;
    }

    /**
     * Drops every image, sprite, text and note array, empties the sub-screen stack and releases
     * music. Paint, update and key handling must not run afterwards, since they dereference these
     * fields.
     */
    public final void releaseMemory() {
        background = null;
        for (int i = barImages.length - 1; i >= 0; i--) {
            barImages[i] = null;
        }
        barImages = null;
        for (int i = trackImages.length - 1; i >= 0; i--) {
            trackImages[i] = null;
        }
        trackImages = null;
        progressImage = null;
        playhead = null;
        hitEffect = null;
        numberSprite = null;
        if (comboImages != null) {
            for (int i = comboImages.length - 1; i >= 0; i--) {
                comboImages[i] = null;
            }
        }
        comboImages = null;
        if (stepImages != null) {
            for (int i = stepImages.length - 1; i >= 0; i--) {
                stepImages[i] = null;
            }
        }
        stepImages = null;
        if (partnerImages != null) {
            for (int i = partnerImages.length - 1; i >= 0; i--) {
                partnerImages[i] = null;
            }
        }
        partnerImages = null;
        if (poseImages != null) {
            for (int i = poseImages.length - 1; i >= 0; i--) {
                poseImages[i] = null;
            }
        }
        poseImages = null;
        if (partnerPoses != null) {
            for (int i = partnerPoses.length - 1; i >= 0; i--) {
                partnerPoses[i] = null;
            }
        }
        partnerPoses = null;
        releaseSprites();
        clearPose();
        scoreText = null;
        partnerScoreText = null;
        comboText = null;
        noteKinds = null;
        noteTypes = null;
        rng = null;
        screenStack.removeAllElements();
        screenStack = null;
        subScreen = null;
        if (GameCanvas.bgmPlayer != null) {
            GameCanvas.bgmPlayer.release();
            GameCanvas.bgmPlayer = null;
        }
        System.gc();
    }

    /**
     * The pushed widget becomes subScreen at once, so the next paint shows it instead of calling
     * update.
     */
    public final void pushScreen(Widget child) {
        screenStack.addElement(child);
        subScreen = child;
    }

    /**
     * Removes the top sub-screen and exposes the one below, or clears subScreen when the stack
     * empties; on an empty stack, only System.gc runs.
     */
    public final void popScreen() {
        if (screenStack.size() > 0) {
            screenStack.removeElementAt(screenStack.size() - 1);
            if (screenStack.size() > 0) {
                subScreen = (Widget) screenStack.elementAt(screenStack.size() - 1);
            } else {
                subScreen = null;
            }
        }
        System.gc();
    }

    /**
     * Pause menu: its items post 9998 (resume), 9997 (help) and 9996 (leave), all handled in
     * handleEvent. Music is paused only if it is playing, and the 9998 path restarts it.
     */
    public final void showMenu() {
        PopupMenu pm = new PopupMenu();
        pm.addItem(9998, "继续游戏");
        pm.addItem(9997, "帮助说明");
        pm.addItem(9996, "返回主菜单");
        pushScreen(pm);
        if (GameCanvas.musicVolume != 0 && GameCanvas.bgmPlayer != null && GameCanvas.bgmPlayer.isPlaying()) {
            GameCanvas.bgmPlayer.pause();
        }
    }
}
