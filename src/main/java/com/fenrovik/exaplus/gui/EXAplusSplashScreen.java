package com.fenrovik.exaplus.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * Singleton for creating and manipulating the EXAplus splash screen.
 * 
 */
public class EXAplusSplashScreen {
	/**
	 * Created lazily and unsynchronized; a second initInstance call ignores its arguments.
	 */
	private static EXAplusSplashScreen instance = null;

	private final Rectangle bounds;

	private final int PROGRESS_BAR_HEIGHT = 23;

	// colors
	private final Color foreground;
	private final Color background;
	private final Color vtColor;

	private final String versionText;
	private final int versionX;
	private final int versionY;

	private final long startTime = System.currentTimeMillis();

	private final int transparencySteps = 15;
	private final int transparencyDuration = 1000;
	private final int transparencyDelay = 0;

	/**
	 * Creates a new EXAplusSplashScreen and sets all needed properties.
	 * 
	 * @param foreground
	 *            foregroundColor
	 * @param background
	 *            backgroundColor
	 * @param vtColor
	 *            color to draw the version string with
	 * @param version
	 *            the version string to draw onto the splash screen
	 * @param versionX
	 *            x-coordinate to draw the version string at
	 * @param versionY
	 *            y-coordinate to draw the version string at
	 */
	private EXAplusSplashScreen(Color foreground, Color background,
			Color vtColor, String version, int versionX, int versionY) {
		if (SplashScreen.getSplashScreen() != null) {
			bounds = SplashScreen.getSplashScreen().getBounds();
		} else {
			// null when no splash screen is shown; updateSplash dereferences bounds only inside
			// its splash check.
			bounds = null;
		}

		this.foreground = foreground;
		this.background = background;
		this.vtColor = vtColor;

		this.versionText = version;
		this.versionX = versionX;
		this.versionY = versionY;

		TimerTask transparencyTask = new TimerTask() {
			private int step = 0;

			public void run() {
				paintVersion(++step);
				if (step >= transparencySteps) {
					cancel();
				}
			}
		};

		// Fades the version text in over 15 steps every 66 ms (1000/15 with integer division),
		// about one second.
		new Timer().scheduleAtFixedRate(transparencyTask, transparencyDelay,
				transparencyDuration / transparencySteps);
	}

	public static EXAplusSplashScreen initInstance(Color foreground,
			Color background, Color vtColor, String version, int xVersion,
			int yVersion) {
		if (instance == null) {
			instance = new EXAplusSplashScreen(foreground, background, vtColor,
					version, xVersion, yVersion);
		}

		return instance;
	}

	/**
	 * @return EXAplusSplashScreen-instance or null if instance was not
	 *         initialized.
	 */
	public static EXAplusSplashScreen getInstance() {
		return instance;
	}

	private void paintVersion(int step) {
		if (SplashScreen.getSplashScreen() != null) {
			SplashScreen splash = SplashScreen.getSplashScreen();
			int splashWidth = (int) splash.getSize().getWidth();
			Graphics2D g = splash.createGraphics();

			Font f = new Font("SansSerif", Font.BOLD, 18);
			g.setFont(f);

			g.setPaintMode();

			// Alpha grows linearly: step 1 gives 17, step 15 gives 255.
			int alpha = 255 * step / this.transparencySteps;

			g.setColor(new Color(this.vtColor.getRed(), this.vtColor.getGreen(),
					this.vtColor.getBlue(), alpha));
			// versionX is the distance from the right edge to the end of the text, not an
			// x-coordinate.
			g.drawString(this.versionText, splashWidth
					- SwingUtilities.computeStringWidth(g.getFontMetrics(),
							this.versionText)
					- this.versionX, this.versionY);

			splash.update();
		}
	}

	/**
	 * Updates the splash screen with the given text and percent of loading
	 * progress.
	 */
	public void updateSplash(String text, int percent) {
		if (SplashScreen.getSplashScreen() != null) {
			Graphics2D g = SplashScreen.getSplashScreen().createGraphics();

			// Clears the bottom 23px strip first so shorter text and bars from earlier calls
			// disappear.
			g.setComposite(AlphaComposite.Clear);
			g.fillRect(0, this.bounds.height - this.PROGRESS_BAR_HEIGHT,
					this.bounds.width, this.PROGRESS_BAR_HEIGHT);

			g.setPaintMode();
			g.setColor(this.background);
			// Bar width is width*percent/100 computed in stages; e.g. width 400 at 50% gives
			// 40*50/10 = 200.
			g.fillRect(0, this.bounds.height - this.PROGRESS_BAR_HEIGHT,
					10 * this.bounds.width / 100 * percent / 10,
					this.PROGRESS_BAR_HEIGHT);

			g.setColor(this.foreground);
			g.drawString(text, 5, this.bounds.height - 10);

			SplashScreen.getSplashScreen().update();
		}
	}

    public static void main(String[] args) {
        // Only reads the instance, which is null here, since initInstance is not called.
        EXAplusSplashScreen.getInstance();
    }
}
