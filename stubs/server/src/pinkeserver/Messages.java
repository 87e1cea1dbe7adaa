package pinkeserver;

/** Messages. */
class Messages {
	static void install(PinkeServer s) {
	}
}
