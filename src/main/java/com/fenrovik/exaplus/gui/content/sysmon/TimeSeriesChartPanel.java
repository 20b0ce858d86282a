/*
 * Shows one JFreeChart time-series plot under a row of four dropdowns (statistic type, interval,
 * duration, data group) and a close button. Every selection change, whether it comes from the user
 * or from a setter, runs checkConstrain. That method refills each later dropdown from the choice
 * before it and then passes the resulting criterion to the DataSupplier, which provides the plot's
 * TimeSeriesCollection and has this panel registered as its consumer. dataUpdateStart and
 * dataUpdateDone switch chart redraw notifications off and back on around a data refresh. The
 * owning SystemMonitorGraphPanel must be set through setSupervisePanel before the close button is
 * used.
 */
package com.fenrovik.exaplus.gui.content.sysmon;

import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class TimeSeriesChartPanel extends JPanel{

	private DateAxis domain;
	private NumberAxis range;
	private XYPlot plot;
	private JFreeChart chart;
	private ChartPanel chartPanel;
	
	private DataSupplier dataSupplier;
	
	//Statistics-Constrains
	private static StatType[] availableDatatypes = StatType.availableStatTypes();
	private StatType currentDatatype;
	
	/**
	 * Each available* array holds the array last installed in its dropdown; checkConstrain
	 * compares new arrays against them by reference to decide whether to replace that dropdown's
	 * model.
	 */
	private StatInterval[] availableIntervals;
	private StatInterval currentInterval = null;
	
	private StatDuration[] availableDurations;
	private StatDuration currentDuration = null;
	
	private StatDataGroup[] availableDataGroups;
	private StatDataGroup currentDataGroup = null;
	
	/**
	 * Shows each entry's IComboLabel label, so every dropdown item must implement IComboLabel; a
	 * null entry is shown as "(empty)".
	 */
	class ItemRenderer extends BasicComboBoxRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			if(value==null){
				this.setText("(empty)");
			}else{
				this.setText(((IComboLabel) value).getLabel());
			}

			return this;
		}
	}
	
	private JComboBox typeDropdown;
	private JComboBox intervalDropdown;
	private JComboBox durationDropdown;
	private JComboBox dataGroupDropdown;
	
	private JButton closeButton;
	
	private SystemMonitorGraphPanel superviserPanel;
	
	
	/**
	 * 
	 * @param type
	 * @param setData
	 */
	public TimeSeriesChartPanel(StatType type, DataSupplier setData){
		dataSupplier =setData;
		// Both axis labels are only initial; updateChartDataSource replaces them with the interval
		// and data-group labels once a full criterion is selected.
		this.domain= ChartDesign.generateDomain(I18nHandler.i18n.tr("Time"));
		domain.setAutoRange(true);
		domain.setLowerMargin(0.05);
		domain.setUpperMargin(0.05);
		domain.setTickLabelsVisible(true);
		
		this.range= ChartDesign.generateRange(I18nHandler.i18n.tr("Data"));
		XYItemRenderer renderer = ChartDesign.defaultXYItemRendererShapeLess();
				
		this.plot=new XYPlot(null, domain, range, renderer);
		plot.setBackgroundPaint(Color.white);
		
		plot.setDomainGridlinePaint(ChartDesign.EXAGreyLightest);
		plot.setRangeGridlinePaint(ChartDesign.EXAGreyLightest);
		plot.setAxisOffset(new RectangleInsets(5d, 5d, 5d, 5d));
		
		this.chart= new JFreeChart(null, null, plot, true);
		chart.setBackgroundPaint(ChartDesign.EXAGreyLightest);
		this.chartPanel= new ChartPanel(chart);
		
		//define the minimum panel-size
		this.setMinimumSize(ChartDesign.minimumXYChartSize);
		
		// With no entity collection, the chart panel does not record chart entities while drawing.
		chartPanel.getChartRenderingInfo().setEntityCollection(null);
	
		//Border line around chartPanel
		chartPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 1, ChartDesign.EXAGreyLight));
		
		
		this.setLayout(new BorderLayout());
		// The control panel must exist before setType runs, because setType and checkConstrain
		// read the dropdown fields it creates.
		this.add(generateControlPanel(), BorderLayout.NORTH);
		this.add(chartPanel, BorderLayout.CENTER);
		
		this.setType(type);
		
	}
	
	/**
	 * Walks the chain type, interval, duration, data group: each step reads the current selection,
	 * derives the options for the next dropdown, and replaces that dropdown's model only when a
	 * different array instance comes back. The setters call this after setSelectedIndex, which may
	 * already have run it through an item listener; the repeated call finds the same arrays and
	 * leaves the dropdowns as they are.
	 */
	private void checkConstrain(){
		currentDatatype = (StatType) typeDropdown.getSelectedItem();
		 
		StatInterval[] newav_int = currentDatatype.getAvailableIntervals();
		// The comparison is by reference, so an equal but distinct array still resets the model
		// and moves the interval selection back to index 0.
		if(newav_int!=availableIntervals){
			availableIntervals=newav_int;
			intervalDropdown.setModel(new DefaultComboBoxModel(availableIntervals));
			intervalDropdown.setSelectedIndex(0);	
		}
		currentInterval = (StatInterval) intervalDropdown.getSelectedItem();
		
		StatDuration[] newav_dur = currentInterval.getPossibleDurationsForType(currentDatatype);
		if(newav_dur!=availableDurations){
			availableDurations=newav_dur;
			durationDropdown.setModel(new DefaultComboBoxModel(availableDurations));
			durationDropdown.setSelectedIndex(0);
		}
		currentDuration=(StatDuration) durationDropdown.getSelectedItem();
		
		// keep the previously selected data group (matched by its text) if the new groups contain it
		String selectedText =null;
		if(dataGroupDropdown!=null&&dataGroupDropdown.getSelectedItem()!=null)selectedText=dataGroupDropdown.getSelectedItem().toString();
		StatDataGroup[] newav_dg = ColumnMapping.getColumnGroups(currentDatatype, currentInterval);
		if(newav_dg!=availableDataGroups){
			int newIndex=0;
			availableDataGroups=newav_dg;
			dataGroupDropdown.setModel(new DefaultComboBoxModel(availableDataGroups));
			if(selectedText!=null){
				// Example: if G2 was selected and the new groups are [G1, G2], index 1 stays
				// selected; if no text matches, the first group is selected.
				for (int i = 0; i < availableDataGroups.length; i++){
					if(availableDataGroups[i].toString().equals(selectedText)){					
						newIndex=i;
						break;
					}
				}
			}
			dataGroupDropdown.setSelectedIndex(newIndex);
		}
		currentDataGroup=(StatDataGroup) dataGroupDropdown.getSelectedItem();
		
		
		// Runs on every pass, even when no dropdown changed, so the chart follows the current
		// criterion.
		updateChartDataSource();
	}
	
	public void setType(StatType setto){
		// indexOf uses equals; a value not in the list is ignored and nothing is refreshed.
		int index = Arrays.asList( availableDatatypes).indexOf( setto);
		if(index>=0){
			typeDropdown.setSelectedIndex(index);
			checkConstrain();
		}
	}
	public void setInterval(StatInterval setto){
		// Relies on checkConstrain having filled availableIntervals for the current type, so only
		// intervals offered for that type can be selected.
		int index = Arrays.asList( availableIntervals).indexOf( setto);
		if(index>=0){
			intervalDropdown.setSelectedIndex(index);
			checkConstrain();
		}
	}	
	public void setDuration(StatDuration setto){
		int index = Arrays.asList( availableDurations).indexOf( setto);
		if(index>=0){
			durationDropdown.setSelectedIndex(index);
			checkConstrain();
		}
	}
	public void setDataGroup(StatDataGroup setto){
		int index = Arrays.asList( availableDataGroups).indexOf( setto);
		if(index>=0){
			dataGroupDropdown.setSelectedIndex(index);
			checkConstrain();
		}
	}
	
	/**
	 * Sets the preferred size of the chart area only, not of the whole panel with its controls.
	 */
	public void suggestSize(Dimension d){
		chartPanel.setPreferredSize(d);
	}
	
	/**
	 * Unregisters from the data supplier before detaching, then lets the supervisor remove this
	 * panel; the supervisor must have been set through setSupervisePanel.
	 */
	private void close(){
		this.dataSupplier.removeConsumer(this);		
		this.removeAll();
		superviserPanel.removeGraphPanel(this);
		superviserPanel=null;
	}
	
	private JPanel generateControlPanel(){
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));	
		
		// The listeners react only to SELECTED events, so the DESELECTED event that goes with each
		// change does not start a second recalculation.
		typeDropdown =new JComboBox(availableDatatypes);
		typeDropdown.setRenderer(new ItemRenderer());
		typeDropdown.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED){	
					checkConstrain();
				}
			}			
			
		});
		panel.add(typeDropdown);
		
		intervalDropdown =new JComboBox();
		intervalDropdown.setRenderer(new ItemRenderer());
		intervalDropdown.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED){						
					checkConstrain();
				}
			}			
			
		});
		panel.add(intervalDropdown);
		
		durationDropdown =new JComboBox();
		durationDropdown.setRenderer(new ItemRenderer());
		durationDropdown.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED){
					checkConstrain();

				}
			}			
			
		});
		panel.add(durationDropdown);
		
		dataGroupDropdown =new JComboBox();
		dataGroupDropdown.setRenderer(new ItemRenderer());
		dataGroupDropdown.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED){
					checkConstrain();
				}
			}			
			
		});
		panel.add(dataGroupDropdown);
		
		closeButton=new JButton("X");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		panel.add(closeButton);
		
		panel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, ChartDesign.EXAGreyLight));
		
		return panel;
	}
	
	private void updateChartDataSource(){
		if(currentDataGroup==null || currentInterval==null || currentDuration==null)return; //controllers are not fully initialized
		StatCriterion criterion = StatCriterion.createCriterion(currentDatatype, currentInterval, currentDuration,currentDataGroup);
		TimeSeriesCollection newCollection =  dataSupplier.getDataCollection(criterion);
		// The supplier's collection is compared by reference with the shown dataset; if it is the
		// same object, registration, relabeling and tick setup are skipped.
		if (plot.getDataset() == newCollection){
			return;
		}
		
		if(EXAplus.DEBUG)System.out.println("Setting: \n\tType: "+currentDatatype+" \n\tInterval: "+currentInterval+" \n\tDuration: "+currentDuration+"\n\tDataGroup: "+currentDataGroup);
		// Registers this panel for the new criterion and asks the supplier to refresh that
		// collection before the plot receives it.
		dataSupplier.putConsumer(this, criterion);		
		dataSupplier.updateDataCollection(criterion);
		
		plot.setDataset(newCollection);
		domain.setLabel(I18nHandler.i18n.tr(currentInterval.getLabel()));
		range.setLabel(I18nHandler.i18n.tr(currentDataGroup.getLabel()));
		// A tick unit of 1 gives whole-number range ticks (for example 0, 1, 2); any other value
		// uses JFreeChart's standard decimal tick units.
		switch (currentDataGroup.getTickUnit()){
		case 1: //integer tick units
			range.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			break;
		default:
			range.setStandardTickUnits(NumberAxis.createStandardTickUnits());
			break;
		}
		
	}

	public void setSupervisePanel(SystemMonitorGraphPanel super1) {
		this.superviserPanel=super1;
		
	}

	public void dataUpdateStart() {
		//suspend chart change notifications while the data is updated
		chart.setNotify(false);
		
	}

	/**
	 * Turning notification back on lets the chart redraw with the data changed since
	 * dataUpdateStart.
	 */
	public void dataUpdateDone() {
		chart.setNotify(true);
		
	}

	public void setCloseAble(boolean closable) {
		closeButton.setEnabled(closable);
		
	}
}
