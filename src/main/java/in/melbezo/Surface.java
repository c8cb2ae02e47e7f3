/*
 * Runs a timed tap game on a SurfaceView with its own render thread, sharing game state with the
 * owning Attack_toho activity. The constructor decodes every bitmap into IMG slots whose screen
 * rectangles come from a 480x800 layout scaled by act.w and act.h. surfaceCreated starts run,
 * which draws one frame per loop and moves through countdown, play and end phases using flags and
 * timestamps on the activity. During play, cells laid out by object_setting are switched on from
 * the activity's schedule tables by object_create and animated by age. object_check scores a cell
 * and score_view rebuilds the digit bitmaps. object_setting must have filled OBJ before game_flag
 * turns on, because run reads OBJ[0] to OBJ[GAMEMODE-1].
 */
package in.melbezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * Acts as its own SurfaceHolder callback and as the Runnable of the render thread, so surface
 * lifetime and the frame loop are managed in one object.
 */
class Surface extends SurfaceView implements SurfaceHolder.Callback, Runnable {


	/**
	 * Pairs a bitmap with the source rectangle to cut from it and the destination on screen;
	 * object frames leave dst null because each cell supplies its own.
	 */
	class IMG {
		public Bitmap bitmap;
		public Rect src;
		public Rect dst;
		public IMG(Bitmap bitmap, Rect src, Rect dst) {
			this.bitmap = bitmap;
			this.src = src;
			this.dst = dst;
		}
	}
	
	/**
	 * Indexed by the int constants below; slots 1 to 6 hold good-object frames and 7 to 12
	 * bad-object frames, loaded in IMAGE_CREATE.
	 */
	IMG[] IMG = new IMG[30];
	
	public final int OBJECT = 0;
	
	public final int FOI_LV1 = 1;
	public final int FOI_LV2 = 2;
	public final int FOI_LV3 = 3;
	public final int FOI_LV4 = 4;
	public final int BAD_LV1 = 5;
	public final int BAD_LV2 = 6;
	public final int BAD_LV3 = 7;
	public final int BAD_LV4 = 8;
	
	public final int ENDCARD = 15;
	public final int GROUND = 16;
	public final int COUNT = 17;
	public final int END = 18;
	
	public final int SCORE1 = 21;
	public final int SCORE2 = 22;
	public final int SCORE3 = 23;
	public final int SCORE4 = 24;
	
	private Attack_toho act;
	private volatile Thread thread;
	private SurfaceHolder holder;
	Canvas canvas;
	Random random;
	Paint debug;
	
	/**
	 * One grid cell: flag marks it active and drawn, type is 1 for good or 2 for bad as set by
	 * object_create, stay is 1 until hit and 2 afterwards, time is its spawn time in ms, and img
	 * indexes IMG.
	 */
	class OBJ {
		public boolean flag;
		public int type;
		public int stay;
		public long time;
		public int img;
		public Rect dst;		

		public OBJ(boolean flag, int type, int stay, long time, int img, Rect dst) {
			this.flag = flag;
			this.type = type;
			this.stay = stay;
			this.time = time;
			this.img = img;
			this.dst = dst;
		}
	}
	
	Bitmap img;
	Bitmap count1 = null;
	Bitmap count2 = null;
	Bitmap count3 = null;
	int MODE;
	int GAMEMODE;
	int RAND;
	int TIME;
	int imageIndex;
	int move;
	int score;
	int time;
	Rect src;
	Rect dst;
	/**
	 * Sized for the largest grid, 5x5 in GAMEMODE 25.
	 */
	OBJ[] OBJ = new OBJ[25];
	Bitmap[] SCORE = new Bitmap[10];

	

	
	public Surface(Context context) {
		super(context);
		random = new Random();
		debug = new Paint();
		act = (Attack_toho)context;

		holder = getHolder();
		holder.addCallback(this); // サーフェイスが更新された際に呼び出されるコールバック
		// w and h scale the 480x800 layout to the real surface; for example a width of 1080 gives
		// w = 2.25, so a layout x of 120 lands at pixel 270.
		holder.setFixedSize(act.width, act.height);

		act.w = act.width / 480f;
		act.h = act.height / 800f;
		
		IMAGE_CREATE();
		
	    debug.setColor(Color.BLACK);
	    debug.setTextSize(25);
	}
	
