/* Part of the stand-in for the app's REST server (see StandInServer): issue 13: teams and golf friends. */
package standin;

class Teams {
	static void install(final StandInServer s) {
	}
}
