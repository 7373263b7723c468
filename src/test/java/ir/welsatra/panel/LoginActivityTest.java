/*
 * Drives LoginActivity through its form. submit builds a fresh activity, fills the three EditTexts
 * in drawn order (server, user, password), finds the error line, and taps the login button. The
 * tests check that an empty field gives an error with no request, and that a refused password
 * gives the failure message and no next screen. They also check that a correct login saves the
 * base and login, resets the mount, and starts MainActivity at "/".
 */
package ir.welsatra.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Harness {
  private LoginActivity a;

  /** Fills server, user and password, taps the button; returns the error line. */
  private TextView submit(String server, String user, String pass) {
    a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    View root = a.getWindow().getDecorView();
    List<EditText> boxes = all(root, EditText.class);
    boxes.get(0).setText(server);
    boxes.get(1).setText(user);
    boxes.get(2).setText(pass);
    // The error line is found by the dark theme's danger colour, before the tap, so the same view
    // can be checked afterwards.
    TextView error = all(root, TextView.class).stream().filter(t -> t.getCurrentTextColor() == PanelTheme.of(a, true).danger)
        .findFirst().get();
    click(root, a.getString(R.string.login_go));
    return error;
  }

  @Test public void emptyServerOrUserShowsErrorWithoutRequest() {
    // " " checks that a blank server counts as empty; the second pair leaves the user empty.
    for (String[] in : new String[][] {{" ", USER}, {DEAD, ""}}) {
      TextView error = submit(in[0], in[1], PASS);
      assertEquals(View.VISIBLE, error.getVisibility());
      assertEquals("آدرس سرور و نام کاربری لازم است", error.getText().toString());
      // No check was started: the button never turned busy.
      assertEquals(1, texts(a.getWindow().getDecorView(), a.getString(R.string.login_go)).size());
    }
  }

  @Test public void wrongPasswordSaysLoginFailed() throws Exception {
    TextView error = submit(serve(0), USER, "wrong");
    // The login check runs off the main thread, so the looper is driven until the error appears.
    waitFor(() -> error.getVisibility() == View.VISIBLE);
    assertEquals(a.getString(R.string.login_failed), error.getText().toString());
    assertNull(shadowOf(a).getNextStartedActivity());
  }

  @Test public void rightLoginSavesAndOpensMainAtRoot() throws Exception {
    String base = serve(0);
    // The mount is set to something else first, so the test can show that login restores it from
    // the entered base's path.
    Nav.setMount("/elsewhere");
    // The trailing slash is dropped to show that the saved base gets one back.
    submit(base.substring(0, base.length() - 1), USER, PASS);
    waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
    assertEquals("/", i.getStringExtra("route"));
    assertEquals(base, Prefs.base());
    assertEquals(USER, Prefs.user());
    assertEquals(PASS, Prefs.pass());
    assertEquals("/panel", Nav.mount());
    List<EditText> boxes = all(a.getWindow().getDecorView(), EditText.class);
    // Only the class bits of the input type are compared, so flags such as a URI variation do not
    // matter.
    assertEquals(InputType.TYPE_CLASS_TEXT, boxes.get(0).getInputType() & InputType.TYPE_MASK_CLASS);
    assertTrue(boxes.get(2).getTransformationMethod() instanceof PasswordTransformationMethod);
  }
}
