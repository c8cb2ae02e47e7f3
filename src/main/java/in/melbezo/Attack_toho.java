/*
 * Runs the game's screens as one Activity driven by boolean flags: onTouchEvent checks the current
 * flag, changes flags or calls game_start, then invalidates drawView so it repaints for the new
 * state. game_start builds a fresh Surface and makes it the content view, and a tap once
 * gameend_flag is set calls show_draw to put drawView and the ad strip back. Totals and gallery
 * unlocks live in the "DATA" SharedPreferences through pref and the shared editor e. The note
 * tables are indexed by the MODE and RAND that game_start sets on each Surface.
 */
package in.melbezo;

import java.util.Random;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;

/**
 * Launcher: holds the state that DrawView and Surface share, shows the title, menu and gallery in a
 * DrawView with the ad strip on top, runs a round in a Surface, and turns taps into screen changes.
 * Touch areas are in the 480x800 design space.
 */
public class Attack_toho extends Activity {
	int width;
	int height;
	/**
	 * Scale factors between design space and pixels: onTouchEvent divides raw coordinates by them,
	 * so a tap at pixel 240*w reads as x 240.
	 */
	float w;
	float h;
	float p;
	float q;

	/**
	 * onTouchEvent checks count_flag or game_flag first, then title_flag, menu_flag, gallery_flag
	 * and view_flag in that order, so the first true one decides what a tap does.
	 */
	boolean title_flag;
	boolean menu_flag;
	boolean chara_flag1;
	boolean chara_flag2;
	boolean gallery_flag;
	boolean view_flag;
	boolean game_flag;
	boolean count_flag;
	boolean gameend_flag;
	boolean save_flag;
	boolean music;

	// ギャラリーの矩形 (left, top, right, bottom)
	int[] gal1 = {20, 90, 230, 440};
	int[] gal2 = {250, 90, 460, 440};
	int[] space = {30, 540, 450, 740};
	/**
	 * Strip under the two pictures; a tap inside it leaves the gallery for the title.
	 */
	int[] top = {120, 460, 360, 510};

	SharedPreferences pref;
	SharedPreferences.Editor e;
	Typeface typeface;
	MediaPlayer mp;
	SoundPool soundPool;
	int sel;
	int atk;
	int miss;
	int relt;

	long s_time;
	long c_time;
	long g_time;
	long e_time;
	/**
	 * Round length in ms; the last real times in TIMES, 28500 and 29400, fall inside it.
	 */
	long END_TIME = 30000;

