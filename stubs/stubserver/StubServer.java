/*
 * Stand-in for every server the app and its SDK talk to: the app's storm data site and its CDN
 * (www/cdn.storms.example, also keeping push ids), NHC's text products and images (www.nhc.noaa.gov),
 * WPC's surface bulletin (www.wpc.ncep.noaa.gov), nowCOAST's WMS imagery (www.nowcoast.noaa.gov), the
 * research SDK's API (api.almeren.com), its tile and geometry host (tiles.example), survey site
 * (www.survey.example) and survey deletion (www.give2charityapp.com). Answers from the files in
 * stub.data and its own state, over http (80) and https (443), dispatching on the Host header.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
    /** A user whose survey is waiting from the start. */
    public static final String SAMPLE_USER = "sample-user";
    /** Push registration ids posted to www.storms.example/register. */
    public static final Set<String> pushIds = ConcurrentHashMap.newKeySet();
    /** JSON text of every event uploaded to the SDK's /events. */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    /** Registered SDK users: user id (the "suk" sent) to the registration JSON. */
    public static final Map<String, String> users = new ConcurrentHashMap<>();
    /** Active-survey flag per SDK user id. */
    public static final Map<String, Boolean> activeSurveys = new ConcurrentHashMap<>();
    /** Hosts that answer 503 while listed. */
    public static final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** Hosts answered by a captive portal's sign-in page (200, HTML) while listed. */
    public static final Set<String> captive = ConcurrentHashMap.newKeySet();
    /** While set, the storm zips hold no storms. */
    public static volatile boolean offSeason;

    static final String TEXT = "text/plain", HTML = "text/html", JSON = "application/json";
    static final Pattern STORM = Pattern.compile("(a|e)[lp](\\d\\d)\\d{4}_5day_(\\d+)\\.kml");
    static final Pattern POINT = Pattern.compile("<description>([^<]*)</description>\\s*<Point>");
    static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    static final double R = 6378137.0;
    static File data;
    static boolean started;

    public static synchronized void startOnce() {
        if (started) return;
        started = true;
        data = new File(System.getProperty("stub.data", "stubs/data"));
        reset();
        // Started from a daemon thread, so that its own threads are daemons and leave the JVM free to end.
        FutureTask<Object> start = new FutureTask<>(StubServer::serve);
        Thread t = new Thread(start, "stub-server-start");
        t.setDaemon(true);
        t.start();
        try {
            start.get();
        } catch (Exception e) {
            if (e.getCause() instanceof BindException)
                System.err.println("stub server: port in use, leaving it to the server already there: " + e.getCause());
            else
                throw new IllegalStateException("stub server failed to start", e);
        }
    }

    static Object serve() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.httpPort", 80)), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.httpsPort", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(pool);
            s.start();
        }
        return null;
    }

    /** Clears the state back to the start: only the sample user has a survey. */
    public static void reset() {
        pushIds.clear();
        events.clear();
        users.clear();
        activeSurveys.clear();
        failing.clear();
        captive.clear();
        offSeason = false;
        activeSurveys.put(SAMPLE_USER, true);
    }

    public static void main(String[] args) throws InterruptedException {
        startOnce();
        System.out.println("stub server up, data " + data.getAbsolutePath());
        Thread.currentThread().join();
    }

    static SSLContext ssl() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx;
        try {
            // Inside Robolectric's JVM only a Conscrypt server talks to its Conscrypt clients.
            ctx = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        } catch (Throwable noNativeLibrary) {
            ctx = SSLContext.getInstance("TLS");
        }
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void handle(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if (failing.contains(host)) {
                send(ex, 503, TEXT, "unavailable");
            } else if (captive.contains(host)) {
                send(ex, 200, HTML, "<html><body>Sign in to the network</body></html>\n");
            } else if (host.endsWith("storms.example")) {
                storms(ex, host, path);
            } else if (host.equals("www.nhc.noaa.gov")) {
                nhc(ex, path);
            } else if (host.equals("www.wpc.ncep.noaa.gov") && path.equals("/discussions/codsus_hr")) {
                send(ex, 200, TEXT, file("codsus_hr.txt"));
            } else if (host.equals("www.nowcoast.noaa.gov")) {
                wms(ex, path, q);
            } else if (host.equals("api.almeren.com")) {
                api(ex, path);
            } else if (host.equals("tiles.example")) {
                tiles(ex, path);
            } else if (host.equals("www.survey.example") && path.equals("/survey")) {
                send(ex, token(q.get("token")) ? 200 : 400, HTML, token(q.get("token")) ? file("survey.html") : "bad token");
            } else if (host.equals("www.give2charityapp.com") && path.equals("/delete_survey")) {
                deleteSurvey(ex, q.get("token"));
            } else {
                send(ex, 404, TEXT, "not found");
            }
        } catch (Exception e) {
            try {
                send(ex, 500, TEXT, String.valueOf(e));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void storms(HttpExchange ex, String host, String path) throws IOException {
        String prefix = host.startsWith("cdn.") ? "/data/(?:0[1-4])(?:0[1-9]|1\\d|2[0-4])/" : "/";
        Matcher m = Pattern.compile(prefix + "(current(?:AL|EP)?v2|example)\\.zip").matcher(path);
        if (m.matches()) {
            send(ex, 200, "application/zip", zip(m.group(1)));
        } else if (host.startsWith("www.") && path.equals("/register") && ex.getRequestMethod().equals("POST")) {
            String id = form(new String(body(ex), StandardCharsets.UTF_8)).get("regid");
            boolean ok = id != null && !id.isEmpty();
            if (ok) pushIds.add(id);
            send(ex, ok ? 200 : 400, TEXT, ok ? "OK" : "regId missing");
        } else {
            send(ex, 404, TEXT, "not found");
        }
    }

    /** The storm zip: the basin's storm KMLs, models.kml and gtwo.json; example.zip holds the example storm. */
    static byte[] zip(String name) throws IOException {
        String dir = name.equals("example") ? "example" : "storms";
        String basin = name.endsWith("ALv2") ? "al" : name.endsWith("EPv2") ? "ep" : "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : list(dir)) {
                String n = f.getName();
                if (STORM.matcher(n).matches() && (!n.startsWith(basin) || offSeason && dir.equals("storms"))) continue;
                zip.putNextEntry(new ZipEntry(n));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static void nhc(HttpExchange ex, String path) throws Exception {
        Matcher m = Pattern.compile("/text/MIATC([PD])(AT|EP)(\\d)\\.shtml").matcher(path);
        if (m.matches()) {
            for (File f : storms(true)) {
                Matcher s = STORM.matcher(f.getName());
                s.matches();
                if ((s.group(1).equals("a") ? "AT" : "EP").equals(m.group(2)) && (Integer.parseInt(s.group(2)) - 1) % 5 + 1 == Integer.parseInt(m.group(3))) {
                    send(ex, 200, HTML, page(product(f, m.group(1).equals("P"))));
                    return;
                }
            }
            send(ex, 404, TEXT, "no such product");
        } else if (path.matches("(?i).*\\.(png|gif|jpe?g)")) {
            // Any png, gif or jpeg path on this host gets a drawing of the current storm positions
            // over a box chosen by words in the path, not NHC's own published graphic.
            String p = path.toLowerCase(), format = p.endsWith(".png") ? "png" : p.endsWith(".gif") ? "gif" : "jpeg";
            double[] box = p.contains("gulf") ? new double[] {-98, 18, -80, 31} : p.contains("epac") ? new double[] {-140, 0, -80, 35}
                    : p.contains("atl") ? new double[] {-100, 0, -10, 50} : new double[] {-140, 0, -10, 50};
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(render(400, (int) (400 * (box[3] - box[1]) / (box[2] - box[0])), box[0], box[1], box[2], box[3], false, false), format, out);
            send(ex, 200, "image/" + format, out.toByteArray());
        } else {
            // Every other path on this host, known or not, answers 200 with an outlook-style page
            // built from the KMLs and gtwo.json. The real site has fixed pages and answers a
            // missing one with 404.
            String basin = path.matches(".*EP\\.shtml") ? "e" : path.matches(".*AT\\.shtml") ? "a" : "";
            String title = path.contains("TWO") ? "TROPICAL WEATHER OUTLOOK" : path.contains("TWD") ? "TROPICAL WEATHER DISCUSSION"
                    : path.replaceAll(".*/", "").replaceAll("\\..*", "").toUpperCase();
            StringBuilder b = new StringBuilder(title + "\nNWS NATIONAL HURRICANE CENTER MIAMI FL\n\nACTIVE SYSTEMS:\n");
            for (File f : storms(false)) {
                if (!f.getName().startsWith(basin)) continue;
                Map<String, String> c = points(f).get(0);
                b.append(String.format("%s %s NEAR %sN %sW, MAX WINDS %s KT, MOVING %s AT %s KT\n", type(c), c.get("stormname"),
                        c.get("lat"), c.get("lon").substring(1), c.get("maxwind"), compass(c.get("tcdir")), c.get("tcspd")));
            }
            if (b.toString().endsWith("SYSTEMS:\n")) b.append("THERE ARE NO TROPICAL CYCLONES AT THIS TIME.\n");
            JSONArray areas = new JSONObject(new String(file("storms/gtwo.json"), StandardCharsets.UTF_8)).getJSONArray("areas");
            for (int i = 0; i < areas.length(); i++) {
                JSONObject a = areas.getJSONObject(i);
                if (a.getString("basin").toLowerCase().startsWith(basin))
                    b.append(String.format("\n%s.\nCHANCE OF FORMATION...%s.\n", a.getString("text").toUpperCase(), a.getString("chance").toUpperCase()));
            }
            send(ex, 200, HTML, page(b.toString()));
        }
    }

    /** Public advisory or discussion text made from the storm's KML points. */
    static String product(File f, boolean advisory) throws IOException {
        Matcher s = STORM.matcher(f.getName());
        s.matches();
        List<Map<String, String>> pts = points(f);
        Map<String, String> c = pts.get(0);
        String head = String.format("%s %s %s NUMBER %d\nNWS NATIONAL HURRICANE CENTER MIAMI FL       %s\n%s\n\n", type(c), c.get("stormname"),
                advisory ? "ADVISORY" : "DISCUSSION", Integer.parseInt(s.group(3)), f.getName().substring(0, 8).toUpperCase(), c.get("fldatelbl").toUpperCase());
        if (advisory) {
            int kt = Integer.parseInt(c.get("maxwind")), speed = Integer.parseInt(c.get("tcspd"));
            return "BULLETIN\n" + head + String.format("LOCATION...%sN %sW\nMAXIMUM SUSTAINED WINDS...%d MPH...%d KM/H\n"
                    + "PRESENT MOVEMENT...%s OR %s DEGREES AT %d MPH...%d KM/H\nMINIMUM CENTRAL PRESSURE...%s MB...%.2f INCHES\n",
                    c.get("lat"), c.get("lon").substring(1), mph(kt), kmh(kt), compass(c.get("tcdir")), c.get("tcdir"), mph(speed), kmh(speed),
                    c.get("mslp"), Integer.parseInt(c.get("mslp")) * 0.02953);
        }
        StringBuilder b = new StringBuilder(head + "FORECAST POSITIONS AND MAX WINDS\n\n");
        for (Map<String, String> p : pts) {
            int kt = Integer.parseInt(p.get("maxwind"));
            b.append(String.format("%4s %5sN %6sW %4d KT %4d MPH\n", p.get("tau").equals("0") ? "INIT" : p.get("tau") + "H",
                    p.get("lat"), p.get("lon").substring(1), kt, mph(kt)));
        }
        return b.toString();
    }

    static void wms(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Matcher m = Pattern.compile("/arcgis/services/nowcoast/(sat_meteo_imagery_goes|radar_meteo_imagery_nexrad)_time/MapServer/WmsServer").matcher(path);
        if (!m.matches()) {
            send(ex, 404, TEXT, "not found");
            return;
        }
        double[] box;
        int w, h;
        try {
            box = Arrays.stream(q.get("bbox").split(",")).mapToDouble(Double::parseDouble).toArray();
            w = Integer.parseInt(q.get("width"));
            h = Integer.parseInt(q.get("height"));
            if (!"GetMap".equalsIgnoreCase(q.get("request")) || box.length != 4 || w < 1 || h < 1 || w > 2048 || h > 2048) throw new IllegalArgumentException();
        } catch (RuntimeException e) {
            send(ex, 400, "text/xml", "<ServiceExceptionReport><ServiceException>GetMap needs BBOX, WIDTH and HEIGHT</ServiceException></ServiceExceptionReport>");
            return;
        }
        String format = "image/png".equals(q.get("format")) ? "png" : "jpg";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The picture comes from the storm KMLs, not from the observed GOES or NEXRAD imagery
        // nowCOAST serves. BBOX corners given in either order are sorted first. merc is always
        // true, so the box is read as Web Mercator metres whatever CRS the request names, unlike a
        // real WMS.
        ImageIO.write(render(w, h, Math.min(box[0], box[2]), Math.min(box[1], box[3]), Math.max(box[0], box[2]), Math.max(box[1], box[3]),
                true, m.group(1).startsWith("radar")), format, out);
        send(ex, 200, "image/" + (format.equals("png") ? "png" : "jpeg"), out.toByteArray());
    }

    /**
     * Cloud (or radar echo) spirals round each current storm position on black, over a box in
     * degrees or, for merc, in Web Mercator metres.
     */
    static BufferedImage render(int w, int h, double x0, double y0, double x1, double y1, boolean merc, boolean radar) throws IOException {
        List<double[]> eyes = new ArrayList<>();
        for (File f : storms(false)) {
            Map<String, String> c = points(f).get(0);
            eyes.add(new double[] {Double.parseDouble(c.get("lat")), Double.parseDouble(c.get("lon")), Double.parseDouble(c.get("maxwind"))});
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double px = x0 + (x1 - x0) * (x + 0.5) / w, py = y1 - (y1 - y0) * (y + 0.5) / h;
                double lon = merc ? Math.toDegrees(px / R) : px, lat = merc ? Math.toDegrees(Math.atan(Math.sinh(py / R))) : py, v = 0;
                for (double[] e : eyes) {
                    double dx = (lon - e[1]) * Math.cos(Math.toRadians(e[0])), dy = lat - e[0], d = Math.hypot(dx, dy), r = 2 + e[2] / 30;
                    if (d < r && (d > 0.3 || e[2] < 64))
                        v = Math.max(v, (1 - d / r) * (0.75 + 0.25 * Math.cos(2 * Math.atan2(dy, dx) - 3 * d)));
                }
                int g = (int) (v * 255);
                if (!merc && (Math.abs(lon % 10) < (x1 - x0) / w || Math.abs(lat % 10) < (y1 - y0) / h)) g = Math.max(g, 50);
                img.setRGB(x, y, !radar ? g << 16 | g << 8 | g : v > 0.7 ? 0xff2000 : v > 0.45 ? 0xffe000 : v > 0.2 ? 0x00c000 : 0);
            }
        }
        return img;
    }

    static void api(HttpExchange ex, String path) throws Exception {
        String method = ex.getRequestMethod(), user = user(ex);
        if (path.equals("/api/v2/user/client_config") && method.equals("GET")) {
            send(ex, user == null ? 401 : 200, JSON, user == null ? "{}" : file("client_config.json"));
        } else if (path.equals("/api/v2/user/me/info") && method.equals("GET")) {
            send(ex, user == null ? 401 : 200, JSON, new JSONObject().put("user_id", user)
                    .put("hasActiveSurvey", activeSurveys.getOrDefault(String.valueOf(user), false)).toString());
        } else if (path.equals("/api/v2/user/register") && method.equals("POST")) {
            String body = new String(body(ex), StandardCharsets.UTF_8);
            String id = new JSONObject(body).optString("suk");
            if (!id.isEmpty()) users.put(id, body);
            send(ex, id.isEmpty() ? 400 : 200, JSON, new JSONObject().put("user_id", id).toString());
        } else if (path.equals("/api/v2/events") && method.equals("POST")) {
            JSONArray list = new JSONArray(new String(body(ex), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) events.add(list.getJSONObject(i).toString());
            send(ex, 200, JSON, new JSONObject().put("count", list.length()).toString());
        } else {
            send(ex, 404, JSON, "{}");
        }
    }

    /** Zone tiles round the sample location of zones.json, and geometry files with ETags. */
    static void tiles(HttpExchange ex, String path) throws Exception {
        Matcher m = Pattern.compile("/zoning_data/tiles_r58/tile_(\\d{3})([NS])(\\d{4})([EW])").matcher(path);
        File geometry = new File(data, path.replaceFirst("^/geometry/", "geometry/"));
        if (m.matches()) {
            JSONObject zones = new JSONObject(new String(file("zones.json"), StandardCharsets.UTF_8));
            JSONArray sample = zones.getJSONArray("sample");
            String tile = path.substring(path.lastIndexOf('/') + 1);
            int lat = Integer.parseInt(m.group(1)) * (m.group(2).equals("S") ? -1 : 1), lon = Integer.parseInt(m.group(3)) * (m.group(4).equals("W") ? -1 : 1);
            if (Math.abs(lat - Math.round(sample.getDouble(0) * 10)) > 1 || Math.abs(lon - Math.round(sample.getDouble(1) * 10)) > 1) {
                send(ex, 404, TEXT, "no such tile");
                return;
            }
            JSONArray centroids = new JSONArray(), malls = new JSONArray();
            for (int i = 0; i < zones.getJSONArray("centroids").length(); i++) {
                JSONArray c = zones.getJSONArray("centroids").getJSONArray(i);
                if (tile.equals(tileOf(c.getDouble(0), c.getDouble(1)))) centroids.put(c);
            }
            for (int i = 0; i < zones.getJSONArray("malls").length(); i++) {
                JSONObject mall = zones.getJSONArray("malls").getJSONObject(i);
                JSONArray sw = mall.getJSONArray("bbox").getJSONArray(0), ne = mall.getJSONArray("bbox").getJSONArray(1);
                if (tile.equals(tileOf((sw.getDouble(0) + ne.getDouble(0)) / 2, (sw.getDouble(1) + ne.getDouble(1)) / 2))) malls.put(mall);
            }
            send(ex, 200, JSON, new JSONObject().put("zones", new JSONObject().put("centroids", centroids)).put("malls", malls).toString());
        } else if (path.startsWith("/geometry/") && !path.contains("..") && geometry.isFile()) {
            byte[] body = Files.readAllBytes(geometry.toPath());
            String etag = '"' + Integer.toHexString(Arrays.hashCode(body)) + '"';
            ex.getResponseHeaders().set("ETag", etag);
            boolean same = etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"));
            send(ex, same ? 304 : 200, JSON, same ? null : body);
        } else {
            send(ex, 404, TEXT, "not found");
        }
    }

    /** The stub can't read the RSA token (the key is the survey vendor's), so a valid one ends every active survey. */
    static void deleteSurvey(HttpExchange ex, String token) throws IOException {
        if (!ex.getRequestMethod().equals("DELETE")) {
            send(ex, 405, JSON, "{}");
        } else if (!token(token)) {
            send(ex, 400, JSON, "{}");
        } else {
            int n = 0;
            for (Map.Entry<String, Boolean> e : activeSurveys.entrySet()) {
                if (e.getValue()) n++;
                e.setValue(false);
            }
            send(ex, 200, JSON, "{\"deleted\":" + n + "}");
        }
    }

    /** A survey token: base64 of one 2048-bit RSA block. */
    static boolean token(String t) {
        try {
            return t != null && Base64.getMimeDecoder().decode(t).length == 256;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static String tileOf(double latitude, double longitude) {
        long lat = Math.round(latitude * 10), lon = Math.round(longitude * 10);
        return String.format("tile_%03d%s%04d%s", Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lon), lon < 0 ? "W" : "E");
    }

    static String user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return null;
        String s = new String(Base64.getMimeDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
        return s.indexOf(':') > 0 ? s.substring(0, s.indexOf(':')) : null;
    }

    /** Storm KMLs in storms/ (none off season) and, with example, example/. */
    static List<File> storms(boolean example) {
        List<File> l = new ArrayList<>();
        for (String dir : example ? new String[] {"storms", "example"} : new String[] {"storms"}) {
            for (File f : list(dir)) {
                if (STORM.matcher(f.getName()).matches() && (!offSeason || dir.equals("example"))) l.add(f);
            }
        }
        return l;
    }

    /** Descriptions of a storm's current and forecast points, current first. */
    static List<Map<String, String>> points(File kml) throws IOException {
        List<Map<String, String>> l = new ArrayList<>();
        Matcher m = POINT.matcher(new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8));
        while (m.find()) {
            Map<String, String> d = new HashMap<>();
            for (String pair : m.group(1).split(";")) d.put(pair.split("\\$", 2)[0], pair.split("\\$", 2)[1]);
            l.add(d);
        }
        return l;
    }

    static String type(Map<String, String> point) {
        String t = point.get("stormtype");
        return t.equals("HU") ? "HURRICANE" : t.equals("TS") ? "TROPICAL STORM" : "TROPICAL DEPRESSION";
    }

    static String compass(String degrees) {
        return COMPASS[(int) Math.round(Integer.parseInt(degrees) / 22.5) % 16];
    }

    static int mph(int kt) {
        return (int) Math.round(kt * 1.15078);
    }

    static int kmh(int kt) {
        return (int) Math.round(kt * 1.852);
    }

    static String page(String text) {
        return "<html><body>\n<pre>\n" + text + "</pre>\n</body></html>\n";
    }

    static File[] list(String dir) {
        File[] files = new File(data, dir).listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    static byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(data, name).toPath());
    }

    static byte[] body(HttpExchange ex) throws IOException {
        byte[] b = ex.getRequestBody().readAllBytes();
        boolean gzip = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"));
        return gzip ? new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes() : b;
    }

    /** Form or query fields, names lower-cased. */
    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8).toLowerCase(), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body == null ? null : body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b == null ? -1 : b.length);
        if (b != null) ex.getResponseBody().write(b);
    }
}
