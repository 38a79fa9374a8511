/* Stand-in for the Raygun crash-reporting SDK's user record RaygunUserInfo (outside code). */
package main.java.com.mindscapehq.android.raygun4android.messages;

public class RaygunUserInfo {
	public String Identifier;
	public String FullName;
	public String Email;
}
