/* Stand-in for the Facebook SDK's com.facebook.model.GraphUser (outside code): a user as the Session stand-in
   answers it. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphUser {
	String getId();

	String getName();

	String getLink();

	/** {id, name, link, picture:{data:{url}}} */
	JSONObject getInnerJSONObject();
}
