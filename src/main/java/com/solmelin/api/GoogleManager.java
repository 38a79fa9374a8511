/*
 * Wraps one GoogleApiClient with the Plus API, plus the Games API when the constructor is asked
 * for it, and starts connecting as soon as it is built. A sign-in begins in login, which checks
 * the network and Play Services, sets mSignInClicked and resolves the last stored connection
 * failure by starting a resolution activity. The host activity must forward onActivityResult so
 * that an approved resolution reconnects; onConnected then reports success to the listener. The
 * flags bLogin, mSignInClicked and mIntentInProgress and the stored mConnectionResult carry state
 * between these callbacks. A polling thread, used while the client is still connecting, also
 * writes them. The class further handles logout, achievements, leaderboards, listing visible
 * people and a share intent.
 */
package com.solmelin.api;

import static com.solmelin.api.Ilovegame.logDebug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.IOException;

/**
 * One instance acts as all three callbacks: the constructor registers it for connection callbacks
 * and failures, and loadFriends registers it for the people result.
 */
public class GoogleManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult>
{
	private final static String LOG_TAG = "ILoveGameSDK_Debug";
	
	/**
	 * These codes travel in GoogleLoginResultMessage to the listeners; 0 means success and the
	 * negative values name the kind of failure.
	 */
	public static final int LISTENER_RESULT_OK = 0;
	public static final int LISTENER_RESULT_ERROR = -1;
	public static final int LISTENER_RESULT_ERROR_ETC = -2;
	public static final int LISTENER_RESULT_ERROR_NETWORK = -4;
	public static final int LISTENER_RESULT_ERROR_USER_CANCEL = -5;
	
	/**
	 * Looks up the localized texts used in the error messages sent to listeners.
	 */
	private MultiLanguageManager languageManager;
	
	/**
	 * 로그인 에러 클래스
	 */
	public interface GoogleLoginErrorListener
	{
		/**
		 * 에러 발생 처리.
		 * @param _message 실패 시 결과 메시지
		 */
		public void onError(GoogleLoginResultMessage _message);
	}

	/**
	 * 로그인 결과 클래스
	 */
	public interface GoogleLoginResultListener extends GoogleLoginErrorListener
	{
		/**
		 * 성공 처리.
		 * @param _message 성공 시 결과 메시지
		 */
	    public void onSuccess(GoogleLoginResultMessage _message);
	}
	
	/** 
	 * 로그인 처리에 사용하는 액티비티
	 */
    private Activity mActivity;
    
	/** 
	 * Google API 클라이언트
	 */
	private GoogleApiClient mGoogleApiClient;
 
    /* Request code used to invoke sign in user interactions. */
    private final int REQUEST_CODE_SIGN_IN = 1;
 
    /* Request code used to invoke get google play services intent. */
    private final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
    
    /* Request code used to invoke get google games achievements intent. */
    private final int REQUEST_CODE_ACHIEVEMENTS = 9000001;
    
    /* Request code used to invoke get google games leaderboard intent. */
    private final int REQUEST_CODE_LEADERBOARD = 9000002;
 
    /* A flag indicating that a PendingIntent is in progress and prevents us
     * from starting further intents. */
    private boolean mIntentInProgress;
 
    /* Track whether the sign-in button has been clicked so that we know to resolve
     * all issues preventing sign-in without waiting. */
    private boolean mSignInClicked;
 
    /* Store the connection result from onConnectionFailed callbacks so that we can
     * resolve them when the user clicks sign-in. */
    private ConnectionResult mConnectionResult;
    
    /**
     * Set by onConnected and cleared by onConnectionFailed and onConnectionSuspended; isOpened
     * returns it as is.
     */
    private boolean bLogin;
    /**
     * Cleared by login before it starts the polling thread. It lets that thread start the sign-in
     * only once, even when several loop passes see the client idle.
     */
    private boolean bLoginProcessing;
    /**
     * Records whether the Games API was added; logout calls Games.signOut only when it is true.
     */
    private boolean mIsWithPlayService;
    
