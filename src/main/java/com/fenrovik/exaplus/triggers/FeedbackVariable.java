/*
 * Numeric setting whose value decides whether feedback is shown. The value -1 (OFF) disables it, 0
 * (ON) always enables it, and a positive n enables it only when at least n rows are involved.
 * fromObject maps the words ON and OFF to these numbers before delegating to the inherited
 * parsing, and printVariable maps them back.
 */
package com.fenrovik.exaplus.triggers;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.exaplus.NumericVariable;
import com.fenrovik.exaplus.SetVariableHolder;
import com.fenrovik.jdbc.EXAResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FeedbackVariable<OWNER extends SetVariableHolder> extends NumericVariable<OWNER> {

	public FeedbackVariable(OWNER owner, String name, int minimalLength, Integer defaultValue) {
		super(owner, name, minimalLength, Integer.valueOf(-1), null, defaultValue);
	}

	@Override
	public void fromObject(Object parameter) throws SyntaxError {
		String val = parameter.toString();
		if ("ON".equalsIgnoreCase(val)) {
			super.fromObject("0");
		}
		else {				
			if ("OFF".equalsIgnoreCase(val)) {
				super.fromObject("-1");
			}
			else {
				super.fromObject(parameter);
			}
		}
	}

	@Override
	protected String printVariable() {
		Integer value = (Integer) getValue();
		if (value != null) {
			if (value == 0) {
				return "ON";
			}
			if (value == -1) {
				return "OFF";
			}
		}
		return super.printVariable();
	}
	
	/**
	 * Example: with value 5, a count of 3 gives false and a count of 7 gives true. An unset value
	 * gives false.
	 */
	public boolean feedbackEnabled(long enabledFor) {
		if (getValue() == null) {
			return false;
		}
		int value = (Integer) getValue();
		if (value == -1) {
			return false;
		}
		if (value == 0) {
			return true;
		}
		return value <= enabledFor;
	}
	
	public boolean feedbackEnabled(ResultSet enabledFor) throws SQLException {
		if (getValue() == null) {
			return false;
		}
		int confValue = (Integer) getValue();
		if (confValue == -1) {
			return false;
		}
		if (confValue == 0) {
			return true;
		}
		// Uses the driver's row count directly, without moving the cursor.
		if (enabledFor instanceof EXAResultSet) {
			return confValue <= ((EXAResultSet) enabledFor).getNumberOfRows();
		}
		// Scans rows from the start and counts down the threshold, so the scan stops early once n
		// rows are seen. The cursor is restored with absolute(oldRowIndex). This needs a
		// scrollable result set. Example: a threshold of 3 over 2 rows exhausts the loop and
		// returns false.
		int oldRowIndex = enabledFor.getRow();
		enabledFor.beforeFirst();
		while (enabledFor.next()) {
			confValue--;
			if (confValue == 0) {
				enabledFor.absolute(oldRowIndex);
				return true;
			}
		}
		enabledFor.absolute(oldRowIndex);
		return false;
	}

}
