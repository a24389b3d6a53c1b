/*
 * A plain stand-in for the player's server (the server that commands the players: login,
 * check-in, campaign cache, schedule and media files), which can't be had. It computes nothing:
 * it answers only from its data folder and answers 404 for what it has no data for. It records
 * what the player sends into the same folder.
 *
 * Data folder:
 *   server.json   {
 *                   "getserver":    [...]  answer of /getserver.php (discovery, and the first hop
 *                                          of a login, e.g. a "change server" element),
 *                   "status":       "..."  answer of getdevice.php?param=0,
 *                   "refused":      "..."  answer of a login whose account or secret is unknown
 *                                          (without it such a login gets 404),
 *                   "unregistered": [...]  check-in answer for a device with no username,
 *                   "rss":          {"<link>": [...]}  answers of getdevice.php?param=4&link=,
 *                   "accounts": [ {"username", "password", "pin",
 *                                  "login": [...],        answer of a login (param=2 password, 5 PIN),
 *                                  "checkin": [...],      answer of its check-in (param=1),
 *                                  "diagnostics": [...]   answer of getdevice.php?param=6} ]
 *                 }
 *   files/        served as-is for any other GET path (cache_url, schedule files, media):
 *                 GET /a/b.json answers files/a/b.json
 *   received/     written here: requests.jsonl (one JSON line per POST: path, query and fields,
 *                 saved file names) and files/ (the uploaded log and screenshot files)
 */
package server;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerServer extends NanoHTTPD {

    private final File mData;
    private int mCount = 0;

    public PlayerServer(File data, int port) {
        super("127.0.0.1", port);
        mData = data;
    }

    public static void main(String[] args) throws Exception {
        PlayerServer server = new PlayerServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("PlayerServer: http://127.0.0.1:" + server.getListeningPort() + " data " + args[0]);
    }

    /** Starts the stand-in on a daemon thread; a test calls stop() when done. */
    public PlayerServer begin() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST)
                session.parseBody(files);
            // The player puts param, username, uknow and the like in the query string.
            Map<String, String> p = new HashMap<>();
            for (Map.Entry<String, List<String>> e : decodeParameters(session.getQueryParameterString()).entrySet())
                p.put(e.getKey(), e.getValue().isEmpty() || e.getValue().get(0) == null ? "" : e.getValue().get(0));
            String uri = session.getUri();
            if (session.getMethod() == Method.POST)
                record(uri, p, session.getParameters(), files);

            File json = new File(mData, "server.json");
            JSONObject data = json.isFile()
                    ? new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8))
                    : new JSONObject();
            Object answer = null;
            String param = p.getOrDefault("param", "");
            if (uri.equals("/getserver.php")) {
                answer = data.has("getserver") ? data.get("getserver") : p.containsKey("uknow") ? login(data, p) : null;
            } else if (uri.equals("/webservices/getdevice.php")) {
                JSONObject account = account(data, p.getOrDefault("username", ""));
                if (param.equals("2") || param.equals("5"))
                    answer = login(data, p);
                else if (param.equals("1"))
                    answer = p.getOrDefault("username", "").isEmpty() ? data.opt("unregistered")
                            : account == null ? null : account.opt("checkin");
                else if (param.equals("0"))
                    answer = data.opt("status");
                else if (param.equals("4"))
                    answer = data.has("rss") ? data.getJSONObject("rss").opt(p.getOrDefault("link", "")) : null;
                else if (param.equals("6"))
                    answer = account == null ? null : account.opt("diagnostics");
            } else {
                File file = new File(new File(mData, "files"), uri).getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(new File(mData, "files").getCanonicalPath()))
                    return newFixedLengthResponse(Response.Status.OK, URLConnection.guessContentTypeFromName(file.getName()),
                            session.getMethod() == Method.HEAD ? new ByteArrayInputStream(new byte[0]) : new FileInputStream(file), file.length());
            }
            if (answer == null)
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no data");
            return newFixedLengthResponse(Response.Status.OK, "text/html", answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
    }

    /** The account's login answer when user name and password (param=2) or PIN (param=5) match, else "refused". */
    private static Object login(JSONObject data, Map<String, String> p) {
        String secret = p.getOrDefault("param", "").equals("5") ? "pin" : "password";
        JSONArray accounts = data.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            String user = p.getOrDefault("username", "");
            if ((user.equals(a.optString("username")) || (secret.equals("pin") && user.isEmpty()))
                    && a.has(secret) && a.optString(secret).equals(p.get("uknow")))
                return a.opt("login");
        }
        return data.opt("refused");
    }

    private static JSONObject account(JSONObject data, String username) {
        JSONArray accounts = data.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++)
            if (accounts.optJSONObject(i).optString("username").equals(username) && !username.isEmpty())
                return accounts.optJSONObject(i);
        return null;
    }

    /**
     * Appends the request to received/requests.jsonl and keeps its uploaded files in received/files/.
     * NanoHTTPD 2.3.1 keeps every multipart part that has a Content-Type in a temp file; a part
     * without a file name is a plain field and is recorded as text.
     */
    private synchronized void record(String uri, Map<String, String> query, Map<String, List<String>> all,
            Map<String, String> files) throws Exception {
        File dir = new File(mData, "received/files");
        dir.mkdirs();
        JSONObject fields = new JSONObject(query);
        JSONObject saved = new JSONObject();
        for (Map.Entry<String, List<String>> e : all.entrySet())
            for (String value : e.getValue())
                if (value != null && !files.containsKey(e.getKey()) && !query.containsKey(e.getKey()))
                    fields.put(e.getKey(), value);
        for (Map.Entry<String, String> f : files.entrySet()) {
            String fileName = null;
            for (String value : all.getOrDefault(f.getKey(), new ArrayList<String>()))
                if (value != null && !value.equals(query.get(f.getKey())))
                    fileName = value;
            File tmp = new File(f.getValue());
            if (fileName == null) {
                fields.put(f.getKey(), f.getValue().isEmpty() ? "" // an empty part has no temp file
                        : new String(Files.readAllBytes(tmp.toPath()), StandardCharsets.UTF_8));
                continue;
            }
            if (f.getValue().isEmpty())
                continue;
            String name = (++mCount) + "-" + f.getKey() + "-" + new File(fileName).getName();
            Files.copy(tmp.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            saved.put(f.getKey(), "files/" + name);
        }
        JSONObject line = new JSONObject();
        line.put("path", uri);
        line.put("fields", fields);
        line.put("files", saved);
        try (FileWriter out = new FileWriter(new File(mData, "received/requests.jsonl"), true)) {
            out.write(line + "\n");
        }
    }
}
