/*
 * Robolectric tests that launch Attack_toho at 480x800 dp, tap it through act.w and act.h, and
 * check its flags, SharedPreferences, played sounds, drawn pixels and started intents. setUp
 * points the JVM's HTTP proxy at a fresh AdServer for each test and tearDown stops it, so PopAd's
 * requests at launch get files from stubs/ads. Game tests show a Surface by firing its holder
 * callbacks themselves, then poll flags that the game's own thread sets through await. Each round
 * ends through back, which also checks that no thread is left running Surface.run.
 */
package in.melbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

import stubs.AdServer;

/** Plays through Attack_toho, tapping at 480x800 design points: what each screen does, then the game's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttackTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	AdServer ads;
	Attack_toho act;

	@Before
	public void setUp() throws Exception {
		// Gives every data source a 2000 ms duration and no preparation delay, so the music that
		// onCreate creates has media info in the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// proxy sets http.proxyHost and http.proxyPort, so this must run before launch for PopAd's
		// fetch to reach the server.
		ads = new AdServer(Paths.get("stubs/ads")).proxy();
	}

	@After
	public void tearDown(){
		ads.stop();
	}

	void launch(){
		act = Robolectric.setupActivity(Attack_toho.class);
	}

	void tap(float x, float y){
		// The inverse of onTouchEvent's division: (240, 400) in design space lands on the same
		// point at any density.
		act.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * act.w, y * act.h, 0));
	}

	View content(int i){
		// Child 0 is the view set by setContentView, child 1 the ad strip from addContentView.
		return ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(i);
	}

	int pixel(View view, int x, int y){
		// Draws the view into a screen-sized bitmap and samples one pixel; NATIVE graphics mode
		// makes the drawing real.
		Bitmap bitmap = Bitmap.createBitmap(act.width, act.height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 2000 times at 5 ms, about 10 s, and then asserts, so a condition that never
		// comes fails the test instead of hanging it.
		for(int i = 0; i < 2000 && !done.getAsBoolean(); i++){
			Thread.sleep(5);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Taps a course on the menu and shows its Surface as the screen would. */
	Surface course(float y){
		tap(240, y);
		Surface surface = (Surface) content(0);
		SurfaceHolder holder = surface.getHolder();
		// Fires surfaceCreated on each callback the Surface registered, as the screen does when it
		// shows the view.
		for(SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()){
			c.surfaceCreated(holder);
		}
		return surface;
	}

	/** Waits for the end screen, taps back to the menu and lets the screen destroy the surface. */
	void back(Surface surface) throws InterruptedException {
		await(() -> act.gameend_flag);
		// Lets the end step finish before checking that the music has stopped.
		Thread.sleep(100);
		assertFalse(act.mp.isPlaying());
		// Any tap after gameend_flag takes the end branch of onTouchEvent and calls show_draw.
		tap(240, 400);
		surface.surfaceDestroyed(surface.getHolder());
		// the screen may let go of the surface now: no frame is still drawing on it
		assertFalse(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(e -> e.getClassName().equals(Surface.class.getName()) && e.getMethodName().equals("run")));
		assertSame(act.drawView, content(0));
		assertSame(act.adview, content(1));
	}

	String opened(){
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void startShowsTitleStripAndPopup() throws Exception {
		launch();
		AlertDialog popup = Start.popup();
		assertTrue(act.title_flag);
		assertSame(act.drawView, content(0));
		assertEquals(50, act.adview.getHeight());
		assertEquals(0xff1a2a4a, pixel(act.drawView, 5, 100));
		assertEquals("Attack 2", shadowOf(popup).getTitle());
		assertEquals("A new tap game is out. Install it?", shadowOf(popup).getMessage());
		// PopAd fetches off the main thread and hands it only the finished popup
		new PopAd(act, "62").add_ad(200, 200, act);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		await(() -> !looper.isIdle());
		ads.stop();
		looper.idle();
		assertNotSame(popup, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuOpensAndSwitchesCharacter(){
		launch();
		// On the title any tap opens the menu.
		tap(240, 400);
		assertTrue(act.menu_flag);
		assertTrue(shadowOf(act.soundPool).wasResourcePlayed(R.raw.select));
		assertEquals(0xff1f4d2b, pixel(act.drawView, 20, 100));
		// y 520 lies in the character band, 480 to 560.
		tap(240, 520);
		assertTrue(act.chara_flag2);
		assertEquals(0xff4a1f4d, pixel(act.drawView, 20, 100));
	}

	@Test
	public void roundCountsDownScoresHitsAndSavesTotal() throws Exception {
		launch();
		// A starting total of 100 shows the round's score being added.
		act.e.putInt("score", 100).commit();
		tap(240, 400);
		// A 1500 ms round, set before the course starts.
		act.END_TIME = 1500;
		// y 190 is the 3x3 band, 150 to 230.
		Surface surface = course(190);
		assertTrue(act.count_flag);
		await(() -> act.game_flag);
		assertFalse(act.count_flag);
		await(() -> {
			for(int i = 0; i < 9; i++){
				Surface.OBJ o = surface.OBJ[i];
				// Taps only while the score is 0, so exactly one good object (type 1, stay 1) is
				// hit and the score ends at 30.
				if(o.flag && o.type == 1 && o.stay == 1 && surface.score == 0){
					tap(o.dst.centerX() / act.w, o.dst.centerY() / act.h);
				}
			}
			return surface.score > 0;
		});
		back(surface);
		assertEquals(30, surface.score);
		// 100 + 30 = 130; score2 stays 0 because a 3x3 round is not ranked.
		assertEquals(130, act.pref.getInt("score", 0));
		assertEquals(0, act.pref.getInt("score2", 0));
		assertTrue(shadowOf(act.soundPool).wasResourcePlayed(R.raw.hit));
		assertTrue(shadowOf(act.soundPool).wasResourcePlayed(R.raw.result));
		assertTrue(act.menu_flag);
	}

	@Test
	public void galleryUnlocksAndShowsPictures(){
		launch();
		// 60000 meets both thresholds.
		act.e.putInt("score", 60000).commit();
		tap(240, 400);
		// y 630 is the gallery band, 590 to 670.
		tap(240, 630);
		assertTrue(act.gallery_flag);
		assertEquals(1, act.pref.getInt("gallery1", 0));
		assertEquals(1, act.pref.getInt("gallery2", 0));
		// (355, 265) lies in gal2, {250, 90, 460, 440}.
		tap(355, 265);
		assertTrue(act.view_flag);
		assertEquals(R.drawable.gallery2, act.drawView.gallery);
		assertEquals(0xff30b0a0, pixel(act.drawView, 5, 100));
		tap(240, 400);
		assertTrue(act.gallery_flag);
		// (240, 485) lies in top, {120, 460, 360, 510}.
		tap(240, 485);
		assertTrue(act.title_flag);
	}

	@Test
	public void rankingShowsScoresLeavesForLinksAndBackStartsTheGame() throws Exception {
		launch();
		act.e.putInt("score", 300).putInt("score2", 90).putInt("score3", 30).commit();
		tap(240, 400);
		// y 740 is the ranking band, 700 to 780.
		tap(240, 740);
		Intent intent = shadowOf(act).getNextStartedActivity();
		// Builds Granking from the intent that the menu started.
		Granking ranking = Robolectric.buildActivity(Granking.class, intent).setup().get();
		ShadowWebView web = shadowOf(ranking.webView);
		assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
		assertTrue(new Scanner(ranking.getAssets().open("index.html")).useDelimiter("\\A").next().contains("andjs.getscore3()"));
		Granking.JsObject js = (Granking.JsObject) web.getJavascriptInterface("andjs");
		assertEquals(300, js.getscore());
		assertEquals(90, js.getscore2());
		assertEquals(30, js.getscore3());

		// The local asset page stays in the WebView, while an http link goes to an ACTION_VIEW
		// activity.
		assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(ranking.webView, "file:///android_asset/index.html"));
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(ranking.webView, "http://ads.example/rank"));
		assertEquals("http://ads.example/rank", shadowOf(ranking).getNextStartedActivity().getDataString());

		// The back key is handled by starting Attack_toho again.
		assertTrue(ranking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Attack_toho.class.getName(), shadowOf(ranking).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adStripSlotsOpenTheirLinks(){
		launch();
		for(int i = 0; i < 4; i++){
			// Slot centres at x 50, 160, 270 and 380 inside the 50-high strip; slot i opens the
			// link with id ad(i + 1).
			tap(50 + 110 * i, 25);
			assertEquals("http://ads.example/touhou/adnet/apps62/ctcount/?id=ad" + (i + 1), opened());
		}
	}

	@Test
	public void popupInstallOpensTheAppsLink() throws Exception {
		launch();
		AlertDialog popup = Start.popup();
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://ads.example/touhou/ad_popup1/62/url/ctcount/?id=ad", opened());
		assertFalse(popup.isShowing());
	}

	// --- the game's rules

	@Test
	public void hitAddsThirtyBadTakesTenNeverBelowZero(){
		launch();
		tap(240, 400);
		tap(240, 190);
		Surface surface = (Surface) content(0);
		// Skips the countdown by setting the flags directly, so taps take the in-game branch at
		// once.
		act.count_flag = false;
		act.game_flag = true;
		// one good object, then four bad ones, on the 3x3 grid
		int[] cells = {4, 0, 2, 6, 8};
		// 30 for the hit, then 10 off for each bad object, held at 0: 30, 20, 10, 0, 0.
		int[] after = {30, 20, 10, 0, 0};
		for(int i = 0; i < cells.length; i++){
			surface.OBJ[cells[i]].flag = true;
			surface.OBJ[cells[i]].stay = 1;
			surface.OBJ[cells[i]].type = i == 0 ? 1 : 2;
		}
		for(int i = 0; i < cells.length; i++){
			tap(100 + 140 * (cells[i] % 3), 375 + 140 * (cells[i] / 3));
			assertEquals(after[i], surface.score);
			if(i == 0){
				// 30 is drawn as digit 0 in SCORE1 and digit 3 in SCORE2.
				assertSame(surface.SCORE[0], surface.IMG[surface.SCORE1].bitmap);
				assertSame(surface.SCORE[3], surface.IMG[surface.SCORE2].bitmap);
				// a hit object scores once
				tap(240, 515);
				assertEquals(30, surface.score);
			}
		}
	}

	@Test
	public void rankedBestKeptOnlyForFourByFourPerCharacter() throws Exception {
		launch();
		tap(240, 400);
		// 200 ms rounds.
		act.END_TIME = 200;
		// {course button's y, the round's score}; y 520 is the character button
		int[][] rounds = {{300, 90}, {300, 60}, {190, 120}, {520, 0}, {300, 30}};
		for(int[] round : rounds){
			if(round[0] == 520){
				tap(240, 520);
				continue;
			}
			Surface surface = course(round[0]);
			surface.score = round[1];
			// Setting c_time to now ends the countdown at once.
			act.c_time = System.currentTimeMillis();
			back(surface);
		}
		assertEquals(90, act.pref.getInt("score2", 0));
		assertEquals(30, act.pref.getInt("score3", 0));
		assertEquals(300, act.pref.getInt("score", 0));
	}

	@Test
	public void galleryOpensAtThirtyAndSixtyThousand(){
		launch();
		tap(240, 400);
		// 29999 is just below the first threshold, 30000 meets it and 60000 meets both.
		int[] totals = {29999, 30000, 60000};
		for(int t = 0; t < 3; t++){
			act.e.putInt("score", totals[t]).commit();
			tap(240, 630);
			assertEquals(t >= 1 ? 1 : 0, act.pref.getInt("gallery1", 0));
			assertEquals(t >= 2 ? 1 : 0, act.pref.getInt("gallery2", 0));
			// (125, 265) lies in gal1 and opens only once it is unlocked.
			tap(125, 265);
			assertEquals(t >= 1, act.view_flag);
			if(act.view_flag){
				tap(240, 400);
			}
			// Back to the title, then to the menu for the next total.
			tap(240, 485);
			tap(240, 400);
		}
	}

	@Test
	public void popupStaysAwayWhenFlagIsOffOrServerIsDown() throws Exception {
		// The new root holds only the icon, message and title, so any other path the popup asks
		// for gets 404.
		Path root = folder.getRoot().toPath().resolve("ads");
		Path app = Paths.get("stubs/ads/touhou/ad_popup1/62");
		Files.createDirectories(root.resolve("touhou/ad_popup1/62/img"));
		for(String file : new String[]{"img/icon.png", "message.txt", "title.txt"}){
			Files.copy(app.resolve(file), root.resolve("touhou/ad_popup1/62").resolve(file));
		}
		ads.stop();
		ads = new AdServer(root).proxy();
		launch();
		assertNull(Start.popup());
		ads.stop();
		// Then the server is stopped before the next launch, so no request gets an answer.
		launch();
		assertNull(Start.popup());
		assertTrue(act.title_flag);
	}
}
