// Stand-in for the app's server (test code): the loyalty club (events, membership, registration
// with a paid membership reservation) and the slot-machine game (symbols, drums, combinations,
// spins, points, prizes and their exchange), on standin/account-data.json and the shop's events.
package standin.server;

import static standin.server.AccountHandlers.api;
import static standin.server.AccountHandlers.me;
import static standin.server.ShopHandlers.money;
import static standin.server.ShopHandlers.o;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A membership bought at registration is a reservation in Store.reservations() without SID:
 * ResID, UID, State, StatusID, Purpose, Expires, LoyaltyClubID, PricingClassID, Caption, Months
 * and one entry in Tickets {TicketID, Price, Discount, DiscountID} for the fee. Once it is paid
 * (StatusID 3) settle() adds the membership to the user. Exchanges are kept in the list "exchanges".
 */
public class ClubGameHandlers {

    public static void register(StandInServer server, Store store) {
        JsonNode club = store.account().path("Club"), game = store.account().path("Game");
        api(server, store, "LoyaltyClub/Events", call -> events(server, store, call));
        api(server, store, "LoyaltyClub/MemberStatus", call -> {
            ObjectNode u = AccountHandlers.find(store, "UID", call.uid());
            JsonNode m = u == null ? null : membership(store, u);
            return o("TKClubMember", m == null ? "0" : "1", "ValidTo", m == null ? null : m.path("EndTime").asText());
        });
        api(server, store, "LoyaltyClub/PricingClasses", call -> {
            JsonNode m = membership(store, me(store, call));
            ArrayNode classes = Store.JSON.createArrayNode();
            for (JsonNode c : club.path("PricingClasses")) {
                classes.add(o("PricingClassID", c.path("PricingClassID"), "Caption", c.path("Caption"), "Price", c.path("Price"),
                        "Color", c.path("Color"), "ExpirationDate", endTime(m, c.path("Months").asInt()).substring(0, 10),
                        "Link", server.imageUrl(c.path("Image").asText())));
            }
            return o("PricingClass", classes);
        });
        api(server, store, "LoyaltyClub/Register", call -> join(store, call));
        api(server, store, "SlotMachine/Version", call -> game.path("Version"));
        api(server, store, "SlotMachine/Symbols", call -> {
            ArrayNode symbols = Store.JSON.createArrayNode();
            for (JsonNode s : game.path("Symbols")) symbols.add(o("SymbolID", s.path("SymbolID"), "URL", server.imageUrl(s.path("Image").asText())));
            return o("Symbol", symbols);
        });
        api(server, store, "SlotMachine/Drums", call -> o("Drum", game.path("Drums")));
        api(server, store, "SlotMachine/Combinations", call -> o("Combination", game.path("Combinations")));
        api(server, store, "SlotMachine/Points", call -> o("Points", me(store, call).path("Points").asText("0")));
        api(server, store, "SlotMachine/Spin", call -> spin(store, game, call));
        api(server, store, "SlotMachine/Prizes", call -> {
            ArrayNode prizes = Store.JSON.createArrayNode();
            for (JsonNode p : game.path("Prizes")) {
                prizes.add(o("PrizeID", p.path("PrizeID"), "Caption", p.path("Caption"), "Type", p.path("Type"), "AmountLeft", String.valueOf(left(store, p)),
                        "ImageURL", server.imageUrl(p.path("Image").asText()), "Points", p.path("Points")));
            }
            return o("Prize", prizes);
        });
        api(server, store, "SlotMachine/PrizeInfo", call -> {
            JsonNode p = prize(game, call), s = ShopHandlers.show(store, p.path("SID").asText());
            ArrayNode prices = Store.JSON.createArrayNode();
            for (JsonNode price : p.has("Discount") ? s.path("Prices") : Store.JSON.createArrayNode()) {
                prices.add(o("Price", money(price.path("TicketPrice").asDouble() * (100 - p.path("Discount").asInt()) / 100), "CurrencyCode", "EUR"));
            }
            return o("PrizeID", p.path("PrizeID").asText(), "Caption", p.path("Caption"), "Type", p.path("Type"), "Points", p.path("Points").asText(),
                    "ValidTo", p.path("ValidTo"), "DateTimeStart", s.path("StartTime"), "EventName", ShopHandlers.eventOf(store, s.path("SID").asText()).path("Name"),
                    "Arena", ShopHandlers.arena(store, s).path("Name"), "City", ShopHandlers.cityName(store, s), "Description", p.path("Description"),
                    "Discount", p.has("Discount") ? p.path("Discount").asText() + " %" : null, "PricingClass", prices);
        });
        api(server, store, "SlotMachine/CanTakePrize", call -> {
            String next = nextPrize(store, game, me(store, call));
            return next == null ? o("CanTakePrize", "1") : o("CanTakePrize", "0", "NextPrizeDate", next);
        });
        api(server, store, "SlotMachine/Exchange", call -> exchange(store, game, call));
    }

