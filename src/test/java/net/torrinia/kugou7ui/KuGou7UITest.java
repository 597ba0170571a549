/*
 * Drives the window that main builds through its real panels, by dispatching mouse events to them.
 * Needs an X display with per-pixel translucency, such as Xvfb with a 24-bit screen.
 */
package net.torrinia.kugou7ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test builds a fresh KuGou7UI and reads the skin sheet before it runs, and disposes the
 * window afterwards. The tests reach the private Item fields by name through reflection and send
 * synthetic mouse events straight to them. They check what an item shows by painting it into an
 * off-screen ARGB image and comparing one pixel with the skin sheet. The sides change only on the
 * event thread, so their visibility is polled rather than read once.
 */
class KuGou7UITest {
	/**
	 * These names must match KuGou7UI's field names exactly, or item() throws
	 * IllegalStateException.
	 */
	private static final String[] SIDES = { "top", "left", "bottom", "right", "topBT", "leftBT",
			"bottomBT", "rightBT" };

	private KuGou7UI ui;

	private BufferedImage skin;

	@BeforeEach
	void build() throws Exception {
		ui = new KuGou7UI();
		// The expected colours in every test are read from this same sheet: point (53,53) for the
		// disc's normal image and (53,163) for its hover image.
		skin = ImageIO.read(KuGou7UI.class.getResourceAsStream("/KugouSkin.png"));
	}

	@AfterEach
	void close() {
		// Disposing the window here means the next test never sees state left by this one.
		ui.dispose();
	}

	@Test
	void startShowsOnlyTheDiscOnATransparentWindow() {
		ui.setVisible(true);
		assertTrue(ui.isShowing());
		assertEquals(new Dimension(202, 202), ui.getSize());
		assertTrue(ui.isUndecorated());
		assertEquals(0, ui.getBackground().getAlpha());
		assertEquals(skin.getRGB(53, 53), colourAt(item("main"), 53, 53));
		assertTrue(allSides(false));
	}

