/* Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person (outside code). */
package com.google.android.gms.plus.model.people;

/**
 * Only name, id and image are declared, far fewer than Play services' Person.
 */
public interface Person {
	String getDisplayName();

	String getId();

	Image getImage();

	interface Image {
		String getUrl();
	}
}
