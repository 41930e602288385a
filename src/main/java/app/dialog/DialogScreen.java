/*
 * Shows an end-of-game screen picked by kind: the win kind steps through six dialogue lines with
 * portraits, then an ending picture with text, while the other kinds show only their ending text
 * in a framed box. advance moves to the next line or, once the screen is done, overwrites record 1
 * of the role store and returns the game to the intro state.
 */
package app.dialog;

import sample.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class DialogScreen {
   public static final int KIND_DEATH = 0;
   public static final int KIND_WIN = 1;
   public static final int KIND_BED_DEATH = 2;
   public static final int KIND_LOSE = 3;
   private String[] lines;
   private int[] portraitIndexes;
   /**
    * Position in lines: 0 to 5 selects a dialogue line, and 6 means the win ending page is
    * showing.
    */
   private int index = 0;
   GameCanvas game;
   String endingText = "";
   private int kind = 0;
   Image endImage;
   Image spareImage;
   Image background;

   public DialogScreen(GameCanvas game, int kind) {
      this.game = game;
      this.kind = kind;
      this.loadContent();
   }

   public void loadContent() {
      switch(this.kind) {
      case KIND_DEATH:
         this.endingText = "西门庆和潘金莲被武松捉奸在床,双双被杀死.";
         break;
      case KIND_WIN:
         this.endingText = "西门庆赢得了应伯爵的所有财产,并且抱得美人归.";
         break;
      case KIND_BED_DEATH:
         this.endingText = "西门庆累死在潘金莲的床上.";
         break;
      case KIND_LOSE:
         this.endingText = "西门庆输掉了和应伯爵的赌约,给应伯爵终身为奴.更无缘再见到潘金莲了。";
      }

      try {
         // Only the win branch of paint draws the ending picture, so other kinds leave endImage
         // null.
         if(this.kind == KIND_WIN) {
            this.endImage = Image.createImage("/pics/end.png");
         }

         this.background = Image.createImage("/pics/jie.png");
      } catch (Exception e) {
         ;
      }

      this.lines = new String[]{"第二天在大街上,西门庆见到应伯爵.", "西门庆:应兄,怎么样啊?你要愿赌服输啊.", "应伯爵:西门兄果然厉害,在下输得心服口服.", "西门庆:哈哈,那我不是财色兼收了.", "应伯爵:难道西门兄真的忍心让我做奴隶?还请西门兄开恩啊.", "西门庆:应兄不必担心,我西门庆可不是这种人啊.不过你的财产吗,我就不客气了."};
      // Parallel to lines: each entry picks the head image for that line, and -1 draws no
      // portrait.
      this.portraitIndexes = new int[]{-1, 0, 2, 0, 2, 0};
      this.game.message = null;
   }

   private void drawDialog(Graphics g) {
      g.drawImage(this.background, 0, 0, Graphics.LEFT | Graphics.TOP);
      g.setColor(this.game.colorPanel);
      g.fillRect(0, 78, 128, 50);
      if(this.portraitIndexes[this.index] >= 0) {
         // Portrait index 0 lands at x 10 and index 2 at x 10 + 1 * 84 = 94, so the two speakers
         // sit on opposite sides.
         g.drawImage(this.game.headImages[this.portraitIndexes[this.index]], 10 + this.portraitIndexes[this.index] / 2 * 84, 52, Graphics.LEFT | Graphics.TOP);
      }

      this.game.drawTypewriterText(g, this.lines[this.index], false, this.game.fontSmall, 10, 2, 80);
   }

   public void paint(Graphics g) {
      g.setClip(0, 0, 128, 128);
      g.setColor(this.game.colorPanel);
      g.fillRect(0, 0, 128, 128);
      if(this.kind == KIND_WIN) {
         // With six lines, index reaches 6 after six advance calls, and paint then switches to the
         // ending picture.
         if(this.index <= 5) {
            this.drawDialog(g);
         } else {
            g.drawImage(this.endImage, 64, 10, Graphics.TOP | Graphics.HCENTER);
            this.game.drawTypewriterText(g, this.endingText, false, this.game.fontSmall, 10, 2, 90);
         }
      } else {
         g.setColor(16105914);
         g.fillRect(10, 20, 108, 88);
         g.setColor(0);
         g.drawRect(10, 20, 108, 88);
         this.game.drawTypewriterText(g, this.endingText, false, this.game.fontSmall, 9, 11, 22);
      }

   }

   public void advance(int key) {
      // Non-win kinds finish on the first key. The win kind finishes only on the key pressed while
      // the ending page (index 6) is showing, which is the seventh key in all.
      if(this.index > 5 || this.kind != KIND_WIN) {
         // Overwrite the saved role record with the bytes of "error".
         try {
            // The store is opened without being created, so if it is missing the open throws, the
            // outer catch ignores it, and the overwrite is skipped.
            RecordStore store = RecordStore.openRecordStore("jpm_role", false);
            byte[] bytes = new byte[]{(byte)101, (byte)114, (byte)114, (byte)111, (byte)114};
            try {
               store.setRecord(1, bytes, 0, bytes.length);
            } finally {
               store.closeRecordStore();
            }
         } catch (Exception e) {
            ;
         }

         this.game.menuCursor = 1;
         this.game.eventScreen = null;
         this.game.dbLoadFailed = true;
         this.game.setState(this.game.stateIntro);
         Runtime.getRuntime().gc();
      } else {
         ++this.index;
      }

   }
}
