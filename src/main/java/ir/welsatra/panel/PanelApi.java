package ir.welsatra.panel;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * لایهٔ HTTP بومی: درخواست‌های GET با Basic Auth به /api/* پنل. بدون کتابخانهٔ ثالث.
 */
public final class PanelApi {

  public static final String UA = "RaymondPanel-Android/1.0";

  private PanelApi() {}

  /** نتیجهٔ یک درخواست: کُد HTTP (۰ = خطای شبکه) و بدنهٔ متن. */
  public static final class Resp {
    public final int code; public final String body;
    Resp(int c, String b) { code = c; body = b; }
    public boolean ok() { return code >= 200 && code < 300; }
  }

  /** GET با Basic Auth؛ هرگز استثنا پرتاب نمی‌کند (خطا = code 0). */
  public static Resp get(String url, String user, String pass) {
    // Defaults are a 9 s connect timeout and a 12 s read timeout.
    return get(url, user, pass, 9000, 12000);
  }

  /** مثل {@link #get} ولی با timeout قابل‌تنظیم. */
  public static Resp get(String url, String user, String pass, int connectMs, int readMs) {
    HttpURLConnection c = null;
    try {
      c = (HttpURLConnection) new URL(url).openConnection();
      c.setConnectTimeout(connectMs); c.setReadTimeout(readMs);
      c.setRequestProperty("User-Agent", UA);
      c.setRequestProperty("Accept", "application/json,*/*");
      // Without a user name, no Authorization header is sent.
      if (user != null && !user.isEmpty()) c.setRequestProperty("Authorization", basic(user, pass));
      int code = c.getResponseCode();
      // For 4xx and 5xx responses, getInputStream throws, so the body is read from the error
      // stream.
      InputStream s = (code >= 400) ? c.getErrorStream() : c.getInputStream();
      return new Resp(code, readAll(s));
    } catch (Throwable t) {
      // Any failure, including timeouts and malformed URLs, becomes code 0 with the exception name
      // as the body, so ok() is false.
      return new Resp(0, t.getClass().getSimpleName() + ": " + t.getMessage());
    } finally { if (c != null) c.disconnect(); }
  }

  /** هدر Basic Auth؛ مقدار null به رشتهٔ خالی تبدیل می‌شود. */
  public static String basic(String user, String pass) {
    String raw = (user == null ? "" : user) + ":" + (pass == null ? "" : pass);
    // NO_WRAP keeps the value on one line with no trailing newline. Example: user "a" with a null
    // password encodes "a:".
    String b64 = Base64.encodeToString(raw.getBytes(java.nio.charset.Charset.forName("UTF-8")), Base64.NO_WRAP);
    return "Basic " + b64;
  }

  private static String readAll(InputStream s) {
    if (s == null) return "";
    try {
      BufferedInputStream b = new BufferedInputStream(s);
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      byte[] buf = new byte[8192]; int n;
      while ((n = b.read(buf)) > 0) out.write(buf, 0, n);
      // The body is always decoded as UTF-8, whatever charset the response declares.
      return new String(out.toByteArray(), java.nio.charset.Charset.forName("UTF-8"));
    } catch (Throwable t) { return ""; }
  }

  /** اعتبارسنجی با GET /api/me روی پایهٔ پنل؛ ok ⇔ auth درست. */
  public static boolean verify(String base, String user, String pass) {
    // base must end with "/" because the path is appended directly.
    return get(base + "api/me", user, pass).ok();
  }

  /** همان بالا با timeoutِ قابل‌تنظیم. */
  public static boolean verify(String base, String user, String pass, int timeoutMs) {
    return get(base + "api/me", user, pass, timeoutMs, timeoutMs).ok();
  }

  /** GET /api/alerts → تعداد هشدارهای خوانده‌نشده (-1 یعنی خطا/ناموجود). */
  public static int unreadAlerts(String base, String user, String pass) {
    Resp r = get(base + "api/alerts?limit=50", user, pass);
    if (!r.ok() || r.body == null) return -1;
    try {
      org.json.JSONArray a = new org.json.JSONObject(r.body).optJSONArray("alerts");
      // A missing "alerts" array counts as zero unread, not as an error.
      if (a == null) return 0;
      int n = 0;
      for (int i = 0; i < a.length(); i++) {
        org.json.JSONObject o = a.optJSONObject(i);
        // An alert counts as unread unless "read" is true or the integer 1. At most 50 alerts are
        // requested, so the count stays within 50.
        if (o != null && !o.optBoolean("read", false) && o.optInt("read", 0) != 1) n++;
      }
      return n;
    } catch (Throwable t) { return -1; }
  }

  /**
   * نسخهٔ اعلام‌شدهٔ اپ در فایل {@code app/version.json} سرور.
   * {@link #release} در صورت خطا یا {@code versionCode} نامعتبر {@code null} برمی‌گرداند.
   */
  public static final class Release {
    public int versionCode = 0;
    public String versionName = "";
    public String url = "";
    public String notes = "";
  }

  public static Release release(String base, String user, String pass) {
    Resp r = get(base + "app/version.json", user, pass);
    if (!r.ok() || r.body == null) return null;
    try {
      org.json.JSONObject o = new org.json.JSONObject(r.body);
      Release rel = new Release();
      rel.versionCode = o.optInt("versionCode", 0);
      rel.versionName = o.optString("version", "");
      rel.url = o.optString("url", "");
      rel.notes = o.optString("notes", "");
      // A versionCode that is missing, non-numeric or not above zero makes the whole result null.
      return rel.versionCode > 0 ? rel : null;
    } catch (Throwable t) { return null; }
  }
}
