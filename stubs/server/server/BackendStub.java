// Stand-in for the app's backend and licence servers, on the JDK's com.sun.net.httpserver, for runs
// and tests on this machine. Under /api it answers the app's calls (the service paths of
// res/values/strings.xml) from stubs/server/backend-data.json, loaded fresh by each instance, and
// keeps what the app uploads, so later downloads and statistics reflect it. The licence route
// always refuses (HTTP 401).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the app's HTTP calls from one JSON document held in memory. The constructor loads that
 * document, and handle routes each request by its path segments and checks the token that login
 * issued. It then serves a page or counts from the document, or applies an upload to it. handle
 * and held are synchronized, so requests and test reads see one state at a time, and tokens and
 * open audits live only in memory and start empty for each instance. Audit uploads need an order:
 * inventories/save opens an audit, inventories/details adds its pages, and inventories/finalize
 * files them into Audits.
 */
public class BackendStub {

    /** The data file, relative to the project directory (the working directory of Maven runs). */
    public static final String DATA_FILE = "stubs/server/backend-data.json";

    /** Paged download services, the data file key each one serves and its count in the sync info. */
    private static final String[] SERVICES = {"assets", "asset-metas", "asset-states", "asset-types", "brands",
            "categories", "conditions", "cost-centers", "inventories", "locations", "responsibles", "stock-config", "shippings"};
    /**
     * Index i of SERVICES, KEYS and COUNTS describes one service, so the three arrays must keep
     * the same length and order; for example, index 1 maps the path asset-metas to the key
     * AssetMetas and the count AssetMetaCount.
     */
    private static final String[] KEYS = {"Assets", "AssetMetas", "AssetStates", "AssetTypes", "Brands",
            "Categories", "Conditions", "CostCenters", "Inventories", "Locations", "Responsibles", "StockConfigs", "Shippings"};
    private static final String[] COUNTS = {"AssetCount", "AssetMetaCount", "AssetStateCount", "AssetTypeCount", "BrandCount",
            "CategoryCount", "ConditionCount", "CostCenterCount", "InventoryCount", "LocationCount", "ResponsibleCount",
            "StockConfigCount", "ShippingCount"};
    /**
     * Fields that updateAssets copies from a posted asset: absent texts become empty and absent
     * ids become 0, and any other posted field is dropped.
     */
    private static final String[] ASSET_TEXTS = {"Epc1", "Epc2", "Description", "Code", "Remarks"};
    private static final String[] ASSET_IDS = {"AssetStateId", "AssetTypeId", "ResponsibleId", "LocationId", "CategoryId",
            "BrandId", "ConditionId", "CostCenterId"};

    private final HttpServer server;
    /**
     * The whole data file as loaded; uploads change it in place, and it is never written back to
     * the file.
     */
    private final JSONObject data;
    /**
     * Maps each issued token to its user object from the data file; entries are never removed, so
     * a token stays valid for the life of the instance.
     */
    private final Map<String, JSONObject> tokens = new HashMap<>();
    /** Audits whose header arrived and whose finalize has not, by "P"/"D" (planned or not) + id. */
    private final Map<String, JSONObject> openAudits = new HashMap<>();

    /**
     * Reads the data file relative to the working directory and starts listening at once; a
     * malformed file surfaces as an IOException naming the file. Port 0 lets the system pick a
     * free port, which getPort then reports.
     */
    public BackendStub(int port) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(DATA_FILE + ": " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // Every method and path under /license is refused before any token check.
        server.createContext("/license", exchange -> send(exchange, 401, "text/plain", "Unauthorized"));
        server.createContext("/api/", this::handle);
        server.start();
    }

