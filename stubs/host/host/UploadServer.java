// Stand-in for the upload endpoint (R.string.lambdaUrl) that can't be had here: a small HTTP
// server that takes CloudUploader's JSON POST, checks it, stores the decoded photo and its fields
// in a folder, and answers JSON ({"errorMessage": ...} when it refuses).
// On its own: java stubs/host/host/UploadServer.java [PORT] [FOLDER]   (defaults: 8765 uploads)
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class UploadServer {
    static final List<String> REQUIRED = List.of("app_key", "title", "photo_as_base64", "date_taken_millis",
            "latitude", "longitude", "location_name", "location_type", "user_identifier");

    private final HttpServer server;
    private final File folder;
    private int stored;

    public UploadServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            if (!exchange.getRequestMethod().equals("POST")) throw new IllegalArgumentException("POST only");
            answer = store(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            answer = "{\"errorMessage\": " + quote(e.getMessage()) + "}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String store(Map<String, String> fields) throws IOException {
        for (String name : REQUIRED) {
            if (fields.get(name) == null || fields.get(name).isEmpty()) throw new IllegalArgumentException("Missing " + name);
        }
        byte[] photo;
        try {
            photo = Base64.getMimeDecoder().decode(fields.remove("photo_as_base64"));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("The photo is not Base64");
        }
        boolean jpeg = photo.length > 2 && (photo[0] & 0xFF) == 0xFF && (photo[1] & 0xFF) == 0xD8;
        if (!jpeg || ImageIO.read(new ByteArrayInputStream(photo)) == null) throw new IllegalArgumentException("The photo is no JPEG");
        String name = (++stored) + "-" + fields.get("title").replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(folder, name).toPath(), photo);
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            json.append(json.length() > 1 ? ", " : "").append(quote(field.getKey())).append(": ").append(quote(field.getValue()));
        }
        Files.write(new File(folder, name + ".json").toPath(), json.append("}").toString().getBytes(StandardCharsets.UTF_8));
        return "{\"status\": \"stored\", \"file\": " + quote(name) + "}";
    }

    /** Reads a flat JSON object of string values, as CloudUploader sends it. */
    static Map<String, String> parse(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        int[] at = {skip(text, 0)};
        expect(text, at, '{');
        if (text.charAt(at[0]) == '}') return fields;
        while (true) {
            String key = string(text, at);
            expect(text, at, ':');
            fields.put(key, string(text, at));
            if (text.charAt(at[0]) == '}') return fields;
            expect(text, at, ',');
        }
    }

    private static int skip(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) i++;
        if (i >= text.length()) throw new IllegalArgumentException("The body is no JSON object");
        return i;
    }

    private static void expect(String text, int[] at, char c) {
        if (text.charAt(at[0]) != c) throw new IllegalArgumentException("The body is no JSON object of strings");
        at[0] = skip(text, at[0] + 1);
    }

    private static String string(String text, int[] at) {
        if (text.charAt(at[0]) != '"') throw new IllegalArgumentException("The body is no JSON object of strings");
        StringBuilder out = new StringBuilder();
        int i = at[0] + 1;
        for (char c; (c = text.charAt(i)) != '"'; i++) {
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = text.charAt(++i);
            switch (e) {
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u': out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(e);
            }
        }
        at[0] = skip(text, i + 1);
        return out.toString();
    }

    static String quote(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "uploads");
        new UploadServer(port, folder);
        System.out.println("Upload stand-in on http://localhost:" + port + "/upload, storing into " + folder.getAbsolutePath());
    }
}
