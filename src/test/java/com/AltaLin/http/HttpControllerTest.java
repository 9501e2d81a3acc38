package com.AltaLin.http;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.apache.http.Header;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpControllerTest {
  /**
   * Expected echo tail for form requests: the Content-Type line, then the parameter name with
   * value "a b", encoded with + for the space.
   */
  private static final String FORM = "\napplication/x-www-form-urlencoded; charset=UTF-8\nname=a+b";
  private static String host;
  private static Process server;
  private final HttpController controller = HttpController.getInstance();

  @BeforeClass
  public static void startServer() throws Exception {
    Field authority = HttpController.class.getDeclaredField("AUTHORITY");
    authority.setAccessible(true);
    host = (String) authority.get(null);
    Files.writeString(Paths.get("target/hosts"), "127.0.0.1 " + host + "\n");
    // Launches the stub as a single source file with the host as args[0], which sets the
    // certificate's CN and SAN.
    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiServer.java", host)
        .inheritIO().start();
    // Tries to connect up to 101 times, 300 ms apart (about 30 s), and rethrows the last
    // IOException if the port never opens.
    for (int tries = 0; ; tries++) {
      try (Socket socket = new Socket("127.0.0.1", 443)) {
        return;
      } catch (IOException e) {
        if (tries == 100) {
          throw e;
        }
        Thread.sleep(300);
      }
    }
  }

  @AfterClass
  public static void stopServer() {
    server.destroy();
  }

  private static String send(Consumer<AsyncHttpResponseHandler> request) throws Exception {
    CompletableFuture<String> answer = new CompletableFuture<>();
    request.accept(new AsyncHttpResponseHandler(true) {
      @Override
      public void onSuccess(int status, Header[] headers, byte[] body) {
        answer.complete(status + " " + new String(body));
      }

      @Override
      public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
        answer.completeExceptionally(error);
      }
    });
    // Blocks until a callback completes the future; an onFailure call surfaces as
    // ExecutionException, and no answer within 30 s as TimeoutException.
    return answer.get(30, TimeUnit.SECONDS);
  }

  private static RequestParams params() {
    return new RequestParams("name", "a b");
  }

  @Test
  public void pingGet() throws Exception {
    // A GET sends no Content-Type, so the stub's getFirst gives null and the body after it is
    // empty.
    assertEquals("200 GET /v1/ping\nnull\n", send(controller::pingGet));
  }

  @Test
  public void pollGetSendsParamsInQuery() throws Exception {
    assertEquals("200 GET /v1/poll?name=a+b\nnull\n", send(h -> controller.pollGet(params(), h)));
  }

  @Test
  public void authsLogsAndUsersSendParamsAsForm() throws Exception {
    assertEquals("200 POST /v1/auths" + FORM, send(h -> controller.authsPost(params(), h)));
    assertEquals("200 PUT /v1/logs" + FORM, send(h -> controller.logsPut(params(), h)));
    assertEquals("200 POST /v1/users" + FORM, send(h -> controller.usersPost(params(), h)));
  }

  @Test
  public void buildUsersPostUrlEscapesSignature() {
    // The signature goes through query escaping, so / + = become %2F %2B %3D.
    assertEquals("https://" + host + "/v1/users?signature=a%2Fb%2Bc%3D", controller.buildUsersPostUrl("a/b+c="));
  }

  @Test
  public void usersPostJsonSendsJsonToSignedUrl() throws Exception {
    String url = controller.buildUsersPostUrl("a/b");
    assertEquals("200 POST /v1/users?signature=a%2Fb\napplication/json\n{\"ж\":1}",
        send(h -> controller.usersPostJson(RuntimeEnvironment.getApplication(), url, "{\"ж\":1}", h)));
    // A null body is still posted with the JSON content type but sends nothing after it.
    assertEquals("200 POST /v1/users?signature=a%2Fb\napplication/json\n",
        send(h -> controller.usersPostJson(RuntimeEnvironment.getApplication(), url, null, h)));
  }
}
