/*
 * Builds an undecorated, fully transparent 202x202 window from regions cut out of one skin image:
 * a central disc, four hidden side panels and four hidden buttons. Pointer entry on the disc or a
 * side panel switches the disc to its hover image and reveals the sides one after another from a
 * background thread. Leaving the diamond-shaped area hides them again. Pressing and dragging on
 * any of those five panels moves the whole window, using press positions shared by all of them.
 */
package net.torrinia.kugou7ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class KuGou7UI extends JFrame {
	private static final long serialVersionUID = 1L;

	private Item main;

	private Item left;

	private Item top;

	private Item right;

	private Item bottom;

	private Item leftBT;

	private Item topBT;

	private Item rightBT;

	private Item bottomBT;

	public KuGou7UI() {
		setSize(202, 202);
		setPreferredSize(new Dimension(202, 202));
		setUndecorated(true);

		setDefaultCloseOperation(EXIT_ON_CLOSE);

		getContentPane().setLayout(null);

		// Transparency is required because the background is given zero alpha further down.
		if (!getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(
				GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
			System.err
					.println("per-pixel translucency not in effect for this graphics configuration");
			System.exit(1);
		}

		BufferedImage bi = null;
		try {
			bi = ImageIO.read(KuGou7UI.class
					.getResourceAsStream("/KugouSkin.png"));

			main = new Item();
			main.setBi(bi.getSubimage(0, 0, 106, 106));
			main.setBi_over(bi.getSubimage(0, 110, 106, 106));
			main.setBounds(48, 48, 106, 106);
			getContentPane().add(main);
			setIconImage(main.getBi()); // Set the task bar icon

			// --- Buttons
			leftBT = new Item();
			leftBT.setBi(bi.getSubimage(113, 179, 24, 24));
			leftBT.setBounds(30, 90, 24, 24);
			leftBT.setVisible(false);
			getContentPane().add(leftBT);

			topBT = new Item();
			topBT.setBi(bi.getSubimage(113, 154, 24, 24));
			topBT.setBounds(91, 24, 24, 24);
			topBT.setVisible(false);
			getContentPane().add(topBT);

			rightBT = new Item();
			rightBT.setBi(bi.getSubimage(138, 179, 24, 24));
			rightBT.setBounds(158, 90, 24, 24);
			rightBT.setVisible(false);
			getContentPane().add(rightBT);

			bottomBT = new Item();
			bottomBT.setBi(bi.getSubimage(138, 154, 24, 24));
			bottomBT.setBounds(91, 157, 24, 24);
			bottomBT.setVisible(false);
			getContentPane().add(bottomBT);

			// All four side panels share this one region and differ only in position.
			BufferedImage sideBi = bi.getSubimage(110, 0, 98, 100);

			left = new Item();
			left.setBi(sideBi);
			left.setBounds(0, 54, 98, 100);
			left.setVisible(false);
			getContentPane().add(left);

			top = new Item();
			top.setBi(sideBi);
			top.setBounds(53, 0, 98, 100);
			top.setVisible(false);
			getContentPane().add(top);

			right = new Item();
			right.setBi(sideBi);
			right.setBounds(106, 54, 98, 100);
			right.setVisible(false);
			getContentPane().add(right);

			bottom = new Item();
			bottom.setBi(sideBi);
			bottom.setBounds(53, 109, 98, 100);
			bottom.setVisible(false);
			getContentPane().add(bottom);

			addMouseHandlers(left);
			addMouseHandlers(top);
			addMouseHandlers(right);
			addMouseHandlers(bottom);
			addMouseHandlers(main);

		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}

		// A zero-alpha background leaves only the painted images visible; this needs the
		// translucency checked above.
		setBackground(new Color(0, 0, 0, 0));

		pack();
	}

	/**
	 * setItemsVisible sets this at once to the state being shown, so an entry during a hiding
	 * sequence starts a new reveal.
	 */
	boolean itemsVisible = false;

	/**
	 * Attaches press, enter, exit and drag handling to one panel; every panel writes the same
	 * downPos and locPos.
	 */
	private void addMouseHandlers(Container c) {
		c.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				downPos = e.getLocationOnScreen();
				locPos = getLocation();
			}

			public void mouseEntered(MouseEvent event) {
				main.changeImage(true);

				if (!itemsVisible) {
					setItemsVisible(true);
				}
			}

			public void mouseExited(MouseEvent e) {
				// getPoint is relative to the panel, so adding the panel's location gives
				// content-pane coordinates. Moving from one panel onto another inside the diamond
				// therefore keeps the sides shown.
				if (!isInArea(e.getPoint(), e.getComponent().getLocation()))
				{
					main.changeImage(false);
					setItemsVisible(false);
				}
			}

			// Checks whether the point lies inside the diamond-shaped area
			// around the window centre.
			private boolean isInArea(Point point, Point loc) {
				// This tests |x-101|+|y-101| < 101 one quadrant at a time. For example, content
				// point (60,70) is in the upper-left quadrant with x+y = 130 > 101, so it is
				// inside; (30,40) gives 70, so it is outside.
				int x = loc.x + point.x;
				int y = loc.y + point.y;

				if (x < 101) {
					if (y < 101) {
						if (x + y > 101) {
							return true;
						}
					} else {
						if (x - y > -101) {
							return true;
						}
					}
				} else {
					if (y < 101) {
						if (x - y < 101) {
							return true;
						}
					} else {
						if (x + y < 303) {
							return true;
						}
					}
				}

				return false;
			}
		});

		c.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				// The offset is measured from the press point, so a drag relies on mousePressed
				// having set downPos first.
				int dx = e.getXOnScreen() - downPos.x;
				int dy = e.getYOnScreen() - downPos.y;
				setLocation(locPos.x + dx, locPos.y + dy);
			}
		});
	}

	Point downPos;
	Point locPos;

	private void setItemsVisible(boolean b) {
		// The pairs change in the order top, left, bottom, right, with 100 ms pauses between them,
		// which produces the staged appearance.
		itemsVisible = b;
		new Thread() {
			public void run() {
				try {
					setPairVisible(top, topBT, b);
					Thread.sleep(100);
					setPairVisible(left, leftBT, b);
					Thread.sleep(100);
					setPairVisible(bottom, bottomBT, b);
					Thread.sleep(100);
					setPairVisible(right, rightBT, b);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	// Changes one side and its button on the event thread, unless a later call has asked for the
	// other state by then.
	private void setPairVisible(Item side, Item button, boolean b) {
		SwingUtilities.invokeLater(() -> {
			if (itemsVisible == b) {
				side.setVisible(b);
				button.setVisible(b);
			}
		});
	}

	public static void main(String[] args) {
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		// The window is only built when the default screen supports per-pixel translucency, which
		// its zero-alpha background needs.
		if (!ge.getDefaultScreenDevice()
				.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
			System.err.println("per-pixel transparency isn't supported");
			System.exit(1);
		}

		new KuGou7UI().setVisible(true);
	}
}
