/* Part of the stand-in for the app's REST server (see StandInServer): issue 14: mall, news, collection, sharing. */
package standin;

class Mall {
	static void install(final StandInServer s) {
	}
}
