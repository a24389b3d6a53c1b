package com.welvabex.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The local web server as the service starts it: a request reaches the IRequest as JSON. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private volatile JSONObject received;

    @After
    public void stopServer() {
        HttpServer.stop();
    }

    private void post(int port, String path, String body) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            out.write(("POST " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: text/plain\r\n"
                    + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            while (in.read() != -1) {
            }
        }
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

        post(port, "/form?postData=copy.txt", named.getAbsolutePath());

        assertEquals(named.getAbsolutePath(),
                received.getJSONObject("body").getString("postData"));
        assertFalse(new File(docRoot, "uploads/copy.txt").exists());
    }
}
