/*
 * Runs one visit to a tea house as a numbered state machine: advance() moves the state on each key
 * press and changes the player stats, and paint() draws whatever the current state needs.
 * advance() stores the speaker and text through setLine(), and paint() draws them later through
 * drawDialog(), so a line appears only on the next repaint. A visit either opens a two-item menu,
 * where buying tea costs money and may schedule a meeting, or goes straight to a meeting when the
 * meeting slot matches the current time slot. Meetings cost money, fame and health and can lead to
 * one of three end screens through openEndScreen(). Other paths leave through advanceDay(), which
 * returns to the action menu and moves time on by one slot.
 */
package app.dialog;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sample.GameCanvas;
import sample.MIDlet_Main;

/**
 * Holds the state number, the current speaker and line, and parallel speaker and text arrays that
 * both advance() and paint() read.
 */
public class DialogScene {
    private GameCanvas game;
    private MIDlet_Main midlet;
    private Image characterImage;
    private Image loveImage;
    private Image frameImage;
    /**
     * Speaker entries index game.headImages in drawDialog(), and -1 means no head image is drawn.
     */
    public int[] firstSpeakers;
    public String[] firstLines;
    /**
     * Its third line is only filled in state 2, once the meeting day and hour are known.
     */
    public int[] secondSpeakers;
    public String[] secondLines;
    /**
     * Played in state 10. Every target here is -1, so those lines show no head image.
     */
    public int[] optionTargets;
    public String[] optionLines;
    /**
     * Position inside whichever array the current state is walking through.
     */
    private int lineIndex;
    private int selection;
    /**
     * Stays true until the menu has been painted once; after that paint() can clip to the bottom
     * panel only.
     */
    private boolean menuPending;
    private int speakerIndex;
    private String currentLine;
    /**
     * -1 arrival, 0 greeting, 1 menu, 2 tea talk, 3 to 5 closing lines, 6 meeting arranged, 7
     * greeting only, 8 meeting, 9 meeting result, 10 fame-loss sequence.
     */
    private int state;

    public DialogScene(GameCanvas gameCanvas) {
        this.game = null;
        this.midlet = null;
        this.characterImage = null;
        this.loveImage = null;
        this.frameImage = null;
        this.firstSpeakers = null;
        this.firstLines = null;
        this.secondSpeakers = null;
        this.secondLines = null;
        this.optionTargets = null;
        this.optionLines = null;
        this.lineIndex = 0;
        this.selection = 0;
        this.menuPending = true;
        this.speakerIndex = -1;
        this.currentLine = "";
        this.state = -1;
        this.game = gameCanvas;
        // initDialogs() reads game.okImage and game.playerStats, so it has to run after game is
        // assigned above.
        initDialogs();
    }

    public void initDialogs() {
        Runtime.getRuntime().gc();
        this.midlet = MIDlet_Main.instance;
        this.characterImage = loadImage("/pics/cha.png");
        this.frameImage = this.game.okImage;
        this.firstSpeakers = new int[2];
        this.firstLines = new String[2];
        this.firstSpeakers[0] = 5;
        this.firstLines[0] = "王婆：我们这边的茶不错吧？";
        this.firstSpeakers[1] = 0;
        this.firstLines[1] = "西门庆：不错不错。";
        this.secondSpeakers = new int[3];
        this.secondLines = new String[3];
        this.secondSpeakers[0] = 5;
        this.secondLines[0] = "王婆：西门大官人，你看谁来了？";
        this.secondSpeakers[1] = 0;
        this.secondLines[1] = "西门庆：这不是金莲嘛？";
        // Speaker 1 gets the third line, but its text stays null until state 2 builds it; state 6
        // is only entered after that.
        this.secondSpeakers[2] = 1;
        this.optionTargets = new int[4];
        this.optionLines = new String[4];
        // Only meeting counts 0 to 2 fill the option lines. Any other count leaves optionLines null
        // and optionTargets all 0.
        switch (this.game.playerStats.meetings + 1) {
            case 1:
                this.optionTargets[0] = -1;
                this.optionLines[0] = "西门庆：金莲，你的皮肤好滑，让我好好亲亲.";
                this.optionTargets[1] = -1;
                this.optionLines[1] = "潘金莲：不要这样嘛.";
                this.optionTargets[2] = -1;
                this.optionLines[2] = "西门庆：阿！！那是谁，快跑";
                this.optionTargets[3] = -1;
                this.optionLines[3] = "西门庆：金莲，不要管我，你快跑.";
                break;
            case 2:
                this.optionTargets[0] = -1;
                this.optionLines[0] = "西门庆：金莲，快点啦,我们来那个.";
                this.optionTargets[1] = -1;
                this.optionLines[1] = "潘金莲：官人不要急嘛.";
                this.optionTargets[2] = -1;
                this.optionLines[2] = "西门庆：阿！！那是谁，快跑";
                this.optionTargets[3] = -1;
                this.optionLines[3] = "西门庆：金莲，不要管我，你快跑.";
                break;
            case 3:
                this.optionTargets[0] = -1;
                this.optionLines[0] = "西门庆：金莲，我想死你了.";
                this.optionTargets[1] = -1;
                this.optionLines[1] = "潘金莲：我也想你.";
                this.optionTargets[2] = -1;
                this.optionLines[2] = "西门庆：阿！！那是谁，快跑";
                this.optionTargets[3] = -1;
                this.optionLines[3] = "西门庆：金莲，不要管我，你快跑.";
                break;
        }
        this.game.frameDelay = 200;
    }