	public void IMAGE_CREATE() {
		if(act.chara_flag1 == true) {
			img = BitmapFactory.decodeResource(getResources(), R.drawable.main1);
		}
		else if(act.chara_flag2 == true) {
			img = BitmapFactory.decodeResource(getResources(), R.drawable.main2);
		}
		src = new Rect(0, 0, 480, 800);
		dst = new Rect((int)(act.w * 0), (int)(act.h * 0), (int)(act.w * 480), (int)(act.h * 800));
		IMG[GROUND] = new IMG(img, src, dst);
		
		img = BitmapFactory.decodeResource(getResources(), R.drawable.end);
		src = new Rect(0, 0, 480, 800);
		dst = new Rect((int)(act.w * 0), (int)(act.h * 0), (int)(act.w * 480), (int)(act.h * 800));
		IMG[END] = new IMG(img, src, dst);
		
		count1 = BitmapFactory.decodeResource(getResources(), R.drawable.count1);
		count2 = BitmapFactory.decodeResource(getResources(), R.drawable.count2);
		count3 = BitmapFactory.decodeResource(getResources(), R.drawable.count3);
		
		src = new Rect(0, 0, 240, 240);
		dst = new Rect((int)(120 * act.w), (int)(280 * act.h), (int)(360 * act.w), (int)(520 * act.h));
		// The countdown starts on the "3" image; run swaps in count2 and count1 as the start time
		// nears.
		IMG[COUNT] = new IMG(count3, src, dst);
		
		src = new Rect(0, 0, 140, 140);
		// Holds only the shared 140x140 source rectangle used to draw every cell.
		IMG[OBJECT] = new IMG(null, src, null);

		// 連続したリソースIDからキャラクター別のオブジェクト画像を読み込む
		if(act.chara_flag1 == true) {
			for(int x = 1; x <= 6; x++) {
				IMG[x] = new IMG(BitmapFactory.decodeResource(getResources(), R.drawable.item_toho_1 + (x - 1)), src, null);
			}
			for(int x = 7; x <= 12; x++) {
				IMG[x] = new IMG(BitmapFactory.decodeResource(getResources(), R.drawable.item_bad_1 + (x - 7)), src, null);
			}
		}
		else if(act.chara_flag2 == true) {
			for(int x = 1; x <= 6; x++) {
				IMG[x] = new IMG(BitmapFactory.decodeResource(getResources(), R.drawable.item2_toho_1 + (x - 1)), src, null);
			}
			for(int x = 7; x <= 12; x++) {
				IMG[x] = new IMG(BitmapFactory.decodeResource(getResources(), R.drawable.item2_bad_1 + (x - 7)), src, null);
			}
		}
		
		// The track is prepared here but not started; run starts it once game_flag is set.
		act.mp.setLooping(true);
		act.mp.setVolume(1.0f, 1.0f);
		act.mp.seekTo(0);
		
		for(int x = 0; x < 10; x++) {
			// Relies on the ten digit resources having consecutive ids starting at aa_0.
			SCORE[x] = BitmapFactory.decodeResource(getResources(), R.drawable.aa_0 + x);
		}
		
		src = new Rect(0, 0, 20, 28);
		dst = new Rect((int)(act.w * 402), (int)(act.h * 100), (int)(act.w * 432), (int)(act.h * 122));
		// SCORE1 is the ones digit at the right, and each further digit sits 35 layout units to
		// its left.
		IMG[SCORE1] = new IMG(SCORE[0], src, dst);
		dst = new Rect((int)(act.w * 367), (int)(act.h * 100), (int)(act.w * 397), (int)(act.h * 122));
		IMG[SCORE2] = new IMG(SCORE[0], src, dst);
		dst = new Rect((int)(act.w * 332), (int)(act.h * 100), (int)(act.w * 362), (int)(act.h * 122));
		IMG[SCORE3] = new IMG(SCORE[0], src, dst);
		dst = new Rect((int)(act.w * 297), (int)(act.h * 100), (int)(act.w * 327), (int)(act.h * 122));
		IMG[SCORE4] = new IMG(SCORE[0], src, dst);
	}
	
