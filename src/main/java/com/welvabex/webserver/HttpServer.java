/*
 * Embedded NanoHTTPD server whose state is all static: port, document root, one ServeResponse
 * instance and one IRequest handler. For each request, handle first tries to serve a file under
 * the document root. Otherwise it gathers the route, method, query, form parameters, body and
 * headers into a JSONObject, passes it to IRequest.process, and builds the reply from the returned
 * IResponse. Uploaded temp files are copied into the uploads directory under the document root.
 * Call setDocRoot before start, because ServeResponse copies the document root when it is built,
 * while responseFile reads the static field on every request.
 */
package com.welvabex.webserver;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.content.ContentType;
import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

public class HttpServer {
    /**
     * An empty value turns file serving off in responseFile.
     */
    private static String mDocRoot = "";
    private static int mPort   = 9000;
    /**
     * Set only by a successful start. hasStarted also requires a non-null mServer, so stop makes
     * hasStarted false by clearing mServer.
     */
    private static boolean mHasStarted = false;
    private static ServeResponse mServer;
    private static IRequest mRequest;

    /**
     * While running, a new port takes effect by stopping the server and starting a fresh one;
     * while stopped, the value is only stored.
     */
    public static void setPort(int port) {
        mPort = port;
        if(hasStarted())
        {
            stop();
            start();
        }
    }

    public static int getPort() {
        return mPort;
    }

    /**
     * Installing a handler starts the server, if it is not running, with the current port and
     * document root.
     */
    public static void setRequest(IRequest req) {
        mRequest = req;
        if(!hasStarted()) start();
    }

    public static void setDocRoot(String docRoot) {
        mDocRoot = docRoot;
    }


    /**
     * Builds a new ServeResponse on every call. On an IOException, such as a port already in use,
     * the handler is called with null so it learns of the failure, the server is cleared, and
     * false is returned.
     */
    public static boolean start() {
        mServer = new ServeResponse(mPort, mDocRoot);
        boolean success = true;
        try {
            // The false argument runs the listener on a non-daemon thread.
            mServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
            mHasStarted = true;
        } catch (IOException ioException) {
            if (mRequest != null)
               mRequest.process(null);
            mServer = null;
            success = false;
        }
        return success;
    }

    public static boolean hasStarted()
    {
        return (mServer!=null) && mHasStarted;
    }

    public static void stop() {
        if(hasStarted())
        {
            mServer.stop();
            mServer = null;
        }
    }

    private static class ServeResponse extends NanoHTTPD {

        private String docRoot;
        private static final String REQUEST_ROOT = "/";
        private  List<java.io.File> fileList = new ArrayList<java.io.File>();
        public ServeResponse(int port, String docRoot) {
            super(port);
            this.docRoot = docRoot;
         }
        /**
         * Multiple values become a JSONArray, one value a string, and an empty list "". Null lists
         * and failed puts drop the key. Example: {a:[1,2], b:[x], c:[]} becomes
         * {"a":["1","2"],"b":"x","c":""}.
         */
        public JSONObject mapListToJson(Map<String, List<String>> paramMap)
        {
            JSONObject jObject = new JSONObject();
            for(String name: paramMap.keySet())
            {
                List<String> sList = paramMap.get(name);
                if(sList==null) continue;
                try {
                    if (sList.size() > 1) {
                        JSONArray jArray = new JSONArray();
                        for (int  i = 0; i < sList.size() ; i++)
                            jArray.put(sList.get(i));
                        jObject.put(name, jArray);
                    } else if (sList.size() == 1) {
                        jObject.put(name, sList.get(0));
                    } else {
                        jObject.put(name, "");
                    }
                }catch (JSONException je)
                {
                    continue;
                }
            }
            return jObject;
        }
        /**
         * paramMap is the parseBody output: "postData" holds the raw body text, and other keys
         * hold temp file paths. ojson is the "post" JSON, whose value under the same key names the
         * uploaded file. Example: key doc with temp path /tmp/up1 and post doc "a.txt" gives
         * docRoot/uploads/a.txt, and the JSON then holds its absolute path. If that name is
         * missing or not a string, getString throws and the key is left out.
         */
        public JSONObject mapToFileJson(Map<String,String> paramMap, JSONObject ojson)
        {
            JSONObject jObject = new JSONObject();
            for(String name: paramMap.keySet())
            {
                String sList = paramMap.get(name);
                if(sList==null) continue;
                try {
                    if(name.equalsIgnoreCase("postData")){
                        jObject.put(name, sList);
                    }else {
                        // uploaded temp file: move it into <docRoot>/uploads under the posted file name
                        File file = new File(sList);
                        if (!file.exists()) {
                            jObject.put(name, sList);
                        } else {
                            File uploadDir = new File(this.docRoot+"/uploads");
                            File ofFile = new File(uploadDir,ojson.getString(name));
                            // A name that resolves outside the uploads directory, for example one
                            // containing "..", keeps the temp path instead.
                            if (!isInside(uploadDir, ofFile)) {
                                jObject.put(name, sList);
                                continue;
                            }
                            moveFile(file, ofFile);
                            if (ofFile.exists())
                                jObject.put(name, ofFile.getAbsolutePath());
                            else
                                jObject.put(name, sList);
                        }
                    }
                }catch (Exception je)
                {
                    continue;
                }
            }
            return jObject;
        }

