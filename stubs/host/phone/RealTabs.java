// Part of the phone stand-in: Robolectric's default shadows of TabActivity, ActivityGroup and TabHost keep the
// tabs' activities from starting. These empty shadows take their place so that the platform's own TabHost and
// LocalActivityManager run, as on a phone. Hosts list them in @Config(shadows = ...).
package phone;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public class RealTabs {

	/** Gives Robolectric's ActivityThread the system context that a phone's has, which starting a tab's activity reads. */
	public static void prepare() throws Exception {
		Class<?> thread = Class.forName("android.app.ActivityThread");
		Object current = thread.getMethod("currentActivityThread").invoke(null);
		java.lang.reflect.Field field = thread.getDeclaredField("mSystemContext");
		field.setAccessible(true);
		if (field.get(current) == null) {
			field.set(current, org.robolectric.RuntimeEnvironment.getApplication().getBaseContext());
		}
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A phone with no SDK sandbox: no activity is a sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
