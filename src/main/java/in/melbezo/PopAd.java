/*
 * Fetches a popup ad's icon, message, title and on/off text from four URLs built from the app
 * number, then shows them in an AlertDialog whose positive button opens the ad page. add_ad does
 * the network reads on a new thread and posts the dialog work to mHandler, so results pass between
 * the threads through the fields. A failed fetch leaves a field at its previous value, and a short
 * on/off text suppresses the dialog.
 */
package in.melbezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class PopAd{
	private Context mContext;
	private Bitmap adBitmap;
	/**
	 * Bound to the Looper of the constructing thread, so PopAd must be created on a thread that
	 * has one, such as the main thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * conect_text appends to these values, so a second add_ad call puts the new text after the
	 * old.
	 */
	private String message = new String();
	private String title = new String();
	private String[] ad_url;
	private String apps;
	private String onoff = new String();


	public PopAd(Context con,String app_no){
		mContext = con;
		apps = app_no;
		// add_ad reads these by index: 0 image, 1 message, 2 title, 3 on/off.
		ad_url = new String[]{
				"http://ads.example/touhou/ad_popup1/"+apps+"/img/icon.png",
				"http://ads.example/touhou/ad_popup1/"+apps+"/message.txt",
				"http://ads.example/touhou/ad_popup1/"+apps+"/title.txt",
				"http://ads.example/touhou/ad_popup1/"+apps+"/onoff.txt"
		};
	}
	public void add_ad(int d_x,int d_y,final Activity ap){
		new Thread(new Runnable() {
			public void run() {
				// The fetches run on the new thread; the posted Runnable runs on the Looper of the
				// thread that created PopAd, so the dialog happens there.
				adBitmap = conect_bitmap(adBitmap,ad_url[0]);
				message = conect_text(message,ad_url[1]);
				title = conect_text(title,ad_url[2]);
				onoff = conect_text(onoff,ad_url[3]);
				mHandler.post(new Runnable() {
					public void run() {
						// The trimmed on/off text needs at least two characters; a failed fetch
						// leaves it empty, and then nothing is shown.
						if(onoff.length() > 1){
							float width_p = ap.getResources().getDisplayMetrics().widthPixels;
							float height_p = ap.getResources().getDisplayMetrics().heightPixels;
							// d_x and d_y are in 480x800 design units; on a 1080-pixel-wide
							// display w_p is 2.25, so d_x=100 becomes 225 pixels.
							float w_p = width_p / 480;
							float h_p = height_p / 800;
							if(adBitmap != null){
								adBitmap = Bitmap.createScaledBitmap(adBitmap,(int)(d_x*w_p),(int)(d_y*h_p),true);
							}
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
							ImageView iv = new ImageView(mContext);
							iv.setImageBitmap(adBitmap);
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
							iv.setAdjustViewBounds(true);
							Dialog dialog = new Dialog(mContext);
							dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
							alertDialog.setView(iv);
							alertDialog.setTitle(title);
							alertDialog.setMessage(message);
							alertDialog.setPositiveButton("インストールする", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Log.d("AlertDialog", "Positive which :" + which);
										Uri uri = Uri.parse("http://ads.example/touhou/ad_popup1/"+apps+"/url/ctcount/?id=ad");
										Intent i = new Intent(Intent.ACTION_VIEW, uri);
										mContext.startActivity(i);
								}
							});
							alertDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Log.d("AlertDialog", "Negative which :" + which);
								}
							});
							alertDialog.show();
						}
					}
				});
			}
		}).start();

	}

	public Bitmap conect_bitmap(Bitmap b_bitmap,String ad_url){
		try {
			URL url = new URL(ad_url);
			HttpURLConnection c = (HttpURLConnection)url.openConnection();
			c.setDoInput(true);
			c.setConnectTimeout(1000);
			c.connect();
			InputStream ins  = c.getInputStream();
			// decodeStream gives null for undecodable data; on an IOException the passed-in bitmap
			// is returned unchanged.
			b_bitmap = BitmapFactory.decodeStream(ins);
			ins.close();
		} catch (IOException e) {
		}
		return b_bitmap;
	}

	public String conect_text(String t_text,String ad_url){
		try {
			URL url = new URL(ad_url);
			HttpURLConnection c = (HttpURLConnection)url.openConnection();
			c.setDoInput(true);
			c.setConnectTimeout(500);
			c.connect();
			InputStream ins  = c.getInputStream();
			InputStreamReader reader = new InputStreamReader(ins);
			char[] buf = new char[512];
			int n;
			// Reads 512-char chunks in the default charset until read returns -1; an IOException
			// mid-read keeps the text appended so far, untrimmed.
			while((n = reader.read(buf)) > 0){
			t_text += new String(buf, 0, n);
			}
			t_text = t_text.trim();
			ins.close();
		} catch (IOException e) {
		}
		return t_text;
	}
}
