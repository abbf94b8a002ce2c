/*
 * Stand-in for the interchange search server (kousoku-search.example), which can't be had here.
 * Answers Search/mapKousoku.php and Search/Kousoku.php with JSON arrays of {sid, name, lat, lng},
 * computed from points.tsv beside this file. Run from the project's root:
 * java -cp target/classes kousokusearch.SearchServer PORT
 */
package kousokusearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Starts the server on 127.0.0.1 (port 0 takes a free one) and returns it. */
    public static HttpServer start(int port) throws IOException {
        final List<String[]> points = new ArrayList<String[]>();
        for (String line : Files.readAllLines(Paths.get("stubs/kousokusearch/points.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                points.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The points within hani metres of lat/lng whose name holds meisyo, nearest first when
        // sort=distance, from start, at most len.
        server.createContext("/Search/mapKousoku.php", new Answer() {
            List<String[]> find(Map<String, String> query) {
                final double lat = Double.parseDouble(query.get("lat"));
                final double lng = Double.parseDouble(query.get("lng"));
                List<String[]> found = new ArrayList<String[]>();
                for (String[] point : points) {
                    if (point[1].contains(query.get("meisyo"))
                            && distance(lat, lng, point) <= Double.parseDouble(query.get("hani"))) {
                        found.add(point);
                    }
                }
                if ("distance".equals(query.get("sort"))) {
                    Collections.sort(found, new Comparator<String[]>() {
                        public int compare(String[] a, String[] b) {
                            return Double.compare(distance(lat, lng, a), distance(lat, lng, b));
                        }
                    });
                }
                int start = Math.min(Integer.parseInt(query.get("start")), found.size());
                return found.subList(start, Math.min(start + Integer.parseInt(query.get("len")), found.size()));
            }
        });
        // The points named in name (comma-separated), in that order.
        server.createContext("/Search/Kousoku.php", new Answer() {
            List<String[]> find(Map<String, String> query) {
                List<String[]> found = new ArrayList<String[]>();
                for (String name : query.get("name").split(",")) {
                    for (String[] point : points) {
                        if (point[1].equals(name)) {
                            found.add(point);
                        }
                    }
                }
                return found;
            }
        });
        server.start();
        return server;
    }

    /** Great-circle distance in metres from lat/lng to a point. */
    static double distance(double lat, double lng, String[] point) {
        double p1 = Math.toRadians(lat);
        double p2 = Math.toRadians(Double.parseDouble(point[2]));
        double dl = Math.toRadians(Double.parseDouble(point[3]) - lng);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    abstract static class Answer implements HttpHandler {
        abstract List<String[]> find(Map<String, String> query);

        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            StringBuilder json = new StringBuilder("[");
            for (String[] point : find(query)) {
                json.append(json.length() > 1 ? "," : "").append(String.format(
                        "{\"sid\":\"%s\",\"name\":\"%s\",\"lat\":\"%s\",\"lng\":\"%s\"}", (Object[]) point));
            }
            byte[] body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }
    }
}
