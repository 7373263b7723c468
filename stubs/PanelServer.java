// Stand-in for the panel server (a server that commands bots, not rebuilt here): the panel mounted
// at /panel/ on 127.0.0.1, Basic auth for one user, GET /panel/api/me, and every other path served
// from a data folder. Start: java stubs/PanelServer.java PORT USER PASS [FOLDER]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

public final class PanelServer {
  private PanelServer() {}

  public static void main(String[] a) throws IOException {
    HttpServer s = start(Integer.parseInt(a[0]), a[1], a[2], Paths.get(a.length > 3 ? a[3] : "stubs/panel"));
    System.out.println("panel at http://127.0.0.1:" + s.getAddress().getPort() + "/panel/");
  }

  /** Port 0 takes a free port; the caller stops the server. */
  public static HttpServer start(int port, String user, String pass, Path folder) throws IOException {
    String auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    s.createContext("/", x -> {
      try (x) {
        String path = x.getRequestURI().getPath();
        if (!auth.equals(x.getRequestHeaders().getFirst("Authorization"))) {
          x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"panel\"");
          send(x, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/panel/api/me")) {
          send(x, 200, "application/json", ("{\"user\":\"" + user + "\"}").getBytes(StandardCharsets.UTF_8));
        } else {
          Path f = path.startsWith("/panel/") ? folder.resolve(path.substring(7)) : null;
          if (f != null && Files.isDirectory(f)) f = f.resolve("index.html");
          if (f == null || !Files.isRegularFile(f)) send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
          else send(x, 200, f.toString().endsWith(".html") ? "text/html; charset=utf-8" : "application/json", Files.readAllBytes(f));
        }
      }
    });
    s.start();
    return s;
  }

  private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(code, body.length);
    try (OutputStream o = x.getResponseBody()) { o.write(body); }
  }
}
