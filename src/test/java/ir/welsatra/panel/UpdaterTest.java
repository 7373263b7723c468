/*
 * Tests Updater through MainActivity. open saves a base, a login and a last-check time, then
 * builds the activity. menuCheck opens the menu from the bottom bar, taps the update row and
 * returns the toast it ends with. A newer release prompts, accepting queues a DownloadManager
 * request with the Basic auth header, and a finished download starts the package installer. The
 * same version says none, a broken file says failed, and onCreate checks on its own only when the
 * last check is over a day old.
 */
package ir.welsatra.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest extends Harness {
  private MainActivity a;

  /** Opens the panel on base, its update check last run at lastCheck. */
  private void open(String base, long lastCheck) {
    Prefs.setBase(base);
    Prefs.setCreds(USER, PASS);
    Prefs.setLastUpdateCheck(lastCheck);
    a = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Runs the menu's update check and returns the toast it ends with. */
  private String menuCheck(String base) throws Exception {
    // The last check is set to now so onCreate's own check does not run alongside the menu check.
    open(base, System.currentTimeMillis());
    click(a.getWindow().getDecorView(), "بیشتر");
    click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.menu_update));
    waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    return ShadowToast.getTextOfLatestToast();
  }

  @Test public void newerReleasePromptsAndDownloadsWithLogin() throws Exception {
    // 10009 is one above the shipped release's 10008, which sameVersionSaysNone shows counts as
    // the same version.
    String base = serve(0, "app/version.json",
        "{\"versionCode\":10009,\"version\":\"1.0.9\",\"url\":\"/app/panel-1.0.9.apk\",\"notes\":\"\"}");
    assertEquals(a(R.string.update_available), menuCheck(base));
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
    assertEquals(1, dm.getRequestCount());
    ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(0));
    // The relative url is joined to the base with a single slash: base ".../panel/" plus
    // "/app/panel-1.0.9.apk" gives ".../panel/app/panel-1.0.9.apk".
    assertEquals(base + "app/panel-1.0.9.apk", r.getUri().toString());
    assertTrue(r.getRequestHeaders().contains(Pair.create("Authorization", PanelApi.basic(USER, PASS))));
    // Once the download is done, the package installer opens.
    r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
    assertEquals("application/vnd.android.package-archive", shadowOf(a).getNextStartedActivity().getType());
  }

  @Test public void sameVersionSaysNone() throws Exception {
    assertEquals(a(R.string.update_none), menuCheck(serve(0)));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test public void brokenReleaseSaysFailed() throws Exception {
    assertEquals(a(R.string.update_failed), menuCheck(serve(0, "app/version.json", "{broken")));
  }

  @Test public void openChecksOnlyWhenLastCheckIsADayOld() throws Exception {
    String base = serve(0);
    long hourAgo = System.currentTimeMillis() - 3600_000L;
    open(base, hourAgo);
    // An hour-old check is under a day, so after half a second the stored time is still unchanged.
    Thread.sleep(500);
    assertEquals(hourAgo, Prefs.lastUpdateCheck());
    long twoDaysAgo = System.currentTimeMillis() - 2 * 86400_000L;
    open(base, twoDaysAgo);
    // A two-day-old check runs, and it is done once it stores a newer time.
    waitFor(() -> Prefs.lastUpdateCheck() > hourAgo);
  }

  /**
   * Reads a string resource from the test application.
   */
  private static String a(int res) { return RuntimeEnvironment.getApplication().getString(res); }
}
