/*
 * Extends the platform WebView to watch each touch stream for a downward pull that begins with the
 * page at the top, and calls a registered callback at most once per gesture. Every event still
 * goes to the WebView, so normal scrolling is unchanged.
 */
package ir.welsatra.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView with a pull-to-refresh gesture: when the page is scrolled to the very top
 * and the user pulls down far enough, the listener is notified once per touch.
 */
public class PanelWebView extends WebView {

    public interface OnPullRefresh {
        void onPullRefresh();
    }

    /**
     * Pixels per dp from the display metrics, read once so the pull threshold scales with screen
     * density.
     */
    private final float density;
    private OnPullRefresh listener;
    /**
     * -1 marks that no gesture is active; UP and CANCEL restore it.
     */
    private float downY = -1f;
    private boolean armed;

    public PanelWebView(Context c) {
        super(c);
        density = c.getResources().getDisplayMetrics().density;
    }

    public PanelWebView(Context c, AttributeSet a) {
        super(c, a);
        density = c.getResources().getDisplayMetrics().density;
    }

    public void setOnPullRefresh(OnPullRefresh l) {
        this.listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                armed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Trigger once, from the very top, on a deliberate downward pull (~160dp)
                // counted from where the page reached the top.
                if (getScrollY() != 0) downY = ev.getY();
                else if (armed && downY >= 0) {
                    float dy = ev.getY() - downY;
                    // Threshold in pixels: at density 3.0 it is 160 × 3 = 480 px of downward
                    // travel past the top. Clearing armed stops later moves in the same touch from
                    // firing again.
                    if (dy > 160f * density) {
                        armed = false;
                        if (listener != null) listener.onPullRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1f;
                armed = false;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
