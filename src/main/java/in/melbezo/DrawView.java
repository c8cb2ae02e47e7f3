/*
 * Renders the current screen of the Attack_toho activity: a full-screen background picked from its
 * flags and, on the gallery screen, two gallery tiles, a space image, a return button and the
 * saved score. Layout is written for a 480x800 design. The constructor stores per-axis scale
 * factors on the activity. drawImage recomputes act.p and act.q from the decoded background on
 * every draw, before it uses them to place the gallery items.
 */
package in.melbezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

class DrawView extends View {
	Bitmap img;
	Bitmap img2;
	int gallery;
	Rect src, dst;
	private Attack_toho act;
	int score;
	Bitmap spase;
	int display_width;
	int display_height;
    double title_width;
    double title_height;
    float title_view;
    float title_black;



    public DrawView(Context c) {
        super(c);
        // The context must be an Attack_toho, or the cast fails. A 1080x1920 display gives w=2.25
        // and h=2.4.
        act = (Attack_toho)c;

        act.w = act.width/480f;
        act.h = act.height/800f;

    }





    public void onDraw(Canvas canvas) {


    canvas.drawColor(Color.BLACK);



		drawImage(canvas);



    }

    /**
     * The flag checks run in order and a later match overwrites img, so view_flag wins over
     * gallery_flag. When no flag is set, img keeps the last bitmap loaded.
     */
    private void drawImage(Canvas canvas) {

    	if(act.title_flag){
    		img = BitmapFactory.decodeResource(getResources(), R.drawable.title);
    	}
    	if(act.menu_flag){
    		if(act.chara_flag1){
    			img = BitmapFactory.decodeResource(getResources(), R.drawable.menu);
    		}
    		else if(act.chara_flag2){
    			img = BitmapFactory.decodeResource(getResources(), R.drawable.menu2);
    		}
    	}
    	if(act.gallery_flag){
    		img = BitmapFactory.decodeResource(getResources(), R.drawable.gallery);
    	}
    	if(act.view_flag){
    		img = BitmapFactory.decodeResource(getResources(), gallery);
    	}


        int bitmap_width = img.getWidth();
        int bitmap_height = img.getHeight();
        display_width = act.width;
        display_height = act.height;

        title_width = (double)display_width / bitmap_width;
        title_height = (double)display_height / bitmap_height;


        // title_view is the smaller ratio, which is the fit scale, and title_black is the leftover
        // length on the other axis: a 480x800 bitmap on 1080x1920 gives 2.25 and 1920-1800=120.
        if(title_width >= title_height){
        	title_view = (float)title_height;
        	title_black = display_width - (bitmap_width * title_view);
        }

        else{
        	title_view = (float)title_width;
        	title_black = display_height - (bitmap_height * title_view);
        }

    	// p and q stay unequal, so gallery rectangles stretch each axis separately.
    	act.p = (float)title_width;
    	act.q = (float)title_height;

        src = new Rect(0, 0, 480, 800);
        // The source is fixed at 480x800 and the destination is that size times w and h, which
        // spans the full display.
        dst = new Rect(0, 0, (int)(480*act.w), (int)(800*act.h));
        canvas.drawBitmap(img, src, dst, null);



    	if(act.gallery_flag){
            SharedPreferences.Editor e = act.pref.edit();
            int[] g_flag={act.pref.getInt("gallery1", 0),
            			act.pref.getInt("gallery2", 0),
            			act.pref.getInt("gallery3", 0)};
            score = act.pref.getInt("score", 0);
            e.commit();

    		// A flag of 0 shows the locked placeholder and 1 the unlocked picture; any other value
    		// reuses whatever img2 last held.
    		if(g_flag[0] == 0){
    			img2 = BitmapFactory.decodeResource(getResources(), R.drawable.gallery_back_30000);
    		}
    		else if(g_flag[0] == 1){
    			img2 = BitmapFactory.decodeResource(getResources(), R.drawable.gallery1);
    		}

            src = new Rect(0, 0, bitmap_width, bitmap_height);
            // gal1, gal2, space and top hold left, top, right and bottom in design units, scaled
            // here by p and q.
            dst = new Rect((int)(act.gal1[0]*act.p), (int)(act.gal1[1]*act.q), (int)(act.gal1[2]*act.p), (int)(act.gal1[3]*act.q));
            canvas.drawBitmap(img2, src, dst, null);

    		if(g_flag[1] == 0){
    			img2 = BitmapFactory.decodeResource(getResources(), R.drawable.gallery_back_60000);
    		}
    		else if(g_flag[1] == 1){
    			img2 = BitmapFactory.decodeResource(getResources(), R.drawable.gallery2);
    		}

            src = new Rect(0, 0, bitmap_width, bitmap_height);
            dst = new Rect((int)(act.gal2[0]*act.p), (int)(act.gal2[1]*act.q), (int)(act.gal2[2]*act.p), (int)(act.gal2[3]*act.q));
            canvas.drawBitmap(img2, src, dst, null);

            img2 = BitmapFactory.decodeResource(getResources(), R.drawable.gallery_space_a);

            src = new Rect(0, 0, 420, 200);
            dst = new Rect((int)(act.space[0]*act.p), (int)(act.space[1]*act.q), (int)(act.space[2]*act.p), (int)(act.space[3]*act.q));
            canvas.drawBitmap(img2, src, dst, null);


            img2 = BitmapFactory.decodeResource(getResources(), R.drawable.top_return);

            src = new Rect(0, 0, 240, 50);
            dst = new Rect((int)(act.top[0]*act.p), (int)(act.top[1]*act.q), (int)(act.top[2]*act.p), (int)(act.top[3]*act.q));
            canvas.drawBitmap(img2, src, dst, null);



            Paint point = new Paint();
            // Text size is 30 times the mean of p and q, truncated: p=2.25 and q=2.4 give 69.
            point.setTextSize((int)(30*((act.p+act.q)/2)));
    		canvas.drawText(Integer.toString(act.pref.getInt("score", 0)), 180f*act.p, 693f*act.q, point);
    	      Paint font = new Paint();
    	      font.setARGB(255, 204, 204, 204);
    	      font.setTextSize(25f);
    	      font.setTypeface(act.typeface);




    	}


    }

}
