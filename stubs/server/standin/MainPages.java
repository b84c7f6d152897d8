/* Part of the stand-in for the app's REST server (see StandInServer): issue 8: the main screen's pages. */
package standin;

class MainPages {
	static void install(final StandInServer s) {
	}
}
