/*
 * Shows a bundled HTML page in a JavaScript-enabled WebView and exposes a JsObject to it as andjs.
 * Through it the page reads the device's Android ID and the three scores saved under DATA, or
 * shows a toast. Links outside the app's assets are handed to another app. Pausing finishes the
 * activity, and Back starts Attack_toho.
 */
package in.melbezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Granking extends Activity {
	WebView webView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.granking);

        webView = findViewById(R.id.webView1);
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        		setProgressBarIndeterminateVisibility(true);
        	}

        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		setProgressBarIndeterminateVisibility(false);
        	}

        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Asset URLs stay in this WebView; anything else opens through ACTION_VIEW, and
        		// returning true stops the WebView from also loading it.
        		if (url != null && url.startsWith("file:///android_asset/")) {
        			return false;
        		}
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        		startActivity(intent);
        		return true;
        	}
        });
        webView.getSettings().setJavaScriptEnabled(true);
        JsObject jsObj = new JsObject(this);
        webView.addJavascriptInterface(jsObj, "andjs");
        webView.loadUrl("file:///android_asset/index.html");

    }

    public void onPause() {
        super.onPause();

        // Because the activity finishes on any pause, leaving it and coming back always needs a
        // new launch.
        finish();
        }



	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = false;

		//戻るキーが押された時の動作
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//インテントオブジェクトを生成する
			Intent intent = new Intent(this.getApplicationContext(), Attack_toho.class);

			//サブ画面を起動する
			startActivity(intent);

			// Consuming Back skips the default handling, so this activity is not finished here;
			// other keys return false without calling super.
			ret = true;

		}else{
			ret = false;

		}


		return ret;
	}

	//JavaScriptからAndroid端末とデータをやり取えるためのクラス
	public class JsObject {
		private Context con;

		public JsObject (Context con) {
			this.con = con;
		}

		public void makeToast () {
			Toast.makeText(con, "焼けたよ～", Toast.LENGTH_LONG).show();
		}

		public String getID () {
			return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		public int getscore() {
			SharedPreferences strg = getSharedPreferences("DATA", MODE_PRIVATE);
			// Each score getter returns 0 when its key is absent.
			return strg.getInt("score",0);
		}

		public int getscore2 () {
			SharedPreferences strg = getSharedPreferences("DATA", Context.MODE_PRIVATE);
			return strg.getInt("score2",0);

		}

		public int getscore3 () {
			SharedPreferences strg = getSharedPreferences("DATA", Context.MODE_PRIVATE);
			return strg.getInt("score3",0);

		}
	}

}
