/*
 * Draws up to four ad bitmaps in one horizontal row and, on a touch, opens the web page tied to
 * the slot under the finger. The public fields are the whole interface: a caller fills myBitmap,
 * ad_n, a_dx, a_dy and a_s. Both onDraw and onTouchEvent compute slot bounds from those same
 * values, so the drawn areas and the touchable areas stay aligned.
 */
package in.melbezo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

public class Adview extends View{
	Context mContext;
	public Bitmap myBitmap[] = new Bitmap[4];
	Paint paint = new Paint();
	public int a_s;
	/**
	 * Index of the last slot drawn: 0 draws one bitmap, 3 draws all four, and values above 3 add
	 * nothing more.
	 */
	public int ad_n;
	/**
	 * Only index 0 of a_dx and a_dy is read here; it sets the width and height shared by every
	 * slot.
	 */
	public int a_dx[] = new int[4];
	public int a_dy[] = new int[4];


	public Adview(Context con){
		super(con);
		mContext = con;


	}


	protected void onDraw(Canvas c){
		if(myBitmap[0] != null){
			int w = myBitmap[0].getWidth();
			int h = myBitmap[0].getHeight();
			// The source rectangle comes from the first bitmap and is reused for every slot, so
			// each bitmap is scaled as if it had that size.
			Rect src = new Rect(0, 0, w, h);
			for(int i = 0; i <= ad_n; i++){
			switch(i){
		case 0:
			final Rect dst1 = new Rect(0, 0, a_dx[0], a_dy[0]);
			c.drawBitmap(myBitmap[i], src, dst1, paint);
			break;

		case 1:
			// Slot k starts at k*(a_dx[0]+a_s) and is a_dx[0] wide; with a_dx[0]=100 and a_s=10,
			// slot 1 covers x 110 to 210.
			final Rect dst2 = new Rect(a_dx[0]+a_s, 0, a_dx[0]*2+a_s, a_dy[0]);
			c.drawBitmap(myBitmap[i], src, dst2, paint);
			break;

		case 2:
			final Rect dst3 = new Rect((a_dx[0]*2)+(a_s*2), 0, (a_dx[0]*3)+(a_s*2), a_dy[0]);
			c.drawBitmap(myBitmap[i], src, dst3, paint);
			break;

		case 3:
			final Rect dst4 = new Rect((a_dx[0]*3)+(a_s*3), 0, (a_dx[0]*4)+(a_s*3), a_dy[0]);
			c.drawBitmap(myBitmap[i], src, dst4, paint);
			break;

			}
			}

		}

	}


	public boolean onTouchEvent(MotionEvent event){
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Touch bands are the slots as drawn, gap a_s included. The bounds are strict, so a touch
			// exactly on an edge opens nothing.
			if(x > 0 && x < a_dx[0] && y > 0 && y < a_dy[0]){
				Uri uri = Uri.parse("http://ads.example/touhou/adnet/apps62/ctcount/?id=ad1");
				// intentにアクションとuriを設定
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				// アクティビティの起動
				mContext.startActivity(i);

			}
			else if(x > a_dx[0]+a_s && x < a_dx[0]*2+a_s && y > 0 && y < a_dy[0]){
				Uri uri = Uri.parse("http://ads.example/touhou/adnet/apps62/ctcount/?id=ad2");
				// intentにアクションとuriを設定
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				// アクティビティの起動
				mContext.startActivity(i);
			}
			else if(x > (a_dx[0]*2)+(a_s*2) && x < (a_dx[0]*3)+(a_s*2) && y > 0 && y < a_dy[0]){
				Uri uri = Uri.parse("http://ads.example/touhou/adnet/apps62/ctcount/?id=ad3");
				// intentにアクションとuriを設定
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				// アクティビティの起動
				mContext.startActivity(i);
			}
			else if(x > (a_dx[0]*3)+(a_s*3) && x < (a_dx[0]*4)+(a_s*3) && y > 0 && y < a_dy[0]){
				Uri uri = Uri.parse("http://ads.example/touhou/adnet/apps62/ctcount/?id=ad4");
				// intentにアクションとuriを設定
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				// アクティビティの起動
				mContext.startActivity(i);
			}

		}
		// Returning false declines the gesture, so this view acts only on the down event.
		return false;
	}


}
