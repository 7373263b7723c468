/*
 * Hosts the web panel in a PanelWebView and wraps it in native top and bottom bars, an offline
 * screen and a full-screen menu. onCreate sets up the web client, then draw builds the views and
 * open loads the starting route with Basic auth. Each finished page passes through reached, which
 * saves the route and calls follow to recolour the bars. Theme and bar settings live in Prefs, and
 * changing either rebuilds the screen through draw while keeping the same web view. Alert counts
 * are fetched on one background thread and posted back to the main looper.
 */
package ir.welsatra.panel;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** صفحهٔ اصلی: پنل وب در PanelWebView با نوار بالا و پایین، هشدارها و منوی بومی. */
public class MainActivity extends Activity {

  /**
   * One day in milliseconds, 24*60*60*1000 = 86,400,000. onCreate runs its own update check only
   * once more than this has passed since the last one.
   */
  private static final long DAY_MS = 24L * 60 * 60 * 1000;

  /**
   * A single thread, so alert requests run one at a time and off the main thread; it is shut down
   * in onDestroy.
   */
  private final ExecutorService io = Executors.newSingleThreadExecutor();
  /**
   * Carries results from io back to the main thread, the only thread where views may be changed.
   */
  private final Handler ui = new Handler(Looper.getMainLooper());
  private PanelTheme theme;
  /** Kept across redraws, so the page survives a change of theme or bars. */
  private PanelWebView web;
  /**
   * Rebuilt by every draw; it covers the page after a main-frame load error.
   */
  private View offline;
  /** Null while the native bars are off. */
  private TextView title, badge;
  private ImageView titleIcon;
  private LinearLayout bottom;
  /**
   * Assigned in openMenu after its rows are built. This works because a row reads the field only
   * when tapped, by which time the dialog is set.
   */
  private Dialog menu;
  /** The route of the page last reached, relative to the panel's mount. */
  private String route;

  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    Prefs.init(this);
    // An explicit route extra wins over the saved last route; LoginActivityTest shows a login
    // sends "/".
    String r = getIntent().getStringExtra("route");
    route = r != null ? r : Prefs.lastRoute();

