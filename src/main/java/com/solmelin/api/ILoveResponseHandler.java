/*
 * Delivers the outcome of a request as onSuccess or onFailure, which subclasses override.
 * sendResponseMessage sorts by status and wraps the status and JSON body in an Object[] message.
 * sendMessage then either posts that message to a Handler bound to the thread that constructed
 * this object, or, when that thread had no Looper, dispatches it at once on the calling thread.
 */
package com.solmelin.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Base class for response handlers. Subclasses override onSuccess and onFailure.
 */
public class ILoveResponseHandler {
    protected static final int SUCCESS_MESSAGE   = 0;
    protected static final int FAILURE_MESSAGE   = 1;
    
    private Handler handler;
    
    /**
     * Constructing this object on the main thread makes every callback run there, so callbacks may
     * touch views.
     */
    public ILoveResponseHandler() {
        // Set up a handler to post events back to the correct thread if
        // possible
        if (Looper.myLooper() != null) {
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                	ILoveResponseHandler.this.handleMessage(msg);
                }
            };
        }
    }
    
    public void onSuccess(int statusCode, JSONObject result) { }
    public void onFailure(int statusCode, JSONObject result) { }
    
    public void sendSuccessMessage(int statusCode, JSONObject result) {
            sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] {
            		new Integer(statusCode), result
            }));
    }

    protected void SendErrorMessage(int statusCode, JSONObject result) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] {
        		new Integer(statusCode), result
        }));
    }
    
    protected void handleSuccessMessage(int statusCode, JSONObject result) {
        onSuccess(statusCode, result);
    }

    protected void handleFailureMessage(int statusCode, JSONObject result) {
        onFailure(statusCode, result);
    }
    
    /**
     * Unpacks the two-element array built by the send methods. Message codes other than the two
     * constants are ignored.
     */
    protected void handleMessage(Message msg) {
        Object[] response;
		switch(msg.what){
            case SUCCESS_MESSAGE:
                    response = (Object[])msg.obj;
                    handleSuccessMessage(((Integer) response[0]).intValue(), (JSONObject) response[1]);
                    break;
            case FAILURE_MESSAGE:
                    response = (Object[])msg.obj;
                    handleFailureMessage(((Integer) response[0]).intValue(), (JSONObject) response[1]);
                    break;
        }
	}
    
    /**
     * Without a Looper the callback runs synchronously inside the caller of sendResponseMessage.
     */
    protected void sendMessage(Message msg){
            if (handler != null){
                    handler.sendMessage(msg);
            } else {
            		handleMessage(msg);
            }
    }
    
    protected Message obtainMessage(int responseMessage, Object response) {
        Message msg;
        
        if(handler != null){
                msg = this.handler.obtainMessage(responseMessage, response);
        } else {
                msg = Message.obtain();
                msg.what = responseMessage;
                msg.obj = response;
        }
                
        return msg;
    }

    /**
     * HTTP 200 reports success; any other status reports failure.
     */
    void sendResponseMessage(int status, JSONObject result) {
        	// Only exactly 200 counts as success. 201 and 204 go to onFailure, and a 404 arrives
        	// as onFailure(404, result).
        	if (status == HttpURLConnection.HTTP_OK) sendSuccessMessage(status, result);
        	else SendErrorMessage(status, result);
    }    
}
