// Stand-in for the image search service, run on the host: answers NetImageSearcher's searches from
// a folder of pictures over HTTP on 127.0.0.1 with the JDK's com.sun.net.httpserver.
package host.imagesearch;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * GET /search?q=keyword answers {"urls": ["/images/name", ...]}: the folder's pictures whose file
 * name holds a word of the keyword (ignoring case), in name order. GET /images/name answers that
 * picture, else 404. Point the setting "image_search_server" (artwork.NetImageSearcher) at getUrl().
 */
public final class ImageSearchServer implements AutoCloseable {
    private final HttpServer server;

    public ImageSearchServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/search", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String keyword = query == null || !query.startsWith("q=") ? ""
                    : URLDecoder.decode(query.substring(2), "UTF-8").toLowerCase(Locale.ROOT);
            String[] names = folder.list();
            Arrays.sort(names);
            List<String> urls = new ArrayList<>();
            for (String name : names) {
                for (String word : keyword.split("\\s+")) {
                    if (!word.isEmpty() && name.toLowerCase(Locale.ROOT).contains(word)) {
                        urls.add("\"/images/" + name + "\"");
                        break;
                    }
                }
            }
            send(exchange, 200, ("{\"urls\": [" + String.join(", ", urls) + "]}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/images/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
        server.start();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
