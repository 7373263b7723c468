/*
 * Shows a branded splash while it decides where to go next. Without stored credentials it opens
 * the login screen; otherwise it probes the server candidates on a background thread and then
 * opens the main screen. A working mirror other than the saved base is stored, and rejected
 * credentials are wiped before the user is sent back to login. If no server answers, the app still
 * opens. The splash stays up for at least MIN_SHOW_MS, and onDestroy stops the worker and drops
 * any pending navigation.
 */
package ir.welsatra.panel;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Launch screen: probes the configured panel origins and routes on. */
public class SetupActivity extends Activity {

    private static final long MIN_SHOW_MS = 500; // minimum time the screen stays visible

    /**
     * Single worker thread for the probe; onDestroy shuts it down with interrupts.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final Handler ui = new Handler(Looper.getMainLooper());
    private PanelTheme theme;
    private TextView status;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Must come before Prefs.theme() and every later Prefs call, because they use the store it
        // caches.
        Prefs.init(this);
        theme = PanelTheme.of(this, "dark".equals(Prefs.theme()));
        Nav.setMount(LoginActivity.pathOf(Prefs.base()));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(theme.bg);

        LinearLayout col = Ui.column(this);
        col.setGravity(Gravity.CENTER_HORIZONTAL);

        View pill = new View(this);
        pill.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(this, 84), Ui.dp(this, 84)));
        pill.setBackground(theme.pill());
        col.addView(pill);

        col.addView(Ui.spacer(this, Ui.dp(this, 18)));

        TextView title = Ui.text(this, getString(R.string.setup_title), theme, 22, true, theme.text);
        title.setGravity(Gravity.CENTER);
        col.addView(title);
        TextView sub = Ui.text(this, getString(R.string.setup_sub), theme, 13, false, theme.muted);
        sub.setGravity(Gravity.CENTER);
        col.addView(sub);

        col.addView(Ui.spacer(this, Ui.dp(this, 22)));

        // thin accent bar under the title
        View track = new View(this);
        track.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(this, 120), Ui.dp(this, 3)));
        track.setBackground(theme.rounded(Ui.alpha(theme.primary, 0.55f), 99, 0));
        col.addView(track);

        status = Ui.text(this, "بررسی اتصال…", theme, 11.5f, false, theme.muted);
        status.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        statusLp.topMargin = Ui.dp(this, 12);
        col.addView(status, statusLp);

        FrameLayout.LayoutParams colLp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        colLp.gravity = Gravity.CENTER;
        root.addView(col, colLp);
        setContentView(root);

        // Not logged in -> straight to Login. Otherwise probe the saved server quickly.
        if (!Prefs.loggedIn()) {
            ui.postDelayed(this::goLogin, MIN_SHOW_MS);
            return;
        }
        checkServer();
    }

    private void checkServer() {
        // Preferences are read and captured here on the main thread, so the worker uses only these
        // copies.
        final String base = Prefs.base();
        final String user = Prefs.user();
        final String pass = Prefs.pass();
        final long t0 = System.currentTimeMillis();
        io.execute(() -> {
            String found = Servers.probe(base, user, pass);
            final long elapsed = System.currentTimeMillis() - t0;
            ui.post(() -> {
                if (isDestroyed()) return; // the user left while the probe ran
                // found equal to base means the saved server answered, so nothing is stored or
                // shown.
                if (found != null && !found.equals(base)) {
                    Prefs.setBase(found); // route through the mirror that answered
                    Nav.setMount(LoginActivity.pathOf(found));
                    status.setText("اتصال از مسیر دیگری برقرار شد");
                    status.setVisibility(View.VISIBLE);
                } else if (found == null) {
                    status.setText(Servers.authFailed
                            ? "رمز ورود پذیرفته نشد — دوباره وارد شو"
                            : "سرور پاسخ نداد؛ آفلاین باز می‌شود");
                    // At least one reachable candidate refused the credentials and none succeeded,
                    // so the credentials are removed and login opens after 700 ms instead of the
                    // app.
                    if (Servers.authFailed) {
                        Prefs.clearCreds();
                        ui.postDelayed(this::goLogin, 700);
                        return;
                    }
                }
                // Waits out the rest of the minimum display time, counted from the probe start. A
                // 200 ms probe leaves about 300 ms. A 1500 ms probe leaves 0, but because it took
                // longer than 1200 ms, 300 ms are added.
                long wait = MIN_SHOW_MS - (System.currentTimeMillis() - t0);
                ui.postDelayed(this::goApp, Math.max(wait, 0) + (elapsed > 1200 ? 300 : 0));
            });
        });
    }

    private void goLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void goApp() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the probe, and removeCallbacksAndMessages(null) cancels any
        // queued goLogin or goApp, so no screen opens after this one is gone.
        io.shutdownNow();
        ui.removeCallbacksAndMessages(null);
    }
}