    public void advance(int keyCode) {
        // Each call takes one step. Most states only store a line here and leave the drawing to
        // paint().
        switch (this.state) {
            case -1:
                // meetingSlot 0 means no meeting is set. An equal slot starts the meeting
                // (state 8), and a past slot counts as missed.
                if (this.game.playerStats.meetingSlot == 0) {
                    // State 0 shows the greeting, and the next key opens the menu.
                    this.state = 0;
                    if (this.game.playerStats.affection < 50) {
                        setLine(5, "王婆：这不是西门大官人嘛？今天来这里有何贵干啊？");
                        return;
                    } else {
                        setLine(5, "王婆：大官人面色越来越红润了，是不是又看上谁家的姑娘了?");
                        return;
                    }
                } else if (this.game.playerStats.meetingSlot == this.game.gameProgress.timeSlot) {
                    // No line is stored, because paint() draws a fixed line for state 8.
                    this.state = 8;
                    return;
                } else if (this.game.playerStats.meetingSlot < this.game.gameProgress.timeSlot) {
                    // the appointment was missed
                    this.game.playerStats.meetingSlot = 0;
                    this.game.playerStats.affection -= 20;
                    // For example, timeSlot 15 is day 2, so awayUntil becomes (2 + 3 + 1) * 7 =
                    // 42, the first slot of day 6.
                    this.game.playerStats.awayUntil = (((this.game.gameProgress.timeSlot / 7) + 3 + 1) * 7) + 0;
                    this.state = 0;
                    setLine(5, "王婆：这不是西门大官人嘛？今天来这里有何贵干啊？");
                    return;
                } else {
                    // The meeting is still ahead, so this is an ordinary greeting.
                    this.state = 0;
                    setLine(5, "王婆：这不是西门大官人嘛？今天来这里有何贵干啊？");
                    return;
                }
            case 0:
                // The menu always opens with the first item selected.
                this.selection = 0;
                this.state = 1;
                return;
            case 1:
                // Key codes -1 and -2 both flip the selection between 0 and 1, since there are
                // only two items.
                if (keyCode == -1) {
                    this.selection = 1 - this.selection;
                    return;
                }
                if (keyCode == -2) {
                    this.selection = 1 - this.selection;
                    return;
                }
                // Key codes -6 or -5 confirm the selection; any other key leaves the state
                // unchanged.
                if (keyCode == -6 || keyCode == -5) {
                    if (this.selection == 0) {
                        this.state = 2;
                        this.lineIndex = 0;
                        setLine(this.firstSpeakers[0], this.firstLines[0]);
                        return;
                    } else {
                        // State 7 shows one line, and the next key leaves the scene.
                        this.state = 7;
                        setLine(-1, "您和王婆寒暄了两句就回去了");
                        return;
                    }
                }
                return;
            case 2:
                this.lineIndex++;
                // firstLines has two entries, so index 1 is the last line before the payment.
                if (this.lineIndex <= 1) {
                    setLine(this.firstSpeakers[this.lineIndex], this.firstLines[this.lineIndex]);
                    return;
                }
                // With under 200 money, the visit clears every item and the level and delays
                // the next visit instead of charging.
                if (this.midlet.playerStats.money < 200) {
                    for (int index = 0; index < this.midlet.playerStats.itemCounts.length; index++) {
                        this.midlet.playerStats.itemCounts[index] = 0;
                    }
                    this.midlet.playerStats.level = 0;
                    this.game.playerStats.awayUntil = (((this.game.gameProgress.timeSlot / 7) + 3 + 1) * 7) + 0;
                    this.state = 3;
                    setLine(5, "王婆：穷酸相，没带钱就想到老娘这边白吃白喝。");
                    return;
                }
                // the tea costs 30% of the money, at least 1000
                int cost = (this.midlet.playerStats.money * 30) / 100;
                // For example, money 1000 gives 300, which is raised to 1000; money then drops to
                // 0, and the check below raises it to 200.
                if (cost < 1000) {
                    cost = 1000;
                }
                this.midlet.playerStats.money -= cost;
                if (this.midlet.playerStats.level != -1) {
                    // A level of -1 is left alone. Otherwise it gains cost / 40, for example
                    // 1500 / 40 = 37, capped at 100 below.
                    this.midlet.playerStats.level += cost / 40;
                }
                if (this.midlet.playerStats.level >= 100) {
                    this.midlet.playerStats.level = 100;
                }
                // Money left below 200 is raised back to 200. The closing line depends on
                // casinoOpen, and health gains only 1 to 15 instead of 20 to 30.
                if (this.midlet.playerStats.money < 200) {
                    this.midlet.playerStats.money = 200;
                    if (!this.midlet.gameProgress.casinoOpen) {
                        this.state = 4;
                        setLine(5, "王婆：大官人怎么这么穷酸呢，下次记得多带钱啊。");
                    } else {
                        this.state = 5;
                        setLine(5, "王婆：官人今天没代够钱啊？没关系，下次再来。");
                    }
                    this.midlet.playerStats.health += randomInRange(1, 15);
                    return;
                }
                this.midlet.playerStats.health += randomInRange(20, 30);
                // A new meeting is only set with money of at least 35000, looks of at least 90
                // and no meeting already pending.
                if (this.midlet.playerStats.money < 35000 || this.midlet.playerStats.looks < 90 || this.game.playerStats.meetingSlot != 0) {
                    // Without a new meeting, the visit ends here after the health gain.
                    advanceDay();
                    return;
                }
                // a day holds 7 time slots: pick the day offset and the hour of the next meeting
                int days = randomInRange(1, 3);
                int hour = randomInRange(0, 6);
                // meetingSlot packs day and hour as day * 7 + hour, with the hour also
                // indexing the seven names below. For example, timeSlot 15 (day 2) with days 2 and
                // hour 3 gives 4 * 7 + 3 = 31.
                this.game.playerStats.meetingSlot = ((this.game.gameProgress.timeSlot / 7) + days) * 7;
                this.game.playerStats.meetingSlot += hour;
                String[] hourNames = {"辰", "巳", "午", "未", "申", "酉", "戌"};
                // Builds the third line from the same days and hour that went into meetingSlot.
                this.secondLines[2] = new StringBuffer().append("潘金莲：大官人，我有事先回家了，咱们").append(days).append("天后的").append(hourNames[hour]).append("时还在这边相见啊！").toString();
                this.state = 6;
                this.lineIndex = 0;
                // State 6 then walks lineIndex through all three lines.
                setLine(this.secondSpeakers[0], this.secondLines[0]);
                return;
            case 3:
                // States 3, 4 and 5 only show a closing line, and the next key leaves.
                advanceDay();
                return;
            case 4:
                advanceDay();
                return;
            case 5:
                advanceDay();
                return;
            case 6:
                this.lineIndex++;
                // secondLines has three entries, so index 2 is the last before leaving.
                if (this.lineIndex <= 2) {
                    setLine(this.secondSpeakers[this.lineIndex], this.secondLines[this.lineIndex]);
                    return;
                } else {
                    advanceDay();
                    return;
                }
            case 7:
                advanceDay();
                return;
            case 8:
                // The slot is cleared and the meeting counted before the checks below, so state 9
                // sees the new count.
                this.game.playerStats.meetingSlot = 0;
                this.game.playerStats.meetings++;
                // The 10000 is taken without checking the balance; the score check below counts
                // money at or under 0 as a failure.
                this.game.playerStats.money -= 10000;
                this.game.playerStats.fame -= randomInRange(20, 40);
                if (this.game.playerStats.fame <= 0) {
                    this.game.playerStats.fame = 0;
                    this.state = 10;
                    this.lineIndex = 0;
                    setLine(this.optionTargets[0], this.optionLines[0]);
                } else if (((this.game.playerStats.looks * 20) / 100) + ((this.game.playerStats.health * 80) / 100) < 75 || this.game.playerStats.money <= 0) {
                    setLine(1, "潘金莲：一点也不爽！真差劲。");
                    this.state = 9;
                } else {
                    // Schedules the next meeting the same way state 2 does, as (day + nextDays) *
                    // 7 + nextHour.
                    int nextDays = randomInRange(1, 3);
                    int nextHour = randomInRange(0, 6);
                    this.game.playerStats.meetingSlot = ((this.game.gameProgress.timeSlot / 7) + nextDays) * 7;
                    this.game.playerStats.meetingSlot += nextHour;
                    String[] nextHourNames = {"辰", "巳", "午", "未", "申", "酉", "戌"};
                    setLine(1, new StringBuffer().append("潘金莲：好爽啊！咱们").append(nextDays).append("天后的").append(nextHourNames[nextHour]).append("时还在这边相见啊！").toString());
                    this.state = 9;
                }
                // This runs after the branch above, so a negative health ends the game with
                // ending 2 even when state 9 or 10 was just set.
                this.game.playerStats.health -= 50;
                if (this.game.playerStats.health < 0) {
                    openEndScreen(DialogScreen.KIND_BED_DEATH);
                    return;
                }
                return;
            case 9:
                // Reaching three meetings ends with the win screen; otherwise the scene is left.
                if (this.game.playerStats.meetings >= 3) {
                    openEndScreen(DialogScreen.KIND_WIN);
                    return;
                } else {
                    advanceDay();
                    return;
                }
            case 10:
                this.lineIndex++;
                // The four option lines use indexes 0 to 3, and then the death ending opens.
                if (this.lineIndex <= 3) {
                    setLine(this.optionTargets[this.lineIndex], this.optionLines[this.lineIndex]);
                    return;
                } else {
                    openEndScreen(DialogScreen.KIND_DEATH);
                    return;
                }
            default:
                return;
        }
    }

