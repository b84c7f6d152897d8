/* Part of the stand-in for the app's REST server (see StandInServer): issue 9: matches, courses, invitations. */
package standin;

class Matches {
	static void install(final StandInServer s) {
	}
}
