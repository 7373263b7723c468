package ir.welsatra.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

/**
 * تم بومی «ریموند»: رنگ‌ها و فونت Vazirmatn برای کل UI بومی این پوسته.
 */
public final class PanelTheme {
  public final boolean dark;

  // پالت رنگ (تیره یا روشن)
  public final int bg, surface, surface2, border, text, muted, success, warning, danger;
  // گرادیان برند (سراسری): #9166F5 → #566DF0
  public final int primary, primary2;

  /**
   * Shared static state, loaded once per process on the first call to of().
   */
  private static Typeface regular, medium, bold;

  private PanelTheme(boolean dark) {
    this.dark = dark;
    if (dark) {
      bg = Color.parseColor("#070A14");
      surface = Color.parseColor("#0D1220");
      surface2 = Color.parseColor("#171C2A");
      border = Color.parseColor("#222838");
      text = Color.parseColor("#F0F3F8");
      muted = Color.parseColor("#9AA3B5");
      success = Color.parseColor("#3FB98D");
      warning = Color.parseColor("#E5A93C");
      danger = Color.parseColor("#F0566E");
    } else {
      bg = Color.parseColor("#F4F6FA");
      surface = Color.parseColor("#FFFFFF");
      surface2 = Color.parseColor("#EDF0F6");
      border = Color.parseColor("#DDE2EC");
      text = Color.parseColor("#14181F");
      muted = Color.parseColor("#6A7382");
      success = Color.parseColor("#14805C");
      warning = Color.parseColor("#B47800");
      danger = Color.parseColor("#CC2949");
    }
    primary = Color.parseColor("#9166F5");
    primary2 = Color.parseColor("#566DF0");
  }

  public static PanelTheme of(Context ctx, boolean dark) {
    PanelTheme t = new PanelTheme(dark);
    loadFonts(ctx);
    return t;
  }

  private static void loadFonts(Context ctx) {
    // regular acts as the loaded flag. safeTypeface never returns null, so after one pass all
    // three fonts are set.
    if (regular != null) return;
    // Uses the application context's assets, not the calling activity's.
    android.content.res.AssetManager am = ctx.getApplicationContext().getAssets();
    regular = safeTypeface(am, "fonts/vazirmatn_regular.ttf");
    medium = safeTypeface(am, "fonts/vazirmatn_medium.ttf");
    bold = safeTypeface(am, "fonts/vazirmatn_bold.ttf");
  }

  /** بارگذاری امن فونت: اگر دارایی گم یا خراب بود، fallback سیستمی (هرگز کرش نکند). */
  private static Typeface safeTypeface(android.content.res.AssetManager am, String path) {
    // Any failure, whether a missing or unreadable asset, yields system sans-serif instead of
    // throwing.
    try { return Typeface.createFromAsset(am, path); }
    catch (Throwable t) { return Typeface.SANS_SERIF; }
  }

  /**
   * Falls back to system sans-serif if the fonts were never loaded.
   */
  public Typeface font() { return regular != null ? regular : Typeface.SANS_SERIF; }
  public Typeface fontMedium() { return medium != null ? medium : font(); }
  public Typeface fontBold() { return bold != null ? bold : font(); }

  /** شکل گرادیان برند (کپسول پر). */
  public GradientDrawable pill() {
    GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
        new int[] {primary, primary2});
    g.setShape(GradientDrawable.RECTANGLE);
    // 999 dp exceeds half the height of any shape here, so both ends are fully round.
    g.setCornerRadius(dp(999));
    return g;
  }

  public GradientDrawable rounded(int fill, float radiusDp, int border) {
    GradientDrawable g = new GradientDrawable();
    g.setShape(GradientDrawable.RECTANGLE);
    g.setColor(fill);
    g.setCornerRadius(dp(radiusDp));
    // A border colour of 0 means no stroke. Otherwise the stroke is 1 dp wide.
    if (border != 0) g.setStroke((int) dp(1), border);
    return g;
  }

  /**
   * Uses the system display density rather than a Context. For example, 18 dp at density 2.0 gives
   * 36 px.
   */
  public static float dp(float v) { return v * android.content.res.Resources.getSystem().getDisplayMetrics().density; }
  public static int sp(Context c, float v) {
    // The cast truncates toward zero, so 14.7 px becomes 14.
    return (int) android.util.TypedValue.applyDimension(
        android.util.TypedValue.COMPLEX_UNIT_SP, v, c.getResources().getDisplayMetrics());
  }
}