    /**
     * Reports the bound port, which is the system's choice when the constructor was given 0.
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL a licence names for this server. */
    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/api";
    }

    public void stop() {
        // A delay of 0 stops the server without waiting for exchanges in progress.
        server.stop(0);
    }

    /**
     * What the server holds under a key of the data file (Assets, Inventories, Shippings, Audits...):
     * the live array, changed by later uploads.
     */
    public synchronized JSONArray held(String key) {
        // optJSONArray gives null when the key is absent or does not hold an array.
        return data.optJSONArray(key);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            // Splits the raw path after /api/, so the segments stay URL-encoded until decode is
            // applied. For GET /api/assets/abc/2/50, s is [assets, abc, 2, 50] and service is
            // assets/abc.
            String[] s = exchange.getRequestURI().getRawPath().substring("/api/".length()).split("/");
            boolean post = "POST".equals(exchange.getRequestMethod());
            String service = s.length > 1 ? s[0] + "/" + s[1] : s[0];
            // Login is the only call without a token: POST login/user/md5, with both parts
            // URL-decoded.
            if (post && s[0].equals("login") && s.length == 3) {
                login(exchange, decode(s[1]), decode(s[2]));
                return;
            }
            // The position in SERVICES, or -1 when the first segment is not a paged download.
            int paged = List.of(SERVICES).indexOf(s[0]);
            // The token is the third segment for every POST, for sync/info and for statistics
            // (POST inventories/save/abc, GET sync/info/abc). For page downloads it is the second
            // (GET assets/abc/1/50). A missing segment gives an empty token, which login never
            // issues, so the reply is 401.
            String token = post || service.equals("sync/info") || service.startsWith("statistics/") ? (s.length > 2 ? s[2] : "") : (s.length > 1 ? s[1] : "");
            JSONObject user = tokens.get(token);
            if (user == null) {
                send(exchange, 401, "text/plain", "Unauthorized");
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (post && s.length == 3) {
                // The body is parsed before the service is matched, so an unknown service with a
                // body that is not JSON gets 400 rather than 404.
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                switch (service) {
                    case "assets/update":
                        updateAssets(body.getJSONArray("Assets"));
                        break;
                    case "inventories/save":
                        // Stores a copy of the header with an empty Pages object; saving the same
                        // header again before finalize starts its pages over.
                        openAudits.put(auditKey(body.getBoolean("Planned"), body.getLong("Id")), new JSONObject(body.toString()).put("Pages", new JSONObject()));
                        break;
                    case "inventories/details":
                        // A missing page parameter makes parseInt fail on null, which is answered
                        // with 400.
                        saveAuditPage(body, Integer.parseInt(query.get("page")));
                        break;
                    case "inventories/finalize":
                        finalizeAudit(body);
                        break;
                    case "shippings/save":
                        saveShipping(body);
                        break;
                    default:
                        send(exchange, 404, "text/plain", "Not found");
                        return;
                }
                send(exchange, 200, "application/json", new JSONObject().put("Success", true).toString());
            } else if (!post && service.equals("sync/info") && s.length == 3) {
                // Counts come from served, so they match what this user's downloads return;
                // ShippingDetailCount sums the details of pending shipments only.
                JSONObject info = new JSONObject();
                for (int i = 0; i < KEYS.length; i++) {
                    info.put(COUNTS[i], served(KEYS[i], user).length());
                }
                int details = 0;
                for (JSONObject shipping : objects(served("Shippings", user))) {
                    details += shipping.getJSONArray("Details").length();
                }
                send(exchange, 200, "application/json", info.put("ShippingDetailCount", details).toString());
            } else if (!post && service.startsWith("statistics/") && s.length == 6) {
                send(exchange, 200, "application/json", statistics(service.equals("statistics/sent"), Long.parseLong(s[3]),
                        Integer.parseInt(s[4]), decode(s[5])).toString());
            } else if (!post && paged >= 0 && s.length == 4) {
                JSONArray all = served(KEYS[paged], user);
                // Pages start at 1: page 2 of size 50 gives items 50 to 99, a page past the end
                // gives an empty array, and a page or size that is not a number gives 400.
                int page = Integer.parseInt(s[2]);
                int size = Integer.parseInt(s[3]);
                if (page < 1 || size < 1) {
                    throw new IllegalArgumentException("page " + page + ", size " + size);
                }
                JSONArray items = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(page * size, all.length()); i++) {
                    items.put(all.get(i));
                }
                send(exchange, 200, "application/json", items.toString());
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (JSONException | RuntimeException e) {
            // String.valueOf turns a null message into the text null, and quote escapes it into a
            // valid JSON string.
            send(exchange, 400, "application/json", "{\"Success\":false,\"Message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    /** Replies the token, followed by "$" and the permissions when the user has any; 401 for a wrong user or password. */
    private void login(HttpExchange exchange, String userName, String md5) throws IOException, JSONException {
        // Compares the user name exactly and the md5 value without regard to case, and the first
        // matching user wins. Each login issues a new token and leaves the earlier ones valid.
        for (JSONObject user : objects(data.getJSONArray("Users"))) {
            if (user.getString("UserName").equals(userName) && user.getString("Password").equalsIgnoreCase(md5)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                String permissions = user.optString("Permissions", "");
                send(exchange, 200, "text/plain", permissions.isEmpty() ? token : token + "$" + permissions);
                return;
            }
        }
        send(exchange, 401, "text/plain", "Unauthorized");
    }

    /** What a download of the key serves the user: inventories still to do that are theirs or nobody's, shipments not yet received. */
    private JSONArray served(String key, JSONObject user) throws JSONException {
        // Inventories with UserId 0 are open to everyone; for example, a user with Id 7 gets those
        // with UserId 0 or 7. Shipments are new objects built by toWire, while other keys return
        // the live stored array.
        JSONArray all = data.getJSONArray(key);
        if (key.equals("Inventories")) {
            JSONArray mine = new JSONArray();
            for (JSONObject inventory : objects(all)) {
                if (inventory.getLong("UserId") == 0 || inventory.getLong("UserId") == user.getLong("Id")) {
                    mine.put(inventory);
                }
            }
            return mine;
        }
        if (key.equals("Shippings")) {
            JSONArray pending = new JSONArray();
            for (JSONObject shipping : objects(all)) {
                if (!shipping.has("ReceivedDate")) {
                    pending.put(toWire(shipping));
                }
            }
            return pending;
        }
        return all;
    }

    /**
     * A shipment as the app reads it: the date as text to show, each detail with its asset. Detail
     * ids are 0: the app numbers its detail rows itself.
     */
    private JSONObject toWire(JSONObject shipping) throws JSONException {
        // A detail whose Package is absent, or whose asset is unknown, leaves that key out,
        // because org.json's put with a null value removes the key.
        JSONArray details = new JSONArray();
        for (JSONObject detail : objects(shipping.getJSONArray("Details"))) {
            JSONObject asset = find("Assets", detail.getLong("AssetId"));
            details.put(new JSONObject().put("Id", 0).put("AssetId", detail.getLong("AssetId"))
                    .put("Package", detail.opt("Package")).put("Asset", asset));
        }
        String date = shipping.getString("Date");
        try {
            // A stored yyyyMMddHHmmss value is shown as dd/MM/yyyy HH:mm; text that fails to parse
            // keeps its stored form.
            date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(date));
        } catch (ParseException e) {
            // shown as stored
        }
        return new JSONObject().put("Id", shipping.getLong("Id")).put("Name", shipping.getString("Name"))
                .put("OriginLocationId", shipping.getLong("OriginLocationId"))
                .put("DestinationLocationId", shipping.getLong("DestinationLocationId"))
                .put("Date", date).put("Details", details);
    }

    /** Replaces each posted asset, or adds it when new (created in an audit); an absent text is empty. */
    private void updateAssets(JSONArray posted) throws JSONException {
        // Each stored asset is rebuilt from the posted fields, so fields the post omits become
        // empty or 0 rather than keeping their old values. Putting at an existing index replaces
        // an asset, and putting at the length appends one; with 5 assets and a new Id, the asset
        // goes to index 5. An Id posted twice in one request ends with the later version.
        JSONArray assets = data.getJSONArray("Assets");
        for (JSONObject asset : objects(posted)) {
            JSONObject stored = new JSONObject().put("Id", asset.getLong("Id"));
            for (String key : ASSET_TEXTS) {
                stored.put(key, asset.optString(key, ""));
            }
            for (String key : ASSET_IDS) {
                stored.put(key, asset.optLong(key, 0));
            }
            int index = indexOf(assets, asset.getLong("Id"));
            assets.put(index < 0 ? assets.length() : index, stored);
        }
    }

    /**
     * Planned audit 12 becomes P12 and unplanned audit 12 becomes D12, so planned and unplanned
     * audits that share an id stay apart.
     */
    private static String auditKey(boolean planned, long id) {
        return (planned ? "P" : "D") + id;
    }

    private void saveAuditPage(JSONObject body, int page) throws JSONException {
        // A details page names its header by InventoryId and Planned, and needs inventories/save
        // first, else the reply is 400. Pages are keyed by their number, so a page sent again
        // replaces the earlier one; StockControl keeps the value from the latest page.
        JSONObject audit = openAudits.get(auditKey(body.getBoolean("Planned"), body.getLong("InventoryId")));
        if (audit == null) {
            throw new IllegalStateException("no audit header for " + body.getLong("InventoryId"));
        }
        audit.put("StockControl", body.getBoolean("StockControl"));
        audit.getJSONObject("Pages").put(String.valueOf(page), body.getJSONArray("Details"));
    }

    /** Files the audit with its detail pages in order; a planned one is no longer to do. A repeated finalize is accepted. */
    private void finalizeAudit(JSONObject body) throws JSONException {
        // With no open header, a finalize is accepted only when Audits already holds an audit with
        // the same Id and InventoryDate; otherwise the reply is 400.
        JSONObject audit = openAudits.remove(auditKey(body.getBoolean("Planned"), body.getLong("Id")));
        JSONArray audits = data.getJSONArray("Audits");
        if (audit == null) {
            for (JSONObject done : objects(audits)) {
                if (done.getLong("Id") == body.getLong("Id") && done.getString("InventoryDate").equals(body.getString("InventoryDate"))) {
                    return;
                }
            }
            throw new IllegalStateException("no audit header for " + body.getLong("Id"));
        }
        JSONObject pages = (JSONObject) audit.remove("Pages");
        JSONArray details = new JSONArray();
        // Joins pages 0, 1, 2 and onward in order and stops at the first missing number, so the
        // app must number its pages from 0 without gaps.
        for (int page = 0; pages.has(String.valueOf(page)); page++) {
            JSONArray pageDetails = pages.getJSONArray(String.valueOf(page));
            for (int i = 0; i < pageDetails.length(); i++) {
                details.put(pageDetails.get(i));
            }
        }
        audits.put(audit.put("Details", details));
        // Removing a planned audit's inventory drops it from later downloads and sync counts.
        if (audit.getBoolean("Planned")) {
            JSONArray inventories = data.getJSONArray("Inventories");
            int index = indexOf(inventories, audit.getLong("Id"));
            if (index >= 0) {
                inventories.remove(index);
            }
        }
    }

    /**
     * A positive id receives that shipment (the assets read); a device id (negative) is a new
     * shipment, or a reception with no announced shipment when it has no origin. A device shipment
     * sent again (same id, name and date) replaces the first.
     */
    private void saveShipping(JSONObject body) throws JSONException {
        long id = body.getLong("Id");
        JSONArray read = body.getJSONArray("Details");
        JSONArray shippings = data.getJSONArray("Shippings");
        // A reception only sets ReceivedDate and ReceivedDetails on the stored shipment; receiving
        // again overwrites both, and an unknown id gets 400.
        if (id > 0) {
            JSONObject shipping = find("Shippings", id);
            if (shipping == null) {
                throw new IllegalArgumentException("no shipping " + id);
            }
            shipping.put("ReceivedDate", body.getString("Date")).put("ReceivedDetails", read);
            return;
        }
        JSONObject shipping = null;
        long next = 1;
        // One pass finds the next server id, one more than the largest and at least 1, so ids 3
        // and 8 give 9. The same pass finds an earlier upload of the same device shipment. A
        // shipment without DeviceId reads as 0 and so never matches a negative id.
        for (JSONObject stored : objects(shippings)) {
            next = Math.max(next, stored.getLong("Id") + 1);
            if (stored.optLong("DeviceId") == id && stored.getString("Name").equals(body.getString("Name"))
                    && stored.getString("Date").equals(body.getString("Date"))) {
                shipping = stored;
            }
        }
        if (shipping == null) {
            shipping = new JSONObject().put("Id", next).put("DeviceId", id);
            shippings.put(shipping);
        }
        shipping.put("Name", body.getString("Name")).put("OriginLocationId", body.getLong("OriginLocationId"))
                .put("DestinationLocationId", body.getLong("DestinationLocationId")).put("Date", body.getString("Date"));
        // With origin 0 the shipment has no sent details and is received at once, so statistics
        // count it only as received and served never offers it as pending.
        if (body.getLong("OriginLocationId") == 0) {
            shipping.put("Details", new JSONArray()).put("ReceivedDate", body.getString("Date")).put("ReceivedDetails", read);
        } else {
            shipping.put("Details", read);
        }
    }

    /**
     * Per category, the assets of the shipments of that day leaving (sent) or reaching (received)
     * the location or a place under it, and how many of them were received; Difference is
     * received minus sent. Ordered by category, or by difference (orderBy 1).
     */
    private JSONArray statistics(boolean sent, long locationId, int orderBy, String date) throws JSONException {
        String[] dayMonthYear = date.split("\\|");
        // The day|month|year text becomes the zero-padded yyyyMMdd prefix of stored shipment
        // dates, which matches every shipment of that day.
        String day = String.format(Locale.US, "%04d%02d%02d", Integer.parseInt(dayMonthYear[2]),
                Integer.parseInt(dayMonthYear[1]), Integer.parseInt(dayMonthYear[0]));
        Map<String, int[]> totals = new LinkedHashMap<>();
        for (JSONObject shipping : objects(data.getJSONArray("Shippings"))) {
            // Sent statistics filter by origin and received statistics by destination. Both count
            // each shipment's Details as sent and its ReceivedDetails as received, so a category
            // with 3 sent and 2 received has a Difference of -1.
            if (!shipping.getString("Date").startsWith(day)
                    || !isUnder(shipping.getLong(sent ? "OriginLocationId" : "DestinationLocationId"), locationId)) {
                continue;
            }
            for (JSONObject detail : objects(shipping.getJSONArray("Details"))) {
                totals.computeIfAbsent(categoryName(detail.getLong("AssetId")), k -> new int[2])[0]++;
            }
            JSONArray received = shipping.optJSONArray("ReceivedDetails");
            for (JSONObject detail : objects(received == null ? new JSONArray() : received)) {
                totals.computeIfAbsent(categoryName(detail.getLong("AssetId")), k -> new int[2])[1]++;
            }
        }
        List<Map.Entry<String, int[]>> rows = new ArrayList<>(totals.entrySet());
        Comparator<Map.Entry<String, int[]>> byName = Map.Entry.comparingByKey();
        // orderBy 1 sorts by Difference ascending, then by name; any other value sorts by name
        // alone. With Chairs at 5 sent and 5 received (0) and Desks at 4 sent and 1 received (-3),
        // orderBy 1 lists Desks first.
        rows.sort(orderBy == 1 ? Comparator.<Map.Entry<String, int[]>>comparingInt(e -> e.getValue()[1] - e.getValue()[0]).thenComparing(byName) : byName);
        JSONArray items = new JSONArray();
        for (Map.Entry<String, int[]> row : rows) {
            items.put(new JSONObject().put("CategoryDescription", row.getKey()).put("TotalSent", row.getValue()[0])
                    .put("TotalReceived", row.getValue()[1]).put("Difference", row.getValue()[1] - row.getValue()[0]));
        }
        return items;
    }

    private boolean isUnder(long place, long locationId) throws JSONException {
        // Checks the place itself and at most 9 ancestors through ParentId, and stops at 0 or at
        // an unknown location. The cap ends the walk if ParentId links form a loop, and a
        // locationId of 0 never matches.
        for (int level = 0; place != 0 && level < 10; level++) {
            if (place == locationId) {
                return true;
            }
            JSONObject location = find("Locations", place);
            place = location == null ? 0 : location.getLong("ParentId");
        }
        return false;
    }

    private String categoryName(long assetId) throws JSONException {
        JSONObject asset = find("Assets", assetId);
        JSONObject category = asset == null ? null : find("Categories", asset.getLong("CategoryId"));
        // An unknown asset or category falls into the single bucket Sin categoría.
        return category == null ? "Sin categoría" : category.getString("Name");
    }

    private JSONObject find(String key, long id) throws JSONException {
        JSONArray all = data.getJSONArray(key);
        int index = indexOf(all, id);
        return index < 0 ? null : all.getJSONObject(index);
    }

    /**
     * A linear scan where the first match wins; an element that is not an object or lacks Id
     * throws a JSONException, which becomes a 400 reply.
     */
    private static int indexOf(JSONArray array, long id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getLong("Id") == id) {
                return i;
            }
        }
        return -1;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            // A pair without = maps to an empty value, and a repeated key keeps its last value.
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
            }
        }
        return query;
    }

    private static String decode(String text) {
        // Decoding turns + into a space; a malformed % escape throws IllegalArgumentException,
        // which handle answers with 400.
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        // The exact length is sent before the body, and closing the stream completes the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in on the given port (default 8090, the port of the app's license_url) until killed. */
    public static void main(String[] args) throws IOException {
        // The server starts in the constructor, so main only prints where it listens.
        BackendStub stub = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Backend stand-in listening on " + stub.getBaseUrl() + " (data " + DATA_FILE + ")");
    }
}
