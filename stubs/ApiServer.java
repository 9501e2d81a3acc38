// Stands in for the API server: HTTPS on 127.0.0.1:443, with a certificate for HOST (args[0]) made once, answering
// each request under /v1/ with 200 and what it received: method and URI, Content-Type, then the body.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import javax.net.ssl.*;

/**
 * Reuses target/api.p12 once keytool has made it, so a later run with another host argument keeps
 * the first certificate; every path under /v1/ gets the same echo.
 */
public class ApiServer {
  public static void main(String[] args) throws Exception {
    String password = "stubpass";
    File store = new File("target/api.p12");
    if (!store.exists()) {
      new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
          "-dname", "CN=" + args[0], "-ext", "SAN=dns:" + args[0], "-validity", "36500", "-keystore", store.getPath(),
          "-storepass", password).inheritIO().start().waitFor();
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
    keys.init(KeyStore.getInstance(store, password.toCharArray()), password.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keys.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/v1/", exchange -> {
      ByteArrayOutputStream echo = new ByteArrayOutputStream();
      echo.write((exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
          + exchange.getRequestHeaders().getFirst("Content-Type") + "\n").getBytes("UTF-8"));
      exchange.getRequestBody().transferTo(echo);
      exchange.sendResponseHeaders(200, echo.size());
      try (OutputStream out = exchange.getResponseBody()) {
        echo.writeTo(out);
      }
    });
    server.start();
  }
}
