/**
 * Counts calls in one-second windows and returns the count from the last finished window. Both
 * methods share the counters, so calling both each frame doubles the figure. The first call
 * reports 1.
 */
public final class FpsCounter {

	private static long lastFrames;

	private static long frameCounter;

	private static long windowStartMillis;

	public static String fpsText() {
		frameCounter++;
		if (System.currentTimeMillis() - windowStartMillis >= 1000) {
			lastFrames = frameCounter;
			frameCounter = 0;
			windowStartMillis = System.currentTimeMillis();
		}
		return Long.toString(lastFrames);

	}
	public static  long fps() {
		frameCounter++;
		if (System.currentTimeMillis() - windowStartMillis >= 1000) {
			lastFrames = frameCounter;
			frameCounter = 0;
			windowStartMillis = System.currentTimeMillis();
		}
		return lastFrames;

	}

}