	// [MODE][RAND][TIME]  MODE 0: 3x3, 1: 5x5, 2: 4x4 (ランキング)
	// 出現時刻 (カウント終了からのms)、最後はどのゲームも届かない番兵。どのモードも同じ
	static final int[][] TIMES = {
		{500, 1500, 2500, 3500, 4500, 5500, 6500, 7500, 8500, 9500, 10500, 11500, 12500, 13500, 14500, 15500, 16500, 17500, 18500, 19500, 20500, 21500, 22500, 23500, 24500, 25500, 26500, 27500, 28500, Integer.MAX_VALUE},
		{800, 1900, 3000, 4100, 5200, 6300, 7400, 8500, 9600, 10700, 11800, 12900, 14000, 15100, 16200, 17300, 18400, 19500, 20600, 21700, 22800, 23900, 25000, 26100, 27200, 28300, 29400, Integer.MAX_VALUE}
	};
	/**
	 * Every mode shares TIMES, which has two rows, so game_start's nextInt picks RAND 0 or 1. In
	 * NOTE_FOI and NOTE_BAD, entry j goes with TIMES[RAND][j]: for mode 0 the rows hold 30 and 28
	 * entries like the two TIMES rows, and every row ends in 0 at the Integer.MAX_VALUE slot.
	 */
	int[][][] NOTETIME = {TIMES, TIMES, TIMES};
	// 出現する当たりの数
	int[][][] NOTE_FOI = {
		{	// MODE 0: 3x3
			{2, 2, 1, 2, 1, 1, 2, 1, 2, 1, 1, 1, 1, 2, 1, 2, 1, 2, 1, 1, 2, 2, 2, 1, 1, 2, 2, 2, 1, 0},
			{1, 1, 2, 1, 2, 2, 1, 2, 1, 2, 2, 2, 2, 1, 2, 1, 1, 2, 2, 1, 2, 1, 2, 2, 1, 1, 1, 0}
		},
		{	// MODE 1: 5x5
			{3, 5, 3, 4, 3, 4, 4, 2, 5, 5, 2, 5, 3, 3, 3, 4, 2, 2, 3, 2, 2, 3, 5, 4, 4, 2, 5, 5, 4, 0},
			{3, 4, 4, 3, 2, 4, 2, 4, 2, 4, 4, 4, 4, 3, 3, 5, 3, 5, 2, 4, 4, 4, 4, 2, 2, 5, 4, 0}
		},
		{	// MODE 2: 4x4
			{2, 3, 2, 2, 1, 1, 3, 2, 2, 2, 3, 2, 3, 3, 1, 1, 3, 3, 3, 2, 2, 3, 1, 1, 3, 3, 1, 1, 1, 0},
			{1, 3, 3, 2, 2, 1, 2, 3, 3, 3, 3, 3, 1, 1, 1, 1, 2, 3, 3, 2, 3, 3, 1, 1, 1, 1, 3, 0}
		}
	};
	// 出現するハズレの数
	int[][][] NOTE_BAD = {
		{	// MODE 0: 3x3
			{0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 0},
			{1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0}
		},
		{	// MODE 1: 5x5
			{1, 3, 2, 1, 2, 3, 1, 2, 2, 2, 2, 1, 1, 2, 1, 3, 1, 3, 3, 2, 1, 3, 1, 2, 2, 1, 2, 2, 1, 0},
			{1, 3, 2, 3, 1, 1, 3, 3, 3, 3, 1, 1, 3, 3, 1, 3, 1, 2, 1, 2, 1, 2, 2, 1, 1, 1, 1, 0}
		},
		{	// MODE 2: 4x4
			{2, 0, 2, 2, 2, 1, 0, 0, 2, 0, 1, 1, 0, 0, 0, 0, 1, 0, 2, 2, 0, 2, 0, 2, 0, 2, 1, 0, 1, 0},
			{1, 0, 1, 2, 0, 2, 1, 2, 1, 0, 0, 2, 1, 2, 0, 0, 2, 0, 0, 2, 2, 1, 2, 0, 1, 0, 1, 0}
		}
	};

	DrawView drawView;
	Adview adview;
	Surface surface;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display disp = getWindowManager().getDefaultDisplay();
		width = disp.getWidth();
		height = disp.getHeight();
		pref = getSharedPreferences("DATA", MODE_PRIVATE);
		e = pref.edit();

		// Four streams at once on the music stream; the ids that load returns are what play takes
		// later, so sel, atk, miss and relt must be kept.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sel = soundPool.load(this, R.raw.select, 1);
		atk = soundPool.load(this, R.raw.hit, 1);
		miss = soundPool.load(this, R.raw.miss, 1);
		relt = soundPool.load(this, R.raw.result, 1);
		mp = MediaPlayer.create(this, R.raw.music2);

		// chara_flag1 starts true and chara_flag2 false; the menu flips both together, so exactly
		// one stays true.
		chara_flag1 = true;
		title_flag = true;
		drawView = new DrawView(this);

		// 上端の広告帯
		adview = new Adview(this);
		int[] ads = {R.drawable.apps, R.drawable.bamboo, R.drawable.touch, R.drawable.ufo};
		for(int i = 0; i < 4; i++){
			// Slot i of the strip gets ads[i]; both have four entries.
			adview.myBitmap[i] = BitmapFactory.decodeResource(getResources(), ads[i]);
		}
		adview.ad_n = 3;
		adview.a_dx[0] = (int)(100 * w);
		adview.a_dy[0] = (int)(50 * h);
		adview.a_s = (int)(10 * w);
		show_draw();

