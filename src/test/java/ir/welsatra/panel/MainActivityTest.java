package ir.welsatra.panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Harness {

  @Test public void opensRouteWithLoginAndSavesPageReached() {
    Prefs.setBase(DEAD);
    Prefs.setCreds(USER, PASS);
    Prefs.setLastUpdateCheck(System.currentTimeMillis());
    Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("route", "/bots");
    MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
    ShadowWebView web = shadowOf(all(a.getWindow().getDecorView(), PanelWebView.class).get(0));
    assertEquals(DEAD + "bots", web.getLastLoadedUrl());
    assertEquals(PanelApi.basic(USER, PASS), web.getLastAdditionalHttpHeaders().get("Authorization"));

    web.getWebViewClient().onPageFinished(null, DEAD + "money/receipts");
    assertEquals("/money/receipts", Prefs.lastRoute());
  }
}
