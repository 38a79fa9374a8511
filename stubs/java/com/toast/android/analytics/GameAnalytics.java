/* Stand-in for the Toast analytics SDK's com.toast.android.analytics.GameAnalytics (outside code): logs each
   call. The promotion is available only after initializeSdk got an app and company id and setUserId asked
   for campaigns; launchPromotionPage tells the CampaignListener whether the (absent) page was shown. */
package com.toast.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.toast.android.analytics.exception.CampaignException;

import java.util.List;

public class GameAnalytics {
	public interface CampaignListener {
		void onMissionComplete(List<String> missionIds);
		void onPromotionVisibilityChanged(boolean isVisible);
		void onCampaignVisibilityChanged(String usn, boolean isVisible);
		void onCampaignLoadSuccess(String usn);
		void onCampaignLoadFail(String usn, CampaignException e);
	}

	private static String mAppId;
	private static String mUserId;
	private static boolean mUseCampaign;
	private static CampaignListener mListener;

	public static void setDebugMode(boolean debug) {
		System.out.println("ANALYTICS GameAnalytics.setDebugMode(" + debug + ")");
	}

	public static int initializeSdk(Context context, String appId, String companyId, String version, boolean useLogging) {
		System.out.println("ANALYTICS GameAnalytics.initializeSdk(" + appId + ", " + companyId + ", " + version + ")");
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(companyId))
			return -1;
		mAppId = appId;
		return 0;
	}

	public static String getResultMessage(int code) {
		return code == 0 ? "SUCCESS" : "FAILED(" + code + ")";
	}

	public static void setUserId(String userId, boolean useCampaign) {
		System.out.println("ANALYTICS GameAnalytics.setUserId(" + userId + ", " + useCampaign + ")");
		mUserId = userId;
		mUseCampaign = useCampaign;
	}

	public static void traceActivation(Activity activity) {
		System.out.println("ANALYTICS GameAnalytics.traceActivation()");
	}

	public static void traceDeactivation(Activity activity) {
		System.out.println("ANALYTICS GameAnalytics.traceDeactivation()");
	}

	public static void traceEvent(String type, String code, String param1, String param2, int value, int level) {
		System.out.println("ANALYTICS GameAnalytics.traceEvent(" + type + ", " + code + ", " + param1 + ", " + param2
				+ ", " + value + ", " + level + ")");
	}

	public static void traceFriendCount(int count) {
		System.out.println("ANALYTICS GameAnalytics.traceFriendCount(" + count + ")");
	}

	public static void traceLevelUp(int level) {
		System.out.println("ANALYTICS GameAnalytics.traceLevelUp(" + level + ")");
	}

	public static void tracePurchase(String itemCode, float payment, float unitCost, String currency, int level) {
		System.out.println("ANALYTICS GameAnalytics.tracePurchase(" + itemCode + ", " + payment + ", " + unitCost + ", "
				+ currency + ", " + level + ")");
	}

	public static boolean isPromotionAvailable() {
		return mAppId != null && mUserId != null && mUseCampaign;
	}

	/** No promotion server here, so no button image was downloaded. */
	public static String getPromotionButtonImagePath() {
		return "";
	}

	public static void setCampaignListener(CampaignListener listener) {
		mListener = listener;
	}

	public static void launchPromotionPage(Activity activity) {
		System.out.println("ANALYTICS GameAnalytics.launchPromotionPage(" + mAppId + ", " + mUserId + ")");
		if (mListener == null)
			return;
		if (isPromotionAvailable())
			mListener.onPromotionVisibilityChanged(true);
		else
			mListener.onCampaignLoadFail(mUserId, new CampaignException("promotion not available"));
	}
}
