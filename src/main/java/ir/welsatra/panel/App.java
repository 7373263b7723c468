package ir.welsatra.panel;

import android.app.Application;

/** نقطهٔ شروع؛ فقط مقداردهی اولیهٔ تنظیمات (بدون کتابخانهٔ خارجی). */
public class App extends Application {
  /**
   * Initialises Prefs once per process, before any activity's onCreate runs.
   */
  @Override public void onCreate() { super.onCreate(); Prefs.init(this); }
}
