/*
 * A Swing panel that stretches one of two images over its whole area. It shows the hover image
 * while the over flag is set and a hover image exists, and changeImage toggles that flag and
 * repaints the parent.
 */
package net.torrinia.kugou7ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class Item extends JPanel {
	private static final long serialVersionUID = 1L;

	public void changeImage(boolean b) {

		// Returning early avoids a repaint when the state is unchanged.
		if (b == over) {
			return;
		}

		over = b;

		getParent().repaint();
	}

	private boolean over = false;

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		BufferedImage b = bi;

		if (over && bi_over != null) {
			b = bi_over;
		}

		if (b != null) {
			// The anchor rectangle equals the panel size, so the texture is scaled to cover the
			// panel exactly once instead of tiling at the image's own size.
			TexturePaint gp = new TexturePaint(b, new Rectangle(0, 0,
					getWidth(), getHeight()));
			g2d.setPaint(gp);
			g2d.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
	}

	public BufferedImage getBi() {
		return bi;
	}

	public void setBi(BufferedImage bi) {
		this.bi = bi;
	}

	public BufferedImage getBi_over() {
		return bi_over;
	}

	public void setBi_over(BufferedImage bi_over) {
		this.bi_over = bi_over;
	}

	private BufferedImage bi = null;

	private BufferedImage bi_over = null;

}
