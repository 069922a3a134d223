/*
 * Stand-in for the outside servers that the app fetches from and that can't be had here: the
 * internet radio stations (a SHOUTcast v1 server: the stream, its /7.html status page and the
 * station playlist links), the YouTube/RSS feed host with its thumbnails, the web page host and
 * the host of the audio files that the cache downloads. Plain JDK.
 *
 * Start:  java stubs/host/src/standin/StandInHost.java [port] [data folder]   (defaults 8765, stubs/host/data)
 * Settings (system properties): standin.maxListeners (default 32), standin.bitrate in kbit/s
 * (default 64), standin.stream, the data file that the station streams (default audio/sample.wav).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StandInHost {
    public static final int DEFAULT_PORT = 8765;
    private final HttpServer server;
    private final File dataFolder;
    private final int maxListeners = Integer.getInteger("standin.maxListeners", 32);
    private final int bitrate = Integer.getInteger("standin.bitrate", 64);
    private final String streamFile = System.getProperty("standin.stream", "audio/sample.wav");
    private int listeners;
    private int peakListeners;
    private final Set<String> uniqueListeners = new HashSet<String>();

    private StandInHost(int port, File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in host");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::serveFile);
        server.createContext("/stream", this::serveStream);
        server.createContext("/7.html", this::serveStatus);
        server.start();
    }

    public static StandInHost start(int port, File dataFolder) throws IOException {
        return new StandInHost(port, dataFolder);
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(dataFolder, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(dataFolder.getCanonicalPath())) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    /** Sends the stream file over and over, at the bitrate, until the client stops reading. */
    private void serveStream(HttpExchange exchange) throws IOException {
        byte[] audio = Files.readAllBytes(new File(dataFolder, streamFile).toPath());
        synchronized (this) {
            listeners++;
            peakListeners = Math.max(peakListeners, listeners);
            uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(streamFile));
        exchange.getResponseHeaders().set("icy-name", new File(streamFile).getName());
        exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
        int chunk = bitrate * 1000 / 8 / 10;
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(200, 0);
            for (int offset = 0; ; offset = (offset + chunk) % audio.length) {
                out.write(audio, offset, Math.min(chunk, audio.length - offset));
                out.flush();
                Thread.sleep(100);
            }
        }
        catch (IOException | InterruptedException e) {
            // the client went away
        }
        finally {
            synchronized (this) {
                listeners--;
            }
            exchange.close();
        }
    }

    /** SHOUTcast v1 status: current, status, peak, max, unique, bitrate, song title. */
    private void serveStatus(HttpExchange exchange) throws IOException {
        String csv;
        synchronized (this) {
            csv = listeners + ",1," + peakListeners + "," + maxListeners + "," + uniqueListeners.size() + "," + bitrate + "," + new File(streamFile).getName();
        }
        String page = "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + csv + "</body></html>";
        send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** From the file name's ending; anything else (the thumbnails among it) is a plain byte stream. */
    static String contentType(String name) {
        String ending = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ending) {
            case "xml": return "text/xml";
            case "html": return "text/html";
            case "pls": return "audio/x-scpls";
            case "m3u": return "audio/x-mpegurl";
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            default: return "application/octet-stream";
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/host/data");
        start(port, data);
        System.out.println("Stand-in host on http://localhost:" + port + "/ serving " + data);
    }
}
