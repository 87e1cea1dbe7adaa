package pinkeserver;

/** Mall. */
class Mall {
	static void install(PinkeServer s) {
	}
}
