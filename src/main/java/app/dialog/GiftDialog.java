/*
 * Runs one visit screen as a small state machine that gives gifts to raise affection or plays
 * short scripted talks. load sets everything up and picks the opening state from the time slot and
 * the away status. After that, paint draws the screen for the current state and onKey moves to the
 * next state while changing the shared stats held by canvas. showText stores the speaker and line
 * that paint later draws through drawDialogBox. Every path ends in endDialog, which returns to the
 * action menu and advances the time slot.
 */
package app.dialog;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sample.GameCanvas;
import sample.MIDlet_Main;

public class GiftDialog {

  private GameCanvas canvas = null;

  private Image background = null, portrait = null, leftButton = null, rightButton = null,
          arrowImage = null;
  /**
   * Position of the current line in the active reply script (states 6 to 9); each key press in
   * those states increments it before the next line is shown.
   */
  private int step = 0;
  /**
   * Menu row in state 1: 0 is the give-gift row and 1 is the go-back row.
   */
  private int cursor = 0;
  /**
   * Current screen, read by both paint and onKey: -2 and -1 are openings, 1 is the menu, 2 the
   * gift list, 3 the confirmation, 4 the thanks, 5 the closing line, 6 to 9 the scripts, 10 the
   * dismissal and 11 a special line.
   */
  private int state = 0;
  /**
   * Affection added by the last gift, shown in the message that state 4 builds.
   */
  private int lastGain;

  /**
   * Number of gift kinds with a count above zero; it is the length of the list in state 2 and the
   * modulus for its wrap-around.
   */
  private int giftCount = 0;
  /**
   * Holds a position in the list of owned gifts while in state 2; confirming turns it into an
   * index into giftIds, giftCounts and giftNames, which is how state 3 uses it.
   */
  private int selected = 0;
  /**
   * Parallel arrays of 8: giftIds[i] is the slot in playerStats.itemCounts for the gift named
   * giftNames[i], and giftCounts[i] copies that slot's count.
   */
  private int[] giftIds = {6, 7, 8, 9, 10, 11, 15, 16};
  private int[] giftCounts = {0, 0, 0, 0, 0, 0, 0, 0};
  private String[] giftNames = {"银簪", "绣花鞋", "霓裳羽衣", "玉镯", "香粉",
                                "鸳鸯肚兜", "青春常驻膏", "去斑美容乳"};
  /**
   * Head index passed to drawDialogBox: 0 is drawn on the left, any other value on the right, and
   * -1 draws no head.
   */
  private int speaker = -1;
  private String text = "";

  /**
   * In each reply pair, xNext[i] is the speaker index passed to showText together with xText[i];
   * replyNext and replyText drive state 6, and the pairs numbered 2, 3 and 4 drive states 7, 8 and
   * 9.
   */
  public int[] replyNext = null;
  public String[] replyText = null;
  public int[] reply2Next = null;
  public String[] reply2Text = null;
  public int[] reply3Next = null;
  public String[] reply3Text = null;
  public int[] reply4Next = null;
  public String[] reply4Text = null;

