// Stand-in for the app's server (test code): logins (own and Facebook), registration, password
// reset, the user's profile, phone, notification settings and tokens, countries, cities and the
// inbox, on the users of standin/account-data.json.
package standin.server;

import static standin.server.ShopHandlers.o;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A user is an object of "Users": UID, Email and Password (own account), FBUserID and FBEmail
 * (Facebook), the profile fields as User/Info answers them, Points (game) and LoyaltyClub
 * [{LoyaltyClubID, Caption, EndTime}]. Sent mails and SMS go to the lists "mails" and "sms".
 */
public class AccountHandlers {
    static final SecureRandom RANDOM = new SecureRandom();
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    public static void register(StandInServer server, Store store) {
        JsonNode data = store.account();
        api(server, store, "Login/Daldatro", call -> login(store, password(store, call)));
        api(server, store, "Login/FBWithDaldatro/Connect", call -> {
            ObjectNode u = password(store, call);
            connect(store, u, facebookId(store, call));
            return login(store, u);
        });
        api(server, store, "Login/FB", call -> {
            String fbId = facebookId(store, call);
            ObjectNode u = find(store, "FBUserID", fbId);
            if (u == null) {
                u = o("UID", String.valueOf(store.nextId()), "FBUserID", fbId, "FBEmail", call.str("Email"), "FirstName", call.str("FirstName"),
                        "LastName", call.str("LastName"), "Gender", 0, "Points", data.path("NewUserPoints").asInt(), "LoyaltyClub", List.of());
                users(store).add(u);
            }
            if (call.str("Email") != null) u.put("FBEmail", call.str("Email"));
            return facebookLogin(u);
        });
        api(server, store, "Login/DaldatroWithFB/Connect", call -> {
            ObjectNode u = find(store, "UID", call.str("UserID"));
            if (u == null || !u.has("Password") || call.uid() != null && !call.uid().equals(call.str("UserID"))) {
                throw new Refused("Paskyra nerasta.");
            }
            connect(store, u, facebookId(store, call));
            if (call.str("Email") != null) u.put("FBEmail", call.str("Email"));
            return facebookLogin(u);
        });
        api(server, store, "Login/Register", call -> {
            String email = call.str("Email"), pass = call.str("Password");
            if (email == null || call.str("FirstName") == null || call.str("LastName") == null || pass == null) {
                throw new Refused("Užpildykite visus laukus.");
            }
            if (!email.trim().matches(EMAIL)) throw new Refused("Neteisingas el. pašto adresas.");
            if (pass.length() < 6) throw new Refused("Slaptažodis turi būti ne trumpesnis nei 6 simboliai.");
            if (find(store, "Email", email.trim()) != null) throw new Refused("Šis el. pašto adresas jau užregistruotas.");
            users(store).add(o("UID", String.valueOf(store.nextId()), "Email", email.trim(), "Password", pass, "FirstName", call.str("FirstName"),
                    "LastName", call.str("LastName"), "Gender", 0, "GetNews", call.integer("GetNews", 0), "SpecialOffer", call.integer("GetNews", 0),
                    "ShowOffer", 1, "Points", data.path("NewUserPoints").asInt(), "LoyaltyClub", List.of()));
            return o("Message", "Registracija sėkminga. Dabar galite prisijungti.");
        });
        api(server, store, "Login/Password/Reset", call -> {
            ObjectNode u = call.str("Email") == null ? null : find(store, "Email", call.str("Email").trim());
            if (u == null || !u.has("Password")) throw new Refused("Vartotojas su tokiu el. pašto adresu nerastas.");
            String pass = code(8, "abcdefghijkmnpqrstuvwxyz23456789");
            u.put("Password", pass);
            send(store, "mails", u.path("Email").asText(), "Naujas slaptažodis: " + pass);
            return o("Message", "Naujas slaptažodis išsiųstas adresu " + u.path("Email").asText() + ".");
        });
        api(server, store, "User/Info", call -> info(store, me(store, call)));
        api(server, store, "User/Info/Save", call -> {
            ObjectNode u = me(store, call);
            if (call.root.has("Password")) {
                String pass = call.str("Password");
                if (u.has("Password") && !u.path("Password").asText().equals(call.str("OldPassword"))) {
                    throw new Refused("Neteisingas dabartinis slaptažodis.");
                }
                if (pass == null || pass.length() < 6) throw new Refused("Slaptažodis turi būti ne trumpesnis nei 6 simboliai.");
                u.put("Password", pass);
                return o("Message", "Slaptažodis pakeistas.");
            }
            save(store, u, call);
            return o("Message", "Duomenys išsaugoti.");
        });
        api(server, store, "User/Code/Create", call -> {
            ObjectNode u = me(store, call);
            String phone = call.str("PhoneNo");
            if (phone == null || !phone.replace(" ", "").matches("\\+?\\d{8,15}")) throw new Refused("Neteisingas telefono numeris.");
            String code = code(4, "0123456789");
            store.<String[]>map("phoneCodes").put(u.path("UID").asText(), new String[]{phone.replace(" ", ""), code});
            send(store, "sms", phone, "Patvirtinimo kodas: " + code);
            return null;
        });
        api(server, store, "User/Phone/Change", call -> {
            ObjectNode u = me(store, call);
            String[] pending = store.<String[]>map("phoneCodes").get(u.path("UID").asText());
            String phone = call.str("PhoneNo") == null ? "" : call.str("PhoneNo").replace(" ", "");
            if (pending == null || !pending[0].equals(phone) || !pending[1].equals(call.str("Code"))) {
                throw new Refused("Neteisingas patvirtinimo kodas.");
            }
            store.map("phoneCodes").remove(u.path("UID").asText());
            u.put("PhoneNo", phone).put("PhoneActivated", 1);
            return null;
        });
        api(server, store, "User/NotificationSettings", call -> {
            ObjectNode u = me(store, call);
            return o("SpecialOffer", u.path("SpecialOffer").asInt(), "ShowOffer", u.path("ShowOffer").asInt());
        });
        api(server, store, "User/NotificationSettings/Save", call -> {
            ObjectNode u = me(store, call);
            for (String flag : new String[]{"SpecialOffer", "ShowOffer"}) {
                if (call.str(flag) != null) u.put(flag, call.integer(flag, 0) == 1 ? 1 : 0);
            }
            return null;
        });
        api(server, store, "User/DeviceToken/Save", call -> {
            if (call.str("DeviceToken") == null) throw new Refused("Nėra įrenginio žymės.");
            store.map("deviceTokens").put(call.str("DeviceToken"), call.uid() == null ? "" : call.uid());
            return null;
        });
        api(server, store, "User/AccessToken/Update", call -> {
            ObjectNode u = me(store, call);
            if (!u.has("FBUserID") || !u.path("FBUserID").asText().equals(data.path("FacebookTokens").path(String.valueOf(call.str("AccessToken"))).asText())) {
                throw new Refused("Facebook prieigos raktas netinka.");
            }
            u.put("AccessToken", call.str("AccessToken"));
            return null;
        });
        api(server, store, "User/Countries", call -> o("Country", data.path("Countries")));
        api(server, store, "User/Cities", call -> o("City", data.path("Cities")));
        api(server, store, "Event/Messages", call -> {
            List<JsonNode> list = new ArrayList<>();
            for (JsonNode m : data.path("Messages")) {
                if (!m.has("UID") || m.path("UID").asText().equals(call.uid())) list.add(((ObjectNode) m.deepCopy()).without("UID"));
            }
            list.sort((a, b) -> b.path("Date").asText().compareTo(a.path("Date").asText()));
            return o("Message", list);
        });
    }

