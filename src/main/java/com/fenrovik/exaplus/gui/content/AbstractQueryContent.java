/*
 * Base for query panels tied to one executor. The constructor builds a connection combo box whose
 * selection sets the executor's access, a status bar, history back/forward buttons and a stop
 * button, and registers listeners on the connection pool, the command history and the executor.
 * Pool events keep the combo box selection valid; history and connection events call
 * updateHistoryButtons, which enables the buttons from the history cursor and the connection
 * state; top-level command start and finish events drive the stop button. detach removes all of
 * these registrations before dropping the executor holder.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.access.SimpleAccess;
import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.common.executor.ExecutorListener;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.connectionpool.ConnectionPoolEvent;
import com.fenrovik.connectionpool.ConnectionPoolListener;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.events.ConnectionStateEvent;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.executor.ExecutorConnectionListener;
import com.fenrovik.exaplus.gui.PositionDevice;
import com.fenrovik.exaplus.gui.PositionEvent;
import com.fenrovik.exaplus.gui.PositionListener;
import com.fenrovik.exaplus.gui.StatusBar;
import com.fenrovik.exaplus.history.HistoryEvent;
import com.fenrovik.exaplus.history.HistoryListener;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;

abstract public class AbstractQueryContent extends AbstractContent  implements QueryContent, PositionDevice {
	
	IconProvider executeSelectionIcon=IconProviderUtils.getIconshockIconProvider("execution_execute_selection");	
	IconProvider executeIcon=IconProviderUtils.getIconshockIconProvider("execution_execute_selection");
	IconProvider stopIcon=IconProviderUtils.getIconshockIconProvider("execution_execute_stop");
	IconProvider prevIcon=IconProviderUtils.getIconshockIconProvider("command_previous");
	IconProvider nextIcon=IconProviderUtils.getIconshockIconProvider("command_next");	
	
    /**
     * Status bar of this content.
     */
    protected final StatusBar statusBar;
	
		
	/**
	 * Set to null in detach; getExecutor dereferences it, so no executor lookup works after
	 * detaching.
	 */
	ExecutorHolder executorHolder;
	
    /**
     * Listener list of this class; events fired here go only to listeners added through
     * addPositionListener below.
     */
    List<PositionListener> positionListeners =new ArrayList<PositionListener>();

	
	JButton historyBackButton;
    JButton historyForwardButton;
    JButton stopButton;
	
	
	/** 
	 * shows, if currently a command is being executed.
	 */
	boolean commandBeingExecuted=false;
	
	
	
	/**
	 * The JComboBox, containing the database-connections opened by the
	 * owner-executor.
	 */
	final JComboBox connectionList;
		
	
	
	/**
	 * Forwarder that passes events received from another position device on to this content's
	 * positionListeners.
	 */
	PositionListener positionListener=new PositionListener() {
		@Override
		public void positionChanged(PositionEvent e) {
			firePositionChanged(e);
		}
	};	

	
	/**
	 * Set only from top-level command starts; isStopButtonActive reads it.
	 */
	protected boolean executingInterruptableCommand=false;
	
	
	
	/**
	 * Constructor.
	 */
	public AbstractQueryContent(ExecutorHolder executorHolder, EXAplusEnvironmentGUI environment) {		
		this.executorHolder=executorHolder;		
		this.environment=environment;
		// The model must exist before the combo box is built around it.
		connectionComboBoxModel = new ConnectionComboBoxModel(executorHolder);
		connectionList=new JComboBox(connectionComboBoxModel) {
			@Override
			public Dimension getPreferredSize() {
				// Width fixed at 200 pixels, height taken from the normal preferred size.
				Dimension superSize = super.getPreferredSize();
				return new Dimension(200, superSize.height);
			}
		};
		
		connectionList.setRenderer(new ConnectionListCellRenderer());
		
		connectionList.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				ExtDBAccess extDBAccess = null;
				// A DESELECTED event sets the access to null. Example: switching from connection A
				// to B first fires A deselected (access null), then B selected (access B).
				if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() instanceof ExtDBAccess) extDBAccess = (ExtDBAccess)e.getItem();		
				getExecutor().setAccess(extDBAccess);
			}
		});
	
		// Registered before the initial selection, so connections added or removed afterwards also
		// update the combo box.
		environment.getConnectionPool().addConnectionPoolListener(executorHolder, connectionPoolListener);
		// Keeps the executor's current access if it has one; otherwise the first open connection
		// is selected, which sets the access through the item listener.
		if (getExecutor().getAccess()!=null) 
			connectionList.setSelectedItem(getExecutor().getAccess());
		else {
			List<ExtDBAccess> connections = executorHolder.getOpenConnections();
	        if (connections.size() > 0) connectionList.setSelectedItem(connections.get(0));
		}   
		
	
		statusBar=new StatusBar(executorHolder, this, null, null);
		
		historyBackButton=new JButton();
		prevIcon.applyToButton(historyBackButton, IconProviderUtils.SECTION_TOOLBAR_DIM);
		historyBackButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {prevCommand();}});
		
		historyForwardButton=new JButton();
		nextIcon.applyToButton(historyForwardButton, IconProviderUtils.SECTION_TOOLBAR_DIM);
		historyForwardButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {nextCommand();}});
		
		
		stopButton=new JButton();		
		stopIcon.applyToButton(stopButton, IconProviderUtils.SECTION_TOOLBAR_DIM);
		stopButton.setEnabled(false);
		stopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {stopCommand();}});
		
		environment.getHistory().addHistoryListener(historyListener);
		// Buttons must exist before this call. The executor listeners are only added below, so
		// connection events raised during construction are not seen and this explicit call sets
		// the first state.
		updateHistoryButtons();
		
		
		getExecutor().addExecutorAccessListener(executorAccessListener);
		getExecutor().addExecutorListener(executorListener);
	}
	
	
	protected void updateStopButton() {
		stopButton.setEnabled(isStopButtonActive());
	}
	
	
	protected boolean isStopButtonActive() {
		return executingInterruptableCommand;
	}
	
	
	
	public void updateToolbarTooltips() {		
		historyBackButton.setToolTipText(I18nHandler.i18n.tr("Go to previous command"));
		historyForwardButton.setToolTipText(I18nHandler.i18n.tr("Go to next command"));
		stopButton.setToolTipText(I18nHandler.i18n.tr("Stop command"));
	}

	
    
    private ConnectionPoolListener connectionPoolListener = new ConnectionPoolListener() {
		public void extDBAccessAdded(ConnectionPoolEvent event) {
			// Selects the new access only when it is now the single open connection, so an
			// existing selection is not replaced.
			if (executorHolder.getOpenConnections().size() == 1) 
				connectionList.setSelectedItem(event.getAccess());
		}

		public void extDBAccessRemoved(ConnectionPoolEvent event) {
			// When the selected connection goes away, the first remaining open connection is
			// selected, or none if no connection is left.
			if (event.getAccess() == connectionList.getSelectedItem()) {
				if (executorHolder.getOpenConnections().size() >= 1) connectionList.setSelectedItem(executorHolder.getOpenConnections().get(0));
				else {
					connectionList.setSelectedItem(null);
				}
			}
		}
    };
	
    
    private HistoryListener historyListener = new HistoryListener() {

		@Override
		public void blockAdded(HistoryEvent historyEvent) {}

		@Override
		public void blockRemoved(HistoryEvent historyEvent) {}

		@Override
		public void cleared(HistoryEvent historyEvent) {
			updateHistoryButtons();
		}

		@Override
		public void commandAdded(HistoryEvent historyEvent) {
			updateHistoryButtons();
		}

		@Override
		public void commandRemoved(HistoryEvent historyEvent) {
			updateHistoryButtons();
		}
    	
    };
	
    
    
    private com.fenrovik.exaplus.executor.ExecutorConnectionListener executorAccessListener=new com.fenrovik.exaplus.executor.ExecutorConnectionListener() {

    	@Override
		public void stateChanged(ConnectionStateEvent connectionStateEvent) {
			updateState();
		}

    	@Override
		public void accessChanged(ExtDBAccess oldAccess, ExtDBAccess newAccess) {
    		updateState();	
		}

		@Override
		public void reconnected(ExtDBAccess access) {
			updateState();
		}
		
    	
    };
    
    private ExecutorListener executorListener = new ExecutorListener() {

		@Override
		public void executionStateChanged(ExecutorEvent executorEvent) {
		}

		public void batchClosed(ExecutorEvent executorEvent) { }
		@Override
		public void batchOpened(ExecutorEvent executorEvent) {
		}
		@Override
		public void comment(ExecutorEvent executorEvent) {
		}
		@Override
		public void executeLineStarted(ExecutorEvent executorEvent) {
		}
		@Override
		public void executeLineFinished(ExecutorEvent executorEvent) {
		}
		@Override
		public void executeCommandStarted(ExecutorEvent executorEvent) {
			// Nested frames are ignored; only top-level commands decide whether the stop button is
			// enabled.
			if (executorEvent.getFrame().getParentFrame()!=null) return;
			executingInterruptableCommand = executorEvent.getFrame().getCommandExecution().isInteruptable(); 
			updateStopButton();			
		}
		
		@Override
		public void executeCommandFinished(ExecutorEvent executorEvent) {
			// Re-evaluates isStopButtonActive for top-level commands only.
			if (executorEvent.getFrame().getParentFrame()!=null) return;			
			updateStopButton();
		}
		@Override
		public void frameClose(ExecutorEvent executorEvent) {
		}
		@Override
		public void frameOpened(ExecutorEvent executorEvent) {
		}
		@Override
		public void ioException(ExecutorEvent executorEvent) {
		}
		@Override
		public void runtimeException(ExecutorEvent executorEvent) {
		}
		@Override
		public void sqlException(ExecutorEvent executorEvent) {
		}
		@Override
		public void syntaxError(ExecutorEvent executorEvent) {
		}
		@Override
		public void preResultSetPrinting(ExecutorEvent executorEvent) {
		}
		@Override
		public void postResultSetPrinting(ExecutorEvent executorEvent) {
		}
    	
    };
	
    
	@Override
	public void addPositionListener(com.fenrovik.exaplus.gui.PositionListener positionListener) {
		positionListeners.add(positionListener);
	}

	
	@Override
	public void removePositionListener(com.fenrovik.exaplus.gui.PositionListener positionListener) {
		positionListeners.remove(positionListener);
	}
	
	
	public void firePositionChanged(PositionEvent positionEvent) {
		for (PositionListener positionListener : positionListeners) {
			positionListener.positionChanged(positionEvent);
		}
	}
    
    
    /**
     * Updates the history-buttons.
     */
    public void updateHistoryButtons() {
    	// Without a connected access both buttons stay disabled, whatever the history holds.
    	if (getExecutor().getAccess()==null || !getExecutor().getAccess().isConnected()) {
    		historyBackButton.setEnabled(false);
			historyForwardButton.setEnabled(false);     		
    		return;
    	}
    	
		int numberOfCommands=environment.getHistory().getNumberOfCommands();
		int cursorPositionCommand=environment.getHistory().getCursorPositionCommand();

		// A negative cursor is treated like zero. Example: five commands with cursor 0 enable
		// forward only; a single command with cursor 0 enables back only; no commands disable
		// both.
		if (cursorPositionCommand<=0) {
			historyBackButton.setEnabled(false);
			if (numberOfCommands>1) {
	    		historyForwardButton.setEnabled(!isProcessing()); 
			} else 
			if (numberOfCommands==1) {
				historyBackButton.setEnabled(!isProcessing());
				historyForwardButton.setEnabled(false);
			} else {
	    		historyForwardButton.setEnabled(false); 
			}
		} else 
		if (cursorPositionCommand>0) {
			if (numberOfCommands>0) {
	    		historyBackButton.setEnabled(!isProcessing());				
			} else {
	    		historyBackButton.setEnabled(false);				
			}
			
			// Forward needs a later command. Example: five commands with cursor 4 gives 4 < 4
			// false, so forward is disabled while back stays enabled.
			if (cursorPositionCommand<numberOfCommands-1) {
				historyForwardButton.setEnabled(!isProcessing());
			} else {
	    		historyForwardButton.setEnabled(false);				
			}
		}
	}
	
    
    /**
     * @return true, while the executor is still executing commands.
     */
    public abstract boolean isProcessing();
    
	/**
	 * The GUI environment.
	 */
	protected final EXAplusEnvironmentGUI environment;
	public EXAplusExecutor getExecutor() {
		return executorHolder.getExecutor();
	}
	public EXAplusExecutor getExecutor(SimpleAccess access) {
		// Looks the executor up by access, independent of the executor holder.
		return EXAplusExecutor.getEXAplusExecutorOfAccess(access);
	}
	
	/**
	 * Called from the executor's connection listener. Refreshes the history buttons and repaints
	 * the combo box so the renderer can show the new connection state.
	 */
	protected synchronized void updateState() {
		
		updateHistoryButtons();	
		
		connectionList.repaint();
	}
	
	
	
	@Override
	public void detach() {
		// All removals run before executorHolder is cleared, because getExecutor needs it;
		// super.detach then clears the inherited listener lists.
		environment.getConnectionPool().removeConnectionPoolListener(executorHolder, connectionPoolListener);
		environment.getHistory().removeHistoryListener(historyListener);
		getExecutor().removeExecutorAccessListener(executorAccessListener);
		getExecutor().removeExecutorListener(executorListener);
		connectionComboBoxModel.detach();
		positionListeners.clear();		
		executorHolder=null;
		super.detach();
	}
	
	
	private ConnectionComboBoxModel connectionComboBoxModel;
    
}
