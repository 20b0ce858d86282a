/*
 * Callback that SystemMonitorGraphPanel calls after each arrangement of its charts.
 */
package com.fenrovik.exaplus.gui.content.sysmon;

public interface ISystemMonitorGraphPanelLayoutListner {
	public void graphPanelLayoutUpdated(SystemMonitorGraphPanel graphPanel);

}
