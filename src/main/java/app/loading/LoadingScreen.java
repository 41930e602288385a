/*
 * Shows a splash image for about a second, then a screen with a box image, a logo and a progress
 * bar. A background thread fills the bar step by step and repaints about every 10 ms. start
 * launches that thread; release waits for the bar to fill, then drops the images and the thread
 * reference, which ends the thread's loop. progress is volatile because the loading thread writes
 * it while release's wait loop reads it.
 */
package app.loading;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen extends FullCanvas implements Runnable {
   public int width;
   public int steps;
   public int borderColor;
   public int height;
   public int fillColor;
   private int stepWidth;
   private int barX;
   private int barY;
   private volatile int progress;
   private int pendingCount;
   private int backgroundColor;
   private Font font;
   private Image logoImage;
   private Image boxImage;
   private Image firstImage;
   private boolean firstFrame;
   private boolean needsClear;
   private String text;
   volatile Thread loadingThread;

   public LoadingScreen(int width, int height, int steps, int borderColor, int fillColor, String text) {
      this.text = "";
      this.progress = 0;
      this.pendingCount = 0;
      this.backgroundColor = 16777215;
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.firstFrame = true;
      this.needsClear = true;
      this.loadingThread = new Thread(this);
      this.width = width;
      this.height = height;
      this.steps = steps;
      // A color of 0 or an empty text is replaced by a default, so callers can ask for the
      // defaults by passing those values.
      this.borderColor = borderColor == 0 ? 6448230 : borderColor;
      this.fillColor = fillColor == 0 ? 43933 : fillColor;
      this.text = text.equals("") ? "Loading......" : text;
      this.layout();
      this.loadImages();
   }

   public void setText(String text) {
      this.text = text;
   }

   private void layout() {
      this.stepWidth = this.width / this.steps;
      // The bar is centered horizontally and placed 30 pixels below the screen's middle; for
      // example, a 100-wide bar on a 128-wide screen starts at x 14.
      this.barX = (this.getWidth() - this.width) / 2;
      this.barY = this.getHeight() / 2 + 30;
   }

   private void loadImages() {
      try {
         this.logoImage = Image.createImage("/res/logo.png");
         this.boxImage = Image.createImage("/res/box.png");
         this.firstImage = Image.createImage("/res/first.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   protected void paint(Graphics g) {
      if(this.firstFrame) {
         if(this.firstImage != null) {
            g.drawImage(this.firstImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
         }

         // The splash is dropped after it is drawn so it can be collected. The run loop clears
         // firstFrame after its one-second wait.
         this.firstImage = null;
      } else {
         if(this.needsClear) {
            g.setColor(16777215);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.needsClear = false;
            this.progress = 0;
         }

         if(this.boxImage != null) {
            g.drawImage(this.boxImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            // The box and logo are each drawn once and then released, so later frames repaint only
            // the border and the fill.
            this.boxImage = null;
         }

         if(this.logoImage != null) {
            g.drawImage(this.logoImage, this.getWidth() / 2, this.getHeight() / 2 + 10, Graphics.VCENTER | Graphics.HCENTER);
            this.logoImage = null;
         }

         g.setColor(this.borderColor);
         // The border is drawn one pixel outside the fill on every side, so a full bar of width
         // pixels sits just inside it.
         g.drawRect(this.barX - 1, this.barY - 1, this.width + 1, this.height + 1);
         g.setColor(this.fillColor);
         g.fillRect(this.barX, this.barY, this.progress, this.height);
      }

   }

   public void start() {
      this.loadingThread.start();
   }

   public void release() {
      // Wait until the progress bar is full before freeing the images.
      while(this.progress < this.width) {
         ;
      }

      this.logoImage = null;
      this.boxImage = null;
      this.firstImage = null;
      this.loadingThread = null;
      System.gc();
   }

   public void run() {
      // The loop ends once release() has dropped loadingThread.
      while(this.loadingThread != null) {
         try {
            if(this.firstFrame) {
               Thread.sleep(1000L);
               this.firstFrame = false;
            } else if(Thread.currentThread() == this.loadingThread && this.progress < this.width) {
               // The last step is cut short, so progress reaches width even when steps does not divide it.
               this.progress = Math.min(this.progress + this.steps, this.width);
            }

            Thread.sleep(10L);
            this.repaint();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
