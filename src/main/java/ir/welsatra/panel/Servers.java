/*
 * Builds an ordered list of panel base URLs without repeats and checks each one by requesting
 * api/me with the given credentials, stopping at the first that succeeds. The result of the last
 * probe (last HTTP status, whether credentials were rejected and where) stays in static volatile
 * fields for the caller to read after probe returns.
 */
package ir.welsatra.panel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** Panel origins, tried in order until one answers /api/me. */
public final class Servers {
    private Servers() {}

    // Tried after the saved base: primary origin -> HTTPS by IP -> raw HTTP IP -> HTTPS by host name.
    // probe() sends the login over plain HTTP only to the saved base, so it passes over the raw HTTP IP.
    public static final String RAYGENT = "https://panel-origin.example/panel/";
    /** host[:port] of the IP mirrors; the system property panel.ip points it elsewhere. */
    private static final String IP = System.getProperty("panel.ip", "203.0.113.10");
    /**
     * The IP-based mirrors share one host[:port], so setting the property changes both the HTTPS
     * entry and the plain HTTP entry.
     */
    public static final String TLS_IP = "https://" + IP + "/panel/";
    public static final String HTTPS_HOST = "https://panel-ip.example/panel/";
    public static final String RAW_IP = "http://" + IP + "/panel/";

    /** Last probe's HTTP status code, for a helpful error when no server answers. */
    public static volatile int lastCode = 0;
    public static volatile boolean authFailed = false;
    public static volatile String authBase = "";

    public static List<String> candidates(String saved) {
        // LinkedHashSet keeps insertion order and drops repeats, so a saved base equal to a
        // built-in origin is tried only once, in first place.
        LinkedHashSet<String> s = new LinkedHashSet<>();
        if (saved != null && !saved.trim().isEmpty()) s.add(norm(saved));
        s.add(RAYGENT);
        s.add(TLS_IP);
        s.add(RAW_IP);
        s.add(HTTPS_HOST);
        return new ArrayList<>(s);
    }

    private static String norm(String v) {
        String x = v.trim();
        if (!x.endsWith("/")) x += "/";
        return x;
    }

    /** @return the first base that authenticates, else null */
    public static String probe(String saved, String user, String pass) {
        authFailed = false;
        lastCode = 0;
        authBase = "";
        String savedN = saved == null ? "" : norm(saved);
        for (String base : candidates(saved)) {
            boolean isFirst = base.equals(savedN);
            if (!isFirst && base.startsWith("http:")) continue;
            // The saved base gets 8000 for both timeout arguments to PanelApi.get; every other
            // candidate gets 6000.
            PanelApi.Resp r = PanelApi.get(
                    base + "api/me", user, pass, isFirst ? 8000 : 6000, isFirst ? 8000 : 6000);
            // Zero codes are not recorded, so lastCode holds the last nonzero status seen across
            // all candidates.
            if (r.code != 0) lastCode = r.code;
            if (r.ok()) return base;
            // 401/403 = reached the panel but wrong credentials; remember & distinguish.
            if (r.code == 401 || r.code == 403) {
                authFailed = true;
                authBase = base;
            }
        }
        return null;
    }
}
