package com.solmelin.api;

/**
 * Each constant carries a lower-case event name, which getMessage returns. Changing the string
 * changes the reported name; renaming the constant does not.
 */
public enum TrackingType {
	
	TERMS_TRY 			("terms_try"),					// 약관을 시작한 시점
	TERMS_COMPLETE 		("terms_complete"),
	PRIVACY_TRY 		("privacy_try"),				// 개인정보보호정책 시작하는 시점
	PRIVACY_COMPLETE	("privacy_complete"),
	CDN_TRY 			("cdn_try"),					// 다운로드 시작하는 시점
	CDN_COMPLETE 		("cdn_complete"),				// 다운로드 종료하는 시점
	TUTORIAL_TRY 		("tutorial_try"),				// 튜토리얼 시작하는 시점
	TUTORIAL_COMPLETE	("tutorial_complete"),			// 튜토리얼 종료하는 시점
	FRIEND_ADD 			("friend_add"),					// 친구 추가 했을때
	FRIEND_REMOVE		("friend_remove"),				// 친구 삭제했을때
	VISIT_SHOP 			("visit_shop"),					// 상점 방문
	EXIT				("exit");						// 종료 했을때
	
	private String message;
    // enum 생성자
    private TrackingType(String message) {
        this.message = message;
    }
    public String getMessage() {
        return message;
    }
}
