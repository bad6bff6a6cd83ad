// Stand-in for the app's update server, run on the host: it answers UpdateChecker's
// GET /update?package=...&versionCode=... with the one version it is given.
package host.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A small HTTP server on 127.0.0.1. Point the setting "update_server_url" at getUrl(). Every
 * request to /update gets {"versionCode": n, "versionName": "...", "url": "..."}; other paths 404.
 */
public final class UpdateServer implements AutoCloseable {
    private final ServerSocket socket;
    private final String body;
    private final Thread thread;

    public UpdateServer(int versionCode, String versionName, String url) throws IOException {
        socket = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        body = "{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName + "\""
                + (url == null ? "" : ",\"url\":\"" + url + "\"") + "}";
        thread = new Thread(this::serve, "UpdateServer");
        thread.setDaemon(true);
        thread.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // Headers are not needed.
                }
                String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
                boolean found = parts.length > 1 && "GET".equals(parts[0])
                        && (parts[1].equals("/update") || parts[1].startsWith("/update?"));
                byte[] bytes = (found ? body : "not found").getBytes(StandardCharsets.UTF_8);
                String head = "HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\n"
                        + "Content-Type: " + (found ? "application/json" : "text/plain") + "; charset=utf-8\r\n"
                        + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
                OutputStream out = client.getOutputStream();
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                // Closed, or the client went away; the loop ends when the socket is closed.
            }
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
