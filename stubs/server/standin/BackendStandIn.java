/*
 * Stand-in for the app's backend behind server_address, and for the calendar feed that
 * ScheduleGrabber reads: not the real servers, a small one on this machine over a data folder.
 *
 *   java stubs/server/standin/BackendStandIn.java <data folder> [port, 8089 by default]
 *
 * The data folder holds:
 *   updates/<id>.json  one update: {"id": 7, "title": "…", "content": "…", "time": <ms>, "has_image": true}
 *   updates/<id>.jpg   its image
 *   events/*.json      one calendar feed item each, answered in the order of their names:
 *                      {"title", "details", "location", "when": [{"start": "yyyy-MM-dd'T'HH:mm:ss.SSSZ"}]}
 *   registrations.txt  where each GCM registration it gets is added (and printed)
 *   any other file     served as it is (jadwal_solat.html, aqltv.mp4)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {
    /** How many of the latest updates a first activation gets. */
    private static final int LATEST = 30;
    private static final Pattern START = Pattern.compile("\"start\"\\s*:\\s*\"(\\d{4}-\\d{2}-\\d{2})");

    public static HttpServer start(File data, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/updates.php", exchange -> {
            long id = Long.parseLong(query(exchange).get("update_id"));
            List<String> ids = new ArrayList<>();
            for (File file : list(new File(data, "updates"), ".json")) {
                ids.add(file.getName().replace(".json", ""));
            }
            ids.sort((a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b)));
            if (id != -1) {
                ids.retainAll(List.of(String.valueOf(id)));
            }
            List<String> answer = new ArrayList<>();
            for (String each : ids.subList(Math.max(0, ids.size() - LATEST), ids.size())) {
                answer.add(read(new File(data, "updates/" + each + ".json")));
            }
            send(exchange, 200, ("[" + String.join(",", answer) + "]").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/update_image.php", exchange ->
                sendFile(exchange, new File(data, "updates/" + Long.parseLong(query(exchange).get("update_id")) + ".jpg")));
        server.createContext("/register.php", exchange -> {
            String registration = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("registration: " + registration);
            Files.writeString(new File(data, "registrations.txt").toPath(), registration + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            send(exchange, 200, new byte[0]);
        });
        server.createContext("/calendar", exchange -> {
            Map<String, String> query = query(exchange);
            List<String> items = new ArrayList<>();
            for (File file : list(new File(data, "events"), ".json")) {
                String item = read(file);
                Matcher start = START.matcher(item);
                if (start.find() && start.group(1).compareTo(query.get("start-min")) >= 0
                        && start.group(1).compareTo(query.get("start-max")) < 0) {
                    items.add(item);
                }
            }
            send(exchange, 200, ("{\"data\":{\"items\":[" + String.join(",", items) + "]}}")
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> sendFile(exchange, new File(data, exchange.getRequestURI().getPath())));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(new File(args[0]), port);
        System.out.println("backend stand-in on http://localhost:" + port + " over " + args[0]);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static File[] list(File folder, String ending) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(ending));
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