    /**
     * Listener of the latest login. It receives success from onConnected or resolveSignInError,
     * and errors from onActivityResult and resolveSignInError.
     */
    private GoogleLoginResultListener mListener;
    /**
     * Used only when a games screen returns RESULT_RECONNECT_REQUIRED: logout is then run with
     * this listener.
     */
    private GoogleLoginResultListener logoutListener;
    
    /**
     * 생성자.
     * @param _context 컨텍스트
	 * @param nLanguageCode 지원언어코드
	 * @param isWithPlayService 플레이서비스 게임 사용 여부
     */
	public GoogleManager(Context _context, int nLanguageCode, boolean isWithPlayService)
	{
		logDebug(LOG_TAG, "GoogleLoginManager - nLanguageCode : " + nLanguageCode);
		logDebug(LOG_TAG, "GoogleLoginManager - bWithPlayService : " + isWithPlayService);
		
		// The context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity)_context;
		languageManager = new MultiLanguageManager(nLanguageCode);
		
		if (isWithPlayService)
		{
			mIsWithPlayService = true;
			
			// Initializing google plus api client 
			mGoogleApiClient = new GoogleApiClient.Builder(_context).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
					 .addApi(Games.API).addScope(Games.SCOPE_GAMES)
					 .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		}
		else
		{
			mIsWithPlayService = false;
			
			// Initializing google plus api client 
			mGoogleApiClient = new GoogleApiClient.Builder(_context).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
					 .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		}
		
		// Connecting is asynchronous: onConnected or onConnectionFailed follows later. A failure
		// stored there is what the next login tries to resolve.
		mGoogleApiClient.connect();
	}
	
    /**
     * Only logs; the connection is not tied to the activity lifecycle here.
     */
    public void onStart() {
		logDebug(LOG_TAG, "GoogleLoginManager - onStart");
	}
	
	public void onStop() {
		logDebug(LOG_TAG, "GoogleLoginManager - onStop");
	}
	
	/**
	 * The host activity must forward its results here. Sign-in codes resume or fail the login, and
	 * the two games screens may request a reconnect.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug(LOG_TAG, "onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);
		
		if( (requestCode == REQUEST_CODE_SIGN_IN) || (requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES))
		{
			// Cleared first, so that onConnectionFailed stores new failures again.
			mIntentInProgress = false;
			
			if (resultCode == Activity.RESULT_OK) { 
				// Reconnects only when the client is idle. Because mSignInClicked is still true,
				// onConnected then reports success to mListener.
				if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
					 mGoogleApiClient.connect();
				}
			} else {
				mSignInClicked = false;
				// Cancellation is checked first, so a cancelled Play Services update reports
				// USER_CANCEL, not the update message.
				if(resultCode == Activity.RESULT_CANCELED)
				{
					if(mListener != null) mListener.onError(new GoogleLoginResultMessage(LISTENER_RESULT_ERROR_USER_CANCEL, languageManager.getMessage(MultiLanguageMessage.MESSAGE_LOGIN_CANCELLED)));
				}
				else if(requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES)
				{
					if(mListener != null) mListener.onError(new GoogleLoginResultMessage(LISTENER_RESULT_ERROR_ETC, languageManager.getMessage(MultiLanguageMessage.MESSAGE_GOOGLE_NEED_TO_UPDATE)));
				}
				else
				{
					if(mListener != null) mListener.onError(new GoogleLoginResultMessage(LISTENER_RESULT_ERROR_ETC, "Error during resolving recoverable error."));
				}
			}
		}
		else if( (requestCode == REQUEST_CODE_ACHIEVEMENTS || requestCode == REQUEST_CODE_LEADERBOARD) && resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED )
		{
			// After reconnecting, logout clears the default account and reports to the stored
			// logoutListener.
			mGoogleApiClient.reconnect();
			
			if (logoutListener != null) logout(logoutListener);
		}
	}
	
	/**
	 * mGoogleApiClient 에러 콜백 처리.
	 */
    public void onConnectionFailed(ConnectionResult result) {
    	logDebug(LOG_TAG, "onConnectionFailed - result : " + result);
    	
    	// While a resolution screen is open, new failures are ignored so the pending one is not
    	// replaced.
    	if (!mIntentInProgress) {
    		mConnectionResult = result; 
    		// During a login, each fresh failure is resolved at once, so several resolution steps
    		// can follow one another without a new tap.
    		if (mSignInClicked) {
    			resolveSignInError();
    		}
    		bLogin = false;
         }
    }
 
