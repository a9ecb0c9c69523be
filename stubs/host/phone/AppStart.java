// Stand-in for the phone: starts the shop server stand-in on a free loopback port, points the app at it and
// launches MainActivity under Robolectric (the app's host here), then writes a screenshot of what shows to
// target/start.png (or target/start-<tab>.png) and prints the texts on screen. Run it as the README says;
// -Dtab=0..4 first taps that bottom tab.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.activity.MainActivity;
import com.dalrovik.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = { RealTabs.RealTabActivity.class, RealTabs.RealActivityGroup.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSdkSandbox.class })
public class AppStart {

	private static final int[] TABS = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4 };

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start(0);
		try {
			Constants.domain = server.getDomain();
			System.out.println("shop server stand-in: " + server.getDomain());
			RealTabs.prepare();
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			settle();
			String tab = System.getProperty("tab", "");
			if (!tab.isEmpty()) {
				((RadioGroup) main.findViewById(R.id.main_tab)).check(TABS[Integer.parseInt(tab)]);
				settle();
			}
			View root = main.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target", tab.isEmpty() ? "start.png" : "start-" + tab + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png.getAbsolutePath());
			System.out.println("texts on screen:");
			printTexts(root);
		} finally {
			server.stop();
		}
	}

	/** Lets the app's background work and the pictures arrive, running what they post to the main thread. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println("  " + text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
