/*
 * Stand-in for furbelow.SpinningDial of the furbelow library, which no package registry serves.
 * It has only what the program uses: an animated busy icon of a given size.
 */
package furbelow;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.Timer;

/**
 * A busy icon: a dial of spokes whose highlight turns. Every component the icon was painted on
 * is repainted at each frame while it is showing.
 */
public class SpinningDial implements Icon {

	private static final int SPOKES = 12;

	private static final int DEFAULT_INTERVAL = 1000 / SPOKES;

	private final int width;

	private final int height;

	private int frame = 0;

	/** Where the icon was last painted, per component. */
	private final Map<Component, Rectangle> paintedOn = new WeakHashMap<Component, Rectangle>();

	private final Timer timer;

	private boolean stopped = false;

	public SpinningDial(int w, int h) {
		this.width = w;
		this.height = h;
		timer = new Timer(DEFAULT_INTERVAL, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				nextFrame();
			}
		});
	}

	/**
	 * Sets the time between two frames; 0 stops the animation.
	 */
	public void setFrameInterval(int ms) {
		if (ms <= 0) {
			stopped = true;
			timer.stop();
		} else {
			stopped = false;
			timer.setDelay(ms);
			timer.setInitialDelay(ms);
		}
	}

	/**
	 * Stops the animation for good.
	 */
	@Override
	public void finalize() {
		setFrameInterval(0);
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (c != null) {
			paintedOn.put(c, new Rectangle(x, y, width, height));
			if (!stopped && !timer.isRunning()) {
				timer.start();
			}
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Color color = c != null && c.getForeground() != null ? c.getForeground() : Color.DARK_GRAY;
			double cx = x + width / 2.0;
			double cy = y + height / 2.0;
			double outer = Math.min(width, height) / 2.0 - 1;
			double inner = outer / 2;
			g2.setStroke(new BasicStroke((float) Math.max(1.0, outer / 4), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			for (int i = 0; i < SPOKES; i++) {
				// the spoke of the current frame is the darkest, the ones behind it fade out
				int age = (frame - i + SPOKES) % SPOKES;
				int alpha = 255 - age * 200 / SPOKES;
				g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
				double angle = 2 * Math.PI * i / SPOKES;
				double sin = Math.sin(angle);
				double cos = Math.cos(angle);
				g2.drawLine((int) Math.round(cx + inner * sin), (int) Math.round(cy - inner * cos),
						(int) Math.round(cx + outer * sin), (int) Math.round(cy - outer * cos));
			}
		} finally {
			g2.dispose();
		}
	}

	/**
	 * Moves to the next frame and repaints; stops when no component it was painted on is showing
	 * any more (it starts again when painted).
	 */
	private void nextFrame() {
		frame = (frame + 1) % SPOKES;
		boolean showing = false;
		for (Map.Entry<Component, Rectangle> e : new ArrayList<Map.Entry<Component, Rectangle>>(paintedOn.entrySet())) {
			Component c = e.getKey();
			if (c != null && c.isShowing()) {
				Rectangle r = e.getValue();
				c.repaint(r.x, r.y, r.width, r.height);
				showing = true;
			}
		}
		if (!showing) {
			paintedOn.clear();
			timer.stop();
		}
	}
}
