// Stand-in for the app's server (test code): the photo galleries of shows (upload as BSON, lists,
// delete) and the user's flashback of past shows; uploaded photos are served at photos/<id>.
package standin.server;

import static standin.server.AccountHandlers.api;
import static standin.server.AccountHandlers.me;
import static standin.server.ShopHandlers.o;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.undercouch.bson4jackson.BsonFactory;

/**
 * A photo is an object of the list "photos": PhotoID, UID, SID, CreateDate (GMT) and Image (a
 * placeholder name) or, for an upload, its bytes in the map "photoBytes".
 */
public class GalleryHandlers {
    private static final ObjectMapper BSON = new ObjectMapper(new BsonFactory());
    private static final int PAGE = 12;

    public static void register(StandInServer server, Store store) {
        for (JsonNode p : store.account().path("Photos")) store.<ObjectNode>list("photos").add(p.deepCopy());
        server.handle("photos", "*", call -> {
            byte[] bytes = store.<byte[]>map("photoBytes").get(call.path);
            if (bytes == null) throw new Refused("Nuotrauka nerasta.");
            return new Raw(bytes, bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        });
        api(server, store, "Flashback/Foto/Save", call -> {
            JsonNode doc, root;
            byte[] image;
            try {
                doc = BSON.readTree(call.body);
                root = doc.path("Data").path("Root");
                image = doc.path("Image").binaryValue();
            } catch (IOException | RuntimeException e) {
                throw new Refused("Netinkama užklausa.");
            }
            ObjectNode u = AccountHandlers.find(store, "UID", root.path("UID").asText(null));
            if (u == null) throw new Refused("Prisijunkite.");
            if (image == null || image.length < 4 || !(image[0] == (byte) 0xFF && image[1] == (byte) 0xD8 || image[0] == (byte) 0x89 && image[1] == 'P')) {
                throw new Refused("Netinkamas nuotraukos formatas.");
            }
            String id = String.valueOf(store.nextId());
            store.<byte[]>map("photoBytes").put(id, image);
            store.<ObjectNode>list("photos").add(o("PhotoID", id, "UID", u.path("UID"), "SID", showOf(store, u, root.path("FBEventID").asText()),
                    "CreateDate", ShopHandlers.gmt(System.currentTimeMillis())));
            return o("PhotoID", id);
        });
        api(server, store, "Flashback/Foto/Delete", call -> {
            ObjectNode u = me(store, call);
            List<ObjectNode> photos = store.list("photos");
            for (ObjectNode p : photos) {
                if (p.path("PhotoID").asText().equals(call.str("PhotoID")) && p.path("UID").asText().equals(u.path("UID").asText())) {
                    photos.remove(p);
                    store.map("photoBytes").remove(p.path("PhotoID").asText());
                    return null;
                }
            }
            throw new Refused("Nuotrauka nerasta.");
        });
        api(server, store, "Flashback/UserShowFotos", call -> {
            String uid = me(store, call).path("UID").asText();
            JsonNode e = ShopHandlers.eventFor(store, call);
            return o("Foto", photos(server, store, p -> p.path("UID").asText().equals(uid) && (call.str("EID") != null
                    ? shows(e).contains(p.path("SID").asText()) : p.path("SID").asText().equals(call.str("SID"))), true));
        });
        api(server, store, "Flashback/FriendsShowFotos", call -> o("Foto", photos(server, store,
                p -> p.path("SID").asText().equals(call.str("SID")) && !p.path("UID").asText().equals(call.uid()), true)));
        api(server, store, "Flashback/Fotos", call -> {
            ShopHandlers.show(store, call.str("SID"));
            List<ObjectNode> all = photos(server, store, p -> p.path("SID").asText().equals(call.str("SID")), false);
            return page(o(), "Foto", all, call.integer("PageNo", 1), PAGE);
        });
        api(server, store, "Flashback/User", call -> flashback(server, store, call));
    }

    /** The photos that pass the test, newest first, as the gallery lists read them. */
    static List<ObjectNode> photos(StandInServer server, Store store, java.util.function.Predicate<JsonNode> test, boolean owner) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode p : store.<ObjectNode>list("photos")) {
            if (!test.test(p)) continue;
            String url = p.has("Image") ? server.imageUrl(p.path("Image").asText()) : "http://localhost:" + server.port() + "/photos/" + p.path("PhotoID").asText();
            ObjectNode x = o("URL", url, "ThumbnailURL", url, "CreateDate", p.path("CreateDate"));
            if (owner) x.setAll(o("PhotoID", p.path("PhotoID"), "LastName", store.user(p.path("UID").asText()).path("LastName").asText(null)));
            list.add(x);
        }
        list.sort((a, b) -> b.path("CreateDate").asText().compareTo(a.path("CreateDate").asText()));
        return list;
    }

    static List<String> shows(JsonNode e) {
        List<String> sids = new ArrayList<>();
        for (JsonNode s : e.path("Shows")) sids.add(s.path("SID").asText());
        return sids;
    }

    /** The show a photo of the event (FBEventID is the event's id) belongs to: the user's paid one nearest to now, else the nearest. */
    static String showOf(Store store, JsonNode u, String eid) throws Refused {
        JsonNode e = ShopHandlers.event(store, eid);
        LocalDateTime now = LocalDateTime.now(ZoneId.of(ShopHandlers.LOCAL_ZONE));
        String best = null;
        long bestScore = Long.MAX_VALUE;
        for (JsonNode s : e.path("Shows")) {
            long score = Math.abs(Duration.between(now, LocalDateTime.parse(s.path("StartTime").asText())).toMinutes());
            if (!attended(store, u.path("UID").asText(), s)) score += 1L << 40;
            if (score < bestScore) {
                bestScore = score;
                best = s.path("SID").asText();
            }
        }
        return best;
    }

    static boolean attended(Store store, String uid, JsonNode s) {
        for (ObjectNode r : store.reservations().values()) {
            if (r.path("UID").asText().equals(uid) && r.path("SID").asText().equals(s.path("SID").asText()) && r.path("StatusID").asInt() == 3) return true;
        }
        for (JsonNode b : s.path("Buyers")) if (b.path("UID").asText().equals(uid)) return true;
        return false;
    }

    /** Past shows the user was at or took photos of, with likes; LikeCacheTime moves on when the answer changes. */
    static Object flashback(StandInServer server, Store store, Call call) throws Refused {
        String uid = me(store, call).path("UID").asText(), now = ShopHandlers.now();
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode e : store.shop().path("Events")) {
            for (JsonNode s : e.path("Shows")) {
                String sid = s.path("SID").asText();
                boolean photo = store.<ObjectNode>list("photos").stream().anyMatch(p -> p.path("SID").asText().equals(sid) && p.path("UID").asText().equals(uid));
                if (s.path("StartTime").asText().compareTo(now) > 0 || !photo && !attended(store, uid, s)) continue;
                list.add(o("ID", Integer.parseInt(sid), "SID", sid, "Img", server.imageUrl(e.path("Img").asText()), "Name", e.path("Name"),
                        "StartTime", s.path("StartTime"), "CityName", ShopHandlers.cityName(store, s), "FBLikes", ShopHandlers.likes(store, e, s),
                        "UserLiked", store.<Set<String>>map("likes").getOrDefault(sid, Set.of()).contains(uid) ? 1 : 0));
            }
        }
        list.sort((a, b) -> b.path("StartTime").asText().compareTo(a.path("StartTime").asText()));
        int page = Math.max(1, call.integer("PageNo", 1));
        ObjectNode answer = page(o(), "Show", list, page, 10);
        Map<String, long[]> seen = store.map("flashbackAnswers");
        long[] last = seen.get(uid + "/" + page);
        int hash = answer.toString().hashCode();
        if (last == null || last[0] != hash) {
            last = new long[]{hash, Math.max(System.currentTimeMillis(), last == null ? 0 : last[1] + 1000)};
            seen.put(uid + "/" + page, last);
        }
        return answer.put("LikeCacheTime", ShopHandlers.gmt(last[1]));
    }

    static ObjectNode page(ObjectNode answer, String name, List<ObjectNode> list, int page, int size) {
        ArrayNode items = answer.putArray(name);
        items.addAll(list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size)));
        return answer.put("PageNo", page).put("PageCount", (list.size() + size - 1) / size);
    }
}