	/**
	 * mGoogleApiClient 구글 연결 성공 콜백
	 */
	public void onConnected(Bundle connectionHint) {
		logDebug(LOG_TAG, "onConnected - connectionHint : " + connectionHint);
		
		bLogin = true;
		// an earlier failure is over: a later login reports success instead of resolving it
		mConnectionResult = null;
		
		// Success is reported only for an explicit login. The automatic connection started by the
		// constructor only sets bLogin.
		if (mSignInClicked) {
			if(mListener != null) mListener.onSuccess(new GoogleLoginResultMessage(LISTENER_RESULT_OK, ""));
			mSignInClicked = false;
		}
		
		// Requests an access token in the background on every successful connection.
		list();
	}
	 
	/**
	 * mGoogleApiClient 연결이 임시 해제 되었을 때 콜백
	 */
	public void onConnectionSuspended(int cause) {
		logDebug(LOG_TAG, "onConnectionSuspended - cause : " + cause);
		// Reconnects straight away; bLogin stays false until onConnected runs again.
		mGoogleApiClient.connect(); 
		bLogin = false;
	}
	
	public boolean isOpened() 
	{
		logDebug(LOG_TAG, "isOpened");
		
		// Reflects the last callback, not a live query of the client.
		return bLogin;
	}
	
	public void login(final Activity _activity, final GoogleLoginResultListener _listener)
	{
		logDebug(LOG_TAG, "login");
		
		// Three paths: no network gives an immediate error; an idle client is checked and resolved
		// now; a client still connecting is handed to a polling thread.
		if (!Ilovegame.IsConnect())
		{
			if(_listener != null) _listener.onError(new GoogleLoginResultMessage(LISTENER_RESULT_ERROR_NETWORK, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS)));
		}
		else if( !mGoogleApiClient.isConnecting() )
		{
			int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_activity);
			
			if( errorCode != ConnectionResult.SUCCESS )
			{
				// 999 is used only here and in the poll thread below, with the Play Services
				// availability code appended.
				if(_listener != null) _listener.onError(new GoogleLoginResultMessage(999, "GooglePlayService is not Available : " + errorCode));
				return;
			}
			
			// Set before resolving so that onConnected and onActivityResult know that a login is
			// waiting for them.
			mSignInClicked = true;
			
