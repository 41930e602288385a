/*
 * Checks that TextLayout redraws after setText, clamps its scroll and spaces rows by the font's
 * height. rowDrawn paints the layout on a fresh mutable image, which is white per MIDP. It then
 * looks for ink in one row's band.
 */
package app.dialog;

import static org.junit.Assert.*;
import static sample.GameHarness.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The layout that the help and service pages draw their text with. */
public class TextLayoutTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
	}

	/** Paints the layout on a white image and tells whether row's band took any ink. */
	private static boolean rowDrawn(TextLayout layout, int row) {
		Image image = Image.createImage(176, 208);
		layout.paint(image.getGraphics());
		// The band is 120 pixels wide at x 5. It starts at 10 + row × lineHeight and is lineHeight
		// − 5 rows tall, so ink from the next row is not counted.
		int[] band = new int[120 * (layout.lineHeight - 5)];
		image.getRGB(band, 0, 120, 5, 10 + row * layout.lineHeight, 120, layout.lineHeight - 5);
		for (int i = 0; i < band.length; i++) {
			// The alpha byte is masked off, so only the colour decides whether a pixel is inked.
			if ((band[i] & 0xFFFFFF) != 0xFFFFFF) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aWholeTextViewGrowsWithNewText() {
		TextLayout layout = new TextLayout("a", game.fontSmall, 120, 0);
		layout.setText("a\nb\nc");
		assertTrue("the third row is shown", rowDrawn(layout, 2));
	}

	@Test
	public void scrollingUpStopsAtTheTop() {
		TextLayout layout = new TextLayout("a\nb\nc", game.fontSmall, 120, 0);
		// Scrolling up by two lines from the top clamps to 0, and the first row stays in view.
		layout.scroll(-2 * layout.lineHeight);
		assertEquals(0, layout.scrollY);
		assertTrue(rowDrawn(layout, 0));
	}

	@Test
	public void aNewFontSpacesTheRowsByItsHeight() {
		TextLayout layout = new TextLayout("a\nb\nc", game.fontSmall, 120, 0);
		layout.setFont(game.fontLarge);
		// Three lines of the large font give three times its height.
		assertEquals(3 * game.fontLarge.getHeight(), layout.totalHeight);
	}
}
