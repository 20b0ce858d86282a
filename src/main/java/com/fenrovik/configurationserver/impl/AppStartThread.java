package com.fenrovik.configurationserver.impl;

/**
 * Runs a static method with the arguments a second launch of the program handed to this VM.
 */
public class AppStartThread extends Thread {

	final String className;
	final String methodName;
	final String[] args;

	AppStartThread(String className, String methodName, String[] args) {
		// The thread name carries the target, so a thread dump shows which handed-over launch is
		// running.
		super("AppStartThread " + className + "." + methodName);
		this.className = className;
		this.methodName = methodName;
		this.args = args;
	}

	/**
	 * True when called from an AppStartThread, i.e. while running a handed-over launch.
	 */
	public static boolean isAppStartThread() {
		return Thread.currentThread() instanceof AppStartThread;
	}

	@Override
	public void run() {
		try {
			// The cast passes args as the single String[] parameter; without it invoke would
			// spread the array into separate arguments.
			Class.forName(className).getMethod(methodName, String[].class).invoke(null, (Object) args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
