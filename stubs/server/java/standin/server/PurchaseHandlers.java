// Stand-in for the app's server (test code): seat search and hold, reservations, discounts, payment
// (with its web page) and the purchase history, on the shows of standin/shop-data.json.
package standin.server;

import static standin.server.ShopHandlers.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import de.undercouch.bson4jackson.BsonFactory;

/**
 * A reservation is kept in Store.reservations() as an object: ResID, UID, EID, SID, BlockID,
 * State (created, confirmed, reserved, paid, expired, released), StatusID (the app's code: 1 waiting
 * for payment, 2 reserved, 3 paid, -1 expired), Expires (millis), PresaleID, PaymentID, Fee, Kind,
 * Nonce and Tickets [{TicketID, Row, Seat, Price, Discount, DiscountID, Barcode}].
 */
public class PurchaseHandlers {
    private static final ObjectMapper BSON = new ObjectMapper(new BsonFactory());

    /** Seats held by one ticket search until the process times out or is released. */
    static final class Hold {
        String id, sid, blockId, uid, presaleId, presaleCodeId;
        final List<int[]> seats = new ArrayList<>();
        long expires;
    }

    public static void register(StandInServer server, Store store) {
        h(server, store, "Purchase/Show/Info", call -> showInfo(server, store, call));
        h(server, store, "Purchase/Tickets/Find", call -> {
            try {
                return find(store, call);
            } catch (Refused e) {
                return bson(o("Data", o("Root", o("ErrorMessage", e.getMessage()))));
            }
        });
        h(server, store, "Purchase/Tickets/Release", call -> {
            if (call.str("ProcessID") != null) release(store, store.<Hold>map("holds").remove(call.str("ProcessID")));
            ObjectNode r = store.reservations().get(call.str("ReservationID"));
            if (r != null && r.path("StatusID").asInt() != 3) end(store, r, "released", 0);
            return null;
        });
        h(server, store, "Purchase/Reservation/Create", call -> create(server, store, call));
        h(server, store, "Purchase/Reservation/Load", call -> order(server, store, reservation(store, call)));
        h(server, store, "Purchase/Reservation/ConfirmDetails", call -> confirm(server, store, call, false));
        h(server, store, "Purchase/Reservation/ConfirmDetailsTimeExtend", call -> confirm(server, store, call, true));
        h(server, store, "Purchase/Reservation/ConfirmPayment", call -> pay(server, store, call));
        h(server, store, "Purchase/Reservation/InAppCheckReceipt", call -> o("Success", 0));
        h(server, store, "Purchase/Discount/Apply", call -> discount(server, store, call, true));
        h(server, store, "Purchase/Discount/Remove", call -> discount(server, store, call, false));
        h(server, store, "PurchaseHistory/AllPurchases", call -> history(server, store, call));
        h(server, store, "PurchaseHistory/Tickets/Send", call -> send(store, call));
        server.handle("pay", "*", call -> payPage(server, store, call));
    }

    /** Registers a handler that first ends timed-out holds and reservations. */
    private static void h(StandInServer server, Store store, String path, Handler handler) {
        server.handle("api", path, call -> {
            long now = System.currentTimeMillis();
            store.<Hold>map("holds").values().removeIf(hold -> hold.expires < now && release(store, hold));
            for (ObjectNode r : store.reservations().values()) {
                if (r.path("Expires").asLong(Long.MAX_VALUE) < now && r.path("State").asText().matches("created|confirmed|reserved")) {
                    end(store, r, "expired", -1);
                }
            }
            return handler.answer(call);
        });
    }

