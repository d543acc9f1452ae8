/*
 * Stand-in for the master till, which cannot be had here: a small HTTP server on port 9095 that
 * answers the /items/... calls of the tablet. The catalogue (GET /items/list) and the users
 * (GET /items/users) are read from list.json and users.json in the data folder it is given; the
 * orders it is sent are kept in memory, with the ids, ref_synchro and kitchen numbers it assigns;
 * like a database, it gives an id to each line, ingredient, option and menu pick sent without one.
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubs.MasterTill -Dexec.args="stubs/data"
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterTill {

    private final Path data;
    private final HttpServer server;
    private final List<JSONObject> orders = new ArrayList<>();
    private int lastId = 0;
    private int lastKitchenNumber = 0;
    private int lastRowId = 0;

    public MasterTill(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/items/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        MasterTill master = new MasterTill(Paths.get(args.length > 0 ? args[0] : "stubs/data"), 9095);
        master.start();
        System.out.println("Master till stand-in listening on 127.0.0.1:9095");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The orders received so far, as sent and as changed since. */
    public synchronized List<JSONObject> getOrders() {
        return new ArrayList<>(orders);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/items/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        int status = 200;
        try {
            reply = answer(path, body).toString();
        } catch (IOException | RuntimeException e) {
            status = path.equals("list") || path.equals("users") ? 500 : 200;
            reply = new JSONObject().put("error", String.valueOf(e.getMessage())).toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object answer(String path, String body) throws IOException {
        if (path.equals("list") || path.equals("users")) {
            return Files.readString(data.resolve(path + ".json"));
        }
        if (path.startsWith("listOrders/")) {
            String tablet = path.substring("listOrders/".length());
            JSONArray list = new JSONArray();
            for (JSONObject order : orders) {
                // a tablet with no name, or a blank one, asks for "null"
                String name = order.optString("tablette");
                if (order.getString("status").equals("pending") && (name.isEmpty() ? "null" : name).equals(tablet)) {
                    list.put(order);
                }
            }
            return ok().put("orders", list);
        }
        switch (path) {
            case "sendOrder": {
                JSONObject order = new JSONObject(body);
                giveIds(order);
                order.put("id", ++lastId);
                order.put("ref_synchro", "M" + lastId);
                order.put("num_order_kitchen", ++lastKitchenNumber);
                order.put("status", "pending");
                orders.add(order);
                return ok().put("ref_synchro", order.getString("ref_synchro")).put("num_order_kitchen", lastKitchenNumber);
            }
            case "updateOrder": {
                JSONObject changed = new JSONObject(body);
                giveIds(changed);
                JSONObject order = find(changed.optString("ref_synchro"));
                for (String key : changed.keySet()) {
                    if (!key.equals("id") && !key.equals("num_order_kitchen")) {
                        order.put(key, changed.get(key));
                    }
                }
                return ok();
            }
            case "cancelOrder": {
                JSONObject cancel = new JSONObject(body);
                JSONObject order = find(cancel.getInt("id_order"));
                order.put("status", "cancel").put("reason_cancel", cancel.getString("reason_cancel"));
                return ok();
            }
            case "occupiedTables": {
                JSONArray tables = new JSONArray();
                for (JSONObject order : orders) {
                    if (order.getString("status").equals("pending") && order.optInt("num_table") > 0) {
                        tables.put(order.getInt("num_table"));
                    }
                }
                return ok().put("tables", tables);
            }
            default:
                throw new IllegalArgumentException("unknown call " + path);
        }
    }

    /** Ids for the lines, and the items of each line, that come with none (or -1). */
    private void giveIds(JSONObject order) {
        JSONArray lines = order.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            giveId(line);
            for (String items : new String[] {"ingredients", "options", "products"}) {
                JSONArray list = line.optJSONArray(items);
                for (int j = 0; list != null && j < list.length(); j++) {
                    giveId(list.getJSONObject(j));
                }
            }
        }
    }

    private void giveId(JSONObject row) {
        if (row.optInt("id", -1) == -1) {
            row.put("id", ++lastRowId);
        }
    }

    private JSONObject find(Object key) {
        for (JSONObject order : orders) {
            if (key.equals(key instanceof Integer ? order.getInt("id") : order.getString("ref_synchro"))) {
                return order;
            }
        }
        throw new IllegalArgumentException("no order " + key);
    }

    private static JSONObject ok() {
        return new JSONObject().put("error", "OK");
    }
}
