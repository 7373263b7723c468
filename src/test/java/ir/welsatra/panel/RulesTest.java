/*
 * Checks the plain rules the activities depend on. These are how Prefs cleans a saved base, the
 * order in which Servers tries candidate bases, and how LoginActivity derives a mount path. They
 * also cover how PanelApi reads alert counts and release info, and how Nav maps URLs to routes,
 * titles and bottom items. Each test starts from the Prefs and "/panel" mount that Harness resets.
 */
package ir.welsatra.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends Harness {

  @Test public void prefsBase() {
    Prefs.setBase("  ");
    // A blank base falls back to DEFAULT_BASE.
    assertEquals(Prefs.DEFAULT_BASE, Prefs.base());
    Prefs.setBase("http://h:1/p///");
    // Several trailing slashes collapse to one.
    assertEquals("http://h:1/p/", Prefs.base());
    Prefs.setBase("http://203.0.113.10/panel/");
    // This particular base is also replaced with DEFAULT_BASE.
    assertEquals(Prefs.DEFAULT_BASE, Prefs.base());
  }

  @Test public void serversCandidates() {
    List<String> c = Servers.candidates("http://h/p");
    // The given base comes first, with a trailing slash added, followed by the fixed list in its
    // own order.
    assertEquals(Arrays.asList("http://h/p/", Servers.RAYGENT, Servers.TLS_IP, Servers.RAW_IP, Servers.HTTPS_HOST), c);
    // A base that is already in the fixed list appears once, moved to the front.
    assertEquals(Arrays.asList(Servers.RAW_IP, Servers.RAYGENT, Servers.TLS_IP, Servers.HTTPS_HOST), Servers.candidates(Servers.RAW_IP));
    // A blank base contributes nothing, so the fixed list starts with RAYGENT.
    assertEquals(Servers.RAYGENT, Servers.candidates(" ").get(0));
  }

  @Test public void pathOf() {
    assertEquals("/panel", LoginActivity.pathOf("https://h/panel/"));
    assertEquals("/a/b", LoginActivity.pathOf("http://h:8/a/b//"));
    assertEquals("/", LoginActivity.pathOf("https://h/"));
    // A URL with no path, or text that does not parse, gives "/panel".
    assertEquals("/panel", LoginActivity.pathOf("https://h"));
    assertEquals("/panel", LoginActivity.pathOf("not a url"));
  }

  @Test public void unreadAlerts() throws Exception {
    assertEquals(2, PanelApi.unreadAlerts(serve(0), USER, PASS));
    // A reply with no count gives 0; a malformed reply or an unreachable server gives -1.
    assertEquals(0, PanelApi.unreadAlerts(serve(0, "api/alerts", "{}"), USER, PASS));
    assertEquals(-1, PanelApi.unreadAlerts(serve(0, "api/alerts", "[oops"), USER, PASS));
    assertEquals(-1, PanelApi.unreadAlerts(DEAD, USER, PASS));
  }

  @Test public void release() throws Exception {
    PanelApi.Release r = PanelApi.release(serve(0), USER, PASS);
    // The shipped release has versionCode 10008 and a url relative to the base.
    assertEquals(10008, r.versionCode);
    assertEquals("/app/panel.apk", r.url);
    // A missing or zero versionCode gives null, meaning no usable release.
    assertNull(PanelApi.release(serve(0, "app/version.json", "{\"version\":\"2\"}"), USER, PASS));
    assertNull(PanelApi.release(serve(0, "app/version.json", "{\"versionCode\":0}"), USER, PASS));
  }

  @Test public void navNormalize() {
    assertEquals("/bots", Nav.normalize("http://h/panel/bots"));
    // The mount alone, and null, both give the root route.
    assertEquals("/", Nav.normalize("/panel"));
    assertEquals("/", Nav.normalize(null));
    Nav.setMount("/");
    // With mount "/", the whole path is kept, and a bare "x" gains a leading slash.
    assertEquals("/panel/bots", Nav.normalize("http://h/panel/bots"));
    assertEquals("/x", Nav.normalize("x"));
  }

  @Test public void navTitleFor() {
    // A route under a known item takes that item's label; an unknown route gets the app's default
    // title.
    assertEquals("فیش‌ها", Nav.titleFor("/money/receipts/7").label);
    assertEquals("نمای مالی", Nav.titleFor("/money").label);
    assertEquals("داشبورد", Nav.titleFor("/").label);
    assertEquals("کنترل پنل ریموند", Nav.titleFor("/nowhere").label);
  }

  @Test public void navActiveBottom() {
    // A full mounted path is normalized first, so "/panel/" also gives "/".
    assertEquals("/", Nav.activeBottom("/panel/"));
    assertEquals("/bots", Nav.activeBottom("/bots/5"));
    assertEquals("/users", Nav.activeBottom("/users"));
    // A route with no bottom item of its own falls to "/more".
    assertEquals("/more", Nav.activeBottom("/money"));
  }
}
