/*
 * Shows fixed per-statement counts twice, as shares in a pie chart and as bars, with a title and
 * three interval toggle buttons above and a description label below. The constructor fills both
 * datasets from one map, colours them from the ChartDesign palette and places the charts west and
 * east, with the row from generateControlPanel in the north.
 */
package com.fenrovik.exaplus.gui.content.sysmon;

import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public class DummyDuoChart extends JPanel {
	
	
	JLabel titleLabel = new JLabel("SQL Cate Overview");
	
	JLabel descriptionLabel = new JLabel("Some special Description");
	
	JFreeChart leftChart;
	JFreeChart rightChart;
	
	private HashMap<JToggleButton,String> intervalButtons;

	public DummyDuoChart() {
		
		HashMap<String,Integer> usageDummyData = new HashMap<String,Integer>();
		usageDummyData.put("SELECT", 432);
		usageDummyData.put("UPDATE", 123);
		usageDummyData.put("INSERT", 234);
		usageDummyData.put("DELETE", 345);
		usageDummyData.put("Other", 42);
		
		// Total of all counts, used as the divisor for the pie shares: 432 + 123 + 234 + 345 + 42
		// = 1176.
		int allTHings = 0;
		
		for(int i : usageDummyData.values()) {
			allTHings += i;
		}
		
		DefaultPieDataset lcd = new DefaultPieDataset();
		DefaultCategoryDataset barChart = new DefaultCategoryDataset();
		for(String key : usageDummyData.keySet()) {
			// The double cast keeps the share fractional, so SELECT gets 432 / 1176 ≈ 0.367
			// instead of 0. Each key also becomes its own bar series in one empty category. Keys
			// arrive in HashMap order, which decides the series index and bar colour each one
			// gets.
			lcd.setValue(key, (double)usageDummyData.get(key) / allTHings);	
			barChart.addValue(usageDummyData.get(key), key, "");
		}
		
		
		
		leftChart = ChartFactory.createPieChart(null, lcd);
		leftChart.getPlot().setBackgroundPaint(Color.white);
		leftChart.setBackgroundPaint(ChartDesign.EXAGreyLightest);
		
		PiePlot plot = (PiePlot)leftChart.getPlot();
		// Section colours are looked up by key, so these names must match the data map keys
		// exactly.
		plot.setSectionPaint("SELECT", ChartDesign.EXAGreen);
		plot.setSectionPaint("UPDATE", ChartDesign.EXAGreenLight);
		plot.setSectionPaint("INSERT", ChartDesign.EXAGreenLightest);
		plot.setSectionPaint("DELETE", ChartDesign.EXAGreenDark);
		plot.setSectionPaint("Other", ChartDesign.EXAGreenDarkest);
		
		
		
		
	
		
		rightChart = ChartFactory.createBarChart(null, "", "", barChart);
		
		ChartPanel leftChartPanel = new ChartPanel(leftChart);
		
		rightChart.getPlot().setBackgroundPaint(Color.white);
		rightChart.setBackgroundPaint(ChartDesign.EXAGreyLightest);
		BarRenderer renderer = (BarRenderer)((CategoryPlot)rightChart.getPlot()).getRenderer();
		
		
		
		renderer.setBarPainter(new StandardBarPainter());
		
		renderer.setSeriesPaint(0, ChartDesign.EXAGreenLightest);
		renderer.setSeriesPaint(1, ChartDesign.EXAGreenLight);
		renderer.setSeriesPaint(2, ChartDesign.EXAGreen);
		renderer.setSeriesPaint(3, ChartDesign.EXAGreenDark);
		renderer.setSeriesPaint(4, ChartDesign.EXAGreenDarkest);
		renderer.setDrawBarOutline(false);
		
		leftChartPanel.setPreferredSize(new Dimension(300,250));
		
		ChartPanel rightChartPanel = new ChartPanel(rightChart);
		rightChartPanel.setPreferredSize(new Dimension(300,250));
		
		
		
		
		setBackground(ChartDesign.EXAGreyLightest);
		
		setLayout(new BorderLayout());
		add(leftChartPanel, BorderLayout.WEST);
		add(rightChartPanel, BorderLayout.EAST);
		// CENTER stays empty, so any extra width falls between the two charts.
		add(generateControlPanel(),BorderLayout.NORTH);
		add(descriptionLabel, BorderLayout.SOUTH);
		
	}
	
	/**
	 * The buttons share a ButtonGroup, so at most one is selected, and their text is translated
	 * through I18nHandler. intervalButtons maps each button back to its untranslated key and is
	 * replaced on each call.
	 */
	private JPanel generateControlPanel() {
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		p.add(titleLabel);
		ButtonGroup btGroup = new ButtonGroup();
		intervalButtons= new HashMap<JToggleButton, String>();
		for(String bString : new String[]{"Last Hour","Last Day","Last Month"}) {
			JToggleButton b = new JToggleButton(I18nHandler.i18n.tr(bString));
			intervalButtons.put(b, bString);
			b.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					JToggleButton button = (JToggleButton) event.getSource();
					if(button.isEnabled() && button.isSelected()) {
						
						
					}
					
					
				}
			});
			btGroup.add(b);
			p.add(b);
			
		}
		
		return p;
	}

}
