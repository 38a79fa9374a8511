/*
 * Returns the Korean text for a message code declared in MultiLanguageMessage, using one switch
 * over every code that class declares. The currency code yields an ISO 4217 code rather than a
 * sentence. Several results are String.format patterns with one %s. The three social codes pick
 * their wording from mLoginType, so setLoginType should be called before asking for them.
 */
package com.solmelin.api;

public class MultiLanguageKorean extends MultiLanguageMessage{

	@Override
	public String getMessage(int nIndex) {
		// Every matched case overwrites this. It survives only when an inner login-type switch
		// matches no arm, as under MESSAGE_SOCIAL_UNREGISTER.
		String sRet = "";
		
		switch (nIndex) {
			case MESSAGE_CURRENCY:
				// ISO 4217 code for the won, returned as data rather than display text.
				sRet = "KRW";
				break;
			case MESSAGE_INIT_FAILED_SDK:
				sRet =  "서비스를 초기화하지 못했습니다. 잠시 후 다시 시도해주세요.";
				break;
			case MESSAGE_LOGIN_CANCELLED:
				sRet = "로그인을 취소 하였습니다.";
				break;
			case MESSAGE_CHECK_NETWORK_STATUS:
				sRet = "네트워크 상태를 확인해주십시오.";
				break;
			case MESSAGE_UPDATE_INFO:
				sRet = "업데이트 안내";
				break;
			case MESSAGE_UPDATE_CONTENT:
				// The \n splits the dialog body onto two lines when shown.
				sRet = "' 새로운 버전이 존재합니다.\n앱 마켓으로 이동 하시겠습니까?";
				break;
			case MESSAGE_CONFIRM:
				sRet = "확인";
				break;
			case MESSAGE_CANCEL:
				sRet = "취소";
				break;
			case MESSAGE_TRY_AGAIN:
				sRet = "일시적인 오류가 발생했습니다. 다시 시도해주십시오.";
				break;
			case MESSAGE_USER_CANCELLED: 
				sRet = "취소되었습니다.";
				break;
			case MESSAGE_EVENT: 
				sRet = "이벤트";
				break;
			case MESSAGE_RULE:
				sRet = "이용약관";
				break;
			case MESSAGE_COMMUNITY:
				sRet = "커뮤니티";
				break;
			case MESSAGE_HELP_DESK:
				sRet = "고객센터";
				break;
			case MESSAGE_TICKET: 
				sRet = "티켓";
				break;
			case MESSAGE_AGREEMENT: 
				sRet = "이용약관 및 개인정보 보호정책";
				break;
			case MESSAGE_DONTSHOW_DAY:
				sRet = "하루동안 보지 않음";
				break;
			case MESSAGE_BROWSERACTIVITY_CLOSE: 
				sRet = "닫기";
				break;
			case MESSAGE_BROWSERACTIVITY_FIRSTPAGE: 
				sRet = "첫 페이지 입니다.";
				break;
			case MESSAGE_NOT_ENOUGHDATA: 
				sRet = "데이터가 부족합니다.";
				break;
			case MESSAGE_EXIT: 
				sRet = "종료";
				break;
			case MESSAGE_EXIT_MESSAGE: 
				sRet = "게임을 종료하시겠습니까?";
				break;
			case MESSAGE_YES:
				sRet = "예";
				break;
			case MESSAGE_NO:
				sRet = "아니요";
				break;
			case MESSAGE_CANCELING: 
				sRet = "취소하기";
				break;
			case MESSAGE_EXITING: 
				sRet = "종료하기";
				break;	
			case MESSAGE_AGREEMENT_QUESTION:
				sRet = "게임 이용 약관에 동의 하시겠습니까?";
				break;
			case MESSAGE_AGREEMENT_AGREE:
				sRet = "동의";
				break;
			case MESSAGE_AGREEMENT_SHOWAGREE:
				sRet = "약관 동의 보기";
				break;
			case MESSAGE_WELCOME:
				sRet = "환영합니다!";
				break;
			case MESSAGE_WELCOMEMSG:
				// A String.format pattern with one %s; shown unformatted, the literal %s appears
				// between the brackets.
				sRet = "[%s]님이 로그인 하셨습니다.";
				break;
			case MESSAGE_BROWSERACTIVITY_BACK:
				sRet = "뒤로";
				break;
			case MESSAGE_PURCHASE_USER_CANCELLED:
				sRet = "결제가 취소되었습니다.";
				break;
			case MESSAGE_PURCHASE_ERROR:
				sRet = "결제 시도 중 문제가 발생하였습니다.\n잠시 후 다시 시도해주세요.";
				break;
			case MESSAGE_PURCHASE_NEED_INSTALL_STORE:
				sRet = "해당 스토어가 업데이트 되었거나 설치 되지 않아 결제가 취소되었습니다.";
				break;
			case MESSAGE_MOVE_TO_COMMUNITY:
				sRet = "커뮤니티로 이동";
				break;
			case MESSAGE_GOOGLE_INFO_ERROR:
				sRet = "구글 사용자정보를 가져오는데 문제가 발생했습니다.";
				break;
			case MESSAGE_GOOGLE_NEED_TO_UPDATE:
				sRet = "구글 스토어 버전이 낮습니다. 업데이트 후 다시 시도 해주세요.";
				break;
			case MESSAGE_LOGOUT:
				sRet = "로그아웃을 하시겠습니까?";
				break;
			case MESSAGE_UNREGISTER:
				sRet = "회원탈퇴시 결제정보를 포함한 게임내 모든 정보가 즉시 삭제되며 복구가 불가능합니다. 정말로 탈퇴하시겠습니까?";
				break;
			case MESSAGE_SOCIAL_SENDGIFT:
				// Wording depends on the login type stored through setLoginType. The break inside
				// ends only this inner switch, so the outer break after it is what stops
				// fall-through into MESSAGE_SOCIAL_SENDINVITE.
				switch (mLoginType) {

				case Ilovegame.LOGINTYPE.KAKAO:
					sRet = "카카오톡으로 \"%s\"님께 선물 메시지를 보내시겠습니까?";
					break;
				default:
					// Any login type other than Ilovegame.LOGINTYPE.KAKAO gets this generic
					// wording, also a one-%s pattern. Being the last arm, it needs no break.
					sRet = "\"%s\"님께 선물 메시지를 보내시겠습니까?";
				}
				break;
			case MESSAGE_SOCIAL_SENDINVITE:
				switch (mLoginType) {

				case Ilovegame.LOGINTYPE.KAKAO:
					sRet = "\"%s\"님께 카카오톡으로 메시지를 보내겠습니까?";
					break;
				default:
					sRet = "\"%s\"님께 초대 메시지를 보내겠습니까?";
				}
				break;
			case MESSAGE_SOCIAL_SENDMESSAGEBLOCK_0:
				sRet = "친구로부터 선물을 받도록 설정하시겠습니까?";
				break;
			case MESSAGE_SOCIAL_SENDMESSAGEBLOCK_1:
				sRet = "친구로부터 선물을 받지 않도록 설정하시겠습니까?";
				break;
			case MESSAGE_SOCIAL_UNREGISTER:
				// There is no default arm, so for any login type but Ilovegame.LOGINTYPE.KAKAO the
				// method returns the empty string sRet started with.
				switch (mLoginType) {

				case Ilovegame.LOGINTYPE.KAKAO:
					sRet = "카카오계정과 카카오톡 계정의 연결이 끊긴 상태입니다. 카카오톡에서 계정 연동을 하세요.";
					break;
				}
				break;
			case MESSAGE_CONNECT_LINK_FACEBOOK:
				sRet = "페이스북 계정이 연동 되었습니다.";
				break;
			case MESSAGE_CONNECT_LINK_GOOGLE:
				sRet = "구글 계정이 연동 되었습니다.";
				break;
			case MESSAGE_DISCONNECT_LINK_FACEBOOK:
				sRet = "페이스북 계정이 연동 해제 되었습니다.";
				break;
			case MESSAGE_DISCONNECT_LINK_GOOGLE:
				sRet = "구글 계정이 연동 해제 되었습니다.";
				break;
			case MESSAGE_DETECT_HACKAPP:
				sRet = "인증되지 않은 프로그램이 감지되었습니다. 게임을 종료합니다.";
				break;
			// Only codes that MultiLanguageMessage does not declare reach here, because every
			// declared code has a case above. Examples are 3 or 50 from the gaps in the numbering.
			// Such codes get this English marker instead of null.
			default:
				sRet = "Translate error!";
				break;
		}
		
		return sRet;
	}

}