  public GiftDialog(GameCanvas cvs) {
    canvas = cvs;
    load();
  }
  /**
   * Loads the two images, reuses the canvas ok and cancel images for the confirm screen, picks the
   * opening state, counts the owned gifts, builds the four scripts and sets the frame delay.
   */
  public void load() {
    Runtime.getRuntime().gc();
    background = loadImage("/pics/bing.png");
    portrait = loadImage("/pics/head1.png");

    leftButton = canvas.okImage;
    rightButton = canvas.cancelImage;

    // The opening depends on gameProgress.timeSlot and playerStats.awayUntil. State -1 clears
    // awayUntil. State -2 advances gameProgress.wuDalangVisits, which onKey then uses to pick the
    // script.
    if (MIDlet_Main.instance.gameProgress.timeSlot % 7 < 3) {
      // Reached when the away time is not later than the current slot (including 0), so the visit
      // opens at state -1.
      if (canvas.playerStats.awayUntil <= canvas.gameProgress.timeSlot) {
        state = -1;
        canvas.playerStats.awayUntil = 0;
      } else {
        state = -2;
        canvas.gameProgress.wuDalangVisits++;
      }
    } else {
      state = -2;
      canvas.gameProgress.wuDalangVisits++;
    }

    //遍历礼物数量
    for (int i = 0; i < 8; i++) {
      // The player's table and this copy are both decremented in state 3 when a gift is given.
      giftCounts[i] = canvas.playerStats.itemCounts[giftIds[i]];
      if (giftCounts[i] > 0) {
        giftCount++;
      }
    }

    replyNext = new int[2];
    replyText = new String[2];
    replyNext[0] = 1;
    replyText[0] = "潘金莲:我们隔壁的王婆婆人很好，你有空可以去她那边坐坐啊。";
    replyNext[1] = 0;
    replyText[1] = "西门庆：好的，我一定去照顾她茶摊的生意。";

    reply2Next = new int[2];
    reply2Text = new String[2];
    reply2Next[0] = 3;
    reply2Text[0] = "武大郎:官人吃烧饼吗？";
    reply2Next[1] = 0;
    reply2Text[1] = "西门庆：来一个。";

    reply3Next = new int[3];
    reply3Text = new String[3];
    reply3Next[0] = 0;
    reply3Text[0] = "西门庆：嫂子怎么不在啊？";
    reply3Next[1] = 3;
    reply3Text[1] = "武大郎:她去王婆那帮忙了。";
    reply3Next[2] = 0;
    reply3Text[2] = "西门庆：买个烧饼。";

    reply4Next = new int[5];
    reply4Text = new String[5];
    reply4Next[0] = 0;
    reply4Text[0] = "西门庆：今天金莲又不在啊？";
    reply4Next[1] = 3;
    reply4Text[1] = "武大郎:官人找她有事吗？";
    reply4Next[2] = 0;
    reply4Text[2] = "西门庆：没，没。";
    reply4Next[3] = 0;
    reply4Text[3] = "西门庆：屋里那不是金莲嘛？";
    reply4Next[4] = 3;
    reply4Text[4] = "武大郎:大官人请自重。";

    canvas.frameDelay = 200;
  }

  /**
   * Reseeds from the current time on each try and reduces a non-negative draw modulo max + 1,
   * returning the first result that lies in [min, max]. For example, randomRange(3, 5) takes
   * values 0 to 5 and loops until one is at least 3. It returns Integer.MAX_VALUE when min is
   * negative or larger than max.
   */
  public int randomRange(int min, int max) {
    if(!(0 <= min && min <= max))
      return Integer.MAX_VALUE;

    Random r = new Random() ;
    int basic = max + 1;
    int n ;
    while(true) {
      r.setSeed(System.currentTimeMillis());
      n = Math.abs(r.nextInt());
      n = n % basic;
      if (min <= n && n <= max)
        return n;
    }
  }

