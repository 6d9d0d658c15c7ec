// Stand-in for the app's server (plain JDK, no dependency). It answers the app's requests from the
// files of its data folder (stubs/server/data) and the request, on the opaque path tokens that the
// app's api classes (RequestFactory, StringDecoder, EncodedStrings) hand out:
//   /<SETTINGS>                                   settings.json as it is (503 when it can't be read)
//   /<PAGES>?offset=&count= (query or form body)  a page of the ideas/ folder, in name order
//   /<PICTURES>/<key>/<w>x<h>/<PLATFORM>/<name>    the ideas picture whose id is the key, or
//                                                 DOWNLOAD + id + 10 digits (DownloadImageTask)
//   /<ACCOUNT>/<CATALOGUE>                        the how-to-draw catalogue, walked from drawings/
//   /<ACCOUNT>/<category>[/<drawing>]/<file>      a file of drawings/
// Ideas pictures are named <id>-<file>.<ext> (no '_'); drawings/<category>/<level>-<label>/ hold
// thumb.* and the step pictures (in name order); drawings/<category>/thumb.* is the category's.
// Run: java stubs/server/stubserver/StubServer.java <port> <dataDir>
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final String SETTINGS = "j7UtXzPWsVD7";   // EncodedStrings.UPDATE_APP_DATA
    static final String PICTURES = "mwFR0yr6tFwv";   // EncodedStrings.thumbnailPath
    static final String PAGES = "cYf4QLwZwtyY";      // RequestFactory.getServiceUrl() / getFileDirUrl()
    static final String ACCOUNT = "yKpO1niQKz6J";    // StringDecoder.getAccountDirPath()
    static final String CATALOGUE = "nU0zqQ99CloB";  // StringDecoder.getCachePath()
    static final String PLATFORM = "49UF9e2F7Nj0";   // StringDecoder.getPlatformName()
    static final String DOWNLOAD = "iRE26G7SiBxXTUfoLmAXWmWA0PH5oIVMXd4RQL1D"; // DownloadImageTask
    static final int DOWNLOAD_DIGITS = 10;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("StubServer listening on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on the loopback address; port 0 picks a free port. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                route(exchange, dataDir);
            } catch (Exception e) {
                try {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
                } catch (IOException ignored) {
                }
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "StubServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    static void route(HttpExchange ex, File data) throws IOException {
        List<String> seg = new ArrayList<>();
        for (String s : ex.getRequestURI().getPath().split("/")) {
            if (!s.isEmpty()) {
                seg.add(s);
            }
        }
        int n = seg.size();
        String first = n > 0 ? seg.get(0) : "";
        if (seg.contains("..") || seg.contains(".")) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } else if (n == 1 && first.equals(SETTINGS)) {
            settings(ex, data);
        } else if (n == 1 && first.equals(PAGES)) {
            page(ex, data, params(ex));
        } else if (n == 5 && first.equals(PICTURES) && seg.get(3).equals(PLATFORM)) {
            picture(ex, data, seg.get(1), seg.get(2));
        } else if (n == 2 && first.equals(ACCOUNT) && seg.get(1).equals(CATALOGUE)) {
            catalogue(ex, data);
        } else if ((n == 3 || n == 4) && first.equals(ACCOUNT)) {
            sendFile(ex, new File(data, "drawings/" + String.join("/", seg.subList(1, n))));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    static void settings(HttpExchange ex, File data) throws IOException {
        byte[] body;
        try {
            body = Files.readAllBytes(new File(data, "settings.json").toPath());
        } catch (IOException e) {
            send(ex, 503, "text/plain", ("settings unavailable: " + e).getBytes(UTF_8));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", body);
    }

    /** Category JSON: statuscode 1 (0 when the slice is empty), total_count, imageData [{id, file}]. */
    static void page(HttpExchange ex, File data, Map<String, String> params) throws IOException {
        List<File> all = list(new File(data, "ideas"), false);
        int from = Math.min(Math.max(number(params.get("offset"), 0), 0), all.size());
        int to = (int) Math.min(all.size(), (long) from + Math.max(number(params.get("count"), all.size()), 0));
        StringBuilder items = new StringBuilder();
        for (File f : all.subList(from, to)) {
            items.append(items.length() > 0 ? "," : "")
                    .append("{\"id\":").append(quote(id(f))).append(",\"file\":").append(quote(label(f))).append('}');
        }
        json(ex, "{\"statuscode\":" + (from < to ? 1 : 0) + ",\"total_count\":\"" + all.size()
                + "\",\"imageData\":[" + items + "]}");
    }

    /** The ideas picture named by key; a box "WxH" above 0x0 scales a larger picture down into it. */
    static void picture(HttpExchange ex, File data, String key, String box) throws IOException {
        if (key.startsWith(DOWNLOAD) && key.length() > DOWNLOAD.length() + DOWNLOAD_DIGITS) {
            key = key.substring(DOWNLOAD.length(), key.length() - DOWNLOAD_DIGITS);
        }
        for (File f : list(new File(data, "ideas"), false)) {
            if (id(f).equals(key)) {
                String[] wh = box.split("x");
                int w = number(wh[0], 0), h = wh.length > 1 ? number(wh[1], 0) : 0;
                BufferedImage image = w > 0 && h > 0 ? ImageIO.read(f) : null;
                if (image == null || (image.getWidth() <= w && image.getHeight() <= h)) {
                    sendFile(ex, f);
                    return;
                }
                double r = Math.min((double) w / image.getWidth(), (double) h / image.getHeight());
                BufferedImage out = new BufferedImage(Math.max(1, (int) (image.getWidth() * r)),
                        Math.max(1, (int) (image.getHeight() * r)), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = out.createGraphics();
                g.drawImage(image, 0, 0, out.getWidth(), out.getHeight(), null);
                g.dispose();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(out, "jpg", bytes);
                send(ex, 200, "image/jpeg", bytes.toByteArray());
                return;
            }
        }
        send(ex, 404, "text/plain", ("no picture " + key).getBytes(UTF_8));
    }

    /** CategoryAllDataResponceClass JSON: every folder of drawings/ with its drawings and steps. */
    static void catalogue(HttpExchange ex, File data) throws IOException {
        StringBuilder categories = new StringBuilder();
        for (File category : list(new File(data, "drawings"), true)) {
            StringBuilder drawings = new StringBuilder();
            for (File drawing : list(category, true)) {
                StringBuilder steps = new StringBuilder();
                for (File step : list(drawing, false)) {
                    if (!isThumb(step)) {
                        steps.append(steps.length() > 0 ? "," : "").append(quote(step.getName()));
                    }
                }
                drawings.append(drawings.length() > 0 ? "," : "")
                        .append("{\"name\":").append(quote(drawing.getName()))
                        .append(",\"steps\":{\"thumb_image\":").append(quote(thumb(drawing)))
                        .append(",\"images\":[").append(steps).append("]}}");
            }
            categories.append(categories.length() > 0 ? "," : "")
                    .append("{\"name\":").append(quote(category.getName()))
                    .append(",\"sub_dir\":{\"thumb_image\":").append(quote(thumb(category)))
                    .append(",\"categoryInfoClasses\":[").append(drawings).append("]}}");
        }
        json(ex, "{\"statuscode\":" + (categories.length() > 0 ? 1 : 0)
                + ",\"categoryAllInfoClass\":{\"categoryAllDatInfoClasses\":[" + categories + "]}}");
    }

    /** Parameters from the query string and from a form body (loopj sends GET and POST so). */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : (Objects.toString(ex.getRequestURI().getRawQuery(), "") + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    static List<File> list(File dir, boolean directories) {
        File[] files = dir.listFiles(f -> f.isDirectory() == directories && !f.getName().startsWith("."));
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort(Comparator.comparing(File::getName));
        return list;
    }

    static boolean isThumb(File f) {
        return f.getName().startsWith("thumb.");
    }

    static String thumb(File dir) {
        for (File f : list(dir, false)) {
            if (isThumb(f)) {
                return f.getName();
            }
        }
        return "";
    }

    static String baseName(File f) {
        return f.getName().replaceFirst("\\.[^.]*$", "");
    }

    static String id(File f) {
        String base = baseName(f);
        return base.contains("-") ? base.substring(0, base.indexOf('-')) : base;
    }

    static String label(File f) {
        String base = baseName(f);
        return base.substring(base.indexOf('-') + 1);
    }

    static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(UTF_8));
    }

    static void sendFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain", ("no file " + f.getName()).getBytes(UTF_8));
            return;
        }
        String name = f.getName().toLowerCase();
        send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? "image/jpeg" : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
