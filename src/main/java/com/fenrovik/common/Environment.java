package com.fenrovik.common;

/**
 * Settings of a running program that the common commands and utilities need.
 */
public abstract class Environment {

	/**
	 * Off by default, so code that never calls setGraphical runs as a console program.
	 */
	private boolean graphical = false;

	/**
	 * Null until set; Util.dumpStackToFile then uses the temporary directory.
	 */
	private String logdir = null;

	/**
	 * Set when a failed login must not be retried (the login runs unattended).
	 */
	public boolean noLoginRetries = false;

	public boolean isGraphical() {
		return graphical;
	}

	public void setGraphical(boolean graphical) {
		this.graphical = graphical;
	}

	/**
	 * The directory for log and dump files, null for the default.
	 */
	public String getLogdir() {
		return logdir;
	}

	public void setLogdir(String logdir) {
		this.logdir = logdir;
	}
}
