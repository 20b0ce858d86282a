/*
 * Holds a set of time-series chart panels in a grid and sizes them to the visible width. Adding,
 * removing, changing the column count and resize events each end in arrangeLayout. arrangeLayout
 * sets every chart's preferred size and close option, swaps in a new GridLayout when one was
 * created, then notifies the layout listeners.
 */
package com.fenrovik.exaplus.gui.content.sysmon;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

public class SystemMonitorGraphPanel extends JPanel implements ComponentListener{
	private static final long serialVersionUID = 4443002221559783368L;
	private LayoutManager currentLayout;
	
	private int visibleWidth;
	private int visibleHeight;
	
			
	private int gridCols = 2;
	
	
	private Set<TimeSeriesChartPanel> panels;
	
	private List<ISystemMonitorGraphPanelLayoutListner> layoutListners = new ArrayList<ISystemMonitorGraphPanelLayoutListner>();
	
	
	public SystemMonitorGraphPanel(){
		currentLayout = new GridLayout(0, gridCols);
		this.setLayout(currentLayout);
		
		panels = new HashSet<TimeSeriesChartPanel>();					
	}
	
	
	public int getGridCols(){
		return gridCols;
	}
	
	public int getPanelCount(){
		return panels.size();
	}
	
	public void setGridCols(int i){
		
		if(i<1) i = 1;
		// Requests are clamped to 1 to 4 columns and then to the panel count: with 3 charts,
		// asking for 4 gives 3.
		if(i>4) i = 4;
		// With no panels this keeps it at 1, so arrangeLayout never divides by zero.
		if(i>panels.size()) i=Math.max(1, panels.size());
		
		if(i != gridCols){	
			this.gridCols = i;
			
			currentLayout = new GridLayout(0, gridCols);
		}
		arrangeLayout();
	}
	
	public void addGraphPanel(TimeSeriesChartPanel p){
		add(p);
		panels.add(p);
		p.setSupervisePanel(this);
		arrangeLayout();
	}
	
	public void removeGraphPanel(TimeSeriesChartPanel p){
		// The last chart is never removed, matching arrangeLayout, which makes charts closeable
		// only when there is more than one.
		if(panels.size() <= 1){
			return;
		}
		panels.remove(p);
		remove(p);
		
		
		if(panels.size()<gridCols){
			gridCols = panels.size();
			currentLayout = new GridLayout(0, gridCols);
		}
		
		
		arrangeLayout();
		// Removing a chart repaints nothing by itself, so the place it left is repainted here.
		repaint();
	}
	
	
	
	public void removeAllGraphPanel(){
		panels.clear();
		
		removeAll();
		
		// The null layout differs from currentLayout, so the next arrangeLayout, e.g. from
		// addGraphPanel, restores the grid.
		setLayout(null);
		
		revalidate();
	}
	
	public TimeSeriesChartPanel[] getPanels(){
		return panels.toArray(new TimeSeriesChartPanel[panels.size()]);
	}
	
	private void arrangeLayout(){
		// Each chart gets an equal share of the width and a height of that width / 1.35. If the
		// share is below the ChartDesign minimum, the minimum sets both sides instead. E.g. 1000
		// px in 2 columns gives 500 by 370.
		int expectedWidth = visibleWidth / gridCols;
		int expectedHeight = 0;
		
		if(ChartDesign.minimumXYChartSize.width > expectedWidth){
			expectedWidth = ChartDesign.minimumXYChartSize.width;
			expectedHeight = ChartDesign.minimumXYChartSize.height;
		}else{
			expectedHeight = (int)(expectedWidth / 1.35);
		}
		
		boolean closeAble = panels.size() > 1;
		
		for(TimeSeriesChartPanel tscp : panels){
			tscp.setPreferredSize(new Dimension(expectedWidth,expectedHeight));
			tscp.setCloseAble(closeAble);
		}
		
		this.validate();
		
		
		
		
		// These differ only after setGridCols or removeGraphPanel created a new GridLayout, or
		// after removeAllGraphPanel left a null layout.
		if(currentLayout != this.getLayout()){
			
			
			setLayout(currentLayout);
			
			revalidate();

		}
		
		for(ISystemMonitorGraphPanelLayoutListner l : layoutListners){
			l.graphPanelLayoutUpdated(this);
		}
	}


	@Override
	public void componentResized(ComponentEvent e) {
		// The size comes from whichever component this listener is registered on, less 25 pixels
		// of width; it stays 0 until the first resize.
		visibleWidth = e.getComponent().getWidth()-25;
		visibleHeight = e.getComponent().getHeight();
		arrangeLayout();
	}


	@Override
	public void componentMoved(ComponentEvent e) {
		
		
	}


	@Override
	public void componentShown(ComponentEvent e) {
		
		
	}


	@Override
	public void componentHidden(ComponentEvent e) {
		
		
	}
	
	public void addLayoutListener(ISystemMonitorGraphPanelLayoutListner l){
		layoutListners.add(l);
	}
}
