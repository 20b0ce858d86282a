/*
 * Adapts the pool configuration's list of sub-configurations to a Swing ListModel. Size and
 * elements are read live from that list on every call, so nothing is cached. A configuration
 * listener turns each added or removed sub-configuration into a one-row interval event at the
 * reported index. The listener is registered in the constructor and stays until detach is called.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.configurationserver.ConfigurationEvent;
import com.fenrovik.configurationserver.ConfigurationListener;
import com.fenrovik.connectionpool.configuration.ConnectionPoolConfiguration;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

public class ProfilesListModel extends AbstractListModel implements ListModel {
	final ConnectionPoolConfiguration connectionPoolConfiguration;
	
	
	private ConfigurationListener configurationListener = new ConfigurationListener() {
		public void giveFocusTo(ConfigurationEvent evt) {/* nothing */}
		public void releaseFocus(ConfigurationEvent evt) {/* nothing */}
		public void subConfigurationAdded(ConfigurationEvent evt) {
			// The event's index is used as both ends of the interval, so each notification covers
			// exactly one row.
			ProfilesListModel.this.fireIntervalAdded(ProfilesListModel.this, evt.getIndex(), evt.getIndex());
		}
		public void subConfigurationRemoved(ConfigurationEvent evt) {
			ProfilesListModel.this.fireIntervalRemoved(ProfilesListModel.this, evt.getIndex(), evt.getIndex());
		}
	};

	
	
	
	
	public ProfilesListModel(ConnectionPoolConfiguration connectionPoolConfiguration) {
		this.connectionPoolConfiguration = connectionPoolConfiguration;
		this.connectionPoolConfiguration.addConfigurationListener(this.configurationListener);
	}

	
	@Override
	public Object getElementAt(int index) {
		return connectionPoolConfiguration.subConfigurations().get(index);
	}

	@Override
	public int getSize() {
		return connectionPoolConfiguration.subConfigurations().size();
	}
	
	public void detach() {
		this.connectionPoolConfiguration.removeConfigurationListener(this.configurationListener);
	}

}
