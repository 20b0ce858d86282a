/*
 * Holds the shared look of JFreeChart charts: fonts, a palette of six hues in five shades each,
 * default and minimum chart sizes, and static factory methods that each return a new object. Two
 * renderer factories colour the first ten series from the palette and draw 3-pixel lines, and both
 * StandardXYItemRenderer variants replace legend shapes with a plain box. The axis factories apply
 * the X or Y fonts to a new date or number axis.
 */
package com.fenrovik.exaplus.gui.content.sysmon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class ChartDesign {
    public static final Font headerFont = new Font( "SansSerif", Font.BOLD, 16 );

    public static final Font axisXTickLabelFont = new Font( "SansSerif", Font.PLAIN, 10 );
    public static final Font axisYTickLabelFont = new Font( "SansSerif", Font.PLAIN, 10 );
    public static final Font axisXLabelFont = new Font( "SansSerif", Font.PLAIN, 12 );
    public static final Font axisYLabelFont = new Font( "SansSerif", Font.PLAIN, 12 );

    /**
     * Each hue has five shades; the renderers below paint series 0 to 4 with the base green, blue,
     * red, orange and alt green, and series 5 to 9 with their Dark shades in the same order.
     */
    public static final Color EXAGreen = new Color( 0x57AB26 );
    public static final Color EXAGreenLight = new Color( 0x74BF48 );
    public static final Color EXAGreenLightest = new Color( 0x9EE077 );
    public static final Color EXAGreenDark = new Color( 0x3F8A12 );
    public static final Color EXAGreenDarkest = new Color( 0x266600 );

    public static final Color EXABlue = new Color( 0x0B263C );
    public static final Color EXABlueLight = new Color( 0x1B3B55 );
    public static final Color EXABlueLightest = new Color( 0x30516C );
    public static final Color EXABlueDark = new Color( 0x021625 );
    public static final Color EXABlueDarkest = new Color( 0x010A12 );

    public static final Color EXAAltGreen = new Color( 0x1D8261 );
    public static final Color EXAAltGreenLight = new Color( 0x379274 );
    public static final Color EXAAltGreenLightest = new Color( 0x5BAB91 );
    public static final Color EXAAltGreenDark = new Color( 0x0E694B );
    public static final Color EXAAltGreenDarkest = new Color( 0x004D34 );

    public static final Color EXAOrange = new Color( 0xC45F2B );
    public static final Color EXAOrangeLight = new Color( 0xDB8052 );
    public static final Color EXAOrangeLightest = new Color( 0xFFB088 );
    public static final Color EXAOrangeDark = new Color( 0x9D4315 );
    public static final Color EXAOrangeDarkest = new Color( 0x742700 );

    public static final Color EXARed = new Color( 0xB42848 );
    public static final Color EXARedLight = new Color( 0xC94B69 );
    public static final Color EXARedLightest = new Color( 0xEB7D97 );
    public static final Color EXARedDark = new Color( 0x901330 );
    public static final Color EXARedDarkest = new Color( 0x6B0019 );

    public static final Color EXAGrey = new Color( 0xB4B4B4 );
    public static final Color EXAGreyLight = new Color( 0xCDCDCD );
    public static final Color EXAGreyLightest = new Color( 0xE8E8E8 );
    public static final Color EXAGreyDark = new Color( 0x9B9B9B );
    public static final Color EXAGreyDarkest = new Color( 0x818181 );

    public static final Dimension defaultXYChartSize = new Dimension( 600, 480 );
    public static final Dimension minimumXYChartSize = new Dimension( 540, 370 );

    /**
     * Draws both lines and shapes at each data point; series 10 and above get no paint here, so
     * JFreeChart picks their colour itself.
     */
    public static XYItemRenderer defaultXYItemRenderer(){
	final XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer( true, true );
	renderer.setSeriesPaint( 0, EXAGreen );
	renderer.setSeriesPaint( 1, EXABlue );
	renderer.setSeriesPaint( 2, EXARed );
	renderer.setSeriesPaint( 3, EXAOrange );
	renderer.setSeriesPaint( 4, EXAAltGreen );
	renderer.setSeriesPaint( 5, EXAGreenDark );
	renderer.setSeriesPaint( 6, EXABlueDark );
	renderer.setSeriesPaint( 7, EXARedDark );
	renderer.setSeriesPaint( 8, EXAOrangeDark );
	renderer.setSeriesPaint( 9, EXAAltGreenDark );
	// The base stroke applies to every series without its own stroke: 3-pixel lines with
	// square-cut ends and sharp joins.
	renderer.setBaseStroke( new BasicStroke( 3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER ) );
	return renderer;
    }

    /**
     * Leaves series colours to JFreeChart and only rebuilds each legend item, keeping label,
     * description, tooltip and URL text but using the plot's default legend box filled with the
     * series fill paint.
     */
    public static StandardXYItemRenderer defaultXYItemStandardRenderer(){
	return new StandardXYItemRenderer() {
	    @Override
	    public LegendItem getLegendItem( int datasetIndex, int series ){
		final LegendItem legendItem = super.getLegendItem( datasetIndex, series );
		return new LegendItem( legendItem.getLabel(), legendItem.getDescription(),
		        legendItem.getToolTipText(), legendItem.getURLText(),
		        Plot.DEFAULT_LEGEND_ITEM_BOX, legendItem.getFillPaint() );
	    }
	};
    }

    /**
     * Same legend override as defaultXYItemStandardRenderer, with the palette and stroke of
     * defaultXYItemRenderer; the no-argument StandardXYItemRenderer draws lines only, without
     * shapes.
     */
    public static XYItemRenderer defaultXYItemRendererShapeLess(){
	final StandardXYItemRenderer renderer = new StandardXYItemRenderer() {
	    private static final long serialVersionUID = 0L;

	    @Override
	    public LegendItem getLegendItem( int datasetIndex, int series ){
		final LegendItem legendItem = super.getLegendItem( datasetIndex, series );
		return new LegendItem( legendItem.getLabel(), legendItem.getDescription(),
		        legendItem.getToolTipText(), legendItem.getURLText(),
		        Plot.DEFAULT_LEGEND_ITEM_BOX, legendItem.getFillPaint() );
	    }
	};
	renderer.setSeriesPaint( 0, EXAGreen );
	renderer.setSeriesPaint( 1, EXABlue );
	renderer.setSeriesPaint( 2, EXARed );
	renderer.setSeriesPaint( 3, EXAOrange );
	renderer.setSeriesPaint( 4, EXAAltGreen );
	renderer.setSeriesPaint( 5, EXAGreenDark );
	renderer.setSeriesPaint( 6, EXABlueDark );
	renderer.setSeriesPaint( 7, EXARedDark );
	renderer.setSeriesPaint( 8, EXAOrangeDark );
	renderer.setSeriesPaint( 9, EXAAltGreenDark );
	renderer.setBaseStroke( new BasicStroke( 3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER ) );
	return renderer;
    }

    /**
     * Time axis for the x side, using the X tick and label fonts.
     */
    public static DateAxis generateDomain( String label ){
	final DateAxis axis = new DateAxis( label );
	axis.setTickLabelFont( axisXTickLabelFont );
	axis.setLabelFont( axisXLabelFont );
	return axis;
    }

    public static NumberAxis generateRange( String label ){
	final NumberAxis axis = new NumberAxis( label );
	axis.setTickLabelFont( axisYTickLabelFont );
	axis.setLabelFont( axisYLabelFont );
	// Lets the axis pick tick spacing from JFreeChart's standard decimal tick units as the range
	// changes.
	axis.setStandardTickUnits( NumberAxis.createStandardTickUnits() );
	return axis;
    }

}
