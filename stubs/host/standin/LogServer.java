// Stand-in for the log server that ErrorReporter posts to (http://logs.game.example/bsAndroidInitLog):
// a small receiver on this machine. start() points the JVM's http.proxyHost/http.proxyPort at it,
// so the URL in the code stays as it is and its requests arrive here, and gives http URLs Android's
// own HTTP stack, as on a device (the JDK's refuses a POST body unless doOutput is set).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LogServer {

  /** One request received: its target, User-Agent and form fields. */
  public static final class Post {
    public final String uri;
    public final String userAgent;
    public final Map<String, String> form = new LinkedHashMap<>();

    Post(String uri, String userAgent, String body) {
      this.uri = uri;
      this.userAgent = userAgent;
      for (String pair : body.split("&")) {
        String[] kv = pair.split("=", 2);
        form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
  }

  private static final List<Post> posts = new ArrayList<>();
  private static HttpServer server;

  public static synchronized void start() {
    if (server != null) {
      return;
    }
    try {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    server.createContext("/", exchange -> {
      try (InputStream in = exchange.getRequestBody()) {
        Post post = new Post(exchange.getRequestURI().toString(),
            exchange.getRequestHeaders().getFirst("User-Agent"),
            new String(in.readAllBytes(), StandardCharsets.UTF_8));
        synchronized (posts) {
          posts.add(post);
          posts.notifyAll();
        }
      }
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    try {
      URL.setURLStreamHandlerFactory(
          protocol -> "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null);
    } catch (Error alreadySet) {
      // An earlier sandbox of this JVM set it.
    }
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
  }

  /** The requests received so far, waiting up to timeoutMs for at least count of them. */
  public static List<Post> posts(int count, long timeoutMs) throws InterruptedException {
    long end = System.nanoTime() + timeoutMs * 1_000_000;
    synchronized (posts) {
      while (posts.size() < count && System.nanoTime() < end) {
        posts.wait(Math.max(1, (end - System.nanoTime()) / 1_000_000));
      }
      return new ArrayList<>(posts);
    }
  }
}
