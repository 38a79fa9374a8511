/*
 * Returns Chinese-language text for every code declared in MultiLanguageMessage, mirroring
 * MultiLanguageKorean case for case in one switch. The currency code gives the ISO 4217 code TWD.
 * The welcome, gift and invite results are String.format patterns with one %s. The three social
 * codes choose wording from mLoginType, and unknown codes fall back to an English marker.
 */
package com.solmelin.api;

public class MultiLanguageTaiwan extends MultiLanguageMessage{

	@Override
	public String getMessage(int nIndex) {
		// Starts empty. Only MESSAGE_SOCIAL_UNREGISTER with a login type other than
		// Ilovegame.LOGINTYPE.KAKAO returns it unchanged, since every other path assigns a
		// literal.
		String sRet = "";
		
		switch (nIndex) {
			case MESSAGE_CURRENCY:
				// ISO 4217 currency code, returned as data rather than display text.
				sRet = "TWD";
				break;
			case MESSAGE_INIT_FAILED_SDK:
				sRet =  "沒有進行服務初始化。請稍後再試。";
				break;
			case MESSAGE_LOGIN_CANCELLED:
				sRet = "註冊取消";
				break;
			case MESSAGE_CHECK_NETWORK_STATUS:
				sRet = "請查看您的網络\uf99a接";
				break;
			case MESSAGE_UPDATE_INFO:
				sRet = "更新内容";
				break;
			case MESSAGE_UPDATE_CONTENT:
				// The \n breaks the prompt into two lines when shown.
				sRet = "' 有新的版本，\n您確定要到市場更新嗎？";
				break;
			case MESSAGE_CONFIRM:
				sRet = "確認";
				break;
			case MESSAGE_CANCEL:
				sRet = "取消";
				break;
			case MESSAGE_TRY_AGAIN:
				sRet = "發生臨時的系統錯誤，請再試一次";
				break;
			case MESSAGE_USER_CANCELLED: 
				sRet = "被取消";
				break;
			case MESSAGE_EVENT: 
				sRet = "活動";
				break;
			case MESSAGE_RULE:
				sRet = "使用條款";
				break;
			case MESSAGE_COMMUNITY:
				sRet = "社群論壇";
				break;
			case MESSAGE_HELP_DESK:
				sRet = "客服中心";
				break;
			case MESSAGE_TICKET: 
				sRet = "虛寶";
				break;
			case MESSAGE_AGREEMENT: 
				sRet = "使用條款與隱私權政策";
				break;
			case MESSAGE_DONTSHOW_DAY:
				sRet = "今日不再提示";
				break;
			case MESSAGE_BROWSERACTIVITY_CLOSE: 
				sRet = "關閉";
				break;
			case MESSAGE_BROWSERACTIVITY_FIRSTPAGE: 
				sRet = "初次頁面";
				break;
			case MESSAGE_NOT_ENOUGHDATA: 
				sRet = "缺少需要的數據";
				break;
			case MESSAGE_EXIT: 
				sRet = "終止";
				break;
			case MESSAGE_EXIT_MESSAGE: 
				sRet = "確定終止嗎？";
				break;
			case MESSAGE_YES:
				sRet = "是";
				break;
			case MESSAGE_NO:
				sRet = "否";
				break;
			case MESSAGE_CANCELING: 
				sRet = "取消";
				break;
			case MESSAGE_EXITING: 
				sRet = "終止";
				break;	
			case MESSAGE_AGREEMENT_QUESTION:
				sRet = "是否同意遊戲條款？";
				break;
			case MESSAGE_AGREEMENT_AGREE:
				sRet = "同意";
				break;
			case MESSAGE_AGREEMENT_SHOWAGREE:
				sRet = "查看條款";
				break;
			case MESSAGE_WELCOME:
				sRet = "歡迎回來！";
				break;
			case MESSAGE_WELCOMEMSG:
				// A String.format pattern; the single %s is replaced inside the brackets.
				sRet = "玩家[%s]進入了遊戲";
				break;
			case MESSAGE_BROWSERACTIVITY_BACK:
				sRet = "返回";
				break;
			case MESSAGE_PURCHASE_USER_CANCELLED:
				sRet = "儲值被取消";
				break;
			case MESSAGE_PURCHASE_ERROR:
				sRet = "儲值過程中發生問題。\n請稍後再試";
				break;
			case MESSAGE_PURCHASE_NEED_INSTALL_STORE:
				sRet = "該商店有更新或者沒有安裝，因此付清被取消";
				break;
			case MESSAGE_MOVE_TO_COMMUNITY:
				sRet = "前往到論壇";
				break;
			case MESSAGE_GOOGLE_INFO_ERROR:
				sRet = "領取google用戶信息時出現錯誤";
				break;
			case MESSAGE_GOOGLE_NEED_TO_UPDATE:
				sRet = "Google Play Store版本過低，請更新到最新後再試";
				break;
			case MESSAGE_CONNECT_LINK_FACEBOOK:
				sRet = "已繫結Facobok賬號";
				break;
			case MESSAGE_CONNECT_LINK_GOOGLE:
				sRet = "已繫結Google賬號";
				break;
			case MESSAGE_DISCONNECT_LINK_FACEBOOK:
				sRet = "解除了與Facebook賬號的繫結";
				break;
			case MESSAGE_DISCONNECT_LINK_GOOGLE:
				sRet = "解除了Google賬號的繫結";
				break;
			// Case order differs from MultiLanguageKorean. Java matches cases by value, so only
			// each code's presence matters, not where it sits.
			case MESSAGE_LOGOUT:
				sRet = "确定要退出游戏吗？";
				break;
			case MESSAGE_UNREGISTER:
				sRet = "删除账号会把目前所有服的所有角色，角色身上的物品，充值币全部删除，并且无法复原。确定要删除吗？";
				break;
			case MESSAGE_SOCIAL_SENDGIFT:
				// The break inside this login-type switch leaves only the inner switch, and the
				// outer break after it keeps control from falling into the
				// MESSAGE_SOCIAL_SENDINVITE case. The default arm comes last, so it needs no
				// break.
				switch (mLoginType)
				{
					
					case Ilovegame.LOGINTYPE.KAKAO:
						sRet = "确定要是使用kakaotalk，对\"%s\"好友发送送礼信息吗？";
						break;
					default:
						sRet = "确定要对\"%s\"好友发送送礼信息吗？";
				}
				break;
			case MESSAGE_SOCIAL_SENDINVITE:
				switch (mLoginType)
				{
					
					case Ilovegame.LOGINTYPE.KAKAO:
						sRet = "确定要使用kakaotalk，对\"%s\"好友发送信息吗？";
						break;
					default:
						sRet = "确定要对\"%s\"好友发送邀请信息吗？";
				}
				break;
			case MESSAGE_SOCIAL_SENDMESSAGEBLOCK_0:
				sRet = "确定要拒绝接受好友发送的礼物吗？";
				break;
			case MESSAGE_SOCIAL_SENDMESSAGEBLOCK_1:
				sRet = "确定要接受好友发送的礼物吗？";
				break;
			case MESSAGE_SOCIAL_UNREGISTER:
				// There is no default arm, so for any login type but Ilovegame.LOGINTYPE.KAKAO the
				// method returns the initial empty string.
				switch (mLoginType)
				{
				
					case Ilovegame.LOGINTYPE.KAKAO:
						sRet = "Kakao账号跟kakaotalk账号连接断开。请在Kakaotalk连接账号。";
						break;
				}
				
				break;
			case MESSAGE_DETECT_HACKAPP:
				sRet = "检查到非法工具。游戏将会结束。";
				break;
			// Reached only by codes that MultiLanguageMessage does not declare, such as 3 or 50,
			// because every declared code has a case above. Every path therefore returns a
			// non-null string.
			default:
				sRet = "Translate error!";
				break;
		}
		
		return sRet;
	}

}