    static Object showInfo(StandInServer server, Store store, Call call) throws Refused {
        JsonNode s = show(store, call.str("ShowID"));
        JsonNode e = eventOf(store, call.str("ShowID"));
        JsonNode fees = s.path("Fees");
        ArrayNode blocks = arr(), discounts = arr();
        for (JsonNode b : s.path("Blocks")) {
            ObjectNode block = o("Color", price(s, b).path("Color"));
            block.setAll((ObjectNode) ((ObjectNode) b.deepCopy()).without(List.of("Rows", "Seats", "Sold")));
            block.setAll((ObjectNode) fees.deepCopy());
            blocks.add(block);
        }
        for (JsonNode d : s.path("Discounts")) {
            discounts.add(o("Caption", d.path("Name"), "Symbol", d.path("DiscountSymbol"), "Value", d.path("DiscountValue"), "PricingClassID", d.path("PricingClassID")));
        }
        ArrayNode presales = arr();
        activePresales(s).forEach(p -> presales.add(((ObjectNode) p.deepCopy()).without("Codes")));
        int status = status(store, s);
        JsonNode arena = arena(store, s);
        return o("Show", o("ShowID", s.path("SID"), "IsShowOnPresale", status == 5 ? 1 : 0, "TicketLimit", s.path("TicketLimit"),
                        "ShowCaption", name(e, s), "DateTimeStart", s.path("StartTime"), "ArenaCaption", arena.path("Name"),
                        "CityCaption", cityName(store, s)),
                "Blocks", o("Block", blocks), "Prices", o("Price", s.path("Prices")), "Presales", o("Presale", presales),
                "Sectors", o("Sector", s.path("Sectors")), "Discounts", o("Discount", discounts),
                "VenueImg", server.imageUrl("venue-" + arena.path("AID").asText()));
    }

    /** Holds TicketCount free seats of the block, side by side in one row when there are such, and draws them. */
    static Object find(Store store, Call call) throws Refused {
        String uid = call.uid();
        if (uid == null) throw new Refused("Prisijunkite, kad galėtumėte pirkti bilietus.");
        JsonNode s = show(store, call.str("ShowID"));
        JsonNode block = block(s, call.str("BlockID"));
        int count = call.integer("TicketCount", 0);
        int status = status(store, s);
        if (status == 1 || status == 3 || status == 6 || status == 7) {
            throw new Refused(store.shop().path("StatusLabels").path(String.valueOf(status)).asText());
        }
        Hold hold = new Hold();
        if (status == 5) {
            JsonNode presale = null;
            for (JsonNode p : activePresales(s)) if (p.path("PresaleID").asText().equals(call.str("PresaleID"))) presale = p;
            if (presale == null) throw new Refused("Bilietai kol kas parduodami tik išankstinėje prekyboje.");
            if (presale.path("PresaleTypeID").asInt() == 2) {
                hold.presaleCodeId = presale.path("Codes").path(String.valueOf(call.str("PresaleCode")).trim().toUpperCase()).asText(null);
                if (hold.presaleCodeId == null) throw new Refused("Neteisingas išankstinės prekybos kodas.");
            } else if (presale.path("LoyaltyClubID").asInt() > 0 && !store.clubIds(uid).contains(presale.path("LoyaltyClubID").asInt())) {
                throw new Refused("Išankstinė prekyba skirta tik " + presale.path("LoyaltyClub").asText() + " nariams.");
            }
            if (count > presale.path("MaxTix").asInt()) throw new Refused("Išankstinėje prekyboje galima pirkti iki " + presale.path("MaxTix").asInt() + " bilietų.");
            hold.presaleId = presale.path("PresaleID").asText();
        }
        if (count < 1 || count > s.path("TicketLimit").asInt()) throw new Refused("Galima pirkti nuo 1 iki " + s.path("TicketLimit").asInt() + " bilietų.");
        Hold previous = store.<Hold>map("holds").get(call.str("ProcessID"));
        if (previous != null && uid.equals(previous.uid)) release(store, store.<Hold>map("holds").remove(previous.id));
        String[][] seats = seats(store, s, block);
        for (int r = 0; r < seats.length && hold.seats.isEmpty(); r++) {
            for (int c = 0, run = 0; c < seats[r].length && hold.seats.isEmpty(); c++) {
                run = seats[r][c] == null ? run + 1 : 0;
                if (run == count) for (int k = c - count + 1; k <= c; k++) hold.seats.add(new int[] {r, k});
            }
        }
        for (int r = 0; r < seats.length && hold.seats.isEmpty(); r++) {
            for (int c = 0; c < seats[r].length; c++) if (seats[r][c] == null) hold.seats.add(new int[] {r, c});
        }
        if (hold.seats.size() < count) throw new Refused("Šiame sektoriuje nepakanka laisvų vietų.");
        while (hold.seats.size() > count) hold.seats.remove(hold.seats.size() - 1);
        hold.id = String.valueOf(store.nextId());
        hold.sid = s.path("SID").asText();
        hold.blockId = block.path("BlockID").asText();
        hold.uid = uid;
        int timeout = store.shop().path("FindTimeout").asInt();
        hold.expires = System.currentTimeMillis() + timeout * 1000L;
        for (int[] seat : hold.seats) seats[seat[0]][seat[1]] = "H" + hold.id;
        store.<Hold>map("holds").put(hold.id, hold);
        return bson(o("VenueMap", picture(seats, hold, price(s, block).path("Color").asText()), "Data", o("Root", o("ProcessID", hold.id,
                "PresaleID", hold.presaleId, "PresaleCodeID", hold.presaleCodeId, "ProcessTimeout", timeout))));
    }