    web = new PanelWebView(this);
    web.getSettings().setJavaScriptEnabled(true);
    web.getSettings().setDomStorageEnabled(true);
    // A pull past the web view's threshold reloads the current page; see pullPastThresholdReloads.
    web.setOnPullRefresh(web::reload);
    web.setWebViewClient(new WebViewClient() {
      // Every finished page, including one reached by a link inside the panel, updates the saved
      // route and the bars.
      @Override public void onPageFinished(WebView v, String url) { reached(url); }

      @Override public void onReceivedHttpAuthRequest(WebView v, HttpAuthHandler h, String host, String realm) {
        // Only the first load in open carries the Authorization header, so later requests that the
        // server challenges are answered here with the saved login.
        h.proceed(Prefs.user(), Prefs.pass());
      }

      @Override public void onReceivedError(WebView v, WebResourceRequest req, WebResourceError e) {
        // Only a failed main-frame load swaps in the offline screen; a failing image or script
        // leaves the page shown.
        if (req.isForMainFrame()) showOffline(true);
      }
    });
    // route is set before this call because draw ends in follow, which titles the bars from route.
    draw();
    open(route);
    // The automatic check passes false and no callback, so it shows no toast. With the last check
    // two days old it runs; with the last check an hour old it does not (UpdaterTest).
    if (System.currentTimeMillis() - Prefs.lastUpdateCheck() > DAY_MS) Updater.check(this, false, null);
  }

  /** Builds the screen in the saved theme, with or without the native bars. */
  private void draw() {
    // Any saved theme other than "dark", including none, gives the light theme.
    theme = PanelTheme.of(this, "dark".equals(Prefs.theme()));
    boolean chrome = Prefs.nativeChrome();
    // The bar fields are cleared first so that follow and alerts see null when the bars are off,
    // and never reach views from the previous layout.
    title = badge = null;
    titleIcon = null;
    bottom = null;

    LinearLayout root = Ui.column(this);
    root.setBackgroundColor(theme.bg);
    // After a redraw the kept web view still sits in the old layout. A view can have only one
    // parent, so it is detached before it joins the new frame.
    if (web.getParent() != null) ((ViewGroup) web.getParent()).removeView(web);
    FrameLayout page = new FrameLayout(this);
    page.addView(web, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    // Built after web is placed; offlineView copies the offline state from web's visibility.
    offline = offlineView();
    page.addView(offline, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

    if (chrome) root.addView(topBar());
    else {
      // Without the bars the page fills the screen; a floating button keeps the menu reachable.
      FrameLayout more = button(R.drawable.ic_menu, v -> openMenu());
      more.setBackground(theme.rounded(theme.surface, 99, theme.border));
      // The floating button is a 44dp square, set 10dp in from the top and end corner of the page.
      int s = Ui.dp(this, 44), m = Ui.dp(this, 10);
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(s, s, Gravity.TOP | Gravity.END);
      lp.topMargin = lp.rightMargin = m;
      page.addView(more, lp);
    }
    // Zero height with weight 1 gives the page all the height the bars leave.
    root.addView(page, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
    if (chrome) root.addView(bottom = bottomBar());
    setContentView(root);
    // Recolours the new bars for the current route; it returns at once when the bars are off.
    follow();
    // Only the bars have a badge to fill, so with the bars off no alert request is made.
    if (chrome) alerts();
  }

  private View topBar() {
    LinearLayout bar = Ui.row(this);
    bar.setBackgroundColor(theme.surface);
    int p = Ui.dp(this, 6);
    bar.setPadding(p, p, p, p);
    bar.addView(button(R.drawable.ic_menu, v -> openMenu()));
    // follow replaces this icon and the title text on every route change.
    titleIcon = Ui.icon(this, R.drawable.ic_bot, theme.primary, 20);
    bar.addView(titleIcon);
    title = Ui.text(this, "", theme, 15, true, theme.text);
    title.setPadding(p, 0, p, 0);
    bar.addView(title, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
    // The bell always opens the monitoring route, whatever the count.
    FrameLayout bell = button(R.drawable.ic_bell, v -> open("/system/monitoring"));
    badge = Ui.text(this, "", theme, 10, true, Color.WHITE);
    badge.setBackground(theme.rounded(theme.danger, 99, 0));
    badge.setPadding(p, 0, p, 0);
    // Stays hidden until alerts reports a count above zero.
    badge.setVisibility(View.GONE);
    bell.addView(badge, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.END));
    bar.addView(bell);
    return bar;
  }

  private LinearLayout bottomBar() {
    LinearLayout bar = Ui.row(this);
    bar.setBackgroundColor(theme.surface);
    int p = Ui.dp(this, 6);
    // One cell per Nav.BOTTOM item, in array order, with the icon as child 0 and the label as
    // child 1. follow depends on both this index and this child order.
    for (Nav.Item it : Nav.BOTTOM) {
      LinearLayout cell = Ui.column(this);
      cell.setGravity(Gravity.CENTER);
      cell.setPadding(0, p, 0, p);
      cell.addView(Ui.icon(this, it.icon, theme.muted, 22));
      cell.addView(Ui.text(this, it.label, theme, 11, false, theme.muted));
      // The "/more" item opens the native menu instead of loading a page.
      cell.setOnClickListener(v -> { if (it.href.equals("/more")) openMenu(); else open(it.href); });
      bar.addView(cell, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
    }
    return bar;
  }

  /** A square tap target holding one icon. */
  private FrameLayout button(int icon, View.OnClickListener l) {
    FrameLayout f = Ui.tapTarget(this, 44);
    int s = Ui.dp(this, 26);
    f.addView(Ui.icon(this, icon, theme.text, 26), new FrameLayout.LayoutParams(s, s, Gravity.CENTER));
    f.setOnClickListener(l);
    return f;
  }

  private View offlineView() {
    LinearLayout box = Ui.column(this);
    box.setGravity(Gravity.CENTER);
    box.setBackgroundColor(theme.bg);
    TextView t = Ui.text(this, getString(R.string.offline_title), theme, 15, true, theme.text);
    t.setGravity(Gravity.CENTER);
    box.addView(t);
    box.addView(Ui.spacer(this, Ui.dp(this, 14)));
    TextView retry = Ui.text(this, getString(R.string.offline_retry), theme, 14, true, Color.WHITE);
    retry.setGravity(Gravity.CENTER);
    retry.setBackground(theme.pill());
    int p = Ui.dp(this, 22);
    retry.setPadding(p, 0, p, 0);
    // Hides the offline screen before reloading; if the reload fails again, onReceivedError brings
    // the screen back.
    retry.setOnClickListener(v -> { showOffline(false); web.reload(); });
    box.addView(retry, new LinearLayout.LayoutParams(WRAP_CONTENT, Ui.dp(this, 44)));
    // The page is hidden only while it is offline, so a redraw keeps that state.
    box.setVisibility(web.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    return box;
  }

  private void showOffline(boolean on) {
    offline.setVisibility(on ? View.VISIBLE : View.GONE);
    // offlineView reads this visibility, so a redraw rebuilds the offline screen in the same
    // state.
    web.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
  }

  /** Loads a route ("/" is the panel's base) with the saved login as Basic auth. */
  private void open(String r) {
    // The route must start with "/" and the saved base ends in one "/", so dropping the route's
    // first character joins them with a single slash. For example, base ".../panel/" and route
    // "/bots" give ".../panel/bots".
    web.loadUrl(Prefs.base() + r.substring(1),
        Collections.singletonMap("Authorization", PanelApi.basic(Prefs.user(), Prefs.pass())));
  }

  private void reached(String url) {
    route = Nav.normalize(url);
    Prefs.setLastRoute(route);
    follow();
  }

  /** Points the bars at the current route. */
  private void follow() {
    // title is null only while the bars are off, and then bottom is null too, so there is nothing
    // to update.
    if (title == null) return;
    // Per RulesTest, "/money/receipts/7" gets the receipts item and an unknown route gets the
    // app's default item.
    Nav.Item it = Nav.titleFor(route);
    title.setText(it.label);
    titleIcon.setImageResource(it.icon);
    // Maps the route to one bottom href: "/bots/5" gives "/bots", and a route with no bottom item,
    // such as "/money", gives "/more".
    String active = Nav.activeBottom(route);
    for (int i = 0; i < Nav.BOTTOM.length; i++) {
      int c = Nav.BOTTOM[i].href.equals(active) ? theme.primary : theme.muted;
      // Child i is the cell bottomBar built for Nav.BOTTOM[i].
      ViewGroup cell = (ViewGroup) bottom.getChildAt(i);
      ((ImageView) cell.getChildAt(0)).setColorFilter(c);
      ((TextView) cell.getChildAt(1)).setTextColor(c);
    }
  }

  /** Unread alerts on the bell; 0 or an error shows none. */
  private void alerts() {
    // Prefs and the badge are read on the main thread before the task starts. The task then fills
    // the badge that existed when it was queued, even if a redraw has replaced the field since.
    final String base = Prefs.base(), user = Prefs.user(), pass = Prefs.pass();
    final TextView b = badge;
    io.execute(() -> {
      // Returns -1 for a malformed reply or no connection (RulesTest); the badge hides for that
      // just as it does for 0.
      int n = PanelApi.unreadAlerts(base, user, pass);
      // The count is posted through ui because views may only change on the main thread.
      ui.post(() -> { b.setText(String.valueOf(n)); b.setVisibility(n > 0 ? View.VISIBLE : View.GONE); });
    });
  }

  private void openMenu() {
    LinearLayout box = Ui.column(this);
    box.setBackgroundColor(theme.bg);
    int p = Ui.dp(this, 16);
    box.setPadding(p, p, p, p);
    box.addView(Ui.text(this, getString(R.string.menu_title), theme, 17, true, theme.text));
    box.addView(Ui.spacer(this, Ui.dp(this, 10)));
    EditText search = new EditText(this);
    search.setHint(R.string.search_hint);
    search.setBackgroundResource(R.drawable.bg_input);
    search.setTextColor(theme.text);
    search.setHintTextColor(theme.muted);
    search.setTypeface(theme.font());
    search.setSingleLine(true);
    box.addView(search);
    LinearLayout list = Ui.column(this);
    ScrollView scroll = new ScrollView(this);
    scroll.addView(list);
    box.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
    // An empty query lists every group and every action.
    fill(list, "");
    search.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int a, int c, int d) {}
      @Override public void onTextChanged(CharSequence s, int a, int c, int d) {}
      // Each edit rebuilds the whole list from the trimmed query.
      @Override public void afterTextChanged(Editable s) { fill(list, s.toString().trim()); }
    });
    // A full-screen theme with no action bar, so the menu covers the whole screen.
    menu = new Dialog(this, android.R.style.Theme_Material_NoActionBar);
    menu.setContentView(box);
    menu.show();
  }

  /** With a query, the items whose label holds it; else the groups, then the actions. */
  private void fill(LinearLayout list, String q) {
    // The match is a plain substring test on the label. An empty q is contained in every label, so
    // every item shows.
    list.removeAllViews();
    for (Nav.Group g : Nav.GROUPS) {
      // Group headers appear only without a query, so a search gives a flat list of matches.
      if (q.isEmpty()) list.addView(Ui.text(this, g.label, theme, 12, true, theme.muted));
      for (Nav.Item it : g.items)
        if (it.label.contains(q)) list.addView(row(it.icon, it.label, () -> open(it.href)));
    }
    // The actions appear only when no search is active.
    if (!q.isEmpty()) return;
    list.addView(row(R.drawable.ic_refresh, getString(R.string.menu_reload), web::reload));
    list.addView(row(R.drawable.ic_moon, getString(R.string.menu_theme), () -> {
      // The menu only saves the flipped theme; draw then rebuilds every view in the new colours
      // and reuses the same page.
      Prefs.setTheme(theme.dark ? "light" : "dark");
      draw();
    }));
    list.addView(row(R.drawable.ic_layers, getString(R.string.menu_native), () -> {
      // Same pattern as the theme: save the toggled flag, then rebuild with or without the bars.
      Prefs.setNativeChrome(!Prefs.nativeChrome());
      draw();
    }));
    list.addView(row(R.drawable.ic_close, getString(R.string.menu_clear), () -> web.clearCache(true)));
    list.addView(row(R.drawable.ic_download, getString(R.string.menu_update), () ->
        Updater.check(this, true, (newer, rel, err) -> Toast.makeText(this, err != null ? R.string.update_failed
            : newer ? R.string.update_available : R.string.update_none, Toast.LENGTH_SHORT).show())));
    list.addView(row(R.drawable.ic_alert, getString(R.string.menu_about), () -> Toast.makeText(this,
        getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME, Toast.LENGTH_LONG).show()));
    list.addView(row(R.drawable.ic_door, getString(R.string.menu_logout), () -> {
      // The login is cleared before LoginActivity starts, and finish ends this activity.
      Prefs.clearCreds();
      startActivity(new Intent(this, LoginActivity.class));
      finish();
    }));
  }

  /** A menu row; a tap closes the menu, then runs the action. */
  private View row(int icon, String label, Runnable action) {
    LinearLayout r = Ui.row(this);
    int p = Ui.dp(this, 10);
    r.setPadding(p, p, p, p);
    r.addView(Ui.icon(this, icon, theme.muted, 20));
    TextView t = Ui.text(this, label, theme, 14, false, theme.text);
    t.setPadding(p, 0, p, 0);
    r.addView(t);
    // The menu is dismissed before the action runs, so an action that rebuilds the screen or
    // finishes the activity leaves no menu over it.
    r.setOnClickListener(v -> { menu.dismiss(); action.run(); });
    return r;
  }

  @Override public void onBackPressed() {
    // Back first walks the page's own history, and leaves the activity only from the first page.
    if (web.canGoBack()) web.goBack();
    else super.onBackPressed();
  }

  /**
   * Stops the alert thread together with the activity; shutdownNow also drops tasks that have not
   * started.
   */
  @Override protected void onDestroy() { super.onDestroy(); io.shutdownNow(); }
}
