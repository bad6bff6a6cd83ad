// Stand-in for the skin server, run on the host: serves a folder (themes_list.xml, its version
// JSON and the pictures) over HTTP on 127.0.0.1 with the JDK's com.sun.net.httpserver.
package host.skin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Every GET of /any/path/name answers the file "name" of the folder, or 404. Point the setting
 * "skin_server_url" (settings.SettingsManager) at getUrl(): the loaders and the downloader then
 * ask this server in place of the host their URLs name.
 */
public final class SkinServer implements AutoCloseable {
    private final HttpServer server;

    public SkinServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