			mActivity = _activity;
			mListener = _listener;
			resolveSignInError();
		}
		else
		{
			bLoginProcessing = false;
			
			// 연결 중이면 연결이 끝날 때까지 잠시 기다렸다가 로그인 진행
			new Thread(new Runnable() {

				@Override
				public void run() {

					// The loop runs at most 10 passes, 200 ms apart. If the client is still
					// connecting on the pass where nCount is 1, which comes after 8 sleeps (about
					// 1.6 s), the listener gets TRY_AGAIN. With a null listener, the loop just
					// ends after its tenth pass.
					int nCount = 10;
					
					while(nCount-- > 0)
					{
						if( !mGoogleApiClient.isConnecting() )
						{
							// After the first idle pass has started the sign-in, the next pass
							// returns here.
							if( bLoginProcessing ) return;
							bLoginProcessing = true;
							
							int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_activity);
							
							if( errorCode != ConnectionResult.SUCCESS )
							{
								if(_listener != null) _listener.onError(new GoogleLoginResultMessage(999, "GooglePlayService is not Available : " + errorCode));
								return;
							}
							
							mSignInClicked = true;
							
							mActivity = _activity;
							mListener = _listener;
							
							// resolveSignInError may start an activity and call listeners, so it
							// runs on the UI thread rather than on this worker.
							mActivity.runOnUiThread(new Runnable() {

							    @Override
							    public void run() {
							    	resolveSignInError();
							    }
							});
						}
						else if( nCount <= 1 && _listener != null )
						{
							_listener.onError(new GoogleLoginResultMessage(LISTENER_RESULT_ERROR, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN)));
							return;
						}
						
						try {
					        Thread.sleep(200);
					    } catch (InterruptedException e) { e.printStackTrace(); }
					}
				}
			}).start();
		}
	}
	
	// 액세스 토큰 조회
	public void list()
	{
		// GoogleAuthUtil.getToken blocks, so it runs in an AsyncTask. It reads the account name
		// from the connected client. Each exception is only logged and leaves the token null, and
		// onPostExecute logs only whether a token came back.
		final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() { 
			@Override protected String doInBackground(Void... params) { String token = null; 
			try { 
				token = GoogleAuthUtil.getToken(mActivity, Plus.AccountApi.getAccountName(mGoogleApiClient), "oauth2:"+Scopes.PLUS_LOGIN); 
			} 
			catch (IOException transientEx) { Ilovegame.logDebug(transientEx.toString()); } catch (UserRecoverableAuthException e) { Ilovegame.logDebug(e.toString()); } catch (GoogleAuthException authEx) { Ilovegame.logDebug(authEx.toString()); } return token; } @Override protected void onPostExecute(String token) { Ilovegame.logDebug("Accesstoken retrieved:" + (token != null)); } }; task.execute();
	}
	
	 /**
	  * 사용자 정보 가져오기.
	  * @return
	  */
	 public Person localUser()
	 {
		logDebug(LOG_TAG, "localUser");
		
		// Reads the signed-in user's profile from the client, so the client must be connected.
		return Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
	 }
	 
	 public void loadFriends() {
		 // A null page token asks for the first page of visible people; the result arrives in
		 // onResult below.
		 Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
	 }
	 
	 /**
	  * 친구 목록.
	  */
	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
	    if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
	        PersonBuffer personBuffer = peopleData.getPersonBuffer();
	        // The buffer is released in finally, so it is freed even if reading a name throws.
	        try {
	            int count = personBuffer.getCount();
	            for (int i = 0; i < count; i++) {
	            	Ilovegame.logDebug( "Display name: " + personBuffer.get(i).getDisplayName());
	            }
	        } finally {
	            personBuffer.release();
	        }
	    } else {
	    	Ilovegame.logDebug("Error requesting visible circles: " + peopleData.getStatus());
	    }
	}
	
	/**
	 * 로그아웃. 사용자 정보는 그대로 남아있음.
	 * @param _listener 로그아웃 결과 처리.
	 */
	public void logout(final GoogleLoginResultListener _listener)
	{
		logDebug(LOG_TAG, "logout");
		
		if (!Ilovegame.IsConnect())
		{
			if(_listener != null) _listener.onError(new GoogleLoginResultMessage(LISTENER_RESULT_ERROR_NETWORK, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS)));
		}
		else
		{
			// Only a connected client is signed out of Games, has its default account cleared and
			// reconnects. The listener gets success either way once the network check passes.
			if(mGoogleApiClient.isConnected()) 
			{
				if(mIsWithPlayService) Games.signOut(mGoogleApiClient);
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				mGoogleApiClient.reconnect();
			}
			
			if(_listener != null) _listener.onSuccess(new GoogleLoginResultMessage(LISTENER_RESULT_OK, ""));
		}
	}
	
	/**
	 * 회원 연결 끊기. 로그아웃과 동일하게 처리.
	 * @param _listener 회원 탈퇴 결과 처리.
	 */
	public void unregister(final GoogleLoginResultListener _listener)
	{
		logDebug(LOG_TAG, "unregister");
		
		if (!Ilovegame.IsConnect())
		{
			if(_listener != null) _listener.onError(new GoogleLoginResultMessage(LISTENER_RESULT_ERROR_NETWORK, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS)));
		}
		else
		{
			// Runs the same network check as logout itself, then does exactly what logout does.
			logout(_listener);
		}
	}
	 
	/**
	 * Method to resolve any signin errors
	 * 
	 */
	
	private void resolveSignInError() {
		
		logDebug(LOG_TAG, "resolveSignInError");
		
	    try
	    {
		    // mConnectionResult is null until a connection has failed. The NullPointerException
		    // path then reports success if already connected, or otherwise logs out quietly. A
		    // result with no resolution ends the sign-in with an error.
		    if (mConnectionResult.hasResolution()) {
		        try {
		        	
		            mIntentInProgress = true;
		            // The resolution screen's result returns with REQUEST_CODE_SIGN_IN through
		            // onActivityResult, which resets mIntentInProgress.
		            mConnectionResult.startResolutionForResult(mActivity, REQUEST_CODE_SIGN_IN);
		        	
		        } catch (IntentSender.SendIntentException e) {
		            mIntentInProgress = false;
		            // If the intent cannot be sent, the flag is reset and a plain connect is
		            // tried, which may produce a new failure to resolve.
		            mGoogleApiClient.connect();
		        }
		    } else {
		        mSignInClicked = false;
		        if(mListener != null) mListener.onError(new GoogleLoginResultMessage(LISTENER_RESULT_ERROR_ETC, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN)));
		    }
	    }
	    catch(NullPointerException e)
	    {
	    	if( bLogin == true )
	    	{
	    		if (mSignInClicked) {
		            if(mListener != null) mListener.onSuccess(new GoogleLoginResultMessage(LISTENER_RESULT_OK, ""));
		            mSignInClicked = false;
		        }
	    	}
	    	else
	    	{
	    		logout(new GoogleLoginResultListener() {
					
					@Override
					public void onSuccess(GoogleLoginResultMessage _message) {
						
						
					}
					
					@Override
					public void onError(GoogleLoginResultMessage _message) {
						
						
					}
				});
	    	}
	    }
	}
	
	//////////////////////////////////// GAME SERVICES MESSAGE ///////////////////////////////////////////////////////////
	//
	
	public void achievementUnlock(String strAchievementID)
	{
		// The game service calls below do nothing unless the client exists and is connected.
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) Games.Achievements.unlock(mGoogleApiClient, strAchievementID);
	}
	
	public void achievementIncrement(String strAchievementID, int nIncrementSize)
	{
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) Games.Achievements.increment(mGoogleApiClient, strAchievementID, nIncrementSize);
	}
	
	public void showAchievement(Activity _activity)
	{
		if(_activity == null || mGoogleApiClient == null || mGoogleApiClient.isConnected() == false) return;
		
		Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
		// Uses REQUEST_CODE_ACHIEVEMENTS so onActivityResult can detect a reconnect request from
		// this screen.
		_activity.startActivityForResult(intent, REQUEST_CODE_ACHIEVEMENTS);
	}
	
	public void showLeaderBoard(Activity _activity)
	{
		if(_activity == null || mGoogleApiClient == null || mGoogleApiClient.isConnected() == false) return;
		
		Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
		// Uses REQUEST_CODE_LEADERBOARD so onActivityResult can detect a reconnect request from
		// this screen.
		_activity.startActivityForResult(intent, REQUEST_CODE_LEADERBOARD);
	}
	
	public void leaderboardSubmitScore(String strLeaderboardID, int nScore)
	{
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) Games.Leaderboards.submitScore(mGoogleApiClient, strLeaderboardID, nScore);
	}
	
	//////////////////////////////////// GAME SERVICES MESSAGE ///////////////////////////////////////////////////////////
	//
	
	public void setLogoutListener(GoogleLoginResultListener _listener) 
	{
		// Set this before showing achievements or leaderboards, or a reconnect request from them
		// skips the logout.
		logoutListener = _listener;
	}

	// 구글 포스팅
	public void sendPost(Activity activity) { 
		// Builds a plain-text share intent whose text starts with the stored nickname. It is
		// started with request code 0, which onActivityResult does not handle.
		Intent shareIntent = new PlusShare.Builder(activity)
			    .setType("text/plain")
			    .setText(Settings.get_nickname() + ". Welcome to the Google+ platform.")
			    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+"com.example.game"))
			    .getIntent();
		activity.startActivityForResult( shareIntent, 0); 
	}
}
