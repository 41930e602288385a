/*
 * Picks one of eleven street events at random and shows its dialogue lines one per tick, each with
 * a speaker portrait. After the last line it changes one player stat, shows a message and advances
 * the time slot. eventType is both the event's id and the index of its first line, and ticks
 * counts the lines already passed.
 */
package app.dialog;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sample.GameCanvas;

/**
 * A random street event made of one or more consecutive dialogue lines. After its last line, it
 * applies a stat change and returns to the map menu.
 */
public class RandomEvent {
   private GameCanvas game;
   private String[] dialogues;
   private int[] imageIndexes;
   private int eventType;
   private int ticks = 0;
   private int threshold = 1;
   public Image bgImage;
   private boolean firstPaint = true;

   public RandomEvent(GameCanvas game) {
      this.game = game;
      this.dialogues = new String[]{"西门庆:瓶儿，想死我了...", "潘金莲:你...", "西门庆:不好,又认错人了.", "武松:你就是常来我家烧饼铺的那个西门?我看你很不爽!", "西门庆:不好,快跑!!", "老鸨:唉哟，这位爷，我们这里的姑娘可漂亮了，来玩玩啊", "西门庆:我的花姑娘的大大要.....", "卖梨的:卖梨!.....卖梨!.....", "西门庆:这个梨看起来不错,对了,小弟弟,有没有交保护费啊?", "西门庆:这不是小潘买菜回来吗?好美啊~~~", "潘金莲:是西门大官人啊,送你一个猪蹄膀吃.", "西门庆:那大嫂的宝宝好可爱啊.以后我的宝贝就叫西门仔咯.", "西门庆:啊呀,我怎么还在这里逛.赶快回家看大宋球队比赛.", "西门庆:那个乞丐好可怜哦.给他100两吧.", "西门庆:好像听说格非音像的艺人李清照又发新专辑了.", "西门庆:哎呀，什么东西绊我跟头,咦~~是200两金子耶!", "西门庆:啊～好狗狗，不要咬我啊!我们是兄弟阿!~啊~..."};
      this.imageIndexes = new int[]{0, 1, 0, 7, 0, 6, 0, 4, 0, 0, 1, 0, 0, 0, 0, 0, 0};
      // Index of the first dialogue line of each possible event.
      int[] events = new int[]{0, 3, 5, 7, 9, 11, 12, 13, 14, 15, 16};
      Random r = new Random();
      r.setSeed(System.currentTimeMillis());
      // The remainder picks a slot of events rather than a line, so each event start is equally
      // likely whatever its length.
      this.eventType = events[Math.abs(r.nextInt()) % 11];
      if(this.eventType == 0) {
         this.threshold = 3;
      } else if(this.eventType <= 9) {
         this.threshold = 2;
      }

      try {
         this.bgImage = Image.createImage("/pics/jie.png");
      } catch (Exception e) {
         ;
      }

   }

   public void paint(Graphics g) {
      // Only the first paint covers the whole screen. Later paints clip to the band from y 50
      // down, where the portrait and text change between lines.
      if(this.firstPaint) {
         this.firstPaint = false;
      } else {
         g.setClip(0, 50, 128, 78);
      }

      g.setColor(this.game.colorPanel);
      g.fillRect(0, 0, 128, 128);
      g.drawImage(this.bgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
      // For event 7 after one tick, index is 8. An even index puts the portrait at x 10, and an
      // odd one at x 10 + 90 = 100.
      int index = this.eventType + this.ticks;
      g.drawImage(this.game.headImages[this.imageIndexes[index]], 10 + index % 2 * 90, 52, Graphics.LEFT | Graphics.TOP);
      this.drawText(g, this.dialogues[index], this.game.fontSmall, 10, 2, 80);
   }

   public void tick(int key) {
      ++this.ticks;
      // The effect fires on the tick that reaches threshold, so a two-line event takes two key
      // presses and shows its second line after the first press.
      if(this.ticks >= this.threshold) {
         this.applyEffect();
      }

   }

   /**
    * Draws one character per cell on a fixed grid and wraps every columns characters. Each cell is
    * as wide as the font's "aa" string, and rows are spaced font height plus 3. With columns 10, i
    * 11 goes to column 1 of row 1.
    */
   public void drawText(Graphics g, String s, Font f, int columns, int left, int top) {
      g.setFont(f);
      g.setColor(0);
      int fontHeight = f.getHeight();
      int charWidth = f.stringWidth("aa");

      for(int i = 0; i < s.length(); ++i) {
         int column = i % columns;
         int row = i / columns;
         g.drawString(s.substring(i, i + 1), left + charWidth * column, top + row * (fontHeight + 3), Graphics.LEFT | Graphics.TOP);
      }

   }

   private void applyEffect() {
      switch(this.eventType) {
      case 0:
         this.game.playerStats.affection -= 5;
         this.game.showMessage("亲密度减5.");
         break;
      case 3:
         this.game.playerStats.health -= 3;
         this.game.showMessage("强健减3.");
         break;
      case 5:
         this.game.playerStats.fame -= 4;
         this.game.showMessage("名声减4.");
         break;
      case 7:
         this.game.playerStats.money += 20;
         this.game.showMessage("金钱加20.");
         break;
      case 9:
         this.game.playerStats.affection += 4;
         this.game.showMessage("亲密度加4.");
         break;
      case 11:
         this.game.playerStats.fame += 4;
         this.game.showMessage("名声加4.");
         break;
      case 12:
         this.game.playerStats.health += 2;
         this.game.showMessage("强健加2.");
         break;
      case 13:
         this.game.playerStats.money -= 100;
         this.game.showMessage("金钱减100.");
         break;
      case 14:
         this.game.playerStats.fame += 2;
         this.game.showMessage("名声加2.");
         break;
      case 15:
         this.game.playerStats.money += 200;
         this.game.showMessage("金钱加200.");
         break;
      case 16:
         this.game.playerStats.health -= 3;
         this.game.showMessage("强健减3.");
      }

      this.game.setState(this.game.stateActionMenu);
      ++this.game.gameProgress.timeSlot;
      this.game.setState(this.game.stateActionMenu);
      this.eventType = 0;
      this.threshold = 0;
      this.game.goOutScreen = null;
      System.gc();
   }
}
