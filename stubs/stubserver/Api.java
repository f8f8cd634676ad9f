// Stand-in for the app's API server, which can't be had here: the calls under /android/user and
// the state they keep (users, profiles, avatars, wishes, support messages, ratings, GCM tokens,
// GPS pings, banner clicks), answered from the seed plus what the users did.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One server state. Replies are maps for {@link Json#write}; their strings may hold "{base}",
 * which the caller replaces with the server's base URL. Every reply carries "status" (1 = done)
 * and "error" (0, or the code the app's request task forwards), plus "error_msg" on failure.
 */
final class Api {

    private static final String NO_AVATAR = "{base}/images/avatar_none.png";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Object> seed;
    private final List<String> interestLabels = new ArrayList<String>();
    private final List<Map<String, String>> users = new ArrayList<Map<String, String>>();
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    private final Map<Integer, String> tokens = new LinkedHashMap<Integer, String>();
    private final List<Map<String, String>> pings = new ArrayList<Map<String, String>>();
    private final Map<Integer, Integer> bannerClicks = new LinkedHashMap<Integer, Integer>();
    private final List<Map<String, String>> supportMessages = new ArrayList<Map<String, String>>();
    /** "userId:partnerId" of every rating given, for the repeat check. */
    private final Set<String> rated = new HashSet<String>();
    private int avatarCount;

    @SuppressWarnings("unchecked")
    Api(Map<String, Object> seed) {
        this.seed = seed;
        for (Object o : (List<Object>) seed.get("interest_labels")) {
            interestLabels.add(str(o));
        }
        for (Object o : (List<Object>) seed.get("users")) {
            Map<String, String> u = new LinkedHashMap<String, String>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                u.put(e.getKey(), str(e.getValue()));
            }
            users.add(u);
        }
    }

    // ---------------------------------------------------------------- read views for tests

    synchronized Map<Integer, String> tokens() {
        return Collections.unmodifiableMap(new LinkedHashMap<Integer, String>(tokens));
    }

    synchronized List<Map<String, String>> pings() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(pings));
    }

    synchronized Map<Integer, Integer> bannerClicks() {
        return Collections.unmodifiableMap(new LinkedHashMap<Integer, Integer>(bannerClicks));
    }

    synchronized List<Map<String, String>> supportMessages() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(supportMessages));
    }

    synchronized byte[] avatar(String path) {
        return avatars.get(path);
    }

    synchronized String[] firstUserLogin() {
        Map<String, String> u = users.get(0);
        return new String[] {u.get("phone"), u.get("password")};
    }

    // ---------------------------------------------------------------- dispatch

    /** A GET call: endpoint name and the decoded path segments after it. */
    synchronized Map<String, Object> call(String endpoint, List<String> s) {
        if ("login".equals(endpoint)) {
            return login(params(s, "login", "password", "platform_id"));
        } else if ("registration".equals(endpoint)) {
            return registration(params(s, "platform_id", "phone", "firstname", "lastname", "middlename",
                    "email", "birthday", "country_id", "region_id", "city_id", "sex", "marital_status",
                    "has_children", "is_auto", "social_network", "mobile_operator", "social_status",
                    "freq_travel", "kitchen", "interests", "password", "identification_number", "resident"));
        } else if ("update".equals(endpoint)) {
            return update(params(s, "user_id", "key", "platform_id", "phone", "firstname", "lastname",
                    "middlename", "email", "birthday", "country_id", "region_id", "city_id", "sex",
                    "marital_status", "has_children", "is_auto", "social_network", "mobile_operator",
                    "social_status", "freq_travel", "kitchen", "interests", "old_password", "password"));
        } else if ("sync".equals(endpoint)) {
            return sync(params(s, "user_id", "key", "updatetime", "platform_id"));
        } else if ("token".equals(endpoint)) {
            return token(params(s, "user_id", "key", "platform_id", "token"));
        } else if ("contact".equals(endpoint)) {
            return contact(params(s, "user_id", "key", "platform_id", "text", "subject"));
        } else if ("rating".equals(endpoint)) {
            return rating(params(s, "user_id", "key", "platform_id", "partner_id", "rating", "comment"));
        } else if ("wishlist".equals(endpoint)) {
            return wishAdd(params(s, "user_id", "key", "platform_id", "category_id", "subcategory_id",
                    "from_date", "to_date", "product_name"));
        } else if ("updateWishlist".equals(endpoint)) {
            return wishUpdate(params(s, "user_id", "key", "platform_id", "from_date", "to_date",
                    "category_id", "subcategory_id", "product_name", "wish_id"));
        } else if ("deleteWishlist".equals(endpoint)) {
            return wishDelete(params(s, "user_id", "key", "platform_id", "wish_id"));
        } else if ("advertisingStatistic".equals(endpoint)) {
            return advertising(params(s, "user_id", "key", "platform_id", "advertising_id"));
        }
        return fail(1, "unknown method " + endpoint);
    }

    /**
     * Name/value pairs in the order the app writes them. A value runs up to the next expected
     * name, so free text holding "/" stays whole. Falls back to plain pairs; null if a name is
     * missing.
     */
    static Map<String, String> params(List<String> s, String... keys) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        int i = 0;
        for (int k = 0; k < keys.length; k++) {
            if (i >= s.size() || !s.get(i).equals(keys[k])) {
                return pairs(s, keys);
            }
            int end = s.size();
            if (k + 1 < keys.length) {
                end = -1;
                for (int j = i + 2; j < s.size(); j++) {
                    if (s.get(j).equals(keys[k + 1])) {
                        end = j;
                        break;
                    }
                }
                if (end < 0) {
                    return pairs(s, keys);
                }
            }
            StringBuilder v = new StringBuilder();
            for (int j = i + 1; j < end; j++) {
                if (j > i + 1) {
                    v.append('/');
                }
                v.append(s.get(j));
            }
            out.put(keys[k], v.toString());
            i = end;
        }
        return out;
    }

    private static Map<String, String> pairs(List<String> s, String... keys) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (int i = 0; i < s.size(); i += 2) {
            out.put(s.get(i), i + 1 < s.size() ? s.get(i + 1) : "");
        }
        for (String k : keys) {
            if (!out.containsKey(k)) {
                return null;
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- replies

    static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("status", 1);
        r.put("error", 0);
        return r;
    }

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("status", 0);
        r.put("error", code);
        r.put("error_msg", message);
        return r;
    }

    private Map<String, String> userById(String id) {
        for (Map<String, String> u : users) {
            if (u.get("id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, String> userBy(String field, String value, Map<String, String> except) {
        for (Map<String, String> u : users) {
            if (u != except && u.get(field).equalsIgnoreCase(value)) {
                return u;
            }
        }
        return null;
    }

    /** Platform, user and key check with the codes of the calling task; null when all is right. */
    private Map<String, Object> check(Map<String, String> p, int notFound, int wrongKey, int badPlatform) {
        if (p == null) {
            return fail(1, "not params");
        }
        if (!"2".equals(p.get("platform_id"))) {
            return fail(badPlatform, "platform not supported");
        }
        Map<String, String> u = userById(p.get("user_id"));
        if (u == null) {
            return fail(notFound, "user not found");
        }
        if (!u.get("key").equals(p.get("key"))) {
            return fail(wrongKey, "password not correct");
        }
        return null;
    }

    private static String name(Map<String, String> u) {
        return (u.get("firstname") + " " + u.get("lastname")).trim();
    }

    private static String logo(Map<String, String> u) {
        String logo = u.get("logo");
        return logo == null || logo.isEmpty() ? NO_AVATAR : logo;
    }

    // ---------------------------------------------------------------- login and registration

    private Map<String, Object> login(Map<String, String> p) {
        if (p == null) {
            return fail(1, "not params");
        }
        if (!"2".equals(p.get("platform_id"))) {
            return fail(3, "platform not supported");
        }
        Map<String, String> u = userBy("phone", phone(p.get("login")), null);
        if (u == null) {
            return fail(2, "user not found");
        }
        if (!u.get("password").equals(p.get("password"))) {
            return fail(4, "password not correct");
        }
        Map<String, Object> r = ok();
        r.put("name", name(u));
        r.put("user_id", Integer.parseInt(u.get("id")));
        r.put("key", u.get("key"));
        r.put("card_number", u.get("card_number"));
        r.put("balance", u.get("balance"));
        r.put("balance_available", u.get("balance_available"));
        r.put("logo", logo(u));
        return r;
    }

    private Map<String, Object> registration(Map<String, String> p) {
        if (p == null) {
            return fail(1, "not params");
        }
        if (!"2".equals(p.get("platform_id"))) {
            return fail(2, "platform not supported");
        }
        String phone = phone(p.get("phone"));
        if (phone.isEmpty()) {
            return fail(41, "no phone");
        }
        Map<String, Object> bad = phoneFault(phone, null);
        if (bad != null) {
            return bad;
        }
        if (p.get("firstname").trim().isEmpty()) {
            return fail(31, "no first name");
        }
        if (p.get("lastname").trim().isEmpty()) {
            return fail(32, "no last name");
        }
        if (p.get("middlename").trim().isEmpty()) {
            return fail(33, "no middle name");
        }
        String email = p.get("email").trim();
        if (email.isEmpty()) {
            return fail(51, "no e-mail");
        }
        bad = emailFault(email, null);
        if (bad != null) {
            return bad;
        }
        int[] birthday = birthday(p.get("birthday"));
        if (birthday == null) {
            return fail(60, "no birthday");
        }
        if (num(p.get("country_id")) <= 0) {
            return fail(201, "country not found");
        }
        if (num(p.get("region_id")) <= 0) {
            return fail(202, "region not found");
        }
        if (num(p.get("city_id")) <= 0) {
            return fail(203, "city not found");
        }
        if (!oneOrTwo(p.get("sex"))) {
            return fail(80, "sex not valid");
        }
        if (!oneOrTwo(p.get("marital_status"))) {
            return fail(90, "no marital status");
        }
        if (!oneOrTwo(p.get("has_children"))) {
            return fail(100, "no children answer");
        }
        if (!oneOrTwo(p.get("is_auto"))) {
            return fail(110, "no car answer");
        }
        if (p.get("social_network").isEmpty()) {
            return fail(120, "no social network");
        }
        if (p.get("mobile_operator").isEmpty()) {
            return fail(130, "no mobile operator");
        }
        if (num(p.get("kitchen")) < 0) {
            return fail(140, "no kitchen");
        }
        if (!p.get("interests").matches("[0-9]+(,[0-9]+)*")) {
            return fail(150, "no interests");
        }
        String password = p.get("password");
        if (password.isEmpty()) {
            return fail(160, "no password");
        }
        if (password.length() < 6) {
            return fail(161, "password too short");
        }
        String idNumber = p.get("identification_number").trim();
        if (idNumber.isEmpty()) {
            return fail(170, "no identification number");
        }
        if (!idNumber.matches("[A-Za-z0-9]+")) {
            return fail(171, "identification number not valid");
        }
        if (idNumber.length() < 8 || idNumber.length() > 14) {
            return fail(172, "identification number length");
        }
        if (userBy("identification_number", idNumber, null) != null) {
            return fail(173, "identification number is busy");
        }

        int id = 0;
        for (Map<String, String> u : users) {
            id = Math.max(id, Integer.parseInt(u.get("id")));
        }
        id++;
        byte[] keyBytes = new byte[16];
        RANDOM.nextBytes(keyBytes);
        StringBuilder key = new StringBuilder();
        for (byte b : keyBytes) {
            key.append(String.format("%02x", b & 0xff));
        }
        Map<String, String> u = new LinkedHashMap<String, String>();
        u.put("id", String.valueOf(id));
        u.put("phone", phone);
        u.put("password", password);
        u.put("key", key.toString());
        u.put("card_number", String.format("9000%08d", id));
        u.put("balance", "0.00");
        u.put("balance_available", "0.00");
        u.put("logo", "");
        u.put("email", email);
        u.put("country_id", String.valueOf(num(p.get("country_id"))));
        u.put("region_id", String.valueOf(num(p.get("region_id"))));
        u.put("city_id", String.valueOf(num(p.get("city_id"))));
        u.put("firstname", p.get("firstname").trim());
        u.put("lastname", p.get("lastname").trim());
        u.put("middlename", p.get("middlename").trim());
        u.put("sex", p.get("sex"));
        u.put("marital_status", p.get("marital_status"));
        u.put("is_auto", p.get("is_auto"));
        u.put("social_network", p.get("social_network"));
        u.put("mobile_operator", p.get("mobile_operator"));
        u.put("birth_day", String.valueOf(birthday[0]));
        u.put("birth_month", String.valueOf(birthday[1]));
        u.put("birth_year", String.valueOf(birthday[2]));
        u.put("has_children", p.get("has_children"));
        u.put("kitchen", String.valueOf(num(p.get("kitchen"))));
        u.put("interests", interestLabels(p.get("interests")));
        u.put("social_status", String.valueOf(Math.max(0, num(p.get("social_status")))));
        u.put("freq_travel", String.valueOf(Math.max(0, num(p.get("freq_travel")))));
        u.put("identification_number", idNumber);
        u.put("resident", p.get("resident"));
        users.add(u);
        return ok();
    }

    /** The phone checks of registration and update; self is the user being updated, if any. */
    private Map<String, Object> phoneFault(String phone, Map<String, String> self) {
        if (!phone.matches("[0-9]+")) {
            return fail(42, "phone must hold digits only");
        }
        if (phone.length() < 11 || phone.length() > 13) {
            return fail(43, "phone length");
        }
        if (userBy("phone", phone, self) != null) {
            return fail(40, "phone is busy");
        }
        return null;
    }

    /** The e-mail checks of registration and update; self is the user being updated, if any. */
    private Map<String, Object> emailFault(String email, Map<String, String> self) {
        if (!validEmail(email)) {
            return fail(52, "e-mail not valid");
        }
        if (userBy("email", email, self) != null) {
            return fail(50, "e-mail is busy");
        }
        return null;
    }

    // ---------------------------------------------------------------- profile

    private Map<String, Object> update(Map<String, String> p) {
        Map<String, Object> bad = check(p, 3, 4, 2);
        if (bad != null) {
            return bad;
        }
        Map<String, String> u = userById(p.get("user_id"));
        String phone = phone(p.get("phone"));
        bad = phoneFault(phone, u);
        if (bad != null) {
            return bad;
        }
        String email = p.get("email").trim();
        bad = emailFault(email, u);
        if (bad != null) {
            return bad;
        }
        int[] birthday = birthday(p.get("birthday"));
        if (birthday == null || p.get("firstname").trim().isEmpty() || p.get("lastname").trim().isEmpty()) {
            return fail(70, "profile not changed");
        }
        String password = p.get("password");
        if (!password.isEmpty()) {
            if (!u.get("password").equals(p.get("old_password"))) {
                return fail(60, "old password not correct");
            }
            if (password.length() < 6) {
                return fail(61, "password too short");
            }
        }

        u.put("phone", phone);
        u.put("email", email);
        u.put("firstname", p.get("firstname").trim());
        u.put("lastname", p.get("lastname").trim());
        u.put("middlename", p.get("middlename").trim());
        u.put("birth_day", String.valueOf(birthday[0]));
        u.put("birth_month", String.valueOf(birthday[1]));
        u.put("birth_year", String.valueOf(birthday[2]));
        // 0 means the app found no id for the chosen city: the stored place stays.
        for (String f : new String[] {"country_id", "region_id", "city_id"}) {
            if (num(p.get(f)) > 0) {
                u.put(f, String.valueOf(num(p.get(f))));
            }
        }
        for (String f : new String[] {"sex", "marital_status", "has_children", "is_auto"}) {
            if (oneOrTwo(p.get(f))) {
                u.put(f, p.get(f));
            }
        }
        for (String f : new String[] {"social_status", "freq_travel", "kitchen"}) {
            if (num(p.get(f)) >= 0) {
                u.put(f, String.valueOf(num(p.get(f))));
            }
        }
        u.put("social_network", p.get("social_network"));
        u.put("mobile_operator", p.get("mobile_operator"));
        if (!p.get("interests").isEmpty()) {
            u.put("interests", interestLabels(p.get("interests")));
        }
        if (!password.isEmpty()) {
            u.put("password", password);
        }
        return ok();
    }

    /** Multipart POST /changeLogo: text fields and the optional file part "logo". */
    synchronized Map<String, Object> changeLogo(Map<String, String> f, byte[] file, String fileName) {
        Map<String, Object> bad = check(f.containsKey("user_id") && f.containsKey("key") ? f : null, 3, 4, 2);
        if (bad != null) {
            return bad;
        }
        Map<String, String> u = userById(f.get("user_id"));
        String mode = f.get("is_delete");
        if ("0".equals(mode)) {
            u.put("logo", "");
        } else if ("1".equals(mode)) {
            if (file == null || file.length == 0) {
                return fail(1, "no logo file");
            }
            String ext = fileName != null && fileName.toLowerCase().endsWith(".png") ? "png" : "jpg";
            String path = "/images/avatars/u" + u.get("id") + "_" + (++avatarCount) + "." + ext;
            avatars.put(path, file);
            u.put("logo", "{base}" + path);
        } else if ("3".equals(mode)) {
            String url = f.get("avatar_url");
            if (url == null || url.trim().isEmpty()) {
                return fail(1, "no avatar_url");
            }
            u.put("logo", url.trim());
        } else {
            return fail(1, "not params");
        }
        return ok();
    }

    // ---------------------------------------------------------------- small calls

    private Map<String, Object> token(Map<String, String> p) {
        Map<String, Object> bad = check(p, 2, 4, 3);
        if (bad != null) {
            return bad;
        }
        if (p.get("token").isEmpty()) {
            return fail(1, "no token");
        }
        tokens.put(Integer.valueOf(p.get("user_id")), p.get("token"));
        return ok();
    }

    private Map<String, Object> contact(Map<String, String> p) {
        Map<String, Object> bad = check(p, 3, 4, 2);
        if (bad != null) {
            return bad;
        }
        if (num(p.get("subject")) <= 0) {
            return fail(20, "no theme");
        }
        if (p.get("text").trim().isEmpty()) {
            return fail(30, "no text");
        }
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("user_id", p.get("user_id"));
        m.put("subject", String.valueOf(num(p.get("subject"))));
        m.put("text", p.get("text"));
        m.put("time", String.valueOf(now()));
        supportMessages.add(Collections.unmodifiableMap(m));
        return ok();
    }

    private Map<String, Object> advertising(Map<String, String> p) {
        Map<String, Object> bad = check(p, 3, 4, 2);
        if (bad != null) {
            return bad;
        }
        int id = (int) num(p.get("advertising_id"));
        if (find(table("advertising_list"), id) == null) {
            return fail(1, "no such advertising");
        }
        Integer n = bannerClicks.get(id);
        bannerClicks.put(id, n == null ? 1 : n + 1);
        return ok();
    }

    /** GET /pingJsonGps/&data={json}: the JSON text after "data=". */
    synchronized Map<String, Object> ping(String json) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        try {
            Object o = Json.parse(json);
            if (!(o instanceof Map)) {
                return fail(1, "not params");
            }
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                p.put(String.valueOf(e.getKey()), str(e.getValue()));
            }
        } catch (RuntimeException e) {
            return fail(1, "not params");
        }
        Map<String, Object> bad = check(p.containsKey("user_id") && p.containsKey("key") ? p : null, 2, 4, 3);
        if (bad != null) {
            return bad;
        }
        try {
            Double.parseDouble(p.get("lat"));
            Double.parseDouble(p.get("lon"));
        } catch (RuntimeException e) {
            return fail(1, "no coordinates");
        }
        Map<String, String> ping = new LinkedHashMap<String, String>();
        for (String f : new String[] {"user_id", "platform_id", "time", "lat", "lon"}) {
            ping.put(f, p.get(f));
        }
        pings.add(Collections.unmodifiableMap(ping));
        return ok();
    }

    // ---------------------------------------------------------------- rating

    private Map<String, Object> rating(Map<String, String> p) {
        Map<String, Object> bad = check(p, 4, 3, 2);
        if (bad != null) {
            return bad;
        }
        Map<String, Object> partner = find(table("partner_list"), num(p.get("partner_id")));
        if (partner == null || !listedPartner(partner)) {
            return fail(6, "not partner");
        }
        long value = num(p.get("rating"));
        if (value < 1 || value > 5) {
            return fail(8, "not rating");
        }
        String pair = p.get("user_id") + ":" + num(p.get("partner_id"));
        if (rated.contains(pair)) {
            return fail(9, "repeat rating");
        }
        rated.add(pair);
        ratings(partner).add(value);
        partner.put("_modified", now());
        return ok();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> ratings(Map<String, Object> partner) {
        Object r = partner.get("ratings");
        if (!(r instanceof List)) {
            r = new ArrayList<Object>();
            partner.put("ratings", r);
        }
        return (List<Object>) r;
    }

    private static double average(Map<String, Object> partner) {
        List<Object> r = ratings(partner);
        if (r.isEmpty()) {
            return 0.0;
        }
        double sum = 0;
        for (Object o : r) {
            sum += ((Number) o).doubleValue();
        }
        return Math.round(sum / r.size() * 100) / 100.0;
    }

    // ---------------------------------------------------------------- wishes

    private Map<String, Object> wishAdd(Map<String, String> p) {
        Map<String, Object> bad = check(p, 4, 3, 2);
        if (bad == null) {
            bad = checkWish(p, -1);
        }
        if (bad != null) {
            return bad;
        }
        long id = 0;
        for (Map<String, Object> w : table("user_wish_list")) {
            id = Math.max(id, num(w.get("id")));
        }
        Map<String, Object> w = new LinkedHashMap<String, Object>();
        w.put("id", id + 1);
        w.put("user_id", num(p.get("user_id")));
        w.put("status", 1L);
        fillWish(w, p);
        table("user_wish_list").add(w);
        return ok();
    }

    private Map<String, Object> wishUpdate(Map<String, String> p) {
        Map<String, Object> bad = check(p, 4, 3, 2);
        if (bad != null) {
            return bad;
        }
        Map<String, Object> w = ownWish(p);
        if (w == null) {
            return fail(5, "access error");
        }
        bad = checkWish(p, num(w.get("id")));
        if (bad != null) {
            return bad;
        }
        fillWish(w, p);
        return ok();
    }

    private Map<String, Object> wishDelete(Map<String, String> p) {
        Map<String, Object> bad = check(p, 4, 3, 2);
        if (bad != null) {
            return bad;
        }
        Map<String, Object> w = ownWish(p);
        if (w == null) {
            return fail(5, "access error");
        }
        w.put("status", 0L);
        w.put("_modified", now());
        return ok();
    }

    private Map<String, Object> ownWish(Map<String, String> p) {
        Map<String, Object> w = find(table("user_wish_list"), num(p.get("wish_id")));
        if (w == null || num(w.get("user_id")) != num(p.get("user_id")) || num(w.get("status")) != 1) {
            return null;
        }
        return w;
    }

    private Map<String, Object> checkWish(Map<String, String> p, long selfId) {
        if (num(p.get("category_id")) <= 0) {
            return fail(1, "not params");
        }
        String name = p.get("product_name").trim();
        if (name.isEmpty()) {
            return fail(6, "not product");
        }
        long from = num(p.get("from_date")), to = num(p.get("to_date"));
        if (from <= 0 || to <= 0) {
            return fail(7, "not date");
        }
        if (to < from) {
            return fail(9, "error time");
        }
        for (Map<String, Object> w : table("user_wish_list")) {
            if (num(w.get("user_id")) == num(p.get("user_id")) && num(w.get("status")) == 1
                    && num(w.get("id")) != selfId && str(w.get("product_name")).equalsIgnoreCase(name)) {
                return fail(10, "you have this product");
            }
        }
        return null;
    }

    private static void fillWish(Map<String, Object> w, Map<String, String> p) {
        w.put("category_id", num(p.get("category_id")));
        w.put("subcategory_id", Math.max(0, num(p.get("subcategory_id"))));
        w.put("product_name", p.get("product_name").trim());
        w.put("from_date", num(p.get("from_date")));
        w.put("to_date", num(p.get("to_date")));
        w.put("_modified", now());
    }

    // ---------------------------------------------------------------- sync

    /**
     * Everything changed since "updatetime" (the app sends 1 at first, then the update_time of
     * the last reply): seed rows count as changed at time 1, rows the users touched at the time
     * they did.
     */
    private Map<String, Object> sync(Map<String, String> p) {
        Map<String, Object> bad = check(p, 3, 4, 2);
        if (bad != null) {
            return bad;
        }
        Map<String, String> u = userById(p.get("user_id"));
        long since = Math.max(1, num(p.get("updatetime")));
        long userId = num(u.get("id"));

        Map<String, Object> r = ok();
        r.put("name", name(u));
        r.put("update_time", String.valueOf(now()));
        r.put("balance", u.get("balance"));
        r.put("balance_available", u.get("balance_available"));
        Map<String, Object> cu = new LinkedHashMap<String, Object>();
        cu.put("logo", logo(u));
        for (String f : new String[] {"id", "email", "phone", "country_id", "region_id", "city_id"}) {
            cu.put(f, u.get(f));
        }
        r.put("current_user", list(cu));
        Map<String, Object> cp = new LinkedHashMap<String, Object>();
        for (String f : new String[] {"firstname", "lastname", "middlename", "sex", "marital_status",
                "is_auto", "social_network", "mobile_operator", "birth_day", "birth_month", "birth_year",
                "has_children", "kitchen", "interests", "social_status", "freq_travel"}) {
            cp.put(f, u.get(f));
        }
        r.put("current_user_profile", list(cp));

        List<Map<String, Object>> partners = table("partner_list");

        section(r, "product_category_count", "product_category_list", changed("product_category_list", since));

        List<Object> merchants = new ArrayList<Object>();
        for (Map<String, Object> m : changed("merchant_list", since)) {
            Map<String, Object> partner = find(partners, num(m.get("partner")));
            m.put("category", partner == null ? 0L : num(partner.get("category_id")));
            m.put("sub_category", partner == null ? 0L : num(partner.get("subcategory_id")));
            m.put("partner_name", partner == null ? "" : str(partner.get("name")));
            merchants.add(m);
        }
        section(r, "merchant_count", "merchant_list", merchants);

        List<Object> transactions = new ArrayList<Object>();
        for (Map<String, Object> t : changed("transaction_list", since)) {
            if (num(t.get("user_id")) == userId) {
                transactions.add(t);
            }
        }
        section(r, "transaction_count", "transaction_list", transactions);

        List<Object> partnerRows = new ArrayList<Object>();
        for (Map<String, Object> pr : changed("partner_list", since)) {
            pr.put("rating", average(find(partners, num(pr.get("id")))));
            pr.remove("ratings");
            partnerRows.add(pr);
        }
        section(r, "partner_count", "partner_list", partnerRows);

        List<Object> categories = new ArrayList<Object>();
        for (Map<String, Object> c : changed("category_list", since)) {
            long n = 0;
            for (Map<String, Object> pr : partners) {
                if (listedPartner(pr) && (num(pr.get("category_id")) == num(c.get("id"))
                        || num(pr.get("subcategory_id")) == num(c.get("id")))) {
                    n++;
                }
            }
            c.put("partner_count", n);
            categories.add(c);
        }
        section(r, "category_count", "category_list", categories);

        section(r, "product_count", "product_list", changed("product_list", since));

        List<Object> wishes = new ArrayList<Object>();
        for (Map<String, Object> w : changed("user_wish_list", since)) {
            if (num(w.get("user_id")) == userId) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (String f : new String[] {"id", "category_id", "subcategory_id", "product_name"}) {
                    row.put(f, w.get(f));
                }
                row.put("time_purchase", String.valueOf(num(w.get("to_date"))));
                row.put("status", w.get("status"));
                wishes.add(row);
            }
        }
        section(r, "user_wish_count", "user_wish_list", wishes);

        List<Object> services = new ArrayList<Object>();
        for (Map<String, Object> s : changed("service_list", since)) {
            long n = 0;
            for (Map<String, Object> pr : partners) {
                if (listedPartner(pr) && num(pr.get("service_id")) == num(s.get("id"))) {
                    n++;
                }
            }
            s.put("partner_count", n);
            services.add(s);
        }
        section(r, "service_count", "service_list", services);

        section(r, "share_count", "share_list", changed("share_list", since));
        section(r, "partner_image_count", "partner_image_list", changed("partner_image_list", since));

        List<Object> pushes = new ArrayList<Object>();
        for (Map<String, Object> m : changed("push_list", since)) {
            m.put("images", Json.write(m.get("images")));
            pushes.add(m);
        }
        section(r, "push_count", "push_list", pushes);

        section(r, "faq_list_count", "faq_list", changed("faq_list", since));

        List<Object> ads = new ArrayList<Object>();
        for (Map<String, Object> a : changed("advertising_list", since)) {
            a.put("pages", Json.write(a.get("pages")));
            ads.add(a);
        }
        section(r, "advertising_list_count", "advertising_list", ads);

        List<Object> androidPushes = new ArrayList<Object>();
        for (Map<String, Object> a : changed("android_push_list", since)) {
            a.put("merchant_id", Json.write(a.get("merchant_id")));
            androidPushes.add(a);
        }
        section(r, "android_push_count", "android_push_list", androidPushes);
        return r;
    }

    private static void section(Map<String, Object> r, String countName, String listName, List<?> rows) {
        r.put(countName, rows.size());
        r.put(listName, rows);
    }

    /** Copies (without the "_" bookkeeping fields) of the table's rows changed at or after since. */
    private List<Map<String, Object>> changed(String table, long since) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(table)) {
            Object m = row.get("_modified");
            if ((m == null ? 1L : num(m)) >= since) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>();
                for (Map.Entry<String, Object> e : row.entrySet()) {
                    if (!e.getKey().startsWith("_")) {
                        copy.put(e.getKey(), e.getValue());
                    }
                }
                out.add(copy);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> table(String name) {
        Object t = seed.get(name);
        if (t == null) {
            t = new ArrayList<Object>();
            seed.put(name, t);
        }
        return (List<Map<String, Object>>) t;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, long id) {
        for (Map<String, Object> row : rows) {
            if (num(row.get("id")) == id) {
                return row;
            }
        }
        return null;
    }

    private static boolean listedPartner(Map<String, Object> p) {
        return num(p.get("status")) == 1 && num(p.get("show_in_app")) == 1;
    }

    private static List<Object> list(Object one) {
        return new ArrayList<Object>(Arrays.asList(one));
    }

    /** Interest indexes "0,3" as the app's labels "Sports, Cinema" (unknown indexes stay). */
    private String interestLabels(String indexes) {
        StringBuilder sb = new StringBuilder();
        for (String part : indexes.split(",")) {
            long i = num(part.trim());
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(i >= 0 && i < interestLabels.size() ? interestLabels.get((int) i) : part.trim());
        }
        return sb.toString();
    }

    /** "15.3.1990" as {15, 3, 1990}; null if not a date. */
    private static int[] birthday(String s) {
        String[] parts = s == null ? new String[0] : s.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        int d = (int) num(parts[0]), m = (int) num(parts[1]), y = (int) num(parts[2]);
        if (d < 1 || d > 31 || m < 1 || m > 12 || y < 1900 || y > 2100) {
            return null;
        }
        return new int[] {d, m, y};
    }

    private static boolean oneOrTwo(String s) {
        return "1".equals(s) || "2".equals(s);
    }

    private static boolean validEmail(String s) {
        return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String phone(String s) {
        String p = s == null ? "" : s.replace(" ", "");
        return p.startsWith("+") ? p.substring(1) : p;
    }

    /** Unix seconds (java.time, so a test runtime's virtual clock never moves it). */
    static long now() {
        return java.time.Instant.now().getEpochSecond();
    }

    /** A number from a Long, Double or digits; -1 when there is none. */
    static long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String str(Object o) {
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && !((Double) o).isInfinite()) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? "" : String.valueOf(o);
    }
}
