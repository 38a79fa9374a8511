/* Stand-in for Google Play services' com.google.android.gms.games.Games (outside code): achievement and leaderboard calls print one
   line "PLAYGAMES <call> <args>" each; the screens are Intents with a plain action. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Achievement, leaderboard and sign-out calls reach no server and never read the client, so
 * nothing checks that it is connected; in Play services they act for the signed-in player.
 */
public final class Games {
	public static final class GamesOptions {
	}

	public static final Api<GamesOptions> API = new Api<>();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	private Games() {
	}

	private static void log(String call) {
		System.out.println("PLAYGAMES " + call);
	}

	public static final Achievements Achievements = new Achievements() {
		public Intent getAchievementsIntent(GoogleApiClient c) {
			log("getAchievementsIntent");
			return new Intent("playgames.SHOW_ACHIEVEMENTS");
		}

		public void increment(GoogleApiClient c, String id, int numSteps) {
			log("increment " + id + " " + numSteps);
		}

		public void unlock(GoogleApiClient c, String id) {
			log("unlock " + id);
		}
	};

	public static final Leaderboards Leaderboards = new Leaderboards() {
		public Intent getAllLeaderboardsIntent(GoogleApiClient c) {
			log("getAllLeaderboardsIntent");
			return new Intent("playgames.SHOW_LEADERBOARDS");
		}

		public void submitScore(GoogleApiClient c, String leaderboardId, int score) {
			log("submitScore " + leaderboardId + " " + score);
		}
	};

	public static void signOut(GoogleApiClient c) {
		log("signOut");
	}
}
