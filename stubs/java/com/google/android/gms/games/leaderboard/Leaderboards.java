/* Stand-in for Google Play services' com.google.android.gms.games.leaderboard.Leaderboards (outside code): the Games stand-in
   logs each call. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * submitScore takes an int score here, whereas Play services takes a long, and the load and
 * immediate-submit calls are absent.
 */
public interface Leaderboards {
	Intent getAllLeaderboardsIntent(GoogleApiClient client);

	void submitScore(GoogleApiClient client, String leaderboardId, int score);
}
