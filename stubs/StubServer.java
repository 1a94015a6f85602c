// Stand-in for the servers that the library talks to and that can't be had here, for the example and
// the tests alike, on loopback only:
// - the app's configuration and ad web server: the files under stubs/www by path, 404 for a missing one;
// - the provisioning service, /player/livestream?version=1.2&callsign=X, from stubs/data/provisioning.txt;
// - the now-playing service, /public/nowplaying?mountName=M&numberToFetch=N&eventType=track, from
//   stubs/data/nowplaying.txt.
// The fixed hosts that ConnectionManager names, and the www.radio.test urls of the data, reach it
// through the JVM's proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
// Run from the checkout: java stubs/StubServer.java PORT (0 picks a free port); it prints the port.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    static final Path WWW = Paths.get("stubs", "www").toAbsolutePath().normalize();
    static final Path DATA = Paths.get("stubs", "data");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(args[0])), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer listening on " + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        // a proxied request names the whole url: only its path and query count
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = null;
        if (path.equals("/player/livestream")) {
            body = provisioning(query.get("callsign")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/public/nowplaying")) {
            body = nowPlaying(query.get("mountName"), Integer.parseInt(query.get("numberToFetch")))
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = WWW.resolve(path.substring(1)).normalize();
            if (file.startsWith(WWW) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    // provisioning.txt: "CALLSIGN url url ..." a line; an unknown call sign gets status 404
    static String provisioning(String callSign) throws IOException {
        for (String line : Files.readAllLines(DATA.resolve("provisioning.txt"))) {
            String[] fields = line.trim().split("\\s+");
            if (fields[0].equals(callSign)) {
                StringBuilder xml = new StringBuilder("<provisioning><status>200</status>");
                for (int i = 1; i < fields.length; i++) {
                    xml.append("<server>").append(escape(fields[i])).append("</server>");
                }
                return xml.append("</provisioning>").toString();
            }
        }
        return "<provisioning><status>404</status></provisioning>";
    }

    // nowplaying.txt: "MOUNT|seconds|artist|title" a line; the count most recent songs of the mount
    static String nowPlaying(String mount, int count) throws IOException {
        List<String[]> songs = Files.readAllLines(DATA.resolve("nowplaying.txt")).stream()
                .map(line -> line.split("\\|"))
                .filter(fields -> fields[0].equals(mount))
                .sorted(Comparator.comparingLong((String[] fields) -> Long.parseLong(fields[1])).reversed())
                .limit(count)
                .toList();
        StringBuilder xml = new StringBuilder("<nowplaying>");
        for (String[] song : songs) {
            xml.append("<song><time>").append(song[1]).append("</time><artist>").append(escape(song[2]))
                    .append("</artist><title>").append(escape(song[3])).append("</title></song>");
        }
        return xml.append("</nowplaying>").toString();
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
