// Stand-in for the app's backend (tests and the start command): its records, in memory.
// Tables are loaded from seed.json (class path, else stubs/api-server/seed.json); requests change
// them, and reset() brings back the seed. Tests may use the public methods.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

public final class Store {
    private static JSONObject tables;
    private static final Map<String, JSONObject> LAST_REQUESTS = new HashMap<>();

    private Store() {
    }

    /**
     * Drops every change and every recorded request: the tables are the seed's again. The seed is
     * seed.json and then each file of stubs/api-server/seed/ (one per part of the app), whose
     * tables add their records to those of the same name.
     */
    public static synchronized void reset() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            byte[] seed = in != null ? in.readAllBytes() : Files.readAllBytes(Path.of("stubs/api-server/seed.json"));
            tables = new JSONObject(new String(seed, StandardCharsets.UTF_8));
            Path parts = Path.of("stubs/api-server/seed");
            if (Files.isDirectory(parts)) {
                try (Stream<Path> files = Files.list(parts)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        JSONObject part = new JSONObject(Files.readString(file));
                        for (String name : part.keySet()) {
                            JSONArray rows = part.getJSONArray(name);
                            for (int i = 0; i < rows.length(); i++) {
                                table(name).put(rows.get(i));
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("api-server seed", e);
        }
        LAST_REQUESTS.clear();
    }

    public static synchronized JSONArray table(String name) {
        if (tables == null) {
            reset();
        }
        if (!tables.has(name)) {
            try {
                tables.put(name, new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return tables.optJSONArray(name);
    }

    /** The first record of the table whose field equals the value (compared as text), or null. */
    public static synchronized JSONObject find(String table, String field, Object value) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (value != null && row.has(field) && row.opt(field).toString().equals(value.toString())) {
                return row;
            }
        }
        return null;
    }

    /** Adds the record, giving it the next Id unless it has one, and returns it. */
    public static synchronized JSONObject add(String table, JSONObject record) throws JSONException {
        JSONArray rows = table(table);
        if (!record.has("Id")) {
            int max = 0;
            for (int i = 0; i < rows.length(); i++) {
                max = Math.max(max, rows.getJSONObject(i).optInt("Id"));
            }
            record.put("Id", max + 1);
        }
        rows.put(record);
        return record;
    }

    /** Starts a session for the user: a new ApiSecret that requests then carry with UId. */
    public static synchronized JSONObject signIn(String userName) throws JSONException {
        JSONObject user = find("users", "UserName", userName);
        if (user != null) {
            user.put("ApiSecret", UUID.randomUUID().toString());
        }
        return user;
    }

    /** The user whose session the request carries (UId and ApiSecret), or null. */
    public static synchronized JSONObject sessionUser(JSONObject request) {
        JSONObject user = find("users", "Id", request.opt("UId"));
        String secret = request.optString("ApiSecret", null);
        return user != null && secret != null && secret.equals(user.optString("ApiSecret", null)) ? user : null;
    }

    /** Only a test calls this: no endpoint the app can reach changes a user's payment. */
    public static synchronized void setPaid(String userName, boolean paid) throws JSONException {
        find("users", "UserName", userName).put("IsPayment", paid);
    }

    /**
     * Only a test calls this: a credit of the amount to the user's wallet (a "walletTransactions"
     * record). No endpoint the app can reach raises a balance.
     */
    public static synchronized JSONObject creditWallet(String userName, double amount) throws JSONException {
        return add("walletTransactions", new JSONObject().put("LoginId", find("users", "UserName", userName).get("Id"))
                .put("Amount", amount).put("TransactionType", 1).put("AddedDt", WalletEndpoints.now()));
    }

    /** The last decrypted request the endpoint received since reset(), or null. */
    public static synchronized JSONObject lastRequest(String endpoint) {
        return LAST_REQUESTS.get(endpoint);
    }

    static synchronized void recordRequest(String endpoint, JSONObject request) {
        LAST_REQUESTS.put(endpoint, request);
    }
}
