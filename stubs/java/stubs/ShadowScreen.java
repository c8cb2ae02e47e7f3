// Stand-in for the device's screen surface that a SurfaceView draws on: under Robolectric a
// SurfaceView's holder gives no canvas, so this shadow's holder draws on a Bitmap of the size that
// the view fixes. As on a device, whoever shows the view fires the holder's callbacks.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {
	private final Screen screen = new Screen();

	@Implementation
	@Override
	protected SurfaceHolder getHolder(){
		return screen;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder(){
		return screen;
	}

	public static class Screen extends FakeSurfaceHolder {
		private Canvas canvas;

		@Override
		public void setFixedSize(int width, int height){
			canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		}

		@Override
		public Canvas lockCanvas(){
			return canvas;
		}
	}
}
