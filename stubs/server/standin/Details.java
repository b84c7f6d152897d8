/* Part of the stand-in for the app's REST server (see StandInServer): issues 10 and 12: match and activity details, photos, search, brand events and payment. */
package standin;

class Details {
	static void install(final StandInServer s) {
	}
}