    public void paint(Graphics graphics) {
        // Once the menu has been drawn and no full redraw is requested, only the bottom panel is
        // repainted, so the top image is left as it is.
        if (this.state == 1 && !this.menuPending && !this.game.needsRedraw) {
            graphics.setClip(0, 78, 128, 50);
        } else {
            graphics.setClip(0, 0, 128, 128);
        }
        graphics.setColor(this.game.colorPanel);
        graphics.fillRect(0, 78, 128, 50);
        graphics.setFont(this.game.fontSmall);
        graphics.drawImage(this.characterImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (this.state) {
            case -1:
                this.speakerIndex = -1;
                // Nothing has been stored by advance() yet at arrival, so paint() sets the arrival
                // line itself.
                this.currentLine = "你来到王婆茶铺。";
                drawDialog(graphics, this.speakerIndex, this.currentLine, 8, 96);
                return;
            case 0:
                drawDialog(graphics, this.speakerIndex, this.currentLine, 8, 96);
                return;
            case 1:
                graphics.setClip(0, 78, 128, 50);
                graphics.setColor(0);
                graphics.drawString("来杯茶水", 38, 82, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("问候王婆", 38, 98, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(this.game.colorSelect);
                // The frame's top is 72 + 8 = 80 for selection 0 and 72 + 23 = 95 for selection 1,
                // around the texts at 82 and 98.
                graphics.drawRect(25, 72 + ((1 - this.selection) * 8) + (this.selection * 23), 68, 16);
                this.menuPending = false;
                // After the first menu paint, later paints in this state use the narrow clip
                // chosen at the top.
                this.game.showButtons = true;
                return;
            case 2:
                drawDialog(graphics, this.speakerIndex, this.currentLine, 8, 96);
                return;
            case 3:
                drawDialog(graphics, this.speakerIndex, this.currentLine, 8, 96);
                return;
            case 4:
                drawDialog(graphics, this.speakerIndex, this.currentLine, 8, 96);
                return;
            case 5:
                drawDialog(graphics, this.speakerIndex, this.currentLine, 8, 96);
                return;
            case 6:
                drawDialog(graphics, this.speakerIndex, this.currentLine, 8, 96);
                return;
            case 7:
                drawDialog(graphics, this.speakerIndex, this.currentLine, 8, 96);
                return;
            case 8:
                graphics.setColor(0);
                // Clears the whole screen to black before the image. The image is loaded on first
                // use and kept for later paints.
                graphics.fillRect(0, 0, 128, 128);
                if (this.loveImage == null) {
                    this.loveImage = loadImage("/pics/love.png");
                }
                graphics.drawImage(this.loveImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawDialog(graphics, -1, "西门庆:莲儿,想死我了", 8, 96);
                // The HUD is drawn last so it sits on top of the image and text.
                MIDlet_Main.instance.mainCanvas.drawHud(graphics);
                return;
            case 9:
                drawDialog(graphics, this.speakerIndex, this.currentLine, 8, 96);
                return;
            case 10:
                if (this.loveImage == null) {
                    this.loveImage = loadImage("/pics/love.png");
                }
                graphics.drawImage(this.loveImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawDialog(graphics, this.speakerIndex, this.currentLine, 8, 96);
                return;
            default:
                return;
        }
    }

    public void openEndScreen(int ending) {
        // Only the first ending opens a screen; while one exists, later calls do nothing.
        if (this.game.eventScreen == null) {
            this.game.eventScreen = new DialogScreen(this.game, ending);
            this.game.setState(this.game.stateEventView);
            this.game.repaint();
        }
    }

    public void advanceDay() {
        this.game.setState(this.game.stateActionMenu);
        // Leaving the scene always moves time on by one slot and drops the cached tea house screen.
        this.game.gameProgress.timeSlot++;
        this.game.repaint();
        this.game.teaHouseScreen = null;
        // Flags the game for a collection after the cached screen is dropped.
        this.game.needsGc = true;
    }

    public int randomInRange(int min, int max) {
        // An invalid range returns Integer.MAX_VALUE instead of throwing.
        if (0 > min || min > max) {
            return Integer.MAX_VALUE;
        }
        Random random = new Random();
        int value;
        do {
            random.setSeed(System.currentTimeMillis());
            // Draws a value in 0 to max and retries until it is at least min. For example, (20,
            // 30) draws from 0 to 30 and discards 0 to 19.
            value = Math.abs(random.nextInt()) % (max + 1);
        } while (min > value || value > max);
        return value;
    }

    /**
     * Only stores the values; they appear on the next paint through drawDialog().
     */
    public void setLine(int speaker, String line) {
        this.speakerIndex = speaker;
        this.currentLine = line;
    }

    public void drawDialog(Graphics graphics, int speaker, String text, int x, int y) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(this.game.colorPanel);
        graphics.fillRect(0, 78, 128, 50);
        graphics.setColor(0);
        if (speaker != -1) {
            if (speaker == 0) {
                // Speaker 0 is drawn on the left at x. The others are drawn on the right at 128 -
                // x - 30, which is 90 for x 8. Both sit 45 pixels above y.
                graphics.drawImage(this.game.headImages[speaker], x, y - 45, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(this.game.headImages[speaker], 128 - x - 30, y - 45, Graphics.TOP | Graphics.LEFT);
            }
        }
        graphics.setColor(0);
        graphics.setFont(this.game.fontSmall);
        Font font = graphics.getFont();
        // Each wrapped row sits 2 pixels below the previous one's font height.
        int height = font.getHeight() + 2;
        int row = 0;
        int start = 0;
        int end = 1;
        String lineText = "";
        // wrap the text into rows no wider than the screen
        for (; end <= text.length(); end++) {
            if (font.stringWidth(text.substring(start, end)) > 128) {
                // With x 8 and y 96, rows start at x 2 and y 81.
                graphics.drawString(text.substring(start, end - 1), x - 6, y - 15 + (row * height), Graphics.TOP | Graphics.LEFT);
                start = end - 1;
                end = start;
                row++;
            }
        }
        // After the loop, end is text.length() + 1, so this draws the remaining tail; an empty
        // text draws an empty string.
        graphics.drawString(text.substring(start, end - 1), x - 6, y - 15 + (row * height), Graphics.TOP | Graphics.LEFT);
    }

    public Image loadImage(String path) {
        Image image;
        try {
            // On failure this returns null after printing the stack trace, so the lazy loads in
            // paint() try again on each paint while the image is null.
            image = Image.createImage(path);
        } catch (Exception e) {
            image = null;
            e.printStackTrace();
        }
        return image;
    }
}
