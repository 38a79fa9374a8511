/*
 * Runs one T-Store in-app purchase in a title-less activity and reports the result to its starter.
 * onCreate picks the plugin environment, obtains the IapPlugin and calls requestPayment, which
 * builds the request from the app id and the mapped product id and sends it with a callback. On a
 * "0000" result the callback flattens the response into a receipt JSON, and onComplete returns it
 * under RESULT_FIRST_USER. Failures go through onErrorMessage with an "error" extra under
 * RESULT_OK. The plugin lives as long as the activity and is released in onDestroy.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;

import com.solmelin.api.Settings;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TStorePaymentActivity extends Activity {
	// T-Store API 연동을 위해 필요한 변수
	private static final String TAG = "TStoreActivity";
	private IapPlugin mPlugin = null;
	private String mAid = "";
	private String mRequestId = "";
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		String envir = "";
		
		mAid = Settings.get_appcode();
		// Only an in-app key of exactly "Y" on a debuggable build selects "development"; an empty
		// key, any other value or a non-debuggable build all select "release".
		if(!TextUtils.isEmpty(Settings.get_inappkey()) && Settings.get_inappkey().equals("Y")){
			if(Settings.is_debugable()){
				envir = "development";
			} else {
	        	envir = "release";
	        }
		} else {
			envir = "release";
		}		
		
        mPlugin = IapPlugin.getPlugin(TStorePaymentActivity.this, envir);
        
        requestPayment();
		
	}
	
	@Override
	protected void onDestroy() {
	    mPlugin.exit();
	    super.onDestroy();
	}
	
	 /**
     * 인앱결제 요청
     * 
     * @return true: 요청 성공, false: 요청 실패
     */
    private boolean requestPayment() {
        
    	String productId = Settings.get_productLists(Settings.get_productId());
    	
        // 요청 메시지 생성
        final String reqMsg = makeRequest(productId);
        
        // 요청 메시지를 핸들러로 전달
    	mUiHandler.obtainMessage(100, reqMsg).sendToTarget();
        
        // 요청 보내기
        Bundle resp = mPlugin.sendPaymentRequest(reqMsg, new IapPlugin.RequestCallback() {
            
            @Override
            public void onResponse(IapResponse data) {
                // Null or empty content only posts a message: no result is set and the activity is
                // not finished here.
                if (data != null && data.getContentLength() > 0) {
                    Response resp = ConverterFactory.getConverter().fromJson(data.getContentToString());
                    if (resp != null) {
                    	
                        // 커스텀하게 가공된 데이터 예제
                        StringBuffer sb = new StringBuffer() ;
                        sb.append("onResponse() \n") ;
                        sb.append("From:" + data.getContentToString()).append("\n") ;
                        sb.append("To:" + resp.toString()) ;
                        mUiHandler.obtainMessage(100, sb.toString()).sendToTarget();
                        
                        // The code is checked twice, on the converted Response and on the raw JSON
                        // parsed below, and both must be "0000" to reach onComplete.
                        if(resp.result.code.equals("0000") ) {
                        	try{
                        		JSONObject object = new JSONObject(data.getContentToString());           		
                        		JSONObject jsonObject = object.getJSONObject("result");
								
	                        	String errorCode = jsonObject.getString("code");
	                        	
	                        	if(errorCode.equals("0000")) {
	                        		String receipt = jsonObject.getString("receipt");        
	    							String txid = jsonObject.getString("txid");
	                        		JSONObject receiptObject = new JSONObject();
									try {
										receiptObject.put("txid", txid);
										receiptObject.put("code", jsonObject.getString("code"));
										receiptObject.put("signature", receipt);
										receiptObject.put("count", jsonObject.getString("count"));
										
										JSONArray productArray = jsonObject.getJSONArray("product");
			        				    	
				        				// Each product overwrites the same keys, so with two
				        				// products the receipt keeps only the second one's id,
				        				// kind, name and price.
				        				for (int i = 0; i < productArray.length(); i++) {
				                            JSONObject actor = productArray.getJSONObject(i);
			        				    	
					    					receiptObject.put("productid", actor.getString("id"));
											receiptObject.put("kind", actor.getString("kind"));
											receiptObject.put("name", actor.getString("name"));
											receiptObject.put("price", actor.getString("price"));
										}	
									} catch (JSONException e) {
										e.printStackTrace();
									}	    							
	                        		
	                        		onComplete(receiptObject.toString(), receipt);
	                        	} else {
	                        		onErrorMessage("결제 처리중 오류가 발생되었습니다.");
	                        		finish();
	                        	}
                        	}catch (JSONException e) {
	                    		e.printStackTrace();
	                    	}                          					
                        	// Also reached when the outer parse throws; in that case no result was
                        	// set, so the starter gets the default RESULT_CANCELED.
                        	finish();  
                        } else {
                        	onErrorMessage("결제 처리중 오류가 발생되었습니다.");
                        	finish();
                        }
                    } else {
                        mUiHandler.obtainMessage(100, "onResponse() invalid response data").sendToTarget();
                    }
                } else {
                    mUiHandler.obtainMessage(100, "onResponse() response data is null").sendToTarget();
                }
            }
            
            @Override
            public void onError(String reqid, String code, String msg) {
                // The plugin's own message text becomes the error returned to the starter.
                onErrorMessage(msg);
                finish();  
            }
        });
        
        // The request counts as accepted only when the returned Bundle holds a non-empty "req.id";
        // onCreate does not use this boolean.
        if (resp != null) {
            mRequestId = resp.getString("req.id");
            if (mRequestId != null && mRequestId.length() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 비동기 호출 메시지를 처리하기 위한 핸들러로서 UI 쓰레드에서 처리될 수 있는 작업을 수행한다.
     */
    private Handler mUiHandler = new Handler() {
        
        @Override
        public void handleMessage (Message msg ) {
            switch (msg.what) {
                case 100:
                    break;
                // Case 101 expects a Response in obj and builds a local appid/txid/signdata JSON
                // object from it.
                case 101:
                    Response rdo01 = (Response) msg.obj ;
                    
                    JSONObject json = new JSONObject();
                    try {
                        json.put("appid", mAid.toString());
                        json.put("txid", rdo01.result.txid);
                        json.put("signdata", rdo01.result.receipt);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Failed while composing json data for verification receipt.");
                    }
                    
                    break ;
                default:
                    break;
                    
            }
        }
    };
    
    
    /**
     * Sets RESULT_OK with only an "error" extra and finishes, so the finish calls after it in
     * onResponse repeat a finish already issued.
     */
    private void onErrorMessage(String error)
    {
    	// 결과값 전송 해야 함
		Bundle params = new Bundle();
		
		
		params.putString("error", error);
		Intent i = new Intent();
		i.putExtras(params);
		
		// 오류는 -1, 성공은 1 로 전달한다
		setResult(RESULT_OK, i);
		this.finish();	
    }
    
    /**
     * Re-parses the receipt JSON and replaces its "name" with Base64 of the name's bytes in the
     * default charset; Base64.DEFAULT appends a newline, so "Gem" becomes "R2Vt\n".
     */
    private void onComplete(String receitData, String signature)
    {
    	JSONObject json = null;
    	try {
			json = new JSONObject(receitData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	if(json!=null) {
    		String productName = json.optString("name");
    		String str = Base64.encodeToString(productName.getBytes(), Base64.DEFAULT);
    		try {
				json.put("name", str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    	// 결과값 전송 해야 함
		Bundle params = new Bundle();
		
		
		// json is non-null here because the only caller passes the output of JSONObject.toString,
		// which parses back.
		params.putString("receipt", json.toString());
		params.putString("signature", signature);
		
		
		
		params.putString("productid", Settings.get_productId());
		params.putString("serverid", Settings.get_serverid());
		params.putString("orderid", Settings.get_order_id());
		
		Intent i = new Intent();
		i.putExtras(params);
		
		setResult(RESULT_FIRST_USER, i);
		this.finish();
    }
    
    /**
     * 결제 시 사용할 요청메시지 생성
     * 
     * @param mPid Product-ID
     * @return 요청메시지 문자열
     */
    private String makeRequest(String mPid) {
        // The product id is trimmed, so " abc " is sent as "abc", and tid and bpinfo are sent
        // empty.
        ParamsBuilder pb = new ParamsBuilder();
        pb.put("appid", mAid).put("product_id", mPid.toString().trim());
        pb.put("tid", "");
        pb.put("bpinfo", "");
        return pb.build();
    }
}
