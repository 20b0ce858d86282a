/*
 * Paints a beveled swatch of a chosen color inside a normal button face, and supplies the
 * brightening routine for the swatch's light edge. setColor stores the color and repaints, and
 * paint draws the standard button first with the swatch on top. While the color is null, only the
 * plain button is drawn.
 */
package com.fenrovik.exaplus.configuration.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;

public class JColorButton extends JButton {
    Color color = null;

    public void setColor(Color c) {
        this.color = c;
        this.repaint();
    }

    public Color getColor() {
        return color;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (color == null) return;

        Dimension d = this.getSize();

        Color lastColor = g.getColor();

        // A darker outline is drawn shifted one pixel up and left, then a brightened outline, then
        // a fill at 8,8. fillRect covers one pixel less than drawRect on the right and bottom, so
        // the dark edge shows only top-left and the bright edge only bottom-right.
        g.setColor(color.darker());
        g.drawRect(7, 7, d.width - 16, d.height - 16);
        g.setColor(brighter(color, 200));
        g.drawRect(8, 8, d.width - 16, d.height - 16);
        g.setColor(color);
        g.fillRect(8, 8, d.width - 16, d.height - 16);

        g.setColor(lastColor);

    }

    static double FACTOR = 0.7;

    /**
     * Spreads bright units over the channels in proportion to their share of the sum, with clamped
     * excess spread again. Example: (100,50,50) with 200 gives red round(0.5*200)=100, green
     * round(0.25*100)=25, blue the remaining 75, so (200,75,125).
     */
    public Color brighter(final Color col, int bright) {
        int lr = col.getRed();
        int lg = col.getGreen();
        int lb = col.getBlue();
        int b = bright;
        int lSum = lr + lg + lb;
        double lc_r;
        double lc_g;
        double lc_b;
        // Pure black has no shares to go by, so each channel gets an equal third.
        if (lSum == 0) {
            lc_r = 0.333;
            lc_g = 0.333;
            lc_b = 0.333;
        } else {
            lc_r = (double) lr / lSum;
            lc_g = (double) lg / lSum;
            lc_b = (double) lb / lSum;
        }

        while (true) {

            if (lr == 255 && lg == 255 && lb == 255) return new Color(255, 255, 255);
            int b_r = 0;
            int b_g = 0;

            if (lr < 255) {
                b_r = (int) Math.round((double) (lc_r * ((double) b)));
                lr = lr + b_r;
                b = b - b_r;

            }

            if (lg < 255) {
                b_g = (int) Math.round((double) (lc_g * ((double) b)));
                lg = lg + b_g;
                b = b - b_g;
            }
            if (lb < 255) {
                lb = lb + b;
            } else if (lg < 255) {
                lg = lg + b;
            } else {
                lr = lr + b;
            }

            b = 0;

            if (lr > 255) {
                b = b + lr - 255;
                lr = 255;
            }
            if (lg > 255) {
                b = b + lg - 255;
                lg = 255;
            }
            if (lb > 255) {
                b = b + lb - 255;
                lb = 255;
            }

            if (b <= 0) return new Color(lr, lg, lb);

            // For the next round only channels still below 255 add to the sum and get a share;
            // full channels get share 0, so their excess goes to the others.
            if (lr < 255) {
                lSum = lSum + lr;
            }

            if (lg < 255) {
                lSum = lSum + lg;
            }

            if (lb < 255) {
                lSum = lSum + lb;
            }

            if (lr < 255) {
                lc_r = lc_r + (double) lr / lSum;
            } else {
                lc_r = 0;
            }

            if (lg < 255) {
                lc_g = lc_g + (double) lg / lSum;
            } else {
                lc_g = 0;
            }

            if (lb < 255) {
                lc_b = lc_b + (double) lb / lSum;
            } else {
                lc_b = 0;
            }

        }
    }
}
