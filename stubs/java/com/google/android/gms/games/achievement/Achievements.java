/* Stand-in for Google Play services' com.google.android.gms.games.achievement.Achievements (outside code): the Games stand-in
   logs each call. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Declares only three of Play services' achievement calls; the load, reveal, setSteps and
 * immediate variants are absent.
 */
public interface Achievements {
	Intent getAchievementsIntent(GoogleApiClient client);

	void increment(GoogleApiClient client, String id, int numSteps);

	void unlock(GoogleApiClient client, String id);
}
