// Stand-in for the site's app API server (ClsApi's /api/android/v2/), which can't be had here.
// A loopback HTTP server that answers from stubs/api-data.properties, remembers devices and logins,
// and stores uploaded files. The tests start it in their own JVM; alone it runs as
//   java stubs/host/standin/ApiServer.java [address [port]]
// and test.service.example reaches it through the hosts file stubs/hosts (-Djdk.net.hosts.file).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ApiServer {

    public static final String ADDRESS = "http://test.service.example";
    public static final String BASE = "/api/android/v2/";
    public static final File FILES = new File("target/api-files");

    /** The data file's entries; a test may change them for a case and put them back. */
    public static final Properties data = new Properties();
    /** Fields of each device that set_fcm_id.cm registered, by site_no + "/" + fcm_id. */
    public static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** The member each device last logged in as, by site_no + "/" + fcm_id. */
    public static final Map<String, String> logins = new ConcurrentHashMap<>();

    private static HttpServer server = null;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "127.0.0.2", args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("API stand-in at " + server.getAddress());
    }

    public static synchronized void start(String host, int port) throws IOException {
        if (server != null) {
            return;
        }
        try (FileReader reader = new FileReader("stubs/api-data.properties", StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        FILES.mkdirs();
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext(BASE, ApiServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Stores a file as image_upload.cm does and gives the address that serves it back. */
    public static String store(String fileName, byte[] content) throws IOException {
        File file = Files.createTempFile(FILES.toPath(), "", "_" + new File(fileName).getName()).toFile();
        Files.write(file.toPath(), content);
        return ADDRESS + BASE + "files/" + file.getName();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(BASE.length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (call.startsWith("files/")) {
            File file = new File(FILES, new File(call).getName());
            reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            return;
        }
        if (call.equals("image_upload.cm")) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String[] part = filePart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9));
            if (part == null) {
                reply(exchange, 400, new byte[0]);
                return;
            }
            String address = store(part[0], part[1].getBytes(StandardCharsets.ISO_8859_1));
            reply(exchange, 200, (address.substring(address.lastIndexOf('/') + 1) + "," + address).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
        String site = form.get("site_no");
        String device = site + "/" + form.get("fcm_id");
        String json;
        switch (call) {
            case "get_app_data.cm":
                json = data.getProperty("site." + site, "{}");
                break;
            case "set_fcm_id.cm":
                devices.put(device, form);
                json = "{\"result\":\"ok\"}";
                break;
            case "set_login.cm":
                String member = form.get("member_no");
                logins.put(device, member);
                String count = data.getProperty("member." + site + "." + member);
                json = count == null ? "{}" : "{\"member_no\":" + Integer.parseInt(member) + ",\"push_cnt\":" + count + "}";
                break;
            case "get_push_cnt.cm":
                String loggedIn = logins.get(device);
                json = "{\"push_cnt\":" + (loggedIn == null ? "0" : data.getProperty("member." + site + "." + loggedIn, "0")) + "}";
                break;
            default:
                reply(exchange, 404, new byte[0]);
                return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The file name and content (as ISO-8859-1 text) of the multipart part named "file". */
    private static String[] filePart(String body, String boundary) {
        for (String part : body.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            int fileName = headers.indexOf("filename=\"");
            if (headers.contains("name=\"file\"") && fileName >= 0) {
                String name = headers.substring(fileName + 10, headers.indexOf('"', fileName + 10));
                return new String[]{name, part.substring(headerEnd + 4, part.length() - 2)};
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, byte[] content) throws IOException {
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
