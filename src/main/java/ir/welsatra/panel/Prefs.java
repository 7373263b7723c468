/*
 * Keeps the app's server base URL, login credentials and display choices in one private
 * SharedPreferences file, cached in a static field after the first init call. Getters normalise
 * what they read (trailing slash, theme value, one legacy base), and setters write asynchronously
 * with apply().
 */
package ir.welsatra.panel;

import android.content.Context;
import android.content.SharedPreferences;

/** Tiny persistent settings store (no per-call SharedPreferences lookups). */
public final class Prefs {
    private Prefs() {}

    public static final String DEFAULT_BASE = "https://panel-origin.example/panel/";

    private static SharedPreferences sp;

    /**
     * Must run before any other method, because p() returns the cached instance and that is null
     * until init runs. Later calls keep the first instance.
     */
    static void init(Context c) {
        if (sp == null) sp = c.getApplicationContext().getSharedPreferences("raymond_panel", Context.MODE_PRIVATE);
    }

    private static SharedPreferences p() {
        return sp;
    }

    // --- server ---
    public static String base() {
        String b = p().getString("base", DEFAULT_BASE);
        if (b == null || b.trim().isEmpty()) return DEFAULT_BASE;
        b = b.trim();
        while (b.endsWith("/") && b.length() > 1) b = b.substring(0, b.length() - 1);
        // Migrate the old raw-IP base to the default base.
        if (b.equals("http://203.0.113.10/panel")) {
            // The replacement is written back, so later reads skip this branch.
            p().edit().putString("base", DEFAULT_BASE).apply();
            return DEFAULT_BASE;
        }
        return b + "/"; // guarantee trailing slash on the base URL
    }

    public static void setBase(String base) {
        p().edit().putString("base", base).apply();
    }

    // --- credentials ---
    public static String user() {
        return p().getString("user", "");
    }

    public static String pass() {
        return p().getString("pass", "");
    }

    public static boolean loggedIn() {
        // Both values must be non-empty; clearCreds removes them, so the "" defaults make this
        // false.
        return !user().isEmpty() && !pass().isEmpty();
    }

    public static void setCreds(String u, String p) {
        p().edit().putString("user", u).putString("pass", p).apply();
    }

    public static void clearCreds() {
        p().edit().remove("user").remove("pass").apply();
    }

    // --- preferences ---
    public static boolean nativeChrome() {
        return p().getBoolean("nativeChrome", true);
    }

    public static void setNativeChrome(boolean v) {
        p().edit().putBoolean("nativeChrome", v).apply();
    }

    public static String theme() {
        String t = p().getString("theme", "dark");
        // Any stored value other than light, including junk, reads as dark; setTheme applies the
        // same rule on write.
        return "light".equals(t) ? "light" : "dark";
    }

    public static void setTheme(String t) {
        p().edit().putString("theme", "light".equals(t) ? "light" : "dark").apply();
    }

    public static String lastRoute() {
        return p().getString("lastRoute", "/");
    }

    public static void setLastRoute(String r) {
        p().edit().putString("lastRoute", r).apply();
    }

    public static long lastUpdateCheck() {
        return p().getLong("lastUpdateCheck", 0L);
    }

    public static void setLastUpdateCheck(long t) {
        p().edit().putLong("lastUpdateCheck", t).apply();
    }
}
