package dhq.cameraftp.viewer;

/**
 * Play modes of the viewer.
 */
public enum PlayMode {
	/**
	 * Renaming a constant changes its name() and valueOf() text.
	 */
	normal,
	live_now,
	live_history;
}