		new PopAd(this, "62").add_ad(200, 200, this);
	}

	private void show_draw(){
		setContentView(drawView);
		// setContentView replaces whatever was shown, a Surface included, and addContentView
		// layers the strip full width across the top, a_dy[0] pixels tall.
		addContentView(adview, new LayoutParams(LayoutParams.FILL_PARENT, adview.a_dy[0]));
	}

	private boolean in(int[] r, float x, float y){
		// Strict bounds, so a point on an edge is outside: for gal1, (125, 265) is inside and (20,
		// 265) is not.
		return x > r[0] && x < r[2] && y > r[1] && y < r[3];
	}

	/**
	 * gamemode is the object count (9, 16 or 25 for the 3x3, 4x4 and 5x5 grids) and mode the table
	 * index; the 4x4 grid uses mode 2.
	 */
	private void game_start(int gamemode, int mode){
		surface = new Surface(this);
		surface.GAMEMODE = gamemode;
		surface.MODE = mode;
		surface.RAND = new Random().nextInt(NOTETIME[mode].length);
		surface.object_setting();
		count_flag = true;
		// Cleared here so a previous round's gameend_flag cannot send the first tap of this round
		// back to the menu.
		game_flag = false;
		gameend_flag = false;
		save_flag = false;
		// カウントダウン 3, 2, 1
		c_time = System.currentTimeMillis() + 3000;
		setContentView(surface);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Only ACTION_DOWN counts, so a tap acts once and not again on move or release.
		if(event.getAction() != MotionEvent.ACTION_DOWN){
			return false;
		}
		float x = event.getX() / w;
		float y = event.getY() / h;

		// During the countdown a tap does nothing; menu_flag stays true through the round, so
		// show_draw brings back the menu.
		if(count_flag || game_flag){
			// ゲーム中 (メニューはその下に残る)
			if(gameend_flag){
				game_flag = false;
				show_draw();
			}
			else if(game_flag){
				for(int i = 0; i < surface.GAMEMODE; i++){
					// Object rectangles are in pixels, so raw coordinates are tested here rather
					// than x and y; every object under the finger is checked.
					if(surface.OBJ[i].dst.contains((int)event.getX(), (int)event.getY())){
						surface.object_check(i);
					}
				}
			}
		}
		else if(title_flag){
			soundPool.play(sel, 1, 1, 1, 0, 1.0f);
			title_flag = false;
			menu_flag = true;
		}
		else if(menu_flag && x > 90 && x < 390){
			if(y > 150 && y < 230){
				game_start(9, 0);
			}
			else if(y > 260 && y < 340){
				game_start(16, 2);
			}
			else if(y > 370 && y < 450){
				game_start(25, 1);
			}
			else if(y > 480 && y < 560){
				chara_flag1 = !chara_flag1;
				chara_flag2 = !chara_flag2;
			}
			else if(y > 590 && y < 670){
				// 合計スコアで絵を開放
				int score = pref.getInt("score", 0);
				// Unlocks are only ever set to 1, never cleared; a total of 45000 opens gallery1
				// only.
				if(score >= 30000){
					e.putInt("gallery1", 1);
				}
				if(score >= 60000){
					e.putInt("gallery2", 1);
				}
				e.commit();
				menu_flag = false;
				gallery_flag = true;
			}
			else if(y > 700 && y < 780){
				startActivity(new Intent(this, Granking.class));
			}
		}
		else if(gallery_flag){
			// A locked picture ignores the tap and the state stays on the gallery.
			if(in(gal1, x, y) && pref.getInt("gallery1", 0) == 1){
				drawView.gallery = R.drawable.gallery1;
				gallery_flag = false;
				view_flag = true;
			}
			else if(in(gal2, x, y) && pref.getInt("gallery2", 0) == 1){
				drawView.gallery = R.drawable.gallery2;
				gallery_flag = false;
				view_flag = true;
			}
			else if(in(top, x, y)){
				gallery_flag = false;
				title_flag = true;
			}
		}
		else if(view_flag){
			// Any tap on an open picture returns to the gallery.
			view_flag = false;
			gallery_flag = true;
		}
		// Repaints after each down event so drawView matches the new flags.
		drawView.invalidate();
		return true;
	}
}
