package ir.welsatra.panel;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** ورود: آدرس پنل + یوزر/پسورد؛ اعتبارسنجی با GET /api/me + Basic. */
public class LoginActivity extends Activity {

  /**
   * A single worker thread runs login checks one at a time, off the main thread. It is shut down
   * in onDestroy.
   */
  private final ExecutorService io = Executors.newSingleThreadExecutor();
  /**
   * Posts worker results back to the main thread, where views may be touched.
   */
  private final Handler ui = new Handler(Looper.getMainLooper());
  private PanelTheme theme;

  private EditText serverBox, userBox, passBox;
  private TextView error, buttonLabel;
  private FrameLayout button;
  /**
   * Read and written only on the main thread. It stops repeated taps from queueing a second login
   * while one is running.
   */
  private boolean busy;

  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    Prefs.init(this);
    // Any stored theme value other than "dark" gives the light palette.
    theme = PanelTheme.of(this, "dark".equals(Prefs.theme()));
    setContentView(build());
  }

  private View build() {
    FrameLayout root = new FrameLayout(this);
    root.setBackgroundColor(theme.bg);

    LinearLayout box = Ui.column(this);
    box.setBackground(theme.rounded(theme.surface, 18, theme.border));
    int pad = Ui.dp(this, 20);
    box.setPadding(pad, pad, pad, pad);

    // هدر
    LinearLayout head = Ui.column(this);
    head.setGravity(Gravity.CENTER_HORIZONTAL);
    View logo = new View(this);
    int s = Ui.dp(this, 52);
    logo.setLayoutParams(new LinearLayout.LayoutParams(s, s));
    logo.setBackground(theme.pill());
    head.addView(logo);
    head.addView(Ui.spacer(this, Ui.dp(this, 12)));
    TextView title = Ui.text(this, getString(R.string.login_title), theme, 18, true, theme.text);
    title.setGravity(Gravity.CENTER);
    head.addView(title);
    TextView sub = Ui.text(this, getString(R.string.login_sub), theme, 12.5f, false, theme.muted);
    sub.setGravity(Gravity.CENTER);
    head.addView(sub);
    box.addView(head);
    box.addView(Ui.spacer(this, Ui.dp(this, 18)));

    box.addView(label(getString(R.string.login_server)));
    serverBox = input(Prefs.base(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    box.addView(serverBox);
    box.addView(Ui.spacer(this, Ui.dp(this, 10)));

    box.addView(label(getString(R.string.login_user)));
    userBox = input(Prefs.user(), InputType.TYPE_CLASS_TEXT);
    box.addView(userBox);
    box.addView(Ui.spacer(this, Ui.dp(this, 10)));

    box.addView(label(getString(R.string.login_pass)));
    passBox = input(Prefs.pass(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    box.addView(passBox);
    box.addView(Ui.spacer(this, Ui.dp(this, 8)));

    error = Ui.text(this, "", theme, 12.5f, false, theme.danger);
    error.setVisibility(View.GONE);
    box.addView(error);
    box.addView(Ui.spacer(this, Ui.dp(this, 14)));

    button = new FrameLayout(this);
    button.setBackground(theme.pill());
    button.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(this, 46)));
    buttonLabel = Ui.text(this, getString(R.string.login_go), theme, 14.5f, true, Color.WHITE);
    buttonLabel.setGravity(Gravity.CENTER);
    button.addView(buttonLabel, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    button.setOnClickListener(v -> submit());
    box.addView(button);
    box.addView(Ui.spacer(this, Ui.dp(this, 10)));

    TextView note = Ui.text(this, "همه‌چیز سمت سرور است؛ این اپ فقط پوسته\u0654 بومی است.", theme, 11.5f, false, theme.muted);
    note.setGravity(Gravity.CENTER);
    box.addView(note);

    FrameLayout wrap = new FrameLayout(this);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    lp.gravity = Gravity.CENTER;
    lp.leftMargin = lp.rightMargin = Ui.dp(this, 18);
    wrap.addView(box, lp);
    root.addView(wrap, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    return root;
  }

  private TextView label(String s) {
    TextView t = Ui.text(this, s, theme, 12, false, theme.muted);
    t.setPadding(0, 0, 0, Ui.dp(this, 6));
    return t;
  }

  private EditText input(String value, int type) {
    EditText e = new EditText(this);
    e.setBackgroundResource(R.drawable.bg_input);
    e.setText(value);
    // Before the input type: setSingleLine would replace a password's masking.
    e.setSingleLine(true);
    e.setInputType(type);
    e.setTextColor(theme.text);
    e.setHintTextColor(theme.muted);
    e.setTypeface(theme.font());
    e.setTextSize(14);
    int p = Ui.dp(this, 12);
    e.setPadding(p, p, p, p);
    e.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    return e;
  }

  /**
   * The error line stays hidden until the first failure. It is hidden again on each new submit.
   */
  private void fail(String m) { error.setText(m); error.setVisibility(View.VISIBLE); }

  /**
   * Checks the input, verifies the credentials on the worker thread, then applies the result on
   * the main thread.
   */
  private void submit() {
    if (busy) return;
    final String server = serverBox.getText().toString().trim();
    final String user = userBox.getText().toString().trim();
    // The password is not trimmed, so leading and trailing spaces stay part of it.
    final String pass = passBox.getText().toString();
    // An empty password is allowed. Only the server and the user name are required.
    if (server.isEmpty() || user.isEmpty()) { fail("آدرس سرور و نام کاربری لازم است"); return; }

    busy = true;
    buttonLabel.setText(R.string.login_busy);
    error.setVisibility(View.GONE);

    io.execute(() -> {
      final String base = server.endsWith("/") ? server : server + "/";
      final boolean ok = PanelApi.verify(base, user, pass);
      // اگر ورود موفق بود، پایهٔ پنل را از Servers.probe بگیر؛ در غیر این صورت همان آدرس.
      final String probed = ok ? Servers.probe(base, user, pass) : null;
      // Falls back to the typed base when probing is skipped or returns null.
      final String resolved = probed != null ? probed : base;
      ui.post(() -> {
        // Clears busy first, so the button works again on either outcome.
        busy = false; buttonLabel.setText(R.string.login_go);
        if (ok) {
          // These setters are reached only after a successful check.
          Prefs.setBase(resolved); Prefs.setCreds(user, pass);
          // مسیر نصب پنل را از آدرس پایه بخوان.
          Nav.setMount(pathOf(resolved));
          // Opens the main screen at the panel root, then removes login from the back stack.
          startActivity(new Intent(this, MainActivity.class).putExtra("route", "/"));
          finish();
        } else {
          fail(getString(R.string.login_failed));
        }
      });
    });
  }

  /** مسیر نصبِ پنل را از آدرس پایه استخراج می‌کند (بدون slash پایانی). */
  public static String pathOf(String url) {
    try {
      String p = new java.net.URL(url).getPath();
      if (p == null || p.isEmpty()) p = "/panel/";
      while (p.endsWith("/") && p.length() > 1) p = p.substring(0, p.length() - 1);
      return p;
    } catch (Throwable t) { return "/panel"; }
  }

  /**
   * Interrupts a login task that is still running on the worker.
   */
  @Override protected void onDestroy() { super.onDestroy(); io.shutdownNow(); }
}
