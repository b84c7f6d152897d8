/* Part of the stand-in for the app's REST server (see StandInServer): issue 11: scoring and my data. */
package standin;

class Scoring {
	static void install(final StandInServer s) {
	}
}
