// Stand-in server for the servers the app talks to and that can't be had here: the station list,
// the radio streams (with ICY metadata) and an HLS playlist, Last.fm's track.getinfo, and the
// images. Loopback only; every answer is computed from the data folder and the request.
// Start: java stubs/server/standin/StandInServer.java [port] [data folder]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    static final int DEFAULT_PORT = 8765;
    /** Audio bytes between two ICY metadata blocks. */
    static final int META_INT = 1024;
    /** Milliseconds between two audio blocks, blocks each title is kept, and blocks a stream lasts. */
    static final int BLOCK_MILLIS = 250, BLOCKS_PER_TITLE = 12, STREAM_BLOCKS = 120;

    private final Path data;
    private final HttpServer server;

    public StandInServer(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        StandInServer s = new StandInServer(data, port).start();
        System.out.println("Stand-in server on http://localhost:" + s.getPort() + "/stations.xml");
    }

    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + getPort());
            if (path.equals("/stations.xml")) {
                stations(ex, base);
            } else if (path.startsWith("/stream/")) {
                stream(ex, path);
            } else if (path.endsWith(".m3u8")) {
                send(ex, 200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                        + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n" + base + path.replace(".m3u8", "0.ts")
                        + "\n#EXTINF:10.0,\n" + base + path.replace(".m3u8", "1.ts") + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".ts")) {
                // Each segment is 64 packet-sized runs of zero bytes, with no real MPEG-TS content
                // in it.
                send(ex, 200, "video/mp2t", new byte[188 * 64]);
            } else if (path.startsWith("/2.0")) {
                lastFm(ex, base);
            } else if (path.startsWith("/images/") && Files.isRegularFile(data.resolve(path.substring(8)))
                    && !path.contains("..")) {
                send(ex, 200, "image/png", Files.readAllBytes(data.resolve(path.substring(8))));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // The client went away, as players do when they switch stations.
        } finally {
            ex.close();
        }
    }

    private void stations(HttpExchange ex, String base) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stations>\n");
        for (String[] row : rows("stations.tsv")) {
            xml.append("  <station name=\"").append(escape(row[0])).append("\" image=\"").append(base).append("/images/")
                    .append(escape(row[1])).append("\" link=\"").append(base).append(escape(row[2])).append("\"/>\n");
        }
        send(ex, 200, "text/xml; charset=utf-8", xml.append("</stations>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Audio-sized blocks; with "Icy-MetaData: 1", a metadata block after each, its title taken in turn. */
    private void stream(HttpExchange ex, String path) throws IOException {
        String[] station = null;
        for (String[] row : rows("stations.tsv")) {
            if (row[2].equals(path)) {
                station = row;
            }
        }
        if (station == null) {
            send(ex, 404, "text/plain", "No such station".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] titles = station.length > 3 && !station[3].isEmpty() ? station[3].split("\\|") : new String[0];
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("icy-name", station[0]);
        if (icy) {
            ex.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        }
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        byte[] audio = new byte[META_INT];
        // The audio bytes are all zeros, not encoded MPEG audio. The stream ends after
        // STREAM_BLOCKS blocks, 120 × 250 ms or about 30 seconds, where a live radio stream would
        // keep going.
        for (int block = 0; block < STREAM_BLOCKS; block++) {
            out.write(audio);
            if (icy) {
                out.write(metadata(titles.length == 0 ? null : titles[(block / BLOCKS_PER_TITLE) % titles.length]));
            }
            out.flush();
            try {
                Thread.sleep(BLOCK_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One ICY metadata block: a length byte (in 16-byte units), then the padded text. */
    static byte[] metadata(String title) {
        if (title == null) {
            return new byte[1];
        }
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** Last.fm's track.getinfo: the track's album with its images, or Last.fm's error answer. */
    private void lastFm(HttpExchange ex, String base) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String json;
        // Any non-empty api_key is accepted here; Last.fm itself checks whether the key is valid.
        if (q.getOrDefault("api_key", "").isEmpty()) {
            json = "{\"error\":10,\"message\":\"Invalid API key - You must be granted a valid key by last.fm\",\"links\":[]}";
        } else if (!"track.getinfo".equalsIgnoreCase(q.get("method"))) {
            json = "{\"error\":3,\"message\":\"Invalid Method - No method with that name in this package\",\"links\":[]}";
        } else {
            json = "{\"error\":6,\"message\":\"Track not found\",\"links\":[]}";
            for (String[] t : rows("tracks.tsv")) {
                if (t[0].equalsIgnoreCase(q.getOrDefault("artist", "").trim())
                        && t[1].equalsIgnoreCase(q.getOrDefault("track", "").trim())) {
                    String image = base + "/images/" + t[3];
                    StringBuilder images = new StringBuilder();
                    for (String size : new String[]{"small", "medium", "large", "extralarge"}) {
                        images.append(images.length() == 0 ? "" : ",").append("{\"#text\":\"").append(image)
                                .append("\",\"size\":\"").append(size).append("\"}");
                    }
                    // The answer holds only the track's name, its artist and its album with
                    // images, far fewer fields than Last.fm's own track.getinfo answer.
                    json = "{\"track\":{\"name\":\"" + t[1] + "\",\"artist\":{\"name\":\"" + t[0] + "\"},"
                            + "\"album\":{\"artist\":\"" + t[0] + "\",\"title\":\"" + t[2] + "\",\"image\":[" + images + "]}}}";
                }
            }
        }
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
