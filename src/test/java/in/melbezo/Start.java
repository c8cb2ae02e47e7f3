package in.melbezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.AdServer;

/**
 * The start: does the host's part (Android's launch of Attack_toho, here Robolectric's) with the ad
 * server's stand-in behind the proxy, saves the screen as target/start.png and prints what shows.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		new AdServer(Paths.get("stubs/ads")).proxy();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Attack_toho act = Robolectric.setupActivity(Attack_toho.class);
		AlertDialog popup = popup();

		View screen = act.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		if(popup != null){
			View dialog = popup.getWindow().getDecorView();
			canvas.translate((shot.getWidth() - dialog.getWidth()) / 2f, (shot.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
		}
		try(FileOutputStream out = new FileOutputStream("target/start.png")){
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("screen: " + (act.title_flag ? "title" : "other") + ", " + act.width + "x" + act.height
				+ ", ad strip " + act.adview.getWidth() + "x" + act.adview.getHeight() + " along the top");
		System.out.println(popup == null ? "popup: none"
				: "popup: " + shadowOf(popup).getTitle() + " / " + shadowOf(popup).getMessage());
		System.out.println("saved target/start.png");
	}

	/** Waits for PopAd's fetch, which its thread posts to the main looper, and runs it. */
	static AlertDialog popup() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for(int i = 0; i < 300 && looper.isIdle(); i++){
			Thread.sleep(10);
		}
		looper.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
