package ob.util;

/**
 * Measures the time since it was made.
 */
public class StopWatch {

	private final long _start = System.currentTimeMillis();

	/**
	 * For example "1h 02m 03s" or "4.5s".
	 */
	public String getTimeElapsedPretty() {
		long millis = System.currentTimeMillis() - _start;
		long seconds = millis / 1000;
		if (seconds < 60) return String.format("%.1fs", millis / 1000.0);
		if (seconds < 3600) return String.format("%dm %02ds", seconds / 60, seconds % 60);
		return String.format("%dh %02dm %02ds", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

}
