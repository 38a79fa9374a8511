/* Stand-in for Google Play services' com.google.android.gms.plus.model.people.PersonBuffer (outside code): a list of people. */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

/**
 * Not iterable here, unlike Play services' PersonBuffer, a DataBuffer that a for-each loop can
 * walk.
 */
public final class PersonBuffer {
	private final List<Person> mPeople;

	public PersonBuffer(List<Person> people) {
		mPeople = new ArrayList<>(people);
	}

	public int getCount() {
		return mPeople.size();
	}

	public Person get(int i) {
		return mPeople.get(i);
	}

	public void release() {
		mPeople.clear();
	}
}
