/*
 * Starts the app from its launch intent under Robolectric and follows each activity it starts
 * until thirty rounds pass with none started. It then prints the class name of the last activity
 * and the text of every visible, non-empty TextView on it. Each round sleeps 100 ms of real time
 * and idles the main looper for 100 ms, so background work can finish.
 */
package ir.welsatra.panel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start (mvn -q test -Dtest=Launch): opens the app as Android's launcher does, follows each
 * activity it starts, and prints the screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

  @Test public void launch() throws Exception {
    Intent next = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
    Activity a = null;
    // Quiet for three seconds of the main looper's clock: no activity started, nothing queued.
    for (int quiet = 0; quiet < 30; quiet++) {
      if (next != null) {
        // Robolectric records a started activity without running it, so each recorded intent is
        // built and set up here by hand.
        Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        a = Robolectric.buildActivity(c, next).setup().get();
        quiet = 0;
      }
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      next = shadowOf(a).getNextStartedActivity();
    }
    System.out.println("screen: " + a.getClass().getSimpleName());
    print(a.getWindow().getDecorView());
  }

  private static void print(View v) {
    // A view that is not visible hides its whole subtree, so the walk stops there.
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
  }
}
