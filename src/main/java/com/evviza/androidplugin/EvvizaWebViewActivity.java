/*
 * Full-screen web page shown on top of Unity, launched by EvvizaActivity with a URL, an optional
 * POST body and a callback target. onCreate reads the extras, inflates the layout that the app
 * resource named "webview" provides, and calls OpenWebView to load the page. OpenWebView also
 * wires the optional close button. Both closing paths, Back and the close button, send
 * WebviewClosed to the callback target before the activity finishes.
 */
package com.evviza.androidplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import org.apache.http.util.EncodingUtils;

public class EvvizaWebViewActivity extends Activity {
	public static final String PARAM_LAYOUT = "layout";
	public static final String PARAM_MAIN = "webview";
	public static final String PARAM_DEF_TYPE = "id";
	public static final String PARAM_WEBVIEW = "webView";
	public static final String PARAM_CLOSE_BUTTON = "closeButton";
	public static final String PARAM_IS_POST = "IS_POST";
	public static final String PARAM_POST_DATA = "POST_DATA";
	public static final String PARAM_URL = "URL";
	public static final String PARAM_CALLBACK_FUNCTION = "WebviewClosed";
	public static final String PARAM_CHAR_TYPE = "BASE64";
	
	private WebView webView;
	private Button closeButton;
	private boolean isPost = false;
	private String callbackTarget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing IS_POST extra defaults to true, so an intent built without it is treated as a
		// POST.
		isPost = intent.getBooleanExtra(PARAM_IS_POST, true);
		String url = intent.getStringExtra(PARAM_URL);
		callbackTarget = intent.getStringExtra(EvvizaActivity.PARAM_CALLBACK_TARGET);
		// Resources are looked up by name at run time, so the host app must ship a layout named
		// "webview"; the lookup returns 0 when it is absent.
		int layoutID = getResources().getIdentifier(PARAM_MAIN, PARAM_LAYOUT,this.getPackageName());
		
		if(isPost){
			setContentView(layoutID);
			String postData = intent.getStringExtra(PARAM_POST_DATA);
			OpenWebView(url,postData,isPost);
		}else{
			setContentView(layoutID);
			OpenWebView(url,null,isPost);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is routed through onBackPressed so that the Unity callback fires, and consumed
		// here so that its key-up does not handle it again.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Unity is notified with an empty message, so the receiver learns only that the page
		// closed.
		UnityPlayer.UnitySendMessage(callbackTarget, PARAM_CALLBACK_FUNCTION, "");
		this.finish();
	}
	
	private class WebViewClient extends android.webkit.WebViewClient {
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
		 // Returning true after loading the URL here keeps link navigation inside this WebView
		 // rather than handing it to another app.
		 view.loadUrl(url);
		 return true;
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void OpenWebView(String url, String postData,boolean isPost)
	{
		// The view IDs are resolved by the names "webView" and "closeButton". A layout without
		// either view simply skips the web page or the button, since each is null-checked below.
		int webViewID = getResources().getIdentifier(PARAM_WEBVIEW,PARAM_DEF_TYPE,this.getPackageName());
		int closeButtonID = getResources().getIdentifier(PARAM_CLOSE_BUTTON,PARAM_DEF_TYPE,this.getPackageName());
		webView = findViewById(webViewID);			
		
		if(webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			if(isPost){
				
				// The POST body is the postData string turned into bytes with the charset named by
				// PARAM_CHAR_TYPE and sent as the request body.
				webView.postUrl(url,EncodingUtils.getBytes(postData, PARAM_CHAR_TYPE));
				
			}else{
				webView.loadUrl(url);
			}
		}
		
		//close 버튼 세팅
		closeButton = findViewById(closeButtonID);
		if(closeButton != null){
			closeButton.setOnClickListener(new Button.OnClickListener(){
				
				@Override
				public void onClick(View view) {
					// Mirrors onBackPressed, so Unity gets the same WebviewClosed message however
					// the page is closed.
					UnityPlayer.UnitySendMessage(callbackTarget, PARAM_CALLBACK_FUNCTION, "");
					finish();
				}
			});
		}
	}
}
