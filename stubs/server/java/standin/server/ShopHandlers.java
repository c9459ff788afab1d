// Stand-in for the app's server (test code): version check, logger, currencies, banners, index page,
// event search and event pages, answered from standin/shop-data.json.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class ShopHandlers {
    static final String LOCAL_ZONE = "Europe/Vilnius";

    public static void register(StandInServer server, Store store) {
        JsonNode shop = store.shop();
        server.handle("version", "Version/Check", call -> versionCheck(shop.path("Version"), call.str("Version")));
        server.handle("logger", "Logger/", call -> {
            store.list("logs").add(call.root);
            System.out.println("Logger: " + call.root);
            return null;
        });
        server.handle("api", "Currencies/Get", call -> o("Currencies", shop.path("Currencies")));
        server.handle("api", "Banner/Banners", call -> {
            ArrayNode banners = arr();
            for (JsonNode b : shop.path("Banners")) {
                if (b.path("BTypeID").asInt() == call.integer("BTypeID", 4)) {
                    banners.add(o("ID", b.path("ID"), "Image", server.imageUrl(b.path("Image").asText()),
                            "EventID", b.path("EventID"), "URL", b.path("URL")));
                }
            }
            return o("Banner", banners);
        });
        server.handle("api", "IndexPage/TopEvents", call -> {
            ArrayNode events = arr();
            for (JsonNode e : shop.path("Events")) {
                List<JsonNode> shows = upcoming(e);
                if (e.path("Top").asBoolean() && !shows.isEmpty()) {
                    Set<String> places = new java.util.LinkedHashSet<>();
                    shows.forEach(s -> places.add(cityName(store, s)));
                    events.add(o("EventID", e.path("EID"), "Name", e.path("Name"), "FBCount", buyers(store, e, null).size(),
                            "FBLikes", likes(store, e, null), "Img", server.imageUrl(e.path("Img").asText()),
                            "Location", String.join(", ", places), "MinStartTime", shows.get(0).path("StartTime"),
                            "MaxStartTime", shows.get(shows.size() - 1).path("StartTime"), "MinPrice", money(minPrice(shows)),
                            "EventUrl", server.imageUrl(e.path("Img").asText())));
                }
            }
            return o("Event", events);
        });
        server.handle("api", "IndexPage/BestTKOffers", call -> {
            List<JsonNode> found = new ArrayList<>(), shows = new ArrayList<>();
            for (JsonNode e : shop.path("Events")) {
                if (clubDiscount(e) != null && !upcoming(e).isEmpty()) found.add(e);
                if (clubDiscount(e) != null) shows.addAll(upcoming(e));
            }
            found.sort(Comparator.comparingDouble(e -> -clubDiscount(e).path("DiscountValue").asDouble()));
            return o("Event", baseEvents(server, store, found, shows), "PageCount", 1, "PageNo", 1,
                    "IsClubMember", store.clubIds(call.uid()).isEmpty() ? "0" : "1");
        });
        for (String page : new String[] {"Policy", "TCRules"}) {
            server.handle("api", "IndexPage/" + page, call -> o("Policy", shop.path(page).path(call.lang())));
        }
        server.handle("api", "Search/Event/Categories", call -> o("Category", shop.path("Categories")));
        server.handle("api", "Search/Event/Cities", call -> o("City", shop.path("Cities")));
        server.handle("api", "Search/Event/Arenas", call -> {
            ArrayNode arenas = arr();
            shop.path("Arenas").forEach(a -> arenas.add(o("AID", a.path("AID"), "Name", a.path("Name"), "CID", a.path("CID"))));
            return o("Arena", arenas);
        });
        server.handle("api", "Search/Event/Search", call -> search(server, store, call));
        server.handle("api", "Event/InfoTest", call -> eventInfo(server, store, call));
        server.handle("api", "Event/Buyers", call -> {
            ArrayNode buyers = arr();
            for (JsonNode b : buyers(store, eventFor(store, call), call.str("EID") == null ? call.str("SID") : null)) {
                buyers.add(o("UID", b.path("UID"), "FirstName", b.path("FirstName"), "LastName", b.path("LastName"),
                        "Img", b.hasNonNull("Img") ? server.imageUrl(b.path("Img").asText()) : null, "OrderNum", buyers.size() + 1));
            }
            return o("Buyer", buyers);
        });
        server.handle("api", "Event/ShowOffers", call -> {
            JsonNode e = eventFor(store, call);
            ArrayNode offers = arr();
            for (JsonNode s : e.path("Shows")) {
                if (call.str("EID") != null || s.path("SID").asText().equals(call.str("SID"))) {
                    for (JsonNode of : s.path("Offers")) {
                        offers.add(o("OfferID", of.path("OfferID"), "SID", s.path("SID"), "EID", e.path("EID"), "Caption", of.path("Caption"),
                                "Description", of.path("Description"), "Logo", server.imageUrl(of.path("Logo").asText())));
                    }
                }
            }
            return o("Offer", offers);
        });
        server.handle("api", "Event/ShowEmailShare", call -> {
            JsonNode s = show(store, call.str("SID"));
            JsonNode e = eventOf(store, call.str("SID"));
            String url = server.imageUrl(e.path("Img").asText());
            return o("Subject", e.path("Name").asText(), "Body", "<p><b>" + e.path("Name").asText() + "</b></p><p>"
                    + s.path("StartTime").asText().replace('T', ' ') + ", " + arena(store, s).path("Name").asText() + ", "
                    + cityName(store, s) + "</p><p>" + e.path("Description").asText() + "</p><p><a href=\"" + url + "\">" + url + "</a></p>");
        });
        server.handle("api", "Event/Like", call -> like(store, call, true));
        server.handle("api", "Event/Unlike", call -> like(store, call, false));
        server.handle("api", "Event/Share", call -> {
            store.list("shares").add(call.uid() + " " + eventFor(store, call).path("EID").asText());
            return null;
        });
    }

    /** Status 2 forces an update below the minimum version, 1 offers one below the latest, 0 otherwise. */
    static Object versionCheck(JsonNode v, String version) {
        int status = compareVersions(version, v.path("Minimum").asText()) < 0 ? 2
                : compareVersions(version, v.path("Latest").asText()) < 0 ? 1 : 0;
        return status == 0 ? o("Status", 0) : o("Status", status, "Title", v.path("Title"), "Message", v.path("Message"), "URL", v.path("URL"));
    }

    /** Compares dotted version numbers part by part, e.g. "1.9" before "1.10". */
    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    static Object search(StandInServer server, Store store, Call call) {
        String text = call.str("Text") == null ? null : call.str("Text").toLowerCase();
        double price = call.str("Price") == null ? Double.MAX_VALUE : Double.parseDouble(call.str("Price"));
        String from = call.str("StartTime"), to = call.str("EndTime");
        List<JsonNode> events = new ArrayList<>();
        List<JsonNode> shows = new ArrayList<>();
        for (JsonNode e : store.shop().path("Events")) {
            if (call.str("CaID") != null && !call.str("CaID").equals(e.path("CaID").asText())) continue;
            if (call.integer("Order", 0) == 4 && clubDiscount(e) == null) continue;
            boolean found = false;
            for (JsonNode s : upcoming(e)) {
                String start = s.path("StartTime").asText();
                JsonNode arena = arena(store, s);
                String words = (e.path("Name").asText() + " " + s.path("ShowName").asText() + " " + arena.path("Name").asText() + " "
                        + cityName(store, s)).toLowerCase();
                if ((text == null || words.contains(text)) && (from == null || start.compareTo(from) >= 0)
                        && (to == null || start.compareTo(to) < 0) && minPrice(List.of(s)) <= price
                        && (call.str("AID") == null || call.str("AID").equals(arena.path("AID").asText()))
                        && (call.str("CID") == null || call.str("CID").equals(arena.path("CID").asText()))) {
                    shows.add(s);
                    found = true;
                }
            }
            if (found) events.add(e);
        }
        Comparator<JsonNode> order;
        switch (call.integer("Order", 0)) {
            case 1: order = Comparator.comparing(e -> firstOf(e, shows).path("StartTime").asText()); break;
            case 2: order = Comparator.comparingInt(e -> -buyers(store, e, null).size()); break;
            case 4: order = Comparator.comparingDouble(e -> -clubDiscount(e).path("DiscountValue").asDouble()); break;
            default: order = Comparator.comparingInt(e -> -(e.path("Popularity").asInt() + likes(store, e, null)));
        }
        events.sort(order);
        int size = store.shop().path("PageSize").asInt(10), page = Math.max(1, call.integer("PageNo", 1));
        List<JsonNode> onPage = events.subList(Math.min(events.size(), (page - 1) * size), Math.min(events.size(), page * size));
        return o("PageCount", (events.size() + size - 1) / size, "PageNo", page, "Event", baseEvents(server, store, onPage, shows));
    }

    static JsonNode firstOf(JsonNode e, List<JsonNode> shows) {
        for (JsonNode s : e.path("Shows")) if (shows.contains(s)) return s;
        return e.path("Shows").path(0);
    }

    /** BaseEvent entries: the first of the given shows gives StartTime, their lowest price MinPrice. */
    static ArrayNode baseEvents(StandInServer server, Store store, List<JsonNode> events, List<JsonNode> shows) {
        ArrayNode list = arr();
        for (JsonNode e : events) {
            List<JsonNode> own = new ArrayList<>();
            e.path("Shows").forEach(s -> { if (shows.contains(s)) own.add(s); });
            JsonNode d = clubDiscount(e);
            list.add(o("EID", e.path("EID"), "Name", e.path("Name"), "Img", server.imageUrl(e.path("Img").asText()),
                    "MinPrice", money(minPrice(own)), "StartTime", firstOf(e, shows).path("StartTime"),
                    "FBCount", buyers(store, e, null).size(), "Discount", d == null ? null : money(d.path("DiscountValue").asDouble()),
                    "DiscountSymbol", d == null ? null : d.path("DiscountSymbol")));
        }
        return list;
    }

    static Object eventInfo(StandInServer server, Store store, Call call) throws Refused {
        JsonNode e = event(store, call.str("EID"));
        ArrayNode fotos = arr(), videos = arr(), shows = arr();
        for (JsonNode f : e.path("Fotos")) {
            fotos.add(o("FotoID", f, "ThumbnailUrl", server.imageUrl(f.asText()), "FotoUrl", server.imageUrl(f.asText())));
        }
        for (JsonNode v : e.path("Videos")) {
            videos.add(o("VideoID", v, "VideoUrl", server.imageUrl(v.asText()), "ThumbnailUrl", server.imageUrl(v.asText())));
        }
        for (JsonNode s : e.path("Shows")) {
            int status = status(store, s);
            ArrayNode discounts = arr();
            for (JsonNode d : s.path("Discounts")) {
                discounts.add(o("Logo", server.imageUrl(d.path("Logo").asText()), "Value", d.path("DiscountValue"),
                        "Symbol", d.path("DiscountSymbol"), "Caption", d.path("Name")));
            }
            shows.add(o("SID", s.path("SID"), "StartTime", s.path("StartTime"), "Status", String.valueOf(status),
                    "StatusLabel", store.shop().path("StatusLabels").path(String.valueOf(status)),
                    "FBCount", buyers(store, e, s.path("SID").asText()).size(), "FBLikes", likes(store, e, s), "UserLiked", likers(store, e).contains(call.uid()) ? "1" : "0",
                    "ShowName", s.path("ShowName"), "MinPrice", money(minPrice(List.of(s))),
                    "Discount", discounts, "City", cityName(store, s), "Arena", arena(store, s).path("Name")));
        }
        ObjectNode answer = o("Event", o("EID", e.path("EID"), "Name", e.path("Name"), "Img", server.imageUrl(e.path("Img").asText()),
                "Description", e.path("Description"), "EventUrl", server.imageUrl(e.path("Img").asText()), "Foto", fotos, "Video", videos),
                "Show", shows);
        answer.put("LikeCacheTime", gmt(changed(store, e.path("EID").asText())));
        return answer;
    }

    static Object like(Store store, Call call, boolean like) throws Refused {
        if (call.uid() == null) throw new Refused("Prisijunkite, kad galėtumėte pažymėti renginį.");
        JsonNode e = eventFor(store, call);
        Set<String> users = likers(store, e);
        if (users.contains(call.uid()) == like) {
            return o("FBError", o("ErrorType", "Like", "Code", like ? "7" : "6", "ErrorMessage", like ? "Jau pažymėta." : "Nepažymėta."));
        }
        if (like) users.add(call.uid()); else users.remove(call.uid());
        touch(store, e.path("EID").asText());
        return null;
    }

    /** The users who like the event (liked by its EID or by the SID of one of its shows). */
    static Set<String> likers(Store store, JsonNode e) {
        return store.<Set<String>>map("likes").computeIfAbsent(e.path("EID").asText(), k -> new HashSet<>());
    }

    /** The likes of a show of the event: every show has the event's likes. */
    static int likes(Store store, JsonNode e, JsonNode show) {
        return e.path("Likes").asInt() + likers(store, e).size();
    }

    /** Seeded buyers of the shows plus the users with paid reservations, of one show or (sid null) of all. */
    static List<JsonNode> buyers(Store store, JsonNode e, String sid) {
        List<JsonNode> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonNode s : e.path("Shows")) {
            if (sid != null && !sid.equals(s.path("SID").asText())) continue;
            for (JsonNode b : s.path("Buyers")) if (seen.add(b.path("UID").asText())) list.add(b);
        }
        for (ObjectNode r : store.reservations().values()) {
            if (r.path("StatusID").asInt() == 3 && r.path("EID").asText().equals(e.path("EID").asText())
                    && (sid == null || sid.equals(r.path("SID").asText())) && seen.add(r.path("UID").asText())) {
                JsonNode u = store.user(r.path("UID").asText());
                list.add(o("UID", r.path("UID"), "FirstName", u.path("FirstName"), "LastName", u.path("LastName")));
            }
        }
        return list;
    }

    /** The show's status as the app reads it: 3 ended, 7 box office only, 1 sold out, 5 presale, 6 soon on sale. */
    static int status(Store store, JsonNode s) {
        String now = now();
        if (s.path("StartTime").asText().compareTo(now) < 0) return 3;
        if (s.path("Status").asInt() == 7) return 7;
        if (PurchaseHandlers.freeSeats(store, s) == 0) return 1;
        if (s.path("SaleStartTime").asText().compareTo(now) > 0) return activePresales(s).isEmpty() ? 6 : 5;
        return s.path("Status").asInt();
    }

    static List<JsonNode> activePresales(JsonNode s) {
        String now = now();
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode p : s.path("Presales")) {
            if (p.path("ValidFrom").asText().compareTo(now) <= 0 && p.path("ValidTo").asText().compareTo(now) > 0) list.add(p);
        }
        return list;
    }

    static JsonNode clubDiscount(JsonNode e) {
        JsonNode best = null;
        for (JsonNode s : upcoming(e)) {
            for (JsonNode d : s.path("Discounts")) {
                if (d.path("LoyaltyClubID").asInt() > 0 && (best == null || d.path("DiscountValue").asDouble() > best.path("DiscountValue").asDouble())) best = d;
            }
        }
        return best;
    }

    /** The event's shows not yet started, by start time. */
    static List<JsonNode> upcoming(JsonNode e) {
        List<JsonNode> list = new ArrayList<>();
        String now = now();
        for (JsonNode s : e.path("Shows")) {
            if (s.path("StartTime").asText().compareTo(now) >= 0) list.add(s);
        }
        list.sort(Comparator.comparing(s -> s.path("StartTime").asText()));
        return list;
    }

    static double minPrice(List<JsonNode> shows) {
        double min = Double.MAX_VALUE;
        for (JsonNode s : shows) for (JsonNode p : s.path("Prices")) min = Math.min(min, p.path("TicketPrice").asDouble());
        return min == Double.MAX_VALUE ? 0 : min;
    }

    static JsonNode eventFor(Store store, Call call) throws Refused {
        return call.str("EID") != null ? event(store, call.str("EID")) : eventOf(store, call.str("SID"));
    }

    static JsonNode event(Store store, String eid) throws Refused {
        for (JsonNode e : store.shop().path("Events")) if (e.path("EID").asText().equals(eid)) return e;
        throw new Refused("Renginys nerastas.");
    }

    static JsonNode eventOf(Store store, String sid) throws Refused {
        for (JsonNode e : store.shop().path("Events")) {
            for (JsonNode s : e.path("Shows")) if (s.path("SID").asText().equals(sid)) return e;
        }
        throw new Refused("Renginys nerastas.");
    }

    static JsonNode show(Store store, String sid) throws Refused {
        for (JsonNode s : eventOf(store, sid).path("Shows")) if (s.path("SID").asText().equals(sid)) return s;
        throw new Refused("Renginys nerastas.");
    }

    static JsonNode arena(Store store, JsonNode show) {
        for (JsonNode a : store.shop().path("Arenas")) if (a.path("AID").asText().equals(show.path("AID").asText())) return a;
        return Store.JSON.createObjectNode();
    }

    static String cityName(Store store, JsonNode show) {
        String cid = arena(store, show).path("CID").asText();
        for (JsonNode c : store.shop().path("Cities")) if (c.path("CID").asText().equals(cid)) return c.path("Name").asText();
        return "";
    }

    /** When the event's likes or buyers last changed (the server start at first). */
    static long changed(Store store, String eid) {
        return store.<Long>map("eventChanged").computeIfAbsent(eid, k -> System.currentTimeMillis());
    }

    /** Marks a change, at least a second after the last one, as LikeCacheTime counts in seconds. */
    static void touch(Store store, String eid) {
        store.<Long>map("eventChanged").put(eid, Math.max(System.currentTimeMillis(), changed(store, eid) + 1000));
    }

    static String now() {
        return format(System.currentTimeMillis(), LOCAL_ZONE);
    }

    static String gmt(long millis) {
        return format(millis, "GMT");
    }

    static String format(long millis, String zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(new Date(millis));
    }

    static String money(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    static ArrayNode arr() {
        return Store.JSON.createArrayNode();
    }

    /** An object from name/value pairs. */
    static ObjectNode o(Object... kv) {
        ObjectNode node = Store.JSON.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) node.set((String) kv[i], Store.JSON.valueToTree(kv[i + 1]));
        return node;
    }
}