        /**
         * Canonical paths resolve ".." and links. The trailing separator stops a sibling from
         * matching: with base /d/up, /d/upx/a fails because "/d/upx/a" does not start with
         * "/d/up/". The base itself is never counted as inside.
         */
        private static boolean isInside(File base, File file) throws IOException {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) basePath += File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        }

        /**
         * Copies in 1024-byte chunks after creating the parent directories. Returns true only when
         * the whole copy and both closes succeed. Nulling each stream after its close keeps the
         * finally block from closing it again.
         */
        private boolean moveFile(File inputFile, File outputFile) {
            if (!outputFile.getParentFile().exists()){
                outputFile.getParentFile().mkdirs();
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(inputFile);
                out = new FileOutputStream(outputFile);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                in = null;
                out.close();
                out = null;
                return  true;
            }catch (IOException fnfe1) {
                return  false;
            } finally{
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                }catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Flat copy into JSON that skips null values.
         */
        public JSONObject mapToJson(Map<String, String> paramMap)
        {
            JSONObject jObject = new JSONObject();
            for(String name: paramMap.keySet())
            {
                String sList = paramMap.get(name);
                if(sList==null) continue;
                try {
                    jObject.put(name, sList);
                }catch (JSONException je)
                {
                    continue;
                }
            }
            return jObject;
        }

        @Override
        public Response handle(IHTTPSession session) {
            Method method = session.getMethod();
            String uri = session.getUri();
            Status status = Status.OK;
            Response resp = null;
//            Donot know which is default content type of request, so use UTF-8 always.
            ContentType ct = new ContentType(session.getHeaders().get("content-type")).tryUTF8();
            session.getHeaders().put("content-type",ct.getContentTypeHeader());
            String text = "";
            session.getParameters();
            // A file under the document root answers the request on its own, so no JSON is built
            // and the handler is not called.
            resp = responseFile(session);
            if(resp != null) return  resp;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("route",uri);
                jsonObject.put("method",method.toString());
                // Read before parseBody, so "get" holds only query parameters; "post" is read
                // afterwards and also includes form fields.
                JSONObject jget = mapListToJson(session.getParameters());
                jsonObject.put("get",jget);
                Map<String,String> pBody = new HashMap<String, String>();
                // For POST and PUT this fills the parameters with form fields and pBody with
                // temp-file paths or "postData". On a JSON, IO or parse failure, the trace is
                // printed and the partly built JSON still goes to the handler.
                session.parseBody(pBody);
                if (Method.POST.equals(method) || Method.PUT.equals(method)) {
                    JSONObject jpost = mapListToJson(session.getParameters());
                    jsonObject.put("post",jpost);
                    JSONObject jbody = mapToFileJson(pBody,jsonObject.getJSONObject("post"));
                    jsonObject.put("body",jbody);
                }
                jsonObject.put("headers",mapToJson(session.getHeaders()));
            }catch (JSONException je)
            {
                je.printStackTrace();
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (ResponseException re) {
                re.printStackTrace();
            }
            // Defaults are HTML, 200 and an empty body. Each non-null part of the IResponse
            // overrides its default, and a status code that Status.lookup does not know keeps 200.
            String mimeType = NanoHTTPD.MIME_HTML;
            if( mRequest != null) {

                IResponse response = mRequest.process(jsonObject);
                if (response != null) {
                    if(response.result()!=null)
                        text = response.result();
                    if(response.getMimeType()!=null)
                        mimeType  = response.getMimeType();
                    Status tempstatus = Status.lookup(response.getStatusCode());
                    if(tempstatus!=null) status = tempstatus;
                }
            }
            // Every JSON-route reply allows any origin.
            resp = Response.newFixedLengthResponse(status, mimeType, text);
            resp.addHeader("Access-Control-Allow-Origin", "*");
            return resp;
        }

        /**
         * Lists links only for entries of fileList that still exist, but the count includes every
         * entry.
         */
        public Response responseRootPage(IHTTPSession session) {
            String msg = "<!DOCTYPE html><html><body>";
            msg += ("<ol>");
            for (int i = 0, size = fileList.size(); i < size; i++) {
                java.io.File obj = fileList.get(i);

                if (obj.exists()) {
                    msg += ("<li> <a href=\"" + obj.getPath() + "\">" + obj.getName() + "</a></li>");
                }
            }
            msg += ("<li>Number of shared documents:  " + fileList.size() + "</li>");
            msg += ("</ol>");
            msg += ("</body></html>\n");
            return Response.newFixedLengthResponse(msg);
        }

        /**
         * Returning null means "not a file" and lets handle fall through to the JSON route.
         * Example: with root /sdcard/www, URI /img/a.png maps to /sdcard/www/img/a.png and is sent
         * as an image/png attachment; an unknown extension falls back to application/octet-stream;
         * a URI resolving outside the root gives null.
         */
        public Response responseFile(IHTTPSession session) {
            try {
                String route = session.getUri();
                if ("".equals(HttpServer.mDocRoot)) {
                    return null;
                }
                File file = new File(HttpServer.mDocRoot + route);
                if (!isInside(new File(HttpServer.mDocRoot + "/"), file)) {
                    return null;
                }
                if (file.exists() && file.isFile()) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(route);
                    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    mimetype = (mimetype == null) ? "application/octet-stream": mimetype;
                    FileInputStream is = new FileInputStream(file);
                    // The body length is taken from available() on the freshly opened stream.
                    Response resp = Response.newFixedLengthResponse(Status.OK, mimetype, is, is.available());
                    resp.addHeader("Content-Disposition","attachment; filename=\"" + file.getName() + "\"");
                    resp.addHeader("Access-Control-Allow-Origin", "*");
                    return resp;
                }
            }catch (FileNotFoundException fe)
            {
                fe.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Builds a 404 HTML page with the given url in its message.
         */
        public Response response404(IHTTPSession session,String url) {
            StringBuilder builder = new StringBuilder();
            String msg = "Sorry,Can't Found" + url + " !" ;
            builder.append("<!DOCTYPE html><html><body>").append(msg).append("</body></html>\n");
            return Response.newFixedLengthResponse(Status.NOT_FOUND,NanoHTTPD.MIME_HTML,builder.toString());
        }
    }

    /**
     * Receives the request JSON with route, method, get, post, body and headers, or null when
     * start fails. Returning null keeps the default reply.
     */
    public interface IRequest {
        public IResponse process(JSONObject req);
    }

    /**
     * Supplies the reply body, MIME type and status code used by handle. Null fields keep the
     * defaults.
     */
    public interface IResponse {
        public String result();
        public String getMimeType();
        public void setData(JSONObject data);
        int getStatusCode();
    }
}
