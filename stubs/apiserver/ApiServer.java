// Stand-in for the site's API server, which can't be had here: it answers GET /api/conversations from
// the member and conversations of a data file (stubs/apiserver/data.json), read anew for each request.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage: ApiServer PORT [DATA_FILE]. The reply is the data's "response" word, its "member" fields and
 * the conversations whose "num" is below "before" (all when before is 0), highest first, at most "limit".
 */
public class ApiServer {

    public static void main(String[] args) throws IOException {
        String dataFile = args.length > 1 ? args[1] : "stubs/apiserver/data.json";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/conversations", exchange -> answer(exchange, dataFile));
        server.start();
        System.out.println("API stand-in on http://127.0.0.1:" + args[0] + "/api, data from " + dataFile);
    }

    private static void answer(HttpExchange exchange, String dataFile) throws IOException {
        System.out.println(exchange.getRequestURI());
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        long before = Long.parseLong(query.getOrDefault("before", "0"));

        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        reply.add("response", data.get("response"));
        for (Map.Entry<String, JsonElement> field : data.getAsJsonObject("member").entrySet())
            reply.add(field.getKey(), field.getValue());
        List<JsonObject> conversations = new ArrayList<>();
        for (JsonElement conversation : data.getAsJsonArray("conversations"))
            if (before == 0 || num(conversation.getAsJsonObject()) < before)
                conversations.add(conversation.getAsJsonObject());
        conversations.sort(Comparator.comparingLong(ApiServer::num).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject conversation : conversations.subList(0, Math.min(limit, conversations.size())))
            page.add(conversation);
        reply.add("conversations", page);

        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static long num(JsonObject conversation) {
        return Long.parseLong(conversation.get("num").getAsString());
    }
}
