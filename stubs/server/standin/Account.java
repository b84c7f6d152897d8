/* Part of the stand-in for the app's REST server (see StandInServer): issue 7: account, profile, messages, sign-ups. */
package standin;

class Account {
	static void install(final StandInServer s) {
	}
}