	@Test
	void hoverOnTheDiscShowsItsHoverImageAndTheSides() throws Exception {
		// The sides change on the event thread alone: while it is held, none appears.
		CountDownLatch held = new CountDownLatch(1);
		// This task blocks the event thread until the latch opens or five seconds pass, so
		// anything the UI queues for later waits behind it.
		SwingUtilities.invokeLater(() -> {
			try {
				held.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		enter();
		// The hover image appears during the dispatch itself, not later.
		assertEquals(skin.getRGB(53, 163), colourAt(item("main"), 53, 53));
		Thread.sleep(400);
		// 400 ms later the sides are still hidden, which shows that their change is waiting in the
		// queue.
		assertTrue(allSides(false));
		held.countDown();
		assertTrue(waitFor(() -> allSides(true)));
	}

	@Test
	void leavingTheDiamondHidesTheSidesAndExitsInsideKeepThem() throws Exception {
		enter();
		assertTrue(waitFor(() -> allSides(true)));
		Item right = item("right");
		// Here 15+0 is below 101, so the exit lies inside the diamond and the hover stays.
		exit(right, 10, 47); // content point (116,101)
		Thread.sleep(400);
		assertTrue(allSides(true));
		assertEquals(skin.getRGB(53, 163), colourAt(item("main"), 53, 53));

		// Here 102+0 is not below 101, so the exit lies outside the diamond.
		exit(right, 97, 47); // content point (203,101)
		assertEquals(skin.getRGB(53, 53), colourAt(item("main"), 53, 53));
		assertTrue(waitFor(() -> allSides(false)));
	}

	@Test
	void diamondRuleInEachQuadrant() {
		// Content points just inside and just outside |x-101|+|y-101| < 101; the disc lies at 48,48.
		int[][] inside = { { 51, 51 }, { 50, 150 }, { 150, 50 }, { 151, 151 } };
		// Each point is one step off its inside partner; for example, (50,51) gives 51+50=101,
		// which is not below 101.
		int[][] outside = { { 50, 51 }, { 49, 150 }, { 150, 49 }, { 152, 151 } };
		Item main = item("main");
		for (int i = 0; i < 4; i++) {
			// The disc is entered again on every pass, because an outside exit clears the hover.
			enter();
			// Subtracting 48 turns a content point into a point relative to the disc.
			exit(main, inside[i][0] - 48, inside[i][1] - 48);
			assertEquals(skin.getRGB(53, 163), colourAt(main, 53, 53), "inside, quadrant " + i);
			exit(main, outside[i][0] - 48, outside[i][1] - 48);
			assertEquals(skin.getRGB(53, 53), colourAt(main, 53, 53), "outside, quadrant " + i);
		}
	}

	@Test
	void draggingAPanelMovesTheWindowByThePointersOffset() {
		ui.setLocation(100, 100);
		Item main = item("main");
		main.dispatchEvent(mouse(main, MouseEvent.MOUSE_PRESSED, 10, 10, 158, 158));
		// The screen move and the item move are both (30,20), so the window goes from (100,100) to
		// (130,120).
		main.dispatchEvent(mouse(main, MouseEvent.MOUSE_DRAGGED, 40, 30, 188, 178));
		assertEquals(new Point(130, 120), ui.getLocation());
	}

	@Test
	void itemStretchesItsImageAndShowsTheHoverImageOnlyWhileOverAndSet() {
		BufferedImage halves = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		halves.setRGB(0, 0, 0xffff0000);
		halves.setRGB(1, 0, 0xff0000ff);
		BufferedImage green = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		green.setRGB(0, 0, 0xff00ff00);
		Item item = new Item();
		new JPanel().add(item);
		item.setSize(10, 10);
		item.setBi(halves);
		item.changeImage(true);
		// Stretched to ten pixels wide, x=1 falls in the red half and x=8 in the blue half.
		assertEquals(0xffff0000, colourAt(item, 1, 5));
		assertEquals(0xff0000ff, colourAt(item, 8, 5));

		item.setBi_over(green);
		// The item is still marked as over, so the new hover image shows at once.
		assertEquals(0xff00ff00, colourAt(item, 8, 5));
		item.changeImage(false);
		assertEquals(0xff0000ff, colourAt(item, 8, 5));
	}

	private void enter() {
		Item main = item("main");
		main.dispatchEvent(mouse(main, MouseEvent.MOUSE_ENTERED, 53, 53, 0, 0));
	}

	private void exit(Item item, int x, int y) {
		item.dispatchEvent(mouse(item, MouseEvent.MOUSE_EXITED, x, y, 0, 0));
	}

	private static MouseEvent mouse(Component c, int id, int x, int y, int xOnScreen, int yOnScreen) {
		// Each event carries no modifiers, one click and button 1.
		return new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, xOnScreen, yOnScreen, 1,
				false, MouseEvent.BUTTON1);
	}

	private boolean allSides(boolean visible) {
		for (String name : SIDES) {
			if (item(name).isVisible() != visible) {
				return false;
			}
		}
		return true;
	}

	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked up to 40 times at 50 ms intervals, about two seconds; the final
		// check gives the result even on timeout.
		for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	private Item item(String name) {
		try {
			Field field = KuGou7UI.class.getDeclaredField(name);
			field.setAccessible(true);
			return (Item) field.get(ui);
		} catch (ReflectiveOperationException e) {
			// A wrong field name fails the test at once rather than returning null.
			throw new IllegalStateException(e);
		}
	}

	private static int colourAt(Item item, int x, int y) {
		BufferedImage image = new BufferedImage(item.getWidth(), item.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		// Painting into a buffer sized to the item lets a colour be read without the screen;
		// pixels left unpainted stay 0.
		item.paint(image.getGraphics());
		return image.getRGB(x, y);
	}
}
