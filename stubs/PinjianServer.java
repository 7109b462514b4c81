/*
 * Stand-in for the app's server, which is not to be had here: serves GET /pinjian_writelist.asp on
 * 127.0.0.1:18080 from stubs/pinjian_writelist.txt (one item a line, tab-separated: title,
 * maintype, subtype, filelink, wordnum). Run from the project root: java stubs/PinjianServer.java
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class PinjianServer {
    static final int PAGE_SIZE = 20;
    static final String[] KEYS = {"title", "maintype", "subtype", "filelink", "wordnum"};

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/pinjian_writelist.asp", exchange -> {
            List<String> lines = Files.readAllLines(Paths.get("stubs/pinjian_writelist.txt"), StandardCharsets.UTF_8);
            StringBuilder answer = new StringBuilder();
            for (String line : lines.subList(0, Math.min(PAGE_SIZE, lines.size()))) {
                String[] fields = line.split("\t");
                for (int i = 0; i < KEYS.length; i++) {
                    answer.append('<').append(KEYS[i]).append('>').append(fields[i]).append("</").append(KEYS[i]).append('>');
                }
                answer.append("<br>");
            }
            answer.append("<endtag>").append(lines.size() <= PAGE_SIZE ? 1 : 0).append("</endtag>");
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Serving http://127.0.0.1:18080/pinjian_writelist.asp");
    }
}
