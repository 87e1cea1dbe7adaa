package pinkeserver;

/** Posts. */
class Posts {
	static void install(PinkeServer s) {
	}
}
