/*
 * Fetches the panel's latest release description in the background and compares its version code
 * with the running build. If the release is newer, it asks the user before queueing the file with
 * the system DownloadManager. A worker then polls the download every second and, once it succeeds,
 * opens the package installer on the saved file. All network and polling work shares one static
 * worker thread, and results are posted back to the main thread.
 */
package ir.welsatra.panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the panel for its latest release and, if it is newer, offers to download it
 * through the system DownloadManager (auth header included) and hands the finished
 * file to the package installer.
 */
public final class Updater {

    private Updater() {}

    public interface Result {
        void done(boolean updateAvailable, PanelApi.Release release, String error);
    }

    /**
     * A single worker is shared by check and watch, so a check submitted while a download is being
     * polled waits until polling ends.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private static final Handler UI = new Handler(Looper.getMainLooper());

    /** Reports through the callback and prompts whenever a newer version is found. */
    public static void check(Activity a, boolean showDialog, Result cb) {
        final String base = Prefs.base();
        final String u = Prefs.user(), p = Prefs.pass();
        IO.execute(() -> {
            PanelApi.Release rel = PanelApi.release(base, u, p);
            // The check time is stored whether or not a release was read.
            Prefs.setLastUpdateCheck(System.currentTimeMillis());
            UI.post(() -> {
                if (rel == null) {
                    // A null release is reported as an error string with updateAvailable false,
                    // and no dialog is shown.
                    if (cb != null) cb.done(false, null, "release-unreadable");
                    return;
                }
                // Only a strictly greater versionCode counts as newer; an equal build reports
                // false.
                boolean newer = rel.versionCode > BuildConfig.VERSION_CODE;
                if (cb != null) cb.done(newer, rel, null);
                // The dialog needs a live activity, so it is skipped when a is null or finishing;
                // the callback still runs first.
                if (newer && a != null && !a.isFinishing()) prompt(a, rel);
            });
        });
    }

    private static void prompt(final Activity a, final PanelApi.Release rel) {
        try {
            // Release notes, when non-empty, follow the version after a blank line; any failure
            // while showing the dialog is swallowed.
            new AlertDialog.Builder(a)
                    .setTitle("به‌روزرسانی پوسته")
                    .setMessage("نسخهٔ " + rel.versionName + " آماده است" +
                            (rel.notes.isEmpty() ? "" : "\n\n" + rel.notes))
                    .setPositiveButton("دانلود و نصب", (d, w) -> download(a, rel))
                    .setNegativeButton("بعداً", null)
                    .show();
        } catch (Throwable ignored) {
        }
    }

    public static void download(final Activity a, final PanelApi.Release rel) {
        try {
            // Relative URLs are resolved against the panel base; the request carries our Basic header
            // only when it goes to the panel's own origin.
            String url = rel.url.startsWith("http") ? rel.url : Prefs.base().substring(0, Prefs.base().length() - 1) + rel.url;
            DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
            req.setTitle("پنل ریموند " + rel.versionName);
            req.setDescription("در حال دانلود بستهٔ نصب");
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is saved in the public Downloads folder, named with the release's version
            // name.
            req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "RaymondPanel-" + rel.versionName + ".apk");
            if (samePanelOrigin(url, Prefs.base())) {
                req.addRequestHeader("Authorization", PanelApi.basic(Prefs.user(), Prefs.pass()));
            }
            req.addRequestHeader("User-Agent", PanelApi.UA);
            final long id = dm.enqueue(req);
            Toast.makeText(a, R.string.update_downloading, Toast.LENGTH_SHORT).show();
            watch(a, id);
        } catch (Throwable t) {
            // Any failure before or during enqueue, such as an unparsable URL, ends in this toast,
            // and no polling starts.
            Toast.makeText(a, R.string.update_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean samePanelOrigin(String url, String base) {
        Uri u = Uri.parse(url);
        Uri b = Uri.parse(base);
        return u.getScheme() != null && u.getScheme().equalsIgnoreCase(b.getScheme())
                && u.getHost() != null && u.getHost().equalsIgnoreCase(b.getHost())
                && u.getPort() == b.getPort();
    }

    /** Poll the download; when done, hand the APK to the system installer. */
    private static void watch(final Activity a, final long id) {
        IO.execute(() -> {
            DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
            int guard = 600; // ~10 min
            while (guard-- > 0) {
                try {
                    Thread.sleep(1000);
                    DownloadManager.Query q = new DownloadManager.Query().setFilterById(id);
                    Cursor c = null;
                    try {
                        c = dm.query(q);
                        if (c != null && c.moveToFirst()) {
                            int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                Uri local = dm.getUriForDownloadedFile(id);
                                if (local != null) {
                                    UI.post(() -> install(a, local));
                                }
                                return;
                            } else if (status == DownloadManager.STATUS_FAILED) {
                                return;
                            }
                        }
                    } finally {
                        if (c != null) c.close();
                    }
                } catch (InterruptedException ie) {
                    // An interrupt stops polling; other errors are ignored, and the loop tries
                    // again until the guard runs out.
                    return;
                } catch (Throwable ignored) {
                }
            }
        });
    }

    private static void install(Activity a, Uri apk) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(apk, "application/vnd.android.package-archive");
            // NEW_TASK and the read grant let the installer open the downloaded file's Uri.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            a.startActivity(i);
        } catch (Throwable e) {
            Toast.makeText(a, "نصب خودکار ممکن نشد؛ فایل در پوشهٔ Downloads است", Toast.LENGTH_LONG).show();
        }
    }
}