    /** Registers a handler at api/path; handlers run one at a time. */
    static void api(StandInServer server, Store store, String path, Handler h) {
        server.handle("api", path, call -> {
            synchronized (store) {
                return h.answer(call);
            }
        });
    }

    static ArrayNode users(Store store) {
        return (ArrayNode) store.account().path("Users");
    }

    /** The user whose field has this value (e-mails compared without case), or null. */
    static ObjectNode find(Store store, String field, String value) {
        for (JsonNode u : users(store)) {
            if (value != null && u.path(field).asText().equalsIgnoreCase(value)) return (ObjectNode) u;
        }
        return null;
    }

    /** The calling user (the UID base parameter). */
    static ObjectNode me(Store store, Call call) throws Refused {
        ObjectNode u = find(store, "UID", call.uid());
        if (u == null) throw new Refused("Prisijunkite.");
        return u;
    }

    private static ObjectNode password(Store store, Call call) throws Refused {
        if (call.str("LoginText") == null || call.str("Password") == null) throw new Refused("Įveskite el. pašto adresą ir slaptažodį.");
        ObjectNode u = find(store, "Email", call.str("LoginText").trim());
        if (u == null || !call.str("Password").equals(u.path("Password").asText(null))) {
            throw new Refused("Neteisingas el. pašto adresas arba slaptažodis.");
        }
        return u;
    }

    /** The Facebook user id the access token belongs to; it must be the one sent. */
    private static String facebookId(Store store, Call call) throws Refused {
        String id = store.account().path("FacebookTokens").path(String.valueOf(call.str("AccessToken"))).asText(null);
        if (id == null || !id.equals(call.str("FBUserID"))) throw new Refused("Nepavyko patvirtinti Facebook paskyros.");
        return id;
    }

