package pinkeserver;

/** Brands. */
class Brands {
	static void install(PinkeServer s) {
	}
}
