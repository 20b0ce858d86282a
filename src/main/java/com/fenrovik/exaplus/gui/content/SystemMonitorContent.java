package com.fenrovik.exaplus.gui.content;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.connectionpool.exasolution.ExtEXAAccess;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PositionListener;
import com.fenrovik.exaplus.gui.content.sysmon.ChartDesign;
import com.fenrovik.exaplus.gui.content.sysmon.DataSupplier;
import com.fenrovik.exaplus.gui.content.sysmon.ISystemMonitorGraphPanelLayoutListner;
import com.fenrovik.exaplus.gui.content.sysmon.StatType;
import com.fenrovik.exaplus.gui.content.sysmon.SystemMonitorGraphPanel;
import com.fenrovik.exaplus.gui.content.sysmon.TimeSeriesChartPanel;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * The system monitor: charts of the statistics of the database, in a grid of one to four columns.
 * Without {@link #setup(ExtEXAAccess)} it is an empty view.
 */
public class SystemMonitorContent extends AbstractContent {

	final static IconProvider systemMonitorIcon = IconProviderUtils.getIconshockIconProvider("statistic");

	/**
	 * Reads the statistics for the charts; null until setup.
	 */
	DataSupplier dataSupplier;

	final SystemMonitorGraphPanel graphPanel = new SystemMonitorGraphPanel();

	final JScrollPane scrollPane = new JScrollPane(graphPanel);

	JButton newGraphButton;

	JButton columnPlusButton;

	JButton columnMinusButton;

	final JPanel component = new JPanel_FocusableContentComponent(this, null);

	/**
	 * @param executorHolder the main window
	 * @param env the environment
	 */
	public SystemMonitorContent(ExecutorHolder executorHolder, EXAplusEnvironmentGUI env) {
		// the graph panel sizes its charts to the visible width
		scrollPane.getViewport().addComponentListener(graphPanel);
		// room for two columns of two charts of the smallest size
		scrollPane.setPreferredSize(new Dimension(2 * ChartDesign.minimumXYChartSize.width + 30, 2 * ChartDesign.minimumXYChartSize.height));
		graphPanel.addLayoutListener(new ISystemMonitorGraphPanelLayoutListner() {
			public void graphPanelLayoutUpdated(SystemMonitorGraphPanel panel) {
				updateButtons();
			}
		});
		component.setLayout(new BorderLayout());
		component.add(getToolBar(), BorderLayout.NORTH);
		component.add(scrollPane, BorderLayout.CENTER);
		setToolbarVisible(true);
		updateButtons();
	}

	/**
	 * Shows the statistics of the connection: one chart per kind of statistics, updated
	 * periodically.
	 */
	public void setup(ExtEXAAccess access) {
		dataSupplier = new DataSupplier(access);
		for (StatType type : StatType.availableStatTypes()) {
			graphPanel.addGraphPanel(new TimeSeriesChartPanel(type, dataSupplier));
		}
		dataSupplier.startTimer();
		updateButtons();
	}

	/**
	 * New graphs need the statistics of a connection; there are one to four columns, at most one
	 * per graph.
	 */
	void updateButtons() {
		int cols = graphPanel.getGridCols();
		newGraphButton.setEnabled(dataSupplier != null);
		columnPlusButton.setEnabled(cols < 4 && cols < graphPanel.getPanelCount());
		columnMinusButton.setEnabled(cols > 1 && graphPanel.getPanelCount() > 0);
	}

	@Override
	public JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setFloatable(false);

		newGraphButton = new JButton(I18nHandler.i18n.tr("New Graph"));
		newGraphButton.setToolTipText(I18nHandler.i18n.tr("Add a new graph"));
		newGraphButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				graphPanel.addGraphPanel(new TimeSeriesChartPanel(StatType.USAGE, dataSupplier));
				graphPanel.revalidate();
			}
		});
		toolBar.add(newGraphButton);

		columnPlusButton = new JButton(I18nHandler.i18n.tr("Column +"));
		columnPlusButton.setToolTipText(I18nHandler.i18n.tr("Increase column number"));
		columnPlusButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				graphPanel.setGridCols(graphPanel.getGridCols() + 1);
			}
		});
		toolBar.add(columnPlusButton);

		columnMinusButton = new JButton(I18nHandler.i18n.tr("Column -"));
		columnMinusButton.setToolTipText(I18nHandler.i18n.tr("Reduce column number"));
		columnMinusButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				graphPanel.setGridCols(graphPanel.getGridCols() - 1);
			}
		});
		toolBar.add(columnMinusButton);
		return toolBar;
	}

	@Override
	public boolean hasToolbar() {
		return true;
	}

	@Override
	public void apply(AppearanceConfiguration appearanceConfiguration) {
	}

	@Override
	public JComponent getComponent() {
		return component;
	}

	@Override
	public IconProvider getIcon() {
		return systemMonitorIcon;
	}

	@Override
	public String getName() {
		return I18nHandler.i18n.tr("System Monitor");
	}

	@Override
	public String getTooltip() {
		return I18nHandler.i18n.tr("System Monitor");
	}

	@Override
	public void setCursor(Cursor cursor) {
	}

	@Override
	public void insertText(String text) {
	}

	@Override
	public boolean isHideOnClose() {
		return false;
	}

	@Override
	public ContentType getType() {
		return ContentType.SystemStatus;
	}

	@Override
	public boolean isCloseable() {
		return false;
	}

	@Override
	public boolean hasPosition() {
		return false;
	}

	@Override
	public void addPositionListener(PositionListener listener) {
	}

	@Override
	public void removePositionListener(PositionListener listener) {
	}

	@Override
	public int focusPriority() {
		return 5;
	}

	@Override
	public void doPostShowAction() {
	}

	@Override
	public void triggerFindDialog(MainWindow mainWindow) {
	}

	@Override
	public void postFindAction() {
	}

	@Override
	public void setSplitContainer(SplitContainer splitContainer) {
	}

	@Override
	public void triggerFindNext() {
	}

	@Override
	public void triggerFindPrevious() {
	}

	@Override
	public void triggerClearSearchEngine() {
	}

	@Override
	public boolean isInActiveSearchState() {
		return false;
	}

	/**
	 * Stops the updates and drops the charts.
	 */
	@Override
	public void detach() {
		if (dataSupplier != null) {
			dataSupplier.stopTimer();
			dataSupplier.removeAllConsumer();
		}
		graphPanel.removeAllGraphPanel();
		scrollPane.getViewport().removeComponentListener(graphPanel);
		super.detach();
	}
}
