// Stand-in for the program's web host (www.webhost.example), which can't be had here.
// Start: java stubs/WebHost.java PORT FOLDER    (FOLDER plays the site's public_html)
// Callers reach it as an HTTP proxy: Common.Constants.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", PORT)).
//   GET /path                                      the bytes of FOLDER/path, with Content-Length and Last-Modified; 404 when missing
//   GET /DoIt?command=27&parameter=/public_html/x  every file below FOLDER/x, dot names skipped, one "/public_html/..." path a line

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class WebHost {
    static File folder;

    public static void main(String[] args) throws IOException {
        folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", WebHost::Answer);
        server.start();
        System.out.println("WebHost serving " + folder.getAbsolutePath() + " on 127.0.0.1:" + args[0]);
    }

    static void Answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/DoIt")) {
            String command = "", parameter = "";
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                String value = URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
                if (kv[0].equals("command")) command = value;
                if (kv[0].equals("parameter")) parameter = value;
            }
            if (!command.equals("27")) {
                Send(exchange, 400, ("Unknown command " + command).getBytes("UTF-8"));
                return;
            }
            StringBuilder list = new StringBuilder();
            List(new File(folder, parameter.replaceFirst("^/public_html", "")), parameter, list);
            Send(exchange, 200, list.toString().getBytes("UTF-8"));
            return;
        }
        File file = new File(folder, path);
        if (!file.isFile()) {
            Send(exchange, 404, ("Not found: " + path).getBytes("UTF-8"));
            return;
        }
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));
        Send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    static void List(File dir, String name, StringBuilder list) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) List(f, name + "/" + f.getName(), list);
            else list.append(name).append('/').append(f.getName()).append('\n');
        }
    }

    static void Send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);      //-- 0 would mean chunked
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
