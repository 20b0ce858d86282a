/*
 * Exposes the connection's autocommit mode as the AUTOCOMMIT setting. The text values ON, OFF and
 * EXIT map to mode codes 0, 1 and 2. No state is kept here: every read and write goes through the
 * executor's current database access, which may be null. setValue is the single write path; it
 * refuses mode 1 while connection recovery is enabled and turns connection errors into
 * SyntaxError.
 */
package com.fenrovik.exaplus.triggers;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.commands.parser.ParameterDefinition;
import com.fenrovik.connectionpool.AutocommitMode;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.SetVariable;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.sql.SQLException;

public class AutocommitTrigger implements SetVariable<EXAplusExecutor> {

	final EXAplusExecutor executor;

	public AutocommitTrigger(EXAplusExecutor executor) {
		this.executor = executor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.SetVariable#getName()
	 */
	public String getName() {
		return "AUTOCOMMIT";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.SetVariable#getMinimalLength()
	 */
	public int getMinimalLength() {
		return 5;
	}

	public EXAplusExecutor getOwner() {
		return executor;
	}

	public boolean isHidden() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.SetVariable#prettyPrint()
	 */
	public String prettyPrint() {
		if (executor.getAccess() == null) {
			return I18nHandler.i18n.tr("No database access.");
		}
		try {
			// These codes must stay in step with the mapping in fromObject: 0 is ON, 1 is OFF and
			// 2 is EXIT.
			switch (executor.getAccess().getAutocommitMode()) {
			case 0:
				return "\"ON\"";
			case 1:
				return "\"OFF\"";
			case 2:
				return "\"EXIT\"";
			default:
				return I18nHandler.i18n.tr("Unknown autocommit state.");
			}
		} catch (SQLException e) {
			return I18nHandler.i18n.tr("Error from connection: {0}", e
					.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.SetVariable#fromObject(java.lang.Object)
	 */
	public void fromObject(Object parameter) throws SyntaxError {
		// A null parameter throws NullPointerException here. Matching ignores case, so "off" leads
		// to setValue(1).
		String val = parameter.toString();
		if ("ON".equalsIgnoreCase(val)) {
			setValue(0);
		} else {
			if ("OFF".equalsIgnoreCase(val)) {
				setValue(1);
			} else {
				if ("EXIT".equalsIgnoreCase(val)) {
					setValue(2);
				} else
					throw new SyntaxError(
							I18nHandler.i18n
									.tr("Invalid value of AUTOCOMMIT setting. Valid values are: ON, OFF or EXIT."));
			}
		}
	}

	/**
	 * Accepts any int. Only fromObject restricts input to 0, 1 or 2 before calling this.
	 */
	public void setValue(int autocommitMode) throws SyntaxError {
		ExtDBAccess conn = executor.getAccess();
		if (conn == null) {
			throw new SyntaxError(I18nHandler.i18n.tr("No database access."));
		}
		// mode 1 is autocommit off
		if (autocommitMode == 1
				&& executor.isRecoverConnections()) {
			throw new SyntaxError(
					I18nHandler
							.i18n
							.tr("Recovery of connections is on, autocommit off is not allowed."));
		}
		try {
			conn.setAutocommitMode(autocommitMode);
		} catch (SQLException e) {
			throw new SyntaxError(I18nHandler.i18n.tr(
					"Error from connection: {0}", e.getMessage()));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		// If reading the mode fails, this reports the name for code 0 instead of the error text
		// that prettyPrint shows.
		try {
			return AutocommitMode.getEnumFromInt(
					executor.getAccess().getAutocommitMode()).toString();
		} catch (SQLException e) {
			return AutocommitMode.getEnumFromInt(0).toString();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrovik.exaplus.SetVariable#getParameterDefinition()
	 */
	public ParameterDefinition getParameterDefinition() {
		return null;
	}

}
