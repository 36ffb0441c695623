/*
 * Stand-in for the maker's update service (AppConstant.LATEST_APPLICATION_URL), run as its own
 * process over plain HTTP: java stubs/UpdateServer.java <apps file> [port]. It reads the posted
 * XML's package name and answers {"code": 5, "version": ...} (UpdateAvailable) for a package that
 * its properties file lists with its latest version, and {"code": 7} (NoLatestApplication)
 * otherwise.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

    private static final Pattern PACKAGE = Pattern.compile("<appPkgName>(.*?)</appPkgName>");
    private static final Properties latestApps = new Properties();

    public static void main(String[] args) throws Exception {
        try (FileInputStream in = new FileInputStream(args[0])) {
            latestApps.load(in);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/webservices/getlatestapp.php", UpdateServer::handle);
        server.start();
        System.out.println("Update stand-in listening on http port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = PACKAGE.matcher(request);
        String version = matcher.find() ? latestApps.getProperty(matcher.group(1)) : null;
        String answer = version == null ? "{\"code\": 7}" : "{\"code\": 5, \"version\": \"" + version + "\"}";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