    /** The block's seats: free grey, taken dark, the held ones in the price class colour. */
    static byte[] picture(String[][] seats, Hold hold, String color) {
        BufferedImage image = new BufferedImage(seats[0].length * 24 + 16, seats.length * 24 + 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        g.fillRect(8, 6, image.getWidth() - 16, 14);
        for (int r = 0; r < seats.length; r++) {
            for (int c = 0; c < seats[r].length; c++) {
                g.setColor(("H" + hold.id).equals(seats[r][c]) ? new Color(Integer.parseInt(color, 16))
                        : seats[r][c] == null ? new Color(0xDDDDDD) : new Color(0x777777));
                g.fillRect(10 + c * 24, 30 + r * 24, 20, 20);
            }
        }
        g.dispose();
        return StandInServer.png(image);
    }

    static Object create(StandInServer server, Store store, Call call) throws Refused {
        Hold hold = store.<Hold>map("holds").get(call.str("ProcessID"));
        if (hold == null || !hold.uid.equals(call.uid())) throw new Refused("Bilietų paieškos laikas baigėsi. Ieškokite bilietų iš naujo.");
        if (!hold.sid.equals(call.str("ShowID")) || !hold.blockId.equals(call.str("BlockID"))
                || hold.presaleId != null && (!hold.presaleId.equals(call.str("PresaleID")) || hold.presaleCodeId != null && !hold.presaleCodeId.equals(call.str("PresaleCode")))) {
            throw new Refused("Užklausa neatitinka rastų bilietų.");
        }
        store.<Hold>map("holds").remove(hold.id);
        JsonNode s = show(store, hold.sid);
        JsonNode block = block(s, hold.blockId);
        String id = String.valueOf(store.nextId());
        ArrayNode tickets = arr();
        String[][] seats = seats(store, s, block);
        for (int[] seat : hold.seats) {
            seats[seat[0]][seat[1]] = "R" + id;
            tickets.add(o("TicketID", id + "0" + tickets.size(), "Row", seat[0] + 1, "Seat", seat[1] + 1,
                    "Price", price(s, block).path("TicketPrice").asDouble(), "Discount", 0.0, "DiscountID", null));
        }
        ObjectNode r = o("ResID", id, "UID", hold.uid, "EID", eventOf(store, hold.sid).path("EID"), "SID", hold.sid,
                "BlockID", hold.blockId, "State", "created", "StatusID", 0, "PresaleID", hold.presaleId,
                "Expires", System.currentTimeMillis() + store.shop().path("ReservationTimeout").asLong() * 1000, "Tickets", tickets);
        store.reservations().put(id, r);
        return order(server, store, r);
    }

    static Object confirm(StandInServer server, Store store, Call call, boolean reserve) throws Refused {
        ObjectNode r = open(store, call);
        if (reserve) {
            r.put("State", "reserved").put("StatusID", 2)
                    .put("Expires", System.currentTimeMillis() + store.shop().path("ReservationDays").asLong() * 86400000L);
        } else if (r.path("State").asText().equals("created")) {
            r.put("State", "confirmed").put("StatusID", 1);
        }
        JsonNode payments = store.shop().path("Payments");
        ArrayNode methods = arr();
        for (JsonNode m : payments.path("Methods")) {
            methods.add(o("PType", m.path("PType"), "ID", m.path("ID"), "Name", m.path("Name"), "PriceTransfer", m.path("PriceTransfer"),
                    "Discount", m.path("Discount"), "Logo", m.hasNonNull("Logo") ? server.imageUrl(m.path("Logo").asText()) : null));
        }
        ObjectNode answer = order(server, store, r);
        answer.set("Payments", o("Payment", methods, "Ptypes", o("PType", payments.path("Types"))));
        answer.set("MinTransferPrice", payments.path("MinTransferPrice"));
        answer.set("MaxTransferPrice", payments.path("MaxTransferPrice"));
        return answer;
    }

    static Object pay(StandInServer server, Store store, Call call) throws Refused {
        ObjectNode r = open(store, call);
        if (r.path("State").asText().equals("created")) throw new Refused("Pirmiausia patvirtinkite užsakymą.");
        JsonNode method = null;
        for (JsonNode m : store.shop().path("Payments").path("Methods")) {
            if (m.path("ID").asText().equals(call.str("PaymentID")) && m.path("PType").asText().equals(call.str("PaymentTypeID"))) method = m;
        }
        if (method == null) throw new Refused("Pasirinktas mokėjimo būdas negalimas.");
        r.put("PaymentID", method.path("ID").asText()).put("Kind", method.path("Kind").asText())
                .put("Fee", method.path("PriceTransfer").asDouble());
        switch (method.path("Kind").asText()) {
            case "web":
                return o("PStatus", 1, "ServiceLink", "http://localhost:" + server.port() + "/pay/" + r.path("ResID").asText());
            case "links":
                r.put("Expires", System.currentTimeMillis() + store.shop().path("ReservationDays").asLong() * 86400000L);
                JsonNode payments = store.shop().path("Payments");
                return o("PStatus", 1, "Links", o("Link", payments.path("Links")), "InfoMessage", payments.path("LinksInfo"));
            default:
                r.put("Nonce", UUID.randomUUID().toString());
                return o("PStatus", 1, "Nonce", r.path("Nonce"), "InAppCode", method.path("InAppCode"));
        }
    }

    /** The payment page: "pay/<id>" shows the order, "pay/<id>/ok" pays it, "pay/<id>/cancel" gives up. */
    static Object payPage(StandInServer server, Store store, Call call) throws Refused {
        String[] parts = call.path.split("/");
        ObjectNode r = store.reservations().get(parts[0]);
        boolean open = r != null && r.path("State").asText().matches("confirmed|reserved") && r.path("Expires").asLong() > System.currentTimeMillis();
        if (parts.length > 1) {
            boolean paid = open && parts[1].equals("ok");
            if (paid) {
                r.put("State", "paid").put("StatusID", 3).remove("Expires");
                for (JsonNode t : r.path("Tickets")) ((ObjectNode) t).put("Barcode", "20" + t.path("TicketID").asText());
                touch(store, r.path("EID").asText());
                ClubGameHandlers.settle(store);
            }
            return Raw.redirect("daldatro://purchase?PSID=" + (paid ? "1101" : "1901") + "&RID=" + parts[0]);
        }
        String link = "<p><a href=\"/pay/" + parts[0];
        String text = !open ? "<p>Užsakymas nerastas arba jo laikas baigėsi.</p>" + link + "/cancel\">Grįžti</a></p>"
                : "<h3>Užsakymas " + parts[0] + "</h3><p>Mokėti: " + money(total(store, r) + r.path("Fee").asDouble()) + " €</p>"
                + link + "/ok\">Apmokėti</a></p>" + link + "/cancel\">Atšaukti</a></p>";
        return new Raw(("<html><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static Object discount(StandInServer server, Store store, Call call, boolean apply) throws Refused {
        ObjectNode r = open(store, call);
        JsonNode d = null;
        for (JsonNode x : show(store, r.path("SID").asText()).path("Discounts")) {
            if (x.path("DiscountID").asText().equals(call.str("DiscountID"))) d = x;
        }
        if (d == null) throw new Refused("Nuolaida nerasta.");
        String id = d.path("DiscountID").asText();
        if (!apply) {
            for (JsonNode t : r.path("Tickets")) {
                if (id.equals(t.path("DiscountID").asText())) ((ObjectNode) t).put("Discount", 0.0).putNull("DiscountID");
            }
            return order(server, store, r);
        }
        int count = call.integer("TicketCount", 0), used = 0;
        if (d.path("LoyaltyClubID").asInt() > 0 && !store.clubIds(r.path("UID").asText()).contains(d.path("LoyaltyClubID").asInt())) {
            throw new Refused("Ši nuolaida skirta tik lojalumo klubo nariams.");
        }
        if (d.hasNonNull("Code") && !d.path("Code").asText().equalsIgnoreCase(String.valueOf(call.str("DiscountCardNo")).trim())) {
            throw new Refused("Neteisingas nuolaidos kodas.");
        }
        List<ObjectNode> free = new ArrayList<>();
        JsonNode block = block(show(store, r.path("SID").asText()), r.path("BlockID").asText());
        for (JsonNode t : r.path("Tickets")) {
            if (id.equals(t.path("DiscountID").asText())) used++;
            else if (t.path("DiscountID").isNull() && (!d.hasNonNull("PricingClassID") || d.path("PricingClassID").asText().equals(block.path("PricingClassID").asText()))) free.add((ObjectNode) t);
        }
        if (count < d.path("MinTix").asInt(1) || used + count > d.path("MaxTix").asInt()) {
            throw new Refused("Šią nuolaidą galima taikyti " + d.path("MinTix").asInt(1) + "–" + d.path("MaxTix").asInt() + " bilietams.");
        }
        if (count > free.size()) throw new Refused("Nepakanka bilietų, kuriems galima taikyti šią nuolaidą.");
        for (ObjectNode t : free.subList(0, count)) {
            double price = t.path("Price").asDouble(), value = d.path("DiscountValue").asDouble();
            t.put("DiscountID", id).put("Discount", d.path("DiscountSymbol").asText().equals("%") ? price * value / 100 : Math.min(price, value));
        }
        return order(server, store, r);
    }

    /** The order as PurchaseCreateOrderResponse reads it; one without SID is a club membership (see ClubGameHandlers). */
    static ObjectNode order(StandInServer server, Store store, ObjectNode r) throws Refused {
        boolean club = !r.has("SID");
        JsonNode s = club ? r : show(store, r.path("SID").asText());
        JsonNode e = club ? o("Name", r.path("Caption"), "Img", "club") : eventOf(store, r.path("SID").asText());
        JsonNode block = club ? o("Caption", r.path("Caption")) : block(s, r.path("BlockID").asText());
        ArrayNode discounts = arr(), tickets = arr();
        for (JsonNode d : s.path("Discounts")) {
            ObjectNode discount = ((ObjectNode) d.deepCopy()).without(List.of("Code", "Logo"));
            discounts.add(discount.put("LogoPath", server.imageUrl(d.path("Logo").asText())));
        }
        JsonNode fees = s.path("Fees");
        for (JsonNode t : r.path("Tickets")) {
            tickets.add(o("TicketID", t.path("TicketID"), "ShowID", s.path("SID"), "PricingClassID", block.path("PricingClassID").asText(),
                    "Discount", money(t.path("Discount").asDouble()), "DiscountID", t.path("DiscountID"), "Price", money(t.path("Price").asDouble()),
                    "PriceDelivery", fees.path("PriceDelivery").asText("0.00"), "PriceBO", fees.path("PriceBO").asText("0.00"),
                    "DateTimeStart", s.path("StartTime"), "SectorCaption", block.path("Caption"), "RowCaption", t.path("Row").asText(),
                    "SeatCaption", t.path("Seat").asText(), "SectorTypeCaption", block.path("SectorType")));
        }
        long left = Math.max(0, r.path("Expires").asLong(System.currentTimeMillis()) - System.currentTimeMillis()) / 1000;
        return o("Discounts", o("Discount", discounts), "Extras", o("Extra", List.of()), "Tickets", o("Tix", tickets),
                "ResInfo", o("ReservationID", r.path("ResID"), "ReservationPrice", money(total(store, r)), "ReservationTimeout", left),
                "Show", o("ShowID", s.path("SID"), "EventID", e.path("EID"), "Name", name(e, s), "StartTime", s.path("StartTime"),
                        "Logo", server.imageUrl(e.path("Img").asText())));
    }

    static Object history(StandInServer server, Store store, Call call) throws Refused {
        if (call.uid() == null) throw new Refused("Prisijunkite.");
        ArrayNode list = arr();
        List<ObjectNode> own = new ArrayList<>();
        for (ObjectNode r : store.reservations().values()) {
            if (r.path("UID").asText().equals(call.uid()) && r.path("State").asText().matches("confirmed|reserved|paid|expired")
                    && (call.integer("Method", 0) != 1 || r.path("ResID").asText().equals(call.str("ReservationID")))) own.add(0, r);
        }
        String now = now();
        for (ObjectNode r : own) {
            if (!r.has("SID")) continue;
            JsonNode s = show(store, r.path("SID").asText());
            JsonNode e = eventOf(store, r.path("SID").asText());
            JsonNode block = block(s, r.path("BlockID").asText());
            JsonNode arena = arena(store, s);
            boolean ended = s.path("EndTime").asText().compareTo(now) < 0;
            int status = ended && r.path("StatusID").asInt() == 3 ? -2 : r.path("StatusID").asInt();
            double taxes = s.path("Fees").path("PriceBO").asDouble() + s.path("Fees").path("PriceDelivery").asDouble();
            ArrayNode tickets = arr();
            for (JsonNode t : r.path("Tickets")) {
                tickets.add(o("Sector", block.path("Caption"), "SectorType", block.path("SectorType"), "Row", t.path("Row").asText(),
                        "Seat", t.path("Seat").asText(), "Price", t.path("Price"), "Discount", t.path("Discount"), "Taxes", taxes,
                        "TotalPrice", t.path("Price").asDouble() - t.path("Discount").asDouble() + taxes, "Currency", "EUR",
                        "Barcode", t.path("Barcode"), "SID", r.path("SID"), "EID", r.path("EID"), "TicketID", t.path("TicketID")));
            }
            boolean payable = r.path("State").asText().matches("confirmed|reserved");
            list.add(o("StartTime", s.path("StartTime"), "EndTime", s.path("EndTime"),
                    "ExpDate", payable ? format(r.path("Expires").asLong(), LOCAL_ZONE) : null,
                    "ResID", r.path("ResID"), "SID", r.path("SID"), "EID", r.path("EID").asInt(), "Price", money(total(store, r) + r.path("Fee").asDouble()),
                    "ResPrice", total(store, r), "StatusID", status, "StatusLabel", store.shop().path("ReservationLabels").path(String.valueOf(status)), "EventUrl", server.imageUrl(e.path("Img").asText()),
                    "TicketCount", tickets.size(), "FBEventID", r.path("EID"), "EventName", name(e, s),
                    "Link", "links".equals(r.path("Kind").asText()) && payable ? store.shop().path("Payments").path("Links") : List.of(),
                    "DeliveryTypeID", 1, "CanBePrinted", status == 3 ? 1 : 0, "CanBePaid", payable ? 1 : 0,
                    "Arena", arena.path("Name"), "City", cityName(store, s), "Lat", arena.path("Lat"), "Long", arena.path("Long"),
                    "EventTypeID", e.path("CaID").asInt(), "Ticket", tickets));
        }
        return o("Reservation", list, "PageNo", 1, "PageCount", 1, "TKClubMember", store.clubIds(call.uid()).isEmpty() ? 0 : 1);
    }

    static Object send(Store store, Call call) throws Refused {
        String email = call.str("Email");
        if (email == null || !email.contains("@")) throw new Refused("Neteisingas el. pašto adresas.");
        List<String> sent = new ArrayList<>();
        for (ObjectNode r : store.reservations().values()) {
            if (!r.path("UID").asText().equals(call.uid()) || r.path("StatusID").asInt() != 3) continue;
            for (JsonNode t : r.path("Tickets")) {
                if (r.path("ResID").asText().equals(call.str("ReservationID")) || t.path("TicketID").asText().equals(call.str("TicketID"))) {
                    sent.add(t.path("TicketID").asText());
                }
            }
        }
        if (sent.isEmpty()) throw new Refused("Apmokėtų bilietų nerasta.");
        store.list("mails").add(email + ": " + sent);
        return o("Message", "Bilietai (" + sent.size() + ") išsiųsti adresu " + email + ".");
    }

    /** The caller's reservation that is not yet paid nor ended. */
    static ObjectNode open(Store store, Call call) throws Refused {
        ObjectNode r = reservation(store, call);
        if (r.path("State").asText().equals("paid")) throw new Refused("Užsakymas jau apmokėtas.");
        if (!r.path("State").asText().matches("created|confirmed|reserved")) throw new Refused("Užsakymo laikas baigėsi.");
        return r;
    }

    static ObjectNode reservation(Store store, Call call) throws Refused {
        ObjectNode r = store.reservations().get(call.str("ReservationID"));
        if (r == null || call.uid() != null && !call.uid().equals(r.path("UID").asText())) throw new Refused("Užsakymas nerastas.");
        return r;
    }

    /** Ticket prices less discounts plus the show's fees; the payment fee is not included. */
    static double total(Store store, JsonNode r) throws Refused {
        JsonNode fees = r.has("SID") ? show(store, r.path("SID").asText()).path("Fees") : r.path("Fees");
        double sum = 0;
        for (JsonNode t : r.path("Tickets")) {
            sum += t.path("Price").asDouble() - t.path("Discount").asDouble() + fees.path("PriceBO").asDouble() + fees.path("PriceDelivery").asDouble();
        }
        return sum;
    }

    /** Ends a reservation that is not paid: its seats become free. */
    static void end(Store store, ObjectNode r, String state, int statusId) {
        r.put("State", state).put("StatusID", statusId);
        free(store, "R" + r.path("ResID").asText());
    }

    static boolean release(Store store, Hold hold) {
        if (hold != null) free(store, "H" + hold.id);
        return true;
    }

    private static void free(Store store, String owner) {
        for (String[][] seats : store.<String[][]>map("seats").values()) {
            for (String[] row : seats) for (int c = 0; c < row.length; c++) if (owner.equals(row[c])) row[c] = null;
        }
    }

    /** The block's seats by row: null free, "sold", "H<process>" held or "R<reservation>" reserved. */
    static String[][] seats(Store store, JsonNode s, JsonNode block) {
        return store.<String[][]>map("seats").computeIfAbsent(s.path("SID").asText() + "/" + block.path("BlockID").asText(), k -> {
            String[][] seats = new String[block.path("Rows").asInt()][block.path("Seats").asInt()];
            for (JsonNode sold : block.path("Sold")) {
                String[] rs = sold.asText().split("-");
                seats[Integer.parseInt(rs[0]) - 1][Integer.parseInt(rs[1]) - 1] = "sold";
            }
            return seats;
        });
    }

    static int freeSeats(Store store, JsonNode s) {
        int free = 0;
        for (JsonNode b : s.path("Blocks")) {
            for (String[] row : seats(store, s, b)) for (String seat : row) if (seat == null) free++;
        }
        return free;
    }

    static JsonNode block(JsonNode s, String blockId) throws Refused {
        for (JsonNode b : s.path("Blocks")) if (b.path("BlockID").asText().equals(blockId)) return b;
        throw new Refused("Sektorius nerastas.");
    }

    static JsonNode price(JsonNode s, JsonNode block) {
        for (JsonNode p : s.path("Prices")) if (p.path("PricingClassID").asInt() == block.path("PricingClassID").asInt()) return p;
        return Store.JSON.createObjectNode();
    }

    static String name(JsonNode e, JsonNode s) {
        return e.path("Name").asText() + (s.hasNonNull("ShowName") ? " " + s.path("ShowName").asText() : "");
    }

    static Raw bson(JsonNode document) throws Refused {
        try {
            return new Raw(BSON.writeValueAsBytes(document), "application/bson");
        } catch (IOException e) {
            throw new Refused(e.getMessage());
        }
    }
}
