/*
 * Exposes a native HTTP client through a Java object, and the native library is loaded when the
 * class is first initialized. Init passes the token, device and app details with server id 0, and
 * setLanguage, setToken and setServerId change single values later. Post sends data to a URL and
 * returns the native status. getResponseCode, getData and getError then read results from the
 * native side. close and finalize both call JNIClose.
 */
package com.solmelin.api;

public class HttpClientJNI {
    
	private static final String TAG = "HttpClientJNI";
	
    static{
        // Loads libHttpClientJNI when the class is initialized; if the library is missing, this
        // throws UnsatisfiedLinkError.
        System.loadLibrary("HttpClientJNI");
    }
    
    private long storageRefId;
    
    private native void JNIHttpInit(String token, String devicename, String deviceos, String deviceid, String version, String SDKVersion, String Packagename, int versioncode, int serverid);
	private native int JNIHttpPost(String url, String data);
	private native int JNIPerform();
	private native void JNIClose();
	private native int JNIGetResponseCode();
	private native byte[] JNIGetData();
	private native byte[] JNIGetError();
	private native int JNIHttpKey(String xor_key);
	private native void JNILanguage(String data);
	private native void JNIToken(String token);
	private native void JNIServerId(int serverid);

	public void Init(String token, String devicename, String deviceos, String deviceid, String version, String SDKVersion, String Packagename, int versioncode) {
	    // Always passes server id 0; use setServerId to change it afterwards.
	    JNIHttpInit(token, devicename, deviceos, deviceid, version, SDKVersion, Packagename, versioncode, 0);
	}
	
	public int Post(String uri, String data) {

		// Zeroed before each post.
		storageRefId = 0;
        return JNIHttpPost(uri, data);
    }
	
	public void setLanguage(String language) {
		JNILanguage(language);
    }

	public void setToken(String access_token) {
		JNIToken(access_token);
    }
	
	public void setServerId(int serverid) {
		JNIServerId(serverid);
    }

    public void close() {
    	JNIClose();
    }
	
	@Override
    protected void finalize() {
		JNIClose();
	}
	
	public int getResponseCode() {
		return(JNIGetResponseCode());
	}
	
	public byte[] getData() {
		return(JNIGetData());
	}

	public byte[] getError() {
		return(JNIGetError());
	}

}
