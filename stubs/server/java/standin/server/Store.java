// Stand-in for the app's server (test code): its data, seeded from the JSON files in standin/
// (shop-data.json: events, shows, seats, purchase; account-data.json: users, club, game, gallery).
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory data. Each data file's tree is mutable (handlers may change it), and handlers keep
 * what they create in named collections. Shared collections: "reservations" (map ReservationID →
 * reservation object, see ShopHandlers), "logs" (list of posted log entries).
 */
public class Store {
    public static final ObjectMapper JSON = new ObjectMapper();

    private final JsonNode shop;
    private final JsonNode account;
    private final Map<String, Object> collections = new HashMap<>();
    private int lastId = 1000;

    public Store() {
        shop = load("shop-data.json");
        account = load("account-data.json");
    }

    private static JsonNode load(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/standin/" + name)) {
            if (in != null) return JSON.readTree(in);
            Path file = Path.of("stubs/server/resources/standin", name);
            return Files.exists(file) ? JSON.readTree(file.toFile()) : JSON.createObjectNode();
        } catch (IOException e) {
            throw new UncheckedIOException(name, e);
        }
    }

    public JsonNode shop() {
        return shop;
    }

    public JsonNode account() {
        return account;
    }

    /** A named list, created empty on first use; synchronize on it while using it. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> list(String name) {
        return (List<T>) collections.computeIfAbsent(name, k -> new ArrayList<T>());
    }

    /** A named map keeping insertion order, created empty on first use; synchronize on it while using it. */
    @SuppressWarnings("unchecked")
    public synchronized <V> Map<String, V> map(String name) {
        return (Map<String, V>) collections.computeIfAbsent(name, k -> new LinkedHashMap<String, V>());
    }

    public Map<String, ObjectNode> reservations() {
        return map("reservations");
    }

    /** The user with this UID in account-data.json, or an empty object. */
    public JsonNode user(String uid) {
        for (JsonNode u : account.path("Users")) {
            if (u.path("UID").asText().equals(uid)) return u;
        }
        return JSON.createObjectNode();
    }

    /** The ids of the loyalty clubs the user is a member of now. */
    public Set<Integer> clubIds(String uid) {
        Set<Integer> ids = new HashSet<>();
        for (JsonNode c : user(uid).path("LoyaltyClub")) {
            if (c.path("EndTime").asText().compareTo(ShopHandlers.now()) > 0) ids.add(c.path("LoyaltyClubID").asInt());
        }
        return ids;
    }

    /** A new id, unique in this server's run. */
    public synchronized int nextId() {
        return ++lastId;
    }
}
