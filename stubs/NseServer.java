/*
 * Stand-in for the NSE servers that the app names (archives.nseindia.com, www1.nseindia.com,
 * nseindia.com), run as its own process over HTTPS: java stubs/NseServer.java <data folder>
 * <keystore> <password> [port]. It serves the bhavcopy CSVs of its data folder zipped, on request,
 * as NSE's daily archives (404 for a date it lacks, a holiday), the equity list, and live quotes
 * computed from the newest stored row of a symbol.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NseServer {

    private static final Pattern ARCHIVE = Pattern.compile("/content/historical/EQUITIES/\\d{4}/[A-Z]{3}/(cm\\d{2}[A-Z]{3}\\d{4}bhav\\.csv)\\.zip");
    private static Path dataDir;

    public static void main(String[] args) throws Exception {
        dataDir = Paths.get(args[0]);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(args[1]), args[2].toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, args[2].toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", NseServer::handle);
        server.start();
        System.out.println("NSE stand-in listening on https port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher archive = ARCHIVE.matcher(path);
        if (archive.matches() && Files.exists(dataDir.resolve(archive.group(1)))) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
                zip.putNextEntry(new ZipEntry(archive.group(1)));
                zip.write(Files.readAllBytes(dataDir.resolve(archive.group(1))));
                zip.closeEntry();
            }
            send(exchange, 200, "application/zip", zipped.toByteArray());
        } else if (path.equals("/content/equities/EQUITY_L.csv")) {
            send(exchange, 200, "text/csv", Files.readAllBytes(dataDir.resolve("EQUITY_L.csv")));
        } else if (path.equals("/api/quote-equity") && exchange.getRequestURI().getQuery() != null) {
            String quote = quote(exchange.getRequestURI().getQuery().replaceFirst("^symbol=", ""));
            if (quote == null)
                send(exchange, 404, "text/plain", "unknown symbol".getBytes());
            else
                send(exchange, 200, "application/json", quote.getBytes("UTF-8"));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes());
        }
    }

    /**
     * The quote of the symbol's newest stored row, in the shape of NSE's quote-equity answer.
     */
    private static String quote(String symbol) throws IOException {
        SimpleDateFormat csvDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String[] newest = null;
        Date newestDate = null;
        try (java.util.stream.Stream<Path> files = Files.list(dataDir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.getFileName().toString().endsWith("bhav.csv"))
                    continue;
                List<String> rows = Files.readAllLines(file);
                for (String row : rows.subList(1, rows.size())) {
                    String[] fields = row.split(",");
                    Date date = csvDate.parse(fields[10], new java.text.ParsePosition(0));
                    if (fields[0].equals(symbol) && (newestDate == null || date.after(newestDate))) {
                        newest = fields;
                        newestDate = date;
                    }
                }
            }
        }
        if (newest == null)
            return null;
        double close = Double.parseDouble(newest[5]);
        double prevClose = Double.parseDouble(newest[7]);
        double pChange = Math.round((close - prevClose) / prevClose * 10000) / 100.0;
        // The answer holds only the symbol and these five price fields, unlike NSE's quote-equity
        // answer, which carries many more.
        return String.format(Locale.ROOT, "{\"info\":{\"symbol\":\"%s\"},\"priceInfo\":{\"lastPrice\":%s,\"open\":%s,"
                        + "\"pChange\":%s,\"intraDayHighLow\":{\"min\":%s,\"max\":%s}}}",
                symbol, newest[6], newest[2], pChange, newest[4], newest[3]);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
