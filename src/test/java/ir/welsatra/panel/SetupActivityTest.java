/*
 * Starts SetupActivity and reports which activity it hands off to, driving the main looper until
 * it starts one. Without a login it goes to LoginActivity, and with a login the server accepts it
 * opens MainActivity. A refused password clears the login. When the saved base is unreachable but
 * a server answers on the port from the panel.ip property, it still opens MainActivity and keeps
 * the saved base.
 */
package ir.welsatra.panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest extends Harness {

  /** Launches the app and returns the name of the activity it goes on to. */
  private static String next() throws Exception {
    SetupActivity a = Robolectric.buildActivity(SetupActivity.class).setup().get();
    // Setup checks the login in the background, so the looper is driven until an activity is
    // started.
    waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
    Intent i = shadowOf(a).getNextStartedActivity();
    return i.getComponent().getClassName();
  }

  @Test public void noLoginGoesToLogin() throws Exception {
    assertEquals(LoginActivity.class.getName(), next());
  }

  @Test public void acceptedLoginOpensMainOnSavedBase() throws Exception {
    String base = serve(0);
    Prefs.setBase(base);
    Prefs.setCreds(USER, PASS);
    assertEquals(MainActivity.class.getName(), next());
    assertEquals(base, Prefs.base());
  }

  @Test public void deadBaseSendsNoLoginToThePlainMirror() throws Exception {
    // panel.ip is in host:port form; the server is started on that port so that one of the fixed
    // candidates answers.
    serve(Integer.parseInt(System.getProperty("panel.ip").split(":")[1]));
    Prefs.setBase(DEAD);
    Prefs.setCreds(USER, PASS);
    assertEquals(MainActivity.class.getName(), next());
    // The saved base is not replaced by the candidate that answered.
    assertEquals(DEAD, Prefs.base());
  }

  @Test public void refusedPasswordClearsLoginAndGoesToLogin() throws Exception {
    Prefs.setBase(serve(0));
    Prefs.setCreds(USER, "wrong");
    assertEquals(LoginActivity.class.getName(), next());
    // A refused password leaves the user empty.
    assertEquals("", Prefs.user());
  }
}