	/**
	 * Builds GAMEMODE cells in a square grid using column x % n and row x / n; for GAMEMODE 9 and
	 * x = 5 that is column 2, row 1, giving a left edge of 30 + 280 = 310 and a top of 305 + 140 =
	 * 445 layout units before scaling.
	 */
	public void object_setting() {
		if(GAMEMODE == 9) {
			for(int x = 0; x < GAMEMODE; x++) {
				OBJ[x] = new OBJ(false, 0, 0, 0, 0, null);
				OBJ[x].dst = new Rect((int)(act.w * (30 + (x % 3) * 140 + move)), (int)(act.h * (305 + (x / 3) * 140 + move)),
						(int)(act.w * (170 + (x % 3) * 140 + move)), (int)(act.h * (445 + (x / 3) * 140 + move)));
			}
		}
		if(GAMEMODE == 16) {
			for(int x = 0; x < GAMEMODE; x++) {
				OBJ[x] = new OBJ(false, 0, 0, 0, 0, null);
				OBJ[x].dst = new Rect((int)(act.w * (30 + (x % 4) * 105 + move)), (int)(act.h * (305 + (x / 4) * 105 + move)),
						(int)(act.w * (135 + (x % 4) * 105) + move), (int)(act.h * (410 + (x / 4) * 105 + move)));
			}
		}
		if(GAMEMODE == 25) {
			for(int x = 0; x < GAMEMODE; x++) {
				OBJ[x] = new OBJ(false, 0, 0, 0, 0, null);
				OBJ[x].dst = new Rect((int)(act.w * (30 + (x % 5) * 84)), (int)(act.h * (305 + (x / 5) * 84)),
						(int)(act.w * (114 + (x % 5) * 84)), (int)(act.h * (389 + (x / 5) * 84)));
			}

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// サーフェイスが更新された際に様々な処理を行う
		// (今回は処理は無し)
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// サーフェイスが破棄された際に終了処理を行う
		end();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// サーフェイスが生成された際に処理を行う
		thread = new Thread(this);
		thread.start();
		// Cleared so that a restarted surface does not draw the end screen right away.
		act.gameend_flag = false;
	}
	
	public void end() {
		// 処理を終了する
		if(thread != null) {
			// Clearing thread makes the run loop exit after its current frame, which is waited for
			// so that nothing draws on the surface once it is destroyed.
			Thread t = thread;
			thread = null;
			try {
				t.join();
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Each pass draws one frame; s_time is stored on the activity and every timing test in the
	 * frame compares against it.
	 */
	public void run() {
		// スレッドスタート(スレッドを起動すると、最初に呼び出されるメソッド)
		while(thread != null) {
			// 時間の取得
			act.s_time = System.currentTimeMillis();
			// キャンバスを取得
			canvas = holder.lockCanvas();
			
			// The background is drawn first so that everything after it overlays it.
			canvas.drawBitmap(IMG[GROUND].bitmap, IMG[GROUND].src, IMG[GROUND].dst, null);
			if(act.game_flag == true) {
				canvas.drawBitmap(IMG[SCORE1].bitmap, IMG[SCORE1].src , IMG[SCORE1].dst, null);
				// Only as many digit slots are drawn as the score has digits, so 250 draws SCORE1
				// to SCORE3.
				if(score > 9) {
					canvas.drawBitmap(IMG[SCORE2].bitmap, IMG[SCORE2].src , IMG[SCORE2].dst, null);
				}
				if(score > 99) {
					canvas.drawBitmap(IMG[SCORE3].bitmap, IMG[SCORE3].src , IMG[SCORE3].dst, null);
				}
				if(score > 999) {
					canvas.drawBitmap(IMG[SCORE4].bitmap, IMG[SCORE4].src , IMG[SCORE4].dst, null);
				}
			}
			// Runs on every frame after the game ends, keeping the music paused behind the end
			// image.
			if(act.gameend_flag == true) {
				act.mp.pause();
				act.music = false;
				canvas.drawBitmap(IMG[END].bitmap, IMG[END].src , IMG[END].dst, null);
			}
			
			if(act.count_flag == true) {
				// c_time is the moment play begins: over 2000 ms left shows 3, at most 2000 shows
				// 2, at most 1000 shows 1, and on reaching it play starts with the end time set
				// END_TIME after g_time.
				if(act.c_time - act.s_time <= 2000) {
					IMG[COUNT].bitmap = count2;
				}
				if(act.c_time - act.s_time <= 1000) {
					IMG[COUNT].bitmap = count1;
				}
				if(act.s_time >= act.c_time) {
					act.count_flag = false;
					act.game_flag = true;
					act.g_time = act.s_time;
					act.e_time = act.g_time + act.END_TIME;
				}
				canvas.drawBitmap(IMG[COUNT].bitmap, IMG[COUNT].src, IMG[COUNT].dst, null);
			}

			if(act.game_flag == true) {
				if(act.gameend_flag == false) {
					act.mp.start();
					act.music = true;
				}
				/*オブジェクト生成時間*/
				if(act.s_time >= act.g_time + act.NOTETIME[MODE][RAND][TIME]) {
					object_create(act.NOTE_FOI[MODE][RAND][TIME], act.NOTE_BAD[MODE][RAND][TIME]);
					TIME++;
				}
				/*終了*/
				if(act.s_time >= act.e_time) {
					// save_flag keeps the save to a single time, since this branch is reached on
					// every frame after e_time.
					if(act.save_flag == false) {
						/*クリアスコア*/
						act.mp.pause();
						act.music = false;
						// "score" keeps a running total across games, while score2 and score3 hold
						// per-character bests that are updated only in GAMEMODE 16 with MODE 2.
						int t_score = act.pref.getInt("score", 0);
						t_score = t_score + score;
						act.e.putInt("score", t_score);
						act.e.commit();
						se_play(3);
						if(GAMEMODE == 16) {
							if(MODE == 2) {
								if(act.chara_flag1 == true) {
									int old_score = act.pref.getInt("score2", 0);
									if(score > old_score) {
										act.e.putInt("score2", score);
										act.e.commit();
									}
								}
								else if(act.chara_flag2 == true) {
									int old_score = act.pref.getInt("score3", 0);
									if(score > old_score) {
										act.e.putInt("score3", score);
										act.e.commit();
									}
								}
							}
						}
						act.save_flag = true;
					}
					act.gameend_flag = true;
				}
				// Animates each cell by age while stay is 1; the tests run in increasing order, so
				// the latest threshold passed wins. A good cell shows frame 1, then 2 at 50 ms, 3
				// at 150, 4 at 400, 5 at 650 and 1 again at 1000. At 1100 ms the cell is hidden
				// whether or not it was hit, and a hit cell keeps the frame object_check gave it
				// until then.
				for(int x = 0; x < GAMEMODE; x++) {
					if(act.s_time >= OBJ[x].time + 50) {
						if(OBJ[x].stay == 1) {
							if(OBJ[x].type == 1) {
								OBJ[x].img = FOI_LV2;	
							}
							else if(OBJ[x].type == 2) {
								OBJ[x].img = 8;
							}
							else {
								OBJ[x].img = 16;
							}
						}
					}
					if(act.s_time >= OBJ[x].time + 150) {
						if(OBJ[x].stay == 1) {
							if(OBJ[x].type == 1) {
								OBJ[x].img = FOI_LV3;
							}
							else if(OBJ[x].type == 2) {
								OBJ[x].img = 9;
							}
							else {
								OBJ[x].img = 17;
							}
						}
					}
					if(act.s_time >= OBJ[x].time + 400) {
						if(OBJ[x].stay == 1) {
							if(OBJ[x].type == 1) {
								OBJ[x].img = FOI_LV4;
							}
							else if(OBJ[x].type == 2) {
								OBJ[x].img = 10;
							}
							else {
								OBJ[x].img = 17;
							}
						}
					}
					if(act.s_time >= OBJ[x].time + 650) {
						if(OBJ[x].stay == 1) {
							if(OBJ[x].type == 1) {
								OBJ[x].img = 5;
							}
							else if(OBJ[x].type == 2) {
								OBJ[x].img = 11;
							}
							else {
								OBJ[x].img = 17;
							}
						}
					}
					if(act.s_time >= OBJ[x].time + 1000) {
						if(OBJ[x].stay == 1) {
							if(OBJ[x].type == 1) {
								OBJ[x].img = FOI_LV1;
							}
							else if(OBJ[x].type == 2) {
								OBJ[x].img = 7;
							}
							else {
								OBJ[x].img = ENDCARD;
							}
						}
					}
					if(act.s_time >= OBJ[x].time + 1100) {
						OBJ[x].flag = false;
					}
				}

				
				/***GAME DRAW ***/

				for (int x = 0; x < GAMEMODE; x++) {
					// Inactive cells are skipped; every frame uses the shared 140x140 source
					// rectangle.
					if(OBJ[x].flag == true) {
						canvas.drawBitmap(IMG[OBJ[x].img].bitmap, IMG[OBJECT].src, OBJ[x].dst, null);
					}
				}
			}
			
			// キャンバスをポスト(描画)
			holder.unlockCanvasAndPost(canvas);
		}	
	}
	
	/**
	 * Puts FOI good and then BAD bad objects into free cells, retrying random indexes until each
	 * count reaches zero.
	 */
	public void object_create(int FOI, int BAD) {
		int object_number;
		while(FOI != 0) {
			object_number = random.nextInt(GAMEMODE);
			if(OBJ[object_number].flag == false) {
				OBJ[object_number].flag = true;
				OBJ[object_number].type = 1;
				OBJ[object_number].stay = 1;
				OBJ[object_number].img = FOI_LV1;
				// The spawn time is jittered by -25 to +24 ms, so cells spawned together change
				// frames at slightly different moments.
				OBJ[object_number].time = System.currentTimeMillis() + random.nextInt(50) - 25;
				FOI--;
			}
		}
		while(BAD != 0) {
			object_number = random.nextInt(GAMEMODE);
			if(OBJ[object_number].flag == false) {
				OBJ[object_number].flag = true;
				OBJ[object_number].stay = 1;
				OBJ[object_number].type = 2;
				OBJ[object_number].img = 7;
				OBJ[object_number].time = System.currentTimeMillis() + random.nextInt(50) - 25;
				BAD--;
			}
		}
	}
	
	/**
	 * Applies a hit to one cell; setting stay to 2 at the end means later hits on the same cell
	 * change neither the score nor the image. A good cell adds 30 and shows frame 6, a bad one
	 * subtracts 10 and shows frame 12, and the score never drops below 0, so 5 minus 10 gives 0.
	 */
	public void object_check(int index) {
		if(OBJ[index].flag == true) {
			if(OBJ[index].type == 1) {
				if(OBJ[index].stay == 1) {
					se_play(1);
					OBJ[index].img = FOI_LV4 + 2;
					score = score + 30;
				}								
			}
			if(OBJ[index].type == 2) {
				if(OBJ[index].stay == 1) {
					se_play(2);
					OBJ[index].img = BAD_LV4 + 4;
					score = score - 10;
				}
			}
			if(OBJ[index].type == 3) {
				if(OBJ[index].stay == 1) {
					se_play(4);
					OBJ[index].img = ENDCARD + 3;
					score = score - 3;
				}
			}
			if(score < 0) {
				score = 0;
			}
			score_view();
			OBJ[index].stay = 2;
		}			
	}
	
	/**
	 * Writes the digits right to left into consecutive score slots; for 307, x = 0 takes "7" into
	 * SCORE1, x = 1 takes "0" and x = 2 takes "3" into SCORE3.
	 */
	public void score_view() {
		int len;
		String strscore;
		strscore = String.valueOf(score);
		len = strscore.length();
		for(int x = 0; x < len; x++) {
			IMG[SCORE1 + x].bitmap = SCORE[0];
			select(strscore.substring((len - 1) - x, len - x));
			IMG[SCORE1 + x].bitmap = img;
		}
	}
	
	/**
	 * Returns its result through the shared img field, which score_view reads straight after the
	 * call.
	 */
	public void select(String num) {
		if(num.equals("0")) {
			img = SCORE[0];
		}
		if(num.equals("1")) {
			img = SCORE[1];
		}
		if(num.equals("2")) {
			img = SCORE[2];
		}
		if(num.equals("3")) {
			img = SCORE[3];
		}
		if(num.equals("4")) {
			img = SCORE[4];
		}
		if(num.equals("5")) {
			img = SCORE[5];
		}
		if(num.equals("6")) {
			img = SCORE[6];
		}
		if(num.equals("7")) {
			img = SCORE[7];
		}
		if(num.equals("8")) {
			img = SCORE[8];
		}
		if(num.equals("9")) {
			img = SCORE[9];
		}
	}
	
	/**
	 * Plays one of the activity's SoundPool samples once at normal rate; the result sound is given
	 * a larger volume argument than the others.
	 */
	public void se_play(int se_num) {
		switch(se_num) {
			case 0:
				//select
				act.soundPool.play(act.sel, 2, 2, 1, 0, 1.0f);
				break;
			case 1:
				//ATTACK
				act.soundPool.play(act.atk, 2, 2, 1, 0, 1.0f);
				break;
			case 2:
				//DAMAGE
				act.soundPool.play(act.miss, 2, 2, 1, 0, 1.0f);
				break;
			case 3:
				//RESULT
				act.soundPool.play(act.relt, 8, 8, 1, 0, 1.0f);
				break;
		}
	}
	
}
