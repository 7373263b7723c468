/*
 * Creates views in code for the screens: converts dp to pixels, applies theme fonts and tints, and
 * blends alpha, so callers can build layouts without XML.
 */
package ir.welsatra.panel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Small view factory helpers. */
public final class Ui {
    private Ui() {}

    public static int dp(Context c, float v) {
        // Rounds to the nearest pixel: 84 dp at density 2.75 is 231 px.
        return Math.round(v * c.getResources().getDisplayMetrics().density);
    }

    public static LinearLayout column(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    public static LinearLayout row(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    public static TextView text(Context c, String s, PanelTheme t, float sp, boolean bold, int color) {
        TextView tv = new TextView(c);
        tv.setText(s);
        // Size is given in sp, so it follows the user's font scale; font padding is removed and
        // the text is vertically centred.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setTypeface(bold ? t.fontBold() : t.font());
        tv.setIncludeFontPadding(false);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        return tv;
    }

    /** A monochrome vector icon (tinted), centered. */
    public static ImageView icon(Context c, int res, int color, float dpSize) {
        ImageView iv = new ImageView(c);
        int px = dp(c, dpSize);
        iv.setLayoutParams(new LinearLayout.LayoutParams(px, px));
        // A resource that cannot be loaded is swallowed, leaving an empty view of the right size
        // instead of a crash.
        try {
            iv.setImageResource(res);
        } catch (Throwable ignored) {
        }
        iv.setColorFilter(color);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return iv;
    }

    public static View spacer(Context c, int heightPx) {
        View v = new View(c);
        // Width fills the parent, and the height is already in pixels, so callers pass Ui.dp(...)
        // as SetupActivity does.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx));
        return v;
    }

    /** Wraps the view's current background in a ripple. */
    public static void ripple(View v) {
        // Wraps whatever background is current, so call this after setting the background;
        // 0x33FFFFFF is white at alpha 0x33, about 20%.
        final Drawable bg = v.getBackground();
        RippleDrawable rd = new RippleDrawable(
                ColorStateList.valueOf(0x33FFFFFF), bg, null);
        v.setBackground(rd);
    }

    /** Square tap target of the given dp size. */
    public static FrameLayout tapTarget(Context c, int dpSlot) {
        FrameLayout fl = new FrameLayout(c);
        int px = dp(c, dpSlot);
        // Uses LinearLayout params, so the slot is meant for a LinearLayout parent.
        fl.setLayoutParams(new LinearLayout.LayoutParams(px, px));
        return fl;
    }

    public static int alpha(int color, float a) {
        // a is a fraction from 0 to 1 that replaces the colour's own alpha: 0.55 gives (int)
        // 140.25 = 140, and the RGB values stay as they are.
        return Color.argb((int) (a * 255f), Color.red(color), Color.green(color), Color.blue(color));
    }
}