    /** Club events: the events whose coming shows have a club discount, in the asked order, by pages. */
    static Object events(StandInServer server, Store store, Call call) throws Refused {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode e : store.shop().path("Events")) {
            JsonNode d = ShopHandlers.clubDiscount(e);
            if (d == null || d.path("LoyaltyClubID").asInt() != call.integer("LCID", 1)) continue;
            List<JsonNode> shows = ShopHandlers.upcoming(e);
            double min = ShopHandlers.minPrice(shows), value = d.path("DiscountValue").asDouble();
            list.add(o("EID", e.path("EID"), "Name", e.path("Name"), "Img", server.imageUrl(e.path("Img").asText()), "MinPrice", money(min),
                    "StartTime", shows.get(0).path("StartTime"), "FBCount", ShopHandlers.buyers(store, e, null).size(),
                    "Discount", money(value), "DiscountSymbol", d.path("DiscountSymbol"),
                    "New", shows.get(0).path("SaleStartTime"), "Popularity", e.path("Popularity").asInt(),
                    "Size", d.path("DiscountSymbol").asText().equals("%") || min == 0 ? value : value * 100 / min));
        }
        Comparator<ObjectNode> order;
        switch (call.integer("Order", 0)) {
            case 1: order = Comparator.comparing(x -> -x.path("Popularity").asInt()); break;
            case 2: order = Comparator.comparing(x -> -x.path("Size").asDouble()); break;
            case 3: order = Comparator.comparing(x -> x.path("StartTime").asText()); break;
            default: order = Comparator.comparing((ObjectNode x) -> x.path("New").asText()).reversed();
        }
        list.sort(order);
        int size = store.shop().path("PageSize").asInt(4), page = Math.max(1, call.integer("PageNo", 1));
        ArrayNode events = Store.JSON.createArrayNode();
        for (ObjectNode x : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size))) {
            events.add(x.without(List.of("New", "Popularity", "Size")));
        }
        ObjectNode u = AccountHandlers.find(store, "UID", call.uid());
        return o("Event", events, "PageNo", page, "PageCount", (list.size() + size - 1) / size,
                "IsClubMember", u != null && membership(store, u) != null ? "1" : "0");
    }

    /** The user's valid membership of the club, or null. */
    static JsonNode membership(Store store, JsonNode u) {
        settle(store);
        for (JsonNode m : u.path("LoyaltyClub")) {
            if (m.path("LoyaltyClubID").asInt() == store.account().path("Club").path("LoyaltyClubID").asInt()
                    && m.path("EndTime").asText().compareTo(ShopHandlers.now()) > 0) return m;
        }
        return null;
    }

    /** The end of a membership of this many months bought now, after the current one if any. */
    static String endTime(JsonNode m, int months) {
        LocalDateTime from = LocalDateTime.now(ZoneId.of(ShopHandlers.LOCAL_ZONE));
        if (m != null) from = LocalDateTime.parse(m.path("EndTime").asText()).isAfter(from) ? LocalDateTime.parse(m.path("EndTime").asText()) : from;
        return from.plusMonths(months).toLocalDate() + "T23:59:59";
    }

    /** Adds the memberships of paid registration reservations to their users. */
    static void settle(Store store) {
        for (ObjectNode r : store.reservations().values()) {
            if (!r.has("LoyaltyClubID") || r.path("StatusID").asInt() != 3 || r.path("Settled").asBoolean()) continue;
            ObjectNode u = AccountHandlers.find(store, "UID", r.path("UID").asText());
            if (u == null) continue;
            r.put("Settled", true);
            addMembership(store, u, r.path("Months").asInt());
        }
    }

    private static void addMembership(Store store, ObjectNode u, int months) {
        JsonNode club = store.account().path("Club");
        ArrayNode list = u.withArray("LoyaltyClub");
        JsonNode m = null;
        for (JsonNode x : list) if (x.path("LoyaltyClubID").asInt() == club.path("LoyaltyClubID").asInt()) m = x;
        String end = endTime(m, months);
        if (m == null) list.add(o("LoyaltyClubID", club.path("LoyaltyClubID").asInt(), "Caption", club.path("Caption"), "EndTime", end));
        else ((ObjectNode) m).put("EndTime", end);
    }

    /** Club registration: saves the sent details and, for a paid membership, answers its reservation. */
    static Object join(Store store, Call call) throws Refused {
        ObjectNode u = me(store, call);
        JsonNode club = store.account().path("Club");
        for (String name : new String[]{"FirstName", "LastName", "Email", "PhoneNo", "CountryCode", "City", "PostCode", "Address", "BirthDay"}) {
            if (call.str(name) == null) throw new Refused("Užpildykite visus laukus.");
        }
        if (!call.str("Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refused("Neteisingas el. pašto adresas.");
        if (!call.str("BirthDay").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Refused("Neteisinga gimimo data.");
        if (call.integer("Gender", 0) < 1 || call.integer("Gender", 0) > 2) throw new Refused("Pasirinkite lytį.");
        if (call.integer("LoyaltyClubID", 0) != club.path("LoyaltyClubID").asInt()) throw new Refused("Klubas nerastas.");
        JsonNode pricing = null;
        for (JsonNode c : club.path("PricingClasses")) if (c.path("PricingClassID").asText().equals(call.str("PricingClassID"))) pricing = c;
        if (pricing == null && club.path("PricingClasses").size() > 0) throw new Refused("Pasirinkite narystės tipą.");
        String cityId = u.path("CityID").asText(null);
        for (JsonNode c : store.account().path("Cities")) {
            if (c.path("Name").asText().equals(call.str("City")) && c.path("CountryID").asText().equals(call.str("CountryCode"))) cityId = c.path("CityID").asText();
        }
        u.put("FirstName", call.str("FirstName")).put("LastName", call.str("LastName")).put("PhoneNo", call.str("PhoneNo"))
                .put("CountryID", call.str("CountryCode")).put("CityID", cityId).put("PostCode", call.str("PostCode"))
                .put("Address", call.str("Address")).put("BirthDate", call.str("BirthDay") + "T00:00:00").put("Gender", call.integer("Gender", 0));
        if (pricing == null) {
            addMembership(store, u, 12);
            return o("Message", "Sveikiname, tapote " + club.path("Caption").asText() + " nariu!", "ReservationID", 0);
        }
        String id = String.valueOf(store.nextId());
        store.reservations().put(id, o("ResID", id, "UID", u.path("UID"), "State", "created", "StatusID", 0, "Purpose", "1",
                "Expires", System.currentTimeMillis() + store.shop().path("ReservationTimeout").asLong() * 1000,
                "LoyaltyClubID", club.path("LoyaltyClubID").asInt(), "PricingClassID", pricing.path("PricingClassID").asInt(),
                "Caption", pricing.path("Caption"), "Months", pricing.path("Months").asInt(),
                "Tickets", List.of(o("TicketID", id + "00", "Price", pricing.path("Price").asDouble(), "Discount", 0.0, "DiscountID", null))));
        return o("ReservationID", Integer.parseInt(id));
    }

    /** Draws a symbol on each drum and pays the stake times the best combination the symbols hold. */
    static Object spin(Store store, JsonNode game, Call call) throws Refused {
        ObjectNode u = me(store, call);
        JsonNode v = game.path("Version");
        int stake = call.integer("Points", 0), points = u.path("Points").asInt();
        if (stake < v.path("Min").asInt() || stake > v.path("Max").asInt() || (stake - v.path("Min").asInt()) % v.path("Step").asInt() != 0) {
            throw new Refused("Neleistinas statymas.");
        }
        if (points < stake) throw new Refused("Nepakanka taškų.");
        List<Integer> drawn = new ArrayList<>();
        for (JsonNode drum : game.path("Drums")) {
            drawn.add(drum.path("Symbols").get(AccountHandlers.RANDOM.nextInt(drum.path("Symbols").size())).asInt());
        }
        JsonNode best = null;
        for (JsonNode c : game.path("Combinations")) {
            List<Integer> left = new ArrayList<>(drawn);
            boolean all = true;
            for (JsonNode symbol : c.path("Symbols")) all &= left.remove(Integer.valueOf(symbol.asInt()));
            if (all && (best == null || c.path("Points").asInt() > best.path("Points").asInt())) best = c;
        }
        int won = best == null ? 0 : stake * best.path("Points").asInt();
        u.put("Points", points - stake + won);
        return o("Points", String.valueOf(points - stake + won), "CombinationID", best == null ? "0" : best.path("CombinationID").asText(),
                "Won", String.valueOf(won), "Lost", String.valueOf(won > 0 ? 0 : stake), "NewVersion", v);
    }

    static JsonNode prize(JsonNode game, Call call) throws Refused {
        for (JsonNode p : game.path("Prizes")) if (p.path("PrizeID").asText().equals(call.str("PrizeID"))) return p;
        throw new Refused("Prizas nerastas.");
    }

    static int left(Store store, JsonNode p) {
        int left = p.path("Amount").asInt();
        for (Map<String, String> x : store.<Map<String, String>>list("exchanges")) if (x.get("PrizeID").equals(p.path("PrizeID").asText())) left--;
        return left;
    }

    /** When the user may take the next prize (local time), or null if now. */
    static String nextPrize(Store store, JsonNode game, JsonNode u) {
        long last = 0;
        for (Map<String, String> x : store.<Map<String, String>>list("exchanges")) {
            if (x.get("UID").equals(u.path("UID").asText())) last = Math.max(last, Long.parseLong(x.get("Time")));
        }
        long next = last + game.path("PrizeIntervalDays").asLong() * 86400000L;
        return last > 0 && next > System.currentTimeMillis() ? ShopHandlers.format(next, ShopHandlers.LOCAL_ZONE) : null;
    }

    /** Spends the user's points on a prize: a discount code for the show, or a paid ticket of it. */
    static Object exchange(Store store, JsonNode game, Call call) throws Refused {
        ObjectNode u = me(store, call);
        JsonNode p = prize(game, call), s = ShopHandlers.show(store, p.path("SID").asText());
        String next = nextPrize(store, game, u);
        if (left(store, p) <= 0) throw new Refused("Šių prizų nebeliko.");
        if (p.path("Type").asText().matches("[34]") && membership(store, u) == null) throw new Refused("Šis prizas skirtas tik klubo nariams.");
        if (next != null) throw new Refused("Kitą prizą galėsite pasiimti nuo " + next.replace('T', ' ') + ".");
        if (u.path("Points").asInt() < p.path("Points").asInt()) throw new Refused("Nepakanka taškų.");
        String id = String.valueOf(store.nextId());
        ObjectNode answer;
        if (p.has("Discount")) {
            String code = "TK" + AccountHandlers.code(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            ((ArrayNode) s.path("Discounts")).add(o("DiscountID", "P" + id, "Name", p.path("Caption"), "Description", p.path("Caption"),
                    "DiscountSymbol", "%", "DiscountValue", p.path("Discount"), "MinTix", 1, "MaxTix", 1, "LoyaltyClubID", 0, "Code", code,
                    "ServiceID", 0, "Logo", p.path("Image")));
            answer = o("Code", code, "EventName", ShopHandlers.eventOf(store, s.path("SID").asText()).path("Name"));
        } else {
            JsonNode block = PurchaseHandlers.block(s, p.path("BlockID").asText());
            String[][] seats = PurchaseHandlers.seats(store, s, block);
            int row = -1, seat = -1;
            for (int i = 0; i < seats.length && row < 0; i++) for (int j = 0; j < seats[i].length && row < 0; j++) if (seats[i][j] == null) { row = i; seat = j; }
            if (row < 0) throw new Refused("Laisvų vietų neliko.");
            seats[row][seat] = "R" + id;
            double price = PurchaseHandlers.price(s, block).path("TicketPrice").asDouble();
            store.reservations().put(id, o("ResID", id, "UID", u.path("UID"), "EID", ShopHandlers.eventOf(store, s.path("SID").asText()).path("EID"),
                    "SID", s.path("SID"), "BlockID", block.path("BlockID"), "State", "paid", "StatusID", 3, "Purpose", "1", "PaymentID", "prize",
                    "Fee", 0.0, "ResCode", id + "-" + u.path("UID").asText(), "Tickets", List.of(o("TicketID", id + "00", "Row", row + 1,
                            "Seat", seat + 1, "Price", price, "Discount", price, "DiscountID", null, "Barcode", "20" + id + "00"))));
            answer = o("Result", "1", "TicketID", id + "00");
        }
        u.put("Points", u.path("Points").asInt() - p.path("Points").asInt());
        store.<Map<String, String>>list("exchanges").add(Map.of("UID", u.path("UID").asText(), "PrizeID", p.path("PrizeID").asText(),
                "Time", String.valueOf(System.currentTimeMillis())));
        return answer;
    }
}
