/* Stand-in for Google Play services' com.google.android.gms.plus.People (outside code). */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * LoadPeopleResult has no getNextPageToken, unlike Play services, so a caller cannot page through
 * people here.
 */
public interface People {
	Person getCurrentPerson(GoogleApiClient client);

	PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken);

	interface LoadPeopleResult extends Result {
		PersonBuffer getPersonBuffer();

		Status getStatus();
	}
}
