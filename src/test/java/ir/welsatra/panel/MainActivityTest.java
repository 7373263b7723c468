/*
 * Tests MainActivity against Robolectric's ShadowWebView, which records loads, headers and reloads
 * without fetching anything. start saves a base and login, marks the update check as just done so
 * onCreate skips it, and builds the activity with a route extra. Most tests use DEAD, so no page
 * loads and the web client's callbacks are called by hand. The tests cover the auth header, route
 * saving, the bottom bar, menu search, the bell count, the theme and bar toggles, logout, pull to
 * refresh and the offline screen.
 */
package ir.welsatra.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Harness {
  private MainActivity a;
  private View root;
  private PanelWebView page;
  private ShadowWebView web;

  private void start(String base, String route) {
    Prefs.setBase(base);
    Prefs.setCreds(USER, PASS);
    // Setting the last check to now keeps onCreate's day-old update check from running.
    Prefs.setLastUpdateCheck(System.currentTimeMillis());
    Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("route", route);
    a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
    root = a.getWindow().getDecorView();
    // The page is kept so later tests can check that a redraw reuses the same instance.
    page = all(root, PanelWebView.class).get(0);
    web = shadowOf(page);
  }

  /** Opens the menu from the bottom bar's "more" and returns the menu's view. */
  private View menu() {
    click(root, "بیشتر");
    return ShadowDialog.getLatestDialog().getWindow().getDecorView();
  }

  @Test public void opensRouteWithLoginAndSavesPageReached() {
    start(DEAD, "/bots");
    // DEAD ends in "/panel/", so the route "/bots" loads DEAD + "bots".
    assertEquals(DEAD + "bots", web.getLastLoadedUrl());
    assertEquals(PanelApi.basic(USER, PASS), web.getLastAdditionalHttpHeaders().get("Authorization"));
    // The finish is reported by hand; normalize strips DEAD's "/panel" mount, leaving
    // "/money/receipts".
    web.getWebViewClient().onPageFinished(page, DEAD + "money/receipts");
    assertEquals("/money/receipts", Prefs.lastRoute());
  }

  @Test public void bottomItemOpensItsRouteAndBecomesActive() {
    start(DEAD, "/");
    click(root, "ربات‌ها");
    assertEquals(DEAD + "bots", web.getLastLoadedUrl());
    // The bars change only when a page finishes, not on the tap itself.
    web.getWebViewClient().onPageFinished(page, web.getLastLoadedUrl());
    int primary = PanelTheme.of(a, true).primary;
    List<android.widget.TextView> bots = texts(root, "ربات‌ها");
    assertEquals(2, bots.size()); // the title, then the bottom item
    assertEquals(primary, bots.get(1).getCurrentTextColor());
    // The home cell's label stays in the muted colour.
    assertTrue(texts(root, "خانه").get(0).getCurrentTextColor() != primary);
  }

  @Test public void menuSearchNarrowsAndItemOpensItsRoute() {
    start(DEAD, "/");
    View menu = menu();
    // setText fires afterTextChanged, which reruns fill with this query.
    all(menu, EditText.class).get(0).setText("کیف");
    assertEquals(1, texts(menu, "کیف پول").size());
    assertTrue(texts(menu, "داشبورد").isEmpty());
    // The actions are left out while a search is active.
    assertTrue(texts(menu, a.getString(R.string.menu_reload)).isEmpty());
    click(menu, "کیف پول");
    assertEquals(DEAD + "money/wallet", web.getLastLoadedUrl());
  }

  @Test public void bellShowsUnreadCountAndOpensAlerts() throws Exception {
    String base = serve(0);
    start(base, "/");
    // The shipped data has two unread alerts (RulesTest also reads 2). The badge shows "2" once
    // the background request's result is posted.
    waitFor(() -> texts(root, "2").size() == 1 && texts(root, "2").get(0).getVisibility() == View.VISIBLE);
    // The tap climbs from the badge to the bell frame, which opens monitoring.
    click(root, "2");
    assertEquals(base + "system/monitoring", web.getLastLoadedUrl());
  }

  @Test public void themeFlipsAndPersists() {
    start(DEAD, "/");
    click(menu(), a.getString(R.string.menu_theme));
    assertEquals("light", Prefs.theme());
    // The first child of the content frame is the root column, whose background draw sets to the
    // theme's bg.
    View content = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(PanelTheme.of(a, false).bg, ((ColorDrawable) content.getBackground()).getColor());
    // The same PanelWebView instance survives the redraw.
    assertEquals(page, all(root, PanelWebView.class).get(0));
  }

  @Test public void nativeChromeOffHidesBarsAndKeepsMenu() {
    start(DEAD, "/");
    click(menu(), a.getString(R.string.menu_native));
    assertFalse(Prefs.nativeChrome());
    // With the bars off, no bottom-item labels remain.
    assertTrue(texts(root, "خانه").isEmpty());
    Dialog old = ShadowDialog.getLatestDialog();
    // Taps the first clickable FrameLayout in drawn order, which is where the floating menu button
    // sits once the bars are gone.
    all(root, FrameLayout.class).stream().filter(View::hasOnClickListeners).findFirst().get().performClick();
    // A new, showing dialog means openMenu ran from the floating button.
    assertTrue(ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
  }

  @Test public void logoutClearsLoginAndOpensLogin() {
    start(DEAD, "/");
    click(menu(), a.getString(R.string.menu_logout));
    assertFalse(Prefs.loggedIn());
    assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    assertTrue(a.isFinishing());
  }

  @Test public void pullPastThresholdReloads() {
    start(DEAD, "/");
    float dp = a.getResources().getDisplayMetrics().density;
    // A drag from lower down counts the pull from where the page reaches the top.
    page.scrollTo(0, 500);
    page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    page.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 10, 10 + 100 * dp, 0));
    page.scrollTo(0, 0);
    // Counted from where the page reached the top, this is 170 - 100 = 70 dp of pull, so no reload
    // follows.
    page.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 10, 10 + 170 * dp, 0));
    assertEquals(0, web.getReloadInvocations());
    page.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 10, 10 + 170 * dp, 0));
    page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    page.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 10, 10 + 120 * dp, 0));
    // A gesture started at the top: 120 dp of pull is still below the threshold.
    assertEquals(0, web.getReloadInvocations());
    page.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 10, 10 + 170 * dp, 0));
    // At 170 dp the threshold is passed, and the reload fires during the move, before any
    // ACTION_UP.
    assertEquals(1, web.getReloadInvocations());
  }

  @Test public void mainFrameErrorShowsOfflineAndRetryReloads() {
    start(DEAD, "/");
    WebResourceRequest req = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {WebResourceRequest.class}, (p, m, args) -> m.getName().equals("isForMainFrame"));
    // A null error is passed because the client reads only the request.
    web.getWebViewClient().onReceivedError(page, req, null);
    View offline = texts(root, a.getString(R.string.offline_title)).get(0);
    assertTrue(offline.isShown());
    assertFalse(page.isShown());
    click(root, a.getString(R.string.offline_retry));
    assertFalse(offline.isShown());
    assertTrue(page.isShown());
    // Retry hides the offline screen and reloads exactly once.
    assertEquals(1, web.getReloadInvocations());
  }
}
