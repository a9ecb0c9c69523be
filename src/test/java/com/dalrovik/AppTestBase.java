/*
 * Each test gets a fresh ShopServer on a free port, and the app's static Constants are pointed at
 * it with an empty session. Tests then drive activities under Robolectric through these helpers.
 * The helpers run the main looper until background replies reach the UI, poll a condition with a
 * limit, log in through LoginActivity, start whichever activity the app requested, and gather
 * visible texts. Because Constants and MainActivity.tabflag are static, every test relies on
 * startServer resetting them first.
 */
package com.dalrovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrovik.activity.LoginActivity;
import com.dalrovik.activity.MainActivity;
import com.dalrovik.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phone.RealTabs;
import shop.ShopServer;

/** Runs the app as the README's start does: the shop server stand-in on a free port, MainActivity on the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = { RealTabs.RealTabActivity.class, RealTabs.RealActivityGroup.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSdkSandbox.class })
public abstract class AppTestBase {

	protected ShopServer server;

	/** The threads alive before this test, so that a thread left by another test is not counted. */
	private Set<Thread> earlierThreads;

	@Before
	public void startServer() throws Exception {
		// Taken before the server starts, so the server's threads are not in it. runsAppLoop still
		// ignores them unless their stack holds a com.dalrovik frame above Looper.loop.
		earlierThreads = Thread.getAllStackTraces().keySet();
		// Port 0 lets the system pick a free port, and getDomain then gives the address the app is
		// pointed at.
		server = ShopServer.start(0);
		Constants.domain = server.getDomain();
		// Static fields outlive a test in the same JVM, so the session and start tab are reset
		// here. login later waits for jsessionid to become non-empty.
		Constants.jsessionid = "";
		MainActivity.tabflag = "iHome";
		RealTabs.prepare();
	}

	@After
	public void stopServer() {
		// Runs after a failing test too, so each test's server is stopped.
		server.stop();
	}

	protected MainActivity startApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/** Runs what the app's background work posts to the main thread until it is quiet. */
	protected static void settle() throws InterruptedException {
		// Ten rounds of idle and a 30 ms sleep give background threads at least 300 ms to post
		// results. The last idle runs whatever they posted during the final sleep.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settles until the condition holds, for work that the app runs on threads of its own; fails after 10 s. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before every settle, so one that already holds costs no
		// waiting.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			settle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** Fails if a thread that the app started in this test still runs a message loop once its work is done. */
	protected void assertNoLoopingThreads() throws InterruptedException {
		waitFor("the app's worker threads to end", () -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(e -> !earlierThreads.contains(e.getKey()) && runsAppLoop(e.getValue())));
	}

	private static boolean runsAppLoop(StackTraceElement[] stack) {
		boolean loops = false;
		for (StackTraceElement frame : stack) {
			// Frames run from innermost outward, and loops stays true once a Looper.loop frame is
			// seen. A later com.dalrovik frame therefore means app code called the loop.
			loops |= frame.getClassName().equals(Looper.class.getName()) && frame.getMethodName().equals("loop");
			if (loops && frame.getClassName().startsWith("com.dalrovik.")) {
				return true;
			}
		}
		return false;
	}

	/** Logs in through the login screen, as a buyer does, and leaves the app's session set. */
	protected void login(String name, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_name_id)).setText(name);
		((EditText) login.findViewById(R.id.login_pass_id)).setText(password);
		login.findViewById(R.id.login_submit_bt_id).performClick();
		// Two separate waits: first the session set from the server reply, then the intent
		// LoginActivity fires back to MainActivity.
		waitFor("login", () -> Constants.jsessionid != null && !Constants.jsessionid.isEmpty());
		waitFor("the return to MainActivity", () -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return intent != null && intent.getComponent().getClassName().equals(MainActivity.class.getName());
		});
		// Cleared so a later next() does not take the MainActivity intent from this login.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Starts the activity the app last asked for, as the phone would, and returns it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> expected) throws Exception {
		// getNextStartedActivity removes the intent it returns, so calling next twice needs two
		// requests from the app.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		// Building with the app's own intent lets the activity read the extras the app put in.
		T activity = (T) Robolectric.buildActivity(expected, intent).setup().get();
		settle();
		return activity;
	}

	// Texts come depth-first, a parent's before its children's. EditText and Button count, since
	// both are TextViews.
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// An invisible or gone view ends the walk for its whole subtree, even for children marked
		// visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
