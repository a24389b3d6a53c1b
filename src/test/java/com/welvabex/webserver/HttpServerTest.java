package com.welvabex.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.welvabex.activities.DisplayActivity;
import com.welvabex.checkin.StandIn;
import com.welvabex.common.AppConfig;
import com.welvabex.elementviews.mixmedia.MixWeb;
import com.welvabex.service.WelvabexService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The local web server as the service starts it: a request reaches the IRequest as JSON. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private volatile JSONObject received;

    private ServiceController<WelvabexService> service;

    @After
    public void stopServer() {
        HttpServer.stop();
    }

    private void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        service = StandIn.runStartedServices(service);
    }

    /** A page shown by the player, with its Android interface, that has set the server's port. */
    private MixWeb.JavaScriptInterface page(MixWeb web, int port) throws Exception {
        web.setWebview(new WebView(web.getContext()));
        web.startSource();
        MixWeb.JavaScriptInterface android = web.new JavaScriptInterface(web);
        android.serverPort(port);
        idle();
        return android;
    }

    private static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    private static CompletableFuture<String> get(String url) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                    return c.getResponseCode() + " " + c.getContentType() + " " + in.useDelimiter("\\A").next();
                }
            } catch (Exception e) {
                return e.toString();
            }
        });
    }

    private MixWeb startPlayerWithPage() {
        AppConfig.APP_Context = null;
        ShadowSettings.setCanDrawOverlays(true);
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        return new MixWeb(activity);
    }

    @Test
    public void pageRouteAnswersTheRequestWithThePagesResponse() throws Exception {
        MixWeb web = startPlayerWithPage();
        int port = freePort();
        MixWeb.JavaScriptInterface android = page(web, port);
        android.serverRoute("/hello", "onHello", "get");
        idle();
        // A route no page has: not found (HttpURLConnection's FileNotFoundException), well before the 30 s WEB_RESPONSE_TIMEOUT.
        String other = get("http://127.0.0.1:" + port + "/other").get(10, TimeUnit.SECONDS);
        assertTrue(other, other.startsWith("java.io.FileNotFoundException"));

        CompletableFuture<String> answer = get("http://127.0.0.1:" + port + "/hello?name=x");
        WebView view = (WebView) web.getChildAt(0);
        for (int i = 0; i < 200 && !String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:onHello("); i++)
            idle();
        String call = shadowOf(view).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:onHello(") && call.contains("\"route\":\"\\/hello\"")
                && call.contains("\"name\":\"x\""));

        android.serverResponse("{\"hi\":1}", "application/json", 201);
        for (int i = 0; i < 200 && !answer.isDone(); i++)
            idle();
        assertEquals("201 application/json {\"hi\":1}", answer.get(1, TimeUnit.SECONDS));
    }

    @Test
    public void fileUnderTheDocumentRootIsServed() throws Exception {
        File docRoot = folder.newFolder("root");
        java.nio.file.Files.write(new File(docRoot, "page.txt").toPath(), "plain file".getBytes(StandardCharsets.UTF_8));
        HttpServer.setDocRoot(docRoot.getAbsolutePath());
        MixWeb web = startPlayerWithPage();
        int port = freePort();
        page(web, port).serverRoute("/hello", "onHello", "get");
        idle();

        String answer = get("http://127.0.0.1:" + port + "/page.txt").get(10, TimeUnit.SECONDS);
        assertTrue(answer, answer.startsWith("200 ") && answer.endsWith(" plain file"));
    }

    @Test
    public void withoutDocumentRootNoFileIsServed() throws Exception {
        File secret = folder.newFile("secret.txt");
        java.nio.file.Files.write(secret.toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        HttpServer.setDocRoot(""); // as the player starts it: nothing calls setDocRoot
        MixWeb web = startPlayerWithPage();
        int port = freePort();
        page(web, port).serverRoute("/hello", "onHello", "get");
        idle();

        String answer = get("http://127.0.0.1:" + port + secret.getAbsolutePath()).get(10, TimeUnit.SECONDS);
        assertTrue(answer, answer.startsWith("java.io.FileNotFoundException"));
    }

    @Test
    public void stopWebServerStopsTheServer() throws Exception {
        MixWeb web = startPlayerWithPage();
        int port = freePort();
        page(web, port).serverRoute("/hello", "onHello", "get");
        idle();
        new Socket("127.0.0.1", port).close(); // listening

        WelvabexService.actionTrigger(web.getContext(), "STOP_WEB_SERVER"); // as destroyalltemplates sends it
        idle();

        String answer = get("http://127.0.0.1:" + port + "/hello").get(10, TimeUnit.SECONDS);
        assertTrue(answer, answer.startsWith("java.net.ConnectException"));
    }

    /** A POST as clients send it: the connection stays open for the answer. */
    private static CompletableFuture<String> post(int port, String path, String body) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                OutputStream out = socket.getOutputStream();
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                out.write(("POST " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: text/plain\r\n"
                        + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
                return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return e.toString();
            }
        });
    }

    @Test
    public void postedTextReachesThePageAsPostDataAndMovesNoFile() throws Exception {
        File docRoot = folder.newFolder("www");
        File named = folder.newFile("named.txt");
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        HttpServer.setDocRoot(docRoot.getAbsolutePath());
        HttpServer.setPort(port);
        HttpServer.setRequest(new HttpServer.IRequest() {
            @Override
            public HttpServer.IResponse process(JSONObject req) {
                received = req;
                return null;
            }
        });

        post(port, "/form?postData=copy.txt", named.getAbsolutePath()).get(2, TimeUnit.SECONDS); // not after the 5 s socket timeout

        assertEquals(named.getAbsolutePath(),
                received.getJSONObject("body").getString("postData"));
        assertFalse(new File(docRoot, "uploads/copy.txt").exists());
    }
}
