/*
 * A fixed 16x16 label that cycles through icon frames: setEnabled(true) starts a java.util.Timer
 * that repaints every 100 ms, each paint advances the frame index, and setEnabled(false) cancels
 * the timer and repaints the first frame. The timer task disables the animation itself once the
 * label is no longer displayable.
 */
package com.fenrovik.exaplus.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class Animation extends JLabel {
	private int currentFrame = 0;
	private Icon[] animationFrames;

	volatile Timer timer = null;

	public Animation(Icon[] animationFrames) {
		this.animationFrames = animationFrames;
		setIcon(animationFrames[0]);
	}

	public Animation(String[] fileNames) {
		animationFrames = new Icon[fileNames.length];
		for (int i = 0; i < fileNames.length; i++) {
			animationFrames[i] = MainWindow.getIcon(fileNames[i]);
		}
		setIcon(animationFrames[0]);
	}

	public void setAnimationFrames(Icon[] animationFrames) {
		this.animationFrames = animationFrames;
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(16, 16);
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(16, 16);
	}

	@Override
	public void setSize(Dimension dim) {
		super.setSize(dim);
	}

	Graphics lastGraphics = null;
	public void paint(Graphics g) {
		// Advances on every paint, wrapping: with 4 frames the index runs 1, 2, 3, 0; while
		// stopped, frame 0 is drawn instead.
		currentFrame = (currentFrame + 1) % animationFrames.length;
		if (timer != null) {
			animationFrames[currentFrame].paintIcon(this, g, 0, 0);
		} else {
			animationFrames[0].paintIcon(this, g, 0, 0);
		}
		lastGraphics = g;
	}

	public synchronized void setEnabled(boolean enabled) {
		// Repeated enabling or disabling returns without change, so at most one timer exists.
		if (timer != null && enabled) {
			return;
		} else if (timer == null && !enabled) {
			return;
		}

		if (enabled) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					if (!isDisplayable()) {
						setEnabled(false);
						return;
					}
					repaint();
				}
			}, 0, 100);
		} else {
			timer.cancel();
			timer = null;
			repaint();
		}
	}
}