    /** Links the Facebook id to the user; a Facebook-only account with it is merged into the user. */
    private static void connect(Store store, ObjectNode u, String fbId) throws Refused {
        if (u.has("FBUserID") && !u.path("FBUserID").asText().equals(fbId)) throw new Refused("Paskyra jau susieta su kita Facebook paskyra.");
        ObjectNode other = find(store, "FBUserID", fbId);
        if (other != null && other != u) {
            if (other.has("Password")) throw new Refused("Ši Facebook paskyra jau susieta su kita paskyra.");
            u.put("Points", u.path("Points").asInt() + other.path("Points").asInt()).put("FBEmail", other.path("FBEmail").asText(null));
            for (JsonNode club : other.path("LoyaltyClub")) ((ArrayNode) u.withArray("LoyaltyClub")).add(club);
            for (ObjectNode photo : store.<ObjectNode>list("photos")) {
                if (photo.path("UID").asText().equals(other.path("UID").asText())) photo.put("UID", u.path("UID").asText());
            }
            for (int i = 0; i < users(store).size(); i++) if (users(store).get(i) == other) users(store).remove(i);
        }
        u.put("FBUserID", fbId);
    }

    private static ObjectNode login(Store store, ObjectNode u) {
        ObjectNode answer = o("UserID", u.path("UID"), "DaldatroEmail", u.path("Email"), "FBUserID", u.path("FBUserID").asText(null),
                "FBEmail", u.path("FBEmail").asText(null), "FirstAppLogin", u.path("AppLogin").asBoolean() ? 0 : 1);
        u.put("AppLogin", true);
        return answer;
    }

    private static ObjectNode facebookLogin(ObjectNode u) {
        return o("UserID", u.path("UID"), "FBUserID", u.path("FBUserID"), "FBEmail", u.path("FBEmail").asText(null),
                "DaldatroEmail", u.path("Email").asText(null), "FBOnly", u.has("Password") ? 0 : 1);
    }

    static ObjectNode info(Store store, ObjectNode u) {
        ClubGameHandlers.settle(store);
        JsonNode country = entry(store, "Countries", "CountryID", u.path("CountryID").asText());
        JsonNode city = entry(store, "Cities", "CityID", u.path("CityID").asText());
        return o("FirstName", u.path("FirstName"), "LastName", u.path("LastName"), "Gender", u.path("Gender").asInt(),
                "Address", u.path("Address"), "PostCode", u.path("PostCode"), "PhoneNo", u.path("PhoneNo"),
                "Email", u.has("Email") ? u.path("Email") : u.path("FBEmail"), "CountryID", u.path("CountryID"), "Country", country.path("Name"),
                "CityID", u.path("CityID"), "City", city.path("Name"), "GetNews", u.path("GetNews").asInt(),
                "EmailActivated", u.path("EmailActivated").asInt(), "PhoneActivated", u.path("PhoneActivated").asInt(),
                "BirthDate", u.path("BirthDate"), "LoyaltyClub", u.path("LoyaltyClub"));
    }

    private static JsonNode entry(Store store, String list, String field, String value) {
        for (JsonNode x : store.account().path(list)) if (x.path(field).asText().equals(value)) return x;
        return Store.JSON.createObjectNode();
    }

    /** Saves the sent profile fields; a field left out stays as it was. */
    private static void save(Store store, ObjectNode u, Call call) throws Refused {
        for (String name : new String[]{"FirstName", "LastName"}) {
            if (call.root.has(name) && call.str(name) == null) throw new Refused("Vardas ir pavardė negali būti tušti.");
        }
        String country = call.root.has("CountryID") ? call.str("CountryID") : u.path("CountryID").asText(null);
        if (country != null && entry(store, "Countries", "CountryID", country).isEmpty()) throw new Refused("Šalis nerasta.");
        if (call.str("CityID") != null && !entry(store, "Cities", "CityID", call.str("CityID")).path("CountryID").asText().equals(country)) {
            throw new Refused("Miestas nepriklauso pasirinktai šaliai.");
        }
        String birth = call.str("BirthDate");
        if (birth != null && !birth.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Refused("Neteisinga gimimo data.");
        int gender = call.integer("Gender", u.path("Gender").asInt());
        if (gender < 0 || gender > 2) throw new Refused("Neteisinga lytis.");
        for (String name : new String[]{"FirstName", "LastName", "CountryID", "CityID", "Address", "PostCode"}) {
            if (call.root.has(name)) u.put(name, call.root.path(name).asText());
        }
        u.put("Gender", gender);
        if (birth != null) u.put("BirthDate", birth + "T00:00:00");
    }

    static String code(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }

    /** Records a mail or SMS the real server would send. */
    static void send(Store store, String list, String to, String text) {
        store.<Map<String, String>>list(list).add(Map.of("To", to, "Text", text));
        System.out.println("Stand-in " + list + " to " + to + ": " + text);
    }
}
