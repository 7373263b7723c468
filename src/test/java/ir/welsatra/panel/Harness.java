/*
 * Base class for the Robolectric tests. Before each test it rebinds Prefs to the new application
 * and sets the mount to "/panel"; after each test it stops every server the test started. serve
 * runs PanelServer on the shipped data or on files it writes, and returns the server's base URL.
 * waitFor drives the main looper until a condition holds, and all, texts and click find and tap
 * views by type or exact text.
 */
package ir.welsatra.panel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.PanelServer;

/** What the tests share: a fresh settings store, the stand-in panel server, and view look-ups. */
abstract class Harness {
  /**
   * The login PanelServer is started with, so tests that submit these pass its check.
   */
  static final String USER = "admin", PASS = "s3cret";
  /** A closed port: nothing answers there. */
  static final String DEAD = "http://127.0.0.1:9/panel/";
  /**
   * Every server started by serve, stopped after the test.
   */
  private final List<HttpServer> servers = new ArrayList<>();

  @Before public void freshPrefs() throws Exception {
    // Prefs holds the store of the first test's application; each test gets its own.
    java.lang.reflect.Field sp = Prefs.class.getDeclaredField("sp");
    sp.setAccessible(true);
    sp.set(null, null);
    Prefs.init(RuntimeEnvironment.getApplication());
    // Tests change the mount, to "/elsewhere" in LoginActivityTest and "/" in RulesTest, so it is
    // reset each time.
    Nav.setMount("/panel");
  }

  @After public void stopServers() { for (HttpServer s : servers) s.stop(0); }

  /** Starts the stand-in on its shipped data, or on the given name, content pairs; returns its base. */
  String serve(int port, String... files) throws Exception {
    Path dir = Paths.get("stubs/panel");
    // Once any pairs are given, the server runs on a fresh temp directory that holds only those
    // files.
    if (files.length > 0) dir = Files.createTempDirectory("panel");
    // Pairs alternate path and content: "api/alerts", "{}" writes {} to dir/api/alerts, creating
    // parent directories as needed.
    for (int i = 0; i < files.length; i += 2) {
      Path f = dir.resolve(files[i]);
      Files.createDirectories(f.getParent());
      Files.writeString(f, files[i + 1]);
    }
    HttpServer s = PanelServer.start(port, USER, PASS, dir);
    servers.add(s);
    // The port is read back from the running server, so serve(0) works with whatever port it got.
    return "http://127.0.0.1:" + s.getAddress().getPort() + "/panel/";
  }

  /** Runs the main looper, its clock included, until done holds. */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    // A 20-second wall-clock limit, after which the test fails.
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("timed out");
      // The sleep gives background threads real time to work. idleFor then moves the looper clock
      // on 100 ms and runs what is due, so posted results and delayed tasks take effect.
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** The views of a type under v, in the order they are drawn. */
  static <T extends View> List<T> all(View v, Class<T> type) {
    List<T> out = new ArrayList<>();
    // Depth-first, with a group before its children and children in index order; this is the order
    // that boxes.get(0) and similar calls depend on.
    if (type.isInstance(v)) out.add(type.cast(v));
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
    return out;
  }

  static List<TextView> texts(View v, String s) {
    List<TextView> out = all(v, TextView.class);
    // Keeps only views whose whole text equals s.
    out.removeIf(t -> !s.equals(t.getText().toString()));
    return out;
  }

  /** Taps the first view showing s, through the nearest view that takes taps. */
  static void click(View root, String s) {
    View v = texts(root, s).get(0);
    while (!v.hasOnClickListeners()) v = (View) v.getParent();
    v.performClick();
    // Runs whatever the click posted to the main looper before returning.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
