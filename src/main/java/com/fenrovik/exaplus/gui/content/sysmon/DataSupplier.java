/*
 * Keeps chart time series filled from SQL queries on a fixed schedule. A Swing timer calls
 * actionPerformed on the event thread; the first tick looks up the statistics and system schemas,
 * and each tick then queues one query per registered chart panel. Each result is written into
 * TimeSeries objects kept in timeSeriesMap, and the collections returned by getDataCollection
 * share those same objects, so charts see new data without being handed new collections. A column
 * is only refreshed if getDataCollection has already created its series. The session id is static
 * and shared by all instances.
 */
package com.fenrovik.exaplus.gui.content.sysmon;

import com.fenrovik.connectionpool.exasolution.ExtEXAAccess;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.jdbc.EXAConnection;
import com.fenrovik.meta.exasolution.EXASolutionDatabase;
import com.fenrovik.meta.exasolution.EXASolutionMetaInformation;
import com.fenrovik.meta.exasolution.EXASolutionSchema;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class DataSupplier implements ActionListener {
	

    /**
     * Adds nothing to javax.swing.Timer, so ticks arrive on the Swing event thread.
     */
    private class UpdateTimer extends Timer {
        public UpdateTimer(int interval, ActionListener l) {
            super(interval, l);
        }
    }
    


	final ExtEXAAccess access;
	EXAConnection connection;
	/**
	 * The default is 3 minutes (1000*60*3 = 180000 ms), used only when the timer is built;
	 * setUpdateInterval changes the timer, not this field.
	 */
	private int updateInterval = 1000*60*3;
    /**
     * Shared by all instances and starts at -1. The first constructor that reads any other id
     * clears its own data and records that id.
     */
    private static long sessionID = -1;
    private UpdateTimer updateTimer;
	EXASolutionDatabase sysdb;
	EXASolutionSchema statSch;
	EXASolutionSchema sysSch;

	/**
	 * Each panel maps to exactly one criterion; putting the same panel again replaces its
	 * criterion.
	 */
	HashMap<TimeSeriesChartPanel, StatCriterion> consumers;
	private final HashMap<StatCriterion, TimeSeriesCollection> dataCollections = new HashMap<StatCriterion, TimeSeriesCollection>();
	/**
	 * Keyed by the criterion's id string for each column, so any collections built for equal ids
	 * hold the same TimeSeries object.
	 */
	private final HashMap<String, TimeSeries> timeSeriesMap = new HashMap<String, TimeSeries>();

	public DataSupplier(ExtEXAAccess access) {
		this.access = access;
		updateTimer = new UpdateTimer(updateInterval, this);
		consumers = new HashMap<TimeSeriesChartPanel, StatCriterion>();
		
		//get connection from the Exasolution connection pool
        
			try {
				// The connection is fetched once and used for every later query. If this throws,
				// the data is cleared and sessionID stays unchanged.
				connection = access.getMetaInfConnection();
				System.out.println("data supplier");
				long currentSessionID = access.getSessionID();
				// a new session invalidates the data collected so far
				if (currentSessionID != sessionID) {
				    clearData();
				    sessionID = currentSessionID;
				}
			} catch (SQLException e) {
				clearData();
			}
	}

	public boolean isTimerRunning() {
		return updateTimer.isRunning();
	}

	public void startTimer() {
		updateTimer.start();
	}

	public void stopTimer() {
		updateTimer.stop();
	}

	/**
	 * Takes effect from the next tick; it does not restart the timer.
	 */
	public void setUpdateInterval(int updateIntervalInMs) {
		updateTimer.setDelay(updateIntervalInMs);
	}

	public int getUpdateInterval() {
		return updateTimer.getDelay();
	}

	/**
	 * Schemas are resolved lazily on the first tick. A ConnectionException stops the timer and
	 * clears the data, so no more ticks follow until startTimer is called. The second null check
	 * covers getters that return null without throwing; that tick then does nothing, and the next
	 * tick tries again.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// first call ?
		if (statSch == null || sysSch == null) {

			sysdb = (EXASolutionDatabase) ((EXASolutionMetaInformation) access.getMetaInformationServer()
					.getMetaInformation()).getMainElement();
			try {
				statSch = sysdb.getStatisticsSchema();
				sysSch = sysdb.getSystemSchema();
			} catch (ConnectionException e) {
				stopTimer();
				clearData();
				return;
			}
		}
		// are schemes set ?
		if (statSch == null || sysSch == null) {
			return;
		}
		updateActiveDataCollections();
	}

	public void updateDataCollection(final StatCriterion criterion) {
		final DataSupplier innerSupplier = this;
		// Because the timer already runs on the event thread, this Runnable only runs after the
		// current tick returns.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				try {
					if (innerSupplier.connection.isClosed() ) {
						return;
					}
					Statement stmt = innerSupplier.connection.createStatement();
					try {
					String exasqlQuery = criterion.getEXASQLQuery();
					if (EXAplus.DEBUG) {
					    System.out.println("[SYSMON] querying: " + exasqlQuery);
					}
					
					ResultSet rs;
					// Other code that synchronizes on the same connection cannot run between
					// turning snapshot transactions off, running the query and turning them back
					// on.
					synchronized(innerSupplier.connection) {
				        if (innerSupplier.connection.getSnapshotTransactionsEnabled()) {
				            // snapshot transactions are turned off just for this query
                            innerSupplier.connection.SetSnapshotTransactions(false);
                            try {
                                rs = stmt.executeQuery(exasqlQuery);
                            } finally {
                                // Snapshot transactions are enabled again even if executeQuery throws.
                                innerSupplier.connection.SetSnapshotTransactions(true);
                            }
                        } else {
                            rs = stmt.executeQuery(exasqlQuery);
                        }
                    }
					    
					// The result set is read after the lock is released. Closing the statement in
					// the finally block closes the result set as well.
					innerSupplier.updateTimeSerie(criterion, rs);
					} finally {
						stmt.close();
					}
				} catch (SQLException e) {
					
					// A failed query is only printed, so the series keep the data from the
					// previous update.
					e.printStackTrace();
				}
				
				
			}});
	}

	public void updateActiveDataCollections() {
		if (consumers.size() < 1) {
			return;
		}
		for (Map.Entry<TimeSeriesChartPanel, StatCriterion> entry : consumers.entrySet()) {
			// dataUpdateStart and dataUpdateDone surround only the queuing of the query, which
			// runs later.
			entry.getKey().dataUpdateStart();
			updateDataCollection(entry.getValue());
			entry.getKey().dataUpdateDone();
		}
	}

	/**
	 * For each column in the group, the whole result set is read again, starting with beforeFirst,
	 * so the result set must be scrollable. Example: USERS_AVG and USERS_MAX with 24 rows means
	 * two passes of 24 rows each.
	 */
	private void updateTimeSerie(StatCriterion criterion, ResultSet rs) {

		try {
			// The name of the timestamp column depends on both the interval and the stat type.
			String timeID = criterion.getInterval().getTimeColumnNameForType(criterion.getType());
			for (String columnString : criterion.getGroup().getColumns()) {
				
				TimeSeries serieToUpdate = timeSeriesMap.get(criterion.getIdentifyStringForColumn(columnString));
				TimeSeries newUserTimeSeries = new TimeSeries("");
				
				// Columns whose series has not been created by getDataCollection, or was dropped
				// by clearData, are skipped.
				if (serieToUpdate != null) {
					serieToUpdate.clear();
					rs.beforeFirst();
					while (rs.next()) {
						// getDouble returns 0 for SQL NULL, so missing values are plotted as 0.
						Double value = rs.getDouble(columnString);
						Date date = new Date(rs.getTimestamp(timeID).getTime());
						// When two rows fall into the same time period, addOrUpdate keeps the
						// later row.
						newUserTimeSeries.addOrUpdate(criterion.getInterval().getTimeSeriesTimePeriod(date), value);
					}
					// Because the series was cleared first, it ends up holding exactly the latest
					// query result, capped at its maximum item count.
					serieToUpdate.addAndOrUpdate(newUserTimeSeries);
			}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		

		
	}

	/**
	 * Creates the collection the first time a criterion asks for it and returns the same object on
	 * later calls.
	 */
	public TimeSeriesCollection getDataCollection(StatCriterion criterion) {
		if(dataCollections.get(criterion) == null) {
			dataCollections.put(criterion, createDataCollection(criterion));
		}
		return dataCollections.get(criterion);
	}

	private TimeSeriesCollection createDataCollection(StatCriterion criterion) {
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		for (String columnString : criterion.getGroup().getColumns()) {
			// Are we already having a TimeSerie for that Criterion ?
			String id = criterion.getIdentifyStringForColumn(columnString);
			TimeSeries timeSeries =timeSeriesMap.get(id); 
			if(timeSeries == null) {
				// The translated label becomes the series name once, when the series is created,
				// and does not change afterwards.
				timeSeries = new TimeSeries(I18nHandler.i18n.tr(criterion.getGroup().getLabelForColumn(columnString)));
				// When more than 5000 items are added, JFreeChart drops the oldest ones.
				timeSeries.setMaximumItemCount(5000);
				timeSeriesMap.put(id, timeSeries );
			} 
			
			dataset.addSeries(timeSeriesMap.get(id));
		}
		
		return dataset;
	}

	/**
	 * Collections already handed to charts keep their series, but those series are no longer found
	 * in timeSeriesMap, so updates stop reaching them.
	 */
	public void clearData() {
		// Dispose all datasets and Throw away all TimeSeries
		dataCollections.clear();
		timeSeriesMap.clear();

	}

	public void putConsumer(TimeSeriesChartPanel timeSeriesChartPanel, StatCriterion criterion) {
		consumers.put(timeSeriesChartPanel, criterion);
	}

	public void removeConsumer(TimeSeriesChartPanel timeSeriesChartPanel) {
		consumers.remove(timeSeriesChartPanel);
	}
	/**
	 * Removes every panel, so later ticks return early from updateActiveDataCollections.
	 */
	public void removeAllConsumer() {
		consumers.clear();
	}
}
