/*
 * Ten event handlers, each with an empty default body, so an implementation overrides only the
 * events it needs and silently ignores the rest.
 */
package CyriRex;

/**	A user's handler of the events CallbackDelegate forwards; each does nothing unless overridden. */
public interface CallbackHandler
{
	/**
	 * The int event codes get their meaning from the caller; nothing here checks them.
	 */
	default void handleStart(int event) {}

	default void handleName(int event, String text) {}

	default void handleFlags(int event, int code, boolean[] flags) {}

	default void handlePair(String name, String text) {}

	default void handleTriple(int event, String name, String type) {}

	default void handleRange(int event, long count, long size, int flags) {}

	default void handleBytes(byte[] bytes, String first, String middle, String last, boolean[] flags) {}

	default void handleEnd(String text) {}

	default void handleCount(int count) {}

	default void handleBlock(int event, long id, int size, byte[] bytes) {}
}
