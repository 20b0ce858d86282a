package com.fenrovik.common.executor;

import com.fenrovik.common.multilang.I18nHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Start and end of a command (or of a TIMING element), in milliseconds, with named sub-timings,
 * e.g. "query" for the time the database took.
 */
public class CommandTiming {

	/**
	 * Shared by all timings. getTicket is synchronized, so concurrent callers get distinct
	 * numbers.
	 */
	private static int ticket = 0;

	private String name;

	private final long start;

	/** -1 while running */
	private long end = -1;

	private final Map<String, CommandTiming> subTimings = new LinkedHashMap<String, CommandTiming>();

	/**
	 * Starts the timing now.
	 */
	public CommandTiming() {
		start = System.currentTimeMillis();
	}

	/**
	 * @return 1, 2, 3, ... on successive calls
	 */
	public static synchronized int getTicket() {
		return ++ticket;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public long getStart() {
		return start;
	}

	/**
	 * @return the end, or now while the timing has not been stopped
	 */
	public long getEnd() {
		return end == -1 ? System.currentTimeMillis() : end;
	}

	public void stop() {
		// Only the first stop counts; later calls keep the first end.
		if (end == -1)
			end = System.currentTimeMillis();
	}

	/**
	 * Starts the sub-timing of that name (replacing one of the same name).
	 */
	public synchronized CommandTiming start(String sub) {
		CommandTiming t = new CommandTiming();
		t.setName(sub);
		// A same-named sub-timing is replaced, but LinkedHashMap keeps the first insertion
		// position, so toString still lists it in its original place.
		subTimings.put(sub, t);
		return t;
	}

	public synchronized void stop(String sub) {
		CommandTiming t = subTimings.get(sub);
		if (t != null)
			t.stop();
	}

	/**
	 * @return the sub-timing of that name, or null
	 */
	public synchronized CommandTiming get(String sub) {
		return subTimings.get(sub);
	}

	/**
	 * Formats a duration as hours:minutes:seconds.milliseconds, e.g. 00:00:01.250.
	 */
	public static String formatDuration(long ms) {
		// Hours do not wrap. For example, 3725250 ms gives 01:02:05.250, and 25 hours gives
		// 25:00:00.000.
		long h = ms / 3600000;
		long m = (ms / 60000) % 60;
		long s = (ms / 1000) % 60;
		return String.format("%02d:%02d:%02d.%03d", h, m, s, ms % 1000);
	}

	/**
	 * Start time, the times of the sub-timings and the total time, one per line.
	 */
	@Override
	public synchronized String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(I18nHandler.i18n.tr("Start time")).append(": ")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(start)));
		for (CommandTiming t : subTimings.values()) {
			sb.append('\n');
			if ("query".equals(t.getName()))
				sb.append(I18nHandler.i18n.tr("Query time"));
			else
				sb.append(I18nHandler.i18n.tr("{0} Time", t.getName()));
			// A sub-timing that was never stopped shows its time up to now.
			sb.append(": ").append(formatDuration(t.getEnd() - t.getStart()));
		}
		sb.append('\n').append(I18nHandler.i18n.tr("Total time")).append(": ")
				.append(formatDuration(getEnd() - getStart()));
		return sb.toString();
	}
}
