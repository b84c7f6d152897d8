/* Part of the stand-in for the app's REST server (see StandInServer): installs each area's endpoints. */
package standin;

class Areas {
	static void install(StandInServer s) {
		Start.install(s);
		Account.install(s);
		Teams.install(s);
		Mall.install(s);
		Matches.install(s);
		Details.install(s);
		Scoring.install(s);
	}
}