  /**
   * Clears the 128 by 128 screen to black and draws the background, then draws whatever the
   * current state needs on top of it.
   */
  public void paint(Graphics g) {
    g.setColor(0,0,0);
    g.fillRect(0,0,128,128);
    g.setFont(canvas.fontSmall);
    g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
    switch (state) {

      case -2:
        // The opening states write their own line into speaker and text on each paint; when onKey
        // leaves them, showText overwrites both fields.
        speaker = 0;
        text = "西门庆:真倒霉，遇到武大郎了。";
        drawDialogBox(g, speaker, text, 8, 96);
        break;
      case -1:
        speaker = 0;
        text = "西门庆:不知道金莲那的生意怎么样？";
        drawDialogBox(g, speaker, text, 8, 96);
        break;
      case 0:
        g.drawImage(portrait, 123, 77, Graphics.RIGHT | Graphics.BOTTOM);
        drawDialogBox(g, speaker, text, 8, 96);
        break;
      case 1:
        g.drawImage(portrait, 120, 77, Graphics.RIGHT | Graphics.BOTTOM);
        g.setColor(canvas.colorPanel);
        g.fillRect(0, 78, 128, 50);
        g.setColor(0,0,0);
        g.drawString("送出礼物", 38, 82, Graphics.TOP | Graphics.LEFT);
        g.drawString("回    去", 38, 98, Graphics.TOP | Graphics.LEFT);
        g.setColor(canvas.colorSelect);
        // Row highlight: cursor 0 gives y = 72 + 8 = 80, around the first label at 82, and cursor
        // 1 gives y = 72 + 23 = 95, around the second label at 98.
        g.drawRect(25, 72 + ((1-cursor)*8) + (cursor*23), 67, 17);
        canvas.showButtons=true;
        break;
      case 2:
        g.drawImage(portrait, 120, 77, Graphics.RIGHT | Graphics.BOTTOM);
        g.setColor(canvas.colorPanel);
        g.fillRect(0, 78, 128, 50);

        for (int i = 0; i < giftCount; i++) {
          if (i == selected)
            g.setColor(canvas.colorSelect);
          else
            g.setColor(canvas.colorPanel);
          g.fillRect(30, 18 + i * 15, 68, 15);
          g.setColor(0,0,0);
          g.drawRect(30, 18 + i * 15, 68, 15);
        }
        g.setColor(0,0,0);
        g.setFont(canvas.fontSmall);
        int t = 0;
        // Names are drawn in giftIds order and unowned gifts are skipped, so the t-th drawn name
        // sits in box t and matches the list position held in selected.
        for (int i = 0; i < 8; i++) {
          if (giftCounts[i] > 0){
            g.drawString(giftNames[i], 35, 19 + t * 15,
                    Graphics.TOP | Graphics.LEFT);
            t++;
          }
        }
        canvas.showButtons=true;
        break;
      case 3:
        // Draws the speaker-0 head itself at the bottom left and passes -1 so that drawDialogBox
        // adds no head.
        g.drawImage(canvas.headImages[0], 6, 77, Graphics.LEFT | Graphics.BOTTOM);
        // selected here is already a giftIds index, because state 2 converts it on confirm.
        String s =  "西门庆:送个" + giftNames[selected] + "给金莲吧。";
        drawDialogBox(g, -1, s, 8, 96);
        g.drawImage(leftButton, 2, 126, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(rightButton, 126, 126, Graphics.RIGHT | Graphics.BOTTOM);
        canvas.showButtons=true;
        break;
      case 4:
        g.drawImage(portrait, 120, 77, Graphics.RIGHT | Graphics.BOTTOM);
        drawDialogBox(g, speaker, text, 8, 96);
        break;
      case 5:
        g.drawImage(portrait, 120, 77, Graphics.RIGHT | Graphics.BOTTOM);
        drawDialogBox(g, speaker, text, 8, 96);
        break;
      case 6:
        drawDialogBox(g, speaker, text,8, 96);
        break;
      case 7:
        drawDialogBox(g, speaker, text, 8, 96);
        break;
      case 8:
        drawDialogBox(g, speaker, text,8, 96);
        break;
      case 9:
        drawDialogBox(g, speaker, text,8, 96);
        break;
      case 10:
        drawDialogBox(g, speaker, text,8, 96);
        break;
      case 11:
        // Like the opening states, this state sets its own line on each paint.
        speaker = 1;
        text = "潘金莲:昨天王婆来我这里玩的时候一直夸你好呢。";
        drawDialogBox(g, speaker, text,8, 96);
        break;
    }
  }

  // key 为原始按键码
  public void onKey(int key) {
    // Handles one key press. Most states ignore the key value and advance on any press; only
    // states 1, 2 and 3 act on the specific codes they test.
    switch (state) {
      case -2:
        // load has already incremented wuDalangVisits. Stages 1 to 3 each have their own script. These
        // scripts rely on step still being 0, since only state 6 resets it.
        switch (canvas.gameProgress.wuDalangVisits) {
          case 1:
            state = 7;
            showText(this.reply2Next[0], this.reply2Text[0]);
            return;
          case 2:
            state = 8;
            showText(this.reply3Next[0], this.reply3Text[0]);
            return;
          case 3:
            state = 9;
            showText(this.reply4Next[0], this.reply4Text[0]);
            return;
          default:
            state = 10;
            showText(3, "不要脸的东西，给我滚。");
            return;
        }
      case -1:
        state = 0;
        // Affection below 20, from 20 to 49, from 50 to 79, and 80 or more each pick a different
        // line. For example, 45 shows the second line and then rises by 3 to 5, to between 48 and
        // 50.
        if (canvas.playerStats.affection < 20) {
          showText(0, "那不是金莲吗？");
        } else if (canvas.playerStats.affection < 50) {
          showText(0, "金莲好像偷偷在看我哦!");
        } else if (canvas.playerStats.affection < 80) {
          showText(0, "金莲看到我后脸就变得好红啊!");
        } else {
          showText(0, "金莲好像要对我说什么，好期待啊!");
        }
        canvas.playerStats.affection += randomRange(3,5);
        break;
      case 0:
        // Setting level to -1 keeps this branch from firing again while level stays there.
        if(canvas.playerStats.level==100){
          state=11;
          canvas.playerStats.level=-1;
        }else if (canvas.playerStats.affection >= 40 &&   !canvas.gameProgress.teaHouseOpen ) {
          state = 6;
          step = 0;
          showText(this.replyNext[0], this.replyText[0]);
        } else {
          state = 1;
        }
        break;
      case 1:
        if (key == -1) {
          cursor = 0;
        } else if (key == -2) {
          cursor = 1;
        } else if (key == -6 || key == -5) {
          // The first row opens the gift list if any gift is owned and otherwise shows a closing
          // line; the second row shows a closing line with no head. The cursor is reset in both
          // cases.
          if (cursor == 0) {
            if (giftCount > 0)  state = 2;
            else {
              state = 5;
              showText(0, "哎,今天没有带礼物。");
            }
          } else {
            state = 5; //回去
            showText(-1, "小气鬼，连礼物都没有。");
          }
          cursor = 0;
        }
        break;
      case 2:
        if (key == -1) {
          // Wraps at both ends: with giftCount 3, selected 0 goes to (0 - 1 + 3) % 3 = 2.
          selected = (selected - 1 + giftCount) % giftCount;
        } else if (key == -2) {
          selected = (selected + 1) % giftCount;
        } else if (key == -6 || key == -5) {
          // Maps the list position to a giftIds index. For example, if gifts 1 and 4 are owned and
          // selected is 1, index 1 is counted as position 0 and index 4 matches, so selected
          // becomes 4.
          int r = 0;
          for (int i = 0; i < 8; i++) {
            if (giftCounts[i] > 0) {
              if (r != selected)
                r++;
              else {
                selected = i;
                break;
              }
            }
          }
          state = 3;
        }
        break;
      case 3:
        if (key == -6 || key == -5) {
          //送礼物
          canvas.playerStats.itemCounts[giftIds[selected]]--;
          giftCounts[selected]--;
          // Each gift adds a random gain from its own range to affection and keeps it in lastGain
          // for the state-4 message.
          switch (giftIds[selected]) {
            case 6:
              //银簪
              lastGain = randomRange(10, 15);
              canvas.playerStats.affection += lastGain;
              break;
            case 7:
              //绣花鞋
              lastGain = randomRange(5, 8);
              canvas.playerStats.affection += lastGain;
              break;
            case 8:
              //霓裳
              lastGain = randomRange(20,30);
              canvas.playerStats.affection += lastGain;
              break;
            case 9:
              //玉镯
              lastGain = randomRange(5, 30);
              canvas.playerStats.affection += lastGain;
              break;
            case 10:
              //香粉
              lastGain = randomRange(4, 6);
              canvas.playerStats.affection += lastGain;
              break;
            case 11:
              //鸳鸯
              lastGain = randomRange(10, 20);
              canvas.playerStats.affection += lastGain;
              break;
            case 15:
              //青春常驻膏
              lastGain = randomRange(10, 20);
              canvas.playerStats.affection += lastGain;
              break;
            case 16:
              //去斑
              lastGain = randomRange(5, 15);
              canvas.playerStats.affection += lastGain;
              break;
            default:
              break;
          }

          state = 4;
          showText(-1, "谢谢西门大官人！");
        } else if (key == -7) {
          selected = 0;
          cursor = 0;
          state = 2;
        }
        break;
      case 4:
        // Reaching 40 affection before teaHouseOpen is set switches to the scripted talk instead of
        // the gain message.
        if (canvas.playerStats.affection >= 40 && ! canvas.gameProgress.teaHouseOpen) {
          state = 6;
          step = 0;
          showText(this.replyNext[0], this.replyText[0]);
        } else {
          StringBuffer sb = new StringBuffer();
          // A gain of 12, for example, produces the fixed text followed by 12.
          sb.append("您和潘金莲的亲密度增加了").append(lastGain);
          canvas.showMessage(sb.toString());
          endDialog();
        }
        break;
      case 5:
        endDialog();
        break;
      case 6:
        // The script has two lines: step 1 shows the second line and step 2 ends the visit.
        step++;
        if (step <= 1) {
          showText(this.replyNext[step], this.replyText[step]);
        } else {
          // teaHouseOpen is set only after the full script, so the script plays once.
          canvas.gameProgress.teaHouseOpen = true;
          endDialog();
        }
        break;
      case 7:
        step++;
        if (step <= 1) {
          showText(this.reply2Next[step], this.reply2Text[step]);
        } else {
          // The two-line script ends by deducting 5 money.
          canvas.playerStats.money -= 5;
          endDialog();
        }
        break;
      case 8:
        step++;
        // This script has three lines, steps 0 to 2, and also deducts 5 money at the end.
        if (step <= 2) {
          showText(this.reply3Next[step], this.reply3Text[step]);
        } else {
          canvas.playerStats.money -= 5;
          endDialog();
        }
        break;
      case 9:
        step++;
        // This script has five lines, steps 0 to 4, and ends with no charge.
        if (step <= 4) {
          showText(this.reply4Next[step], this.reply4Text[step]);
        } else {
          endDialog();
        }
        break;
      case 10:
        // Health, fame and affection each lose 1 to 5; only affection is clamped at zero.
        canvas.playerStats.health -= randomRange(1, 5);
        canvas.playerStats.fame -= randomRange(1, 5);
        canvas.playerStats.affection -= randomRange(1, 5);
        if (canvas.playerStats.affection < 0) {
          canvas.playerStats.affection = 0;
        }
        endDialog();
        break;
      case 11:
        // Adds 5 to 15 affection and then opens the menu of state 1.
        canvas.playerStats.affection += randomRange(5, 15);
        state = 1;
        break;
    }
  }

  /**
   * Returns the canvas to the action menu, uses up one time slot, drops bakeryScreen and flags the
   * canvas for garbage collection.
   */
  public void endDialog() {
    canvas.setState(canvas.stateActionMenu);
    canvas.gameProgress.timeSlot++;
    canvas.bakeryScreen = null;
    canvas.needsGc = true;
  }
  /**
   * Only stores the values; they appear at the next paint of any state that draws speaker and
   * text.
   */
  public void showText(int speaker, String text) {
    this.speaker = speaker;
    this.text = text;
  }

  /**
   * Draws the lower panel, the optional head and the text, wrapped to the 128-pixel screen width.
   * The first line is at shiftY - 15 and each further line is font height + 2 lower.
   */
  public void drawDialogBox(Graphics g, int speaker, String text,
                            int shiftX, int shiftY) {
    g.setClip(0, 0, 128, 128);

    g.setColor(canvas.colorPanel);
    g.fillRect(0, 78, 128, 50);
    g.setColor(0, 0, 0);
    if (speaker != -1) {
      if (speaker == 0) { //如果是自己说的话
        // With shiftX 8 and shiftY 96, the left head is at (8, 51) and a right head is at x = 128
        // - 8 - 30 = 90.
        g.drawImage(canvas.headImages[speaker], shiftX, shiftY - 45, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(canvas.headImages[speaker], 128 - shiftX-30, shiftY- 45, Graphics.TOP | Graphics.LEFT);
      }
    }
    g.setColor(0,0,0);
    g.setFont(this.canvas.fontSmall);
    Font font = g.getFont();
    int h = font.getHeight() + 2;
    int m, n;
    n = 0;
    m = 0;

    int j = 1;
    // 按屏幕宽度逐段折行绘制
    for (; j <= text.length(); j++) {
      String s1 = text.substring(m, j);
      if (font.stringWidth(s1) > 128) {
        int trY = shiftY - 15 + n*h;
        g.drawString(text.substring(m, j - 1), shiftX - 6, trY,
                     Graphics.TOP | Graphics.LEFT);
        n++;
        m = j - 1;
        j = m;
      }
    }
    // After the loop j is text.length() + 1, so this call draws the rest of the text from m to the
    // end.
    g.drawString(text.substring(m, j - 1), shiftX - 6, shiftY - 15 + n*h,
                   Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Returns null and prints the stack trace if the image cannot be created.
   */
  public Image loadImage(String s) {
    Image r = null;
    try {
      r = Image.createImage(s);
    } catch (Exception _e) {
      r = null;
      _e.printStackTrace();
    }
    return r;
  }

}
