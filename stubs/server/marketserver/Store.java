// Working replacement for the app's PHP server, which cannot be had: the in-memory data and the
// row shapes the app reads (see the project's api spec). Not thread-safe by itself; MarketServer
// serialises every request.
package marketserver;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

class Store {
    static final String ABOUT = "L Market brings the offers of the shops in your city to your phone. "
            + "Shop owners list their products and offers, users subscribe to the shops they like, "
            + "earn coins by viewing offers and points by referring friends.";
    /** id|name|dial code|city,state;city,state... (ids and codes as in the app's assets/countries.json) */
    static final String[] COUNTRIES = {
            "101|India|91|Pune,Maharashtra;Mumbai,Maharashtra;Nagpur,Maharashtra;Ahmedabad,Gujarat;Surat,Gujarat;"
                    + "Bengaluru,Karnataka;Chennai,Tamil Nadu;Jaipur,Rajasthan",
            "231|United States|1|New York,New York;Los Angeles,California;Chicago,Illinois",
            "230|United Kingdom|44|London,England;Manchester,England;Edinburgh,Scotland",
            "166|Pakistan|92|Karachi,Sindh;Lahore,Punjab;Islamabad,Islamabad Capital Territory"};

    final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    final Map<String, Integer> lastIds = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    /** "userid:businessid" -> visits of that user to that shop */
    final Map<String, Integer> visits = new HashMap<>();
    final Random random = new Random();

    Store() {
        for (String c : COUNTRIES) {
            String[] f = c.split("\\|");
            add("countries", "name", f[1], "dialcode", f[2]).put("id", f[0]);
            for (String cs : f[3].split(";")) {
                String[] p = cs.split(",");
                add("cities", "countryid", f[0], "cities", p[0], "states", p[1]);
            }
        }
        for (String t : new String[]{"Grocery", "Fashion", "Electronics"}) add("offertypes", "title", t);
        add("packages", "packagename", "Basic", "amount", "0");
        add("packages", "packagename", "Silver", "amount", "1000");
        add("packages", "packagename", "Gold", "amount", "2500");
    }

    List<Map<String, String>> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Inserts a row with the next id of its table. */
    Map<String, String> add(String table, Map<String, String> row) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", String.valueOf(lastIds.merge(table, 1, Integer::sum)));
        r.putAll(row);
        t(table).add(r);
        return r;
    }

    Map<String, String> add(String table, String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return add(table, r);
    }

    /** First row whose key equals val exactly; null when val is empty or nothing matches. */
    Map<String, String> one(String table, String key, String val) {
        if (val == null || val.isEmpty()) return null;
        for (Map<String, String> r : t(table)) if (val.equals(r.get(key))) return r;
        return null;
    }

    /** Matching rows, newest first. */
    List<Map<String, String>> where(String table, Predicate<Map<String, String>> f) {
        List<Map<String, String>> out = new ArrayList<>();
        List<Map<String, String>> all = t(table);
        for (int i = all.size() - 1; i >= 0; i--) if (f.test(all.get(i))) out.add(all.get(i));
        return out;
    }

    /** Matching rows, oldest first. */
    List<Map<String, String>> oldest(String table, Predicate<Map<String, String>> f) {
        List<Map<String, String>> out = where(table, f);
        Collections.reverse(out);
        return out;
    }

    Map<String, String> user(String id) { return one("users", "id", id); }

    Map<String, String> biz(String id) { return one("businesses", "id", id); }

    Map<String, String> bizOf(String userid) { return one("businesses", "userid", userid); }

    Map<String, String> sub(String userid, String bid) {
        for (Map<String, String> s : t("subs")) if (s.get("userid").equals(userid) && s.get("businessid").equals(bid)) return s;
        return null;
    }

    String subscribed(String userid, Map<String, String> b) {
        return b != null && sub(userid, b.get("id")) != null ? "true" : "false";
    }

    Map<String, String> newUser(String name, String username, String password, String email, String city,
                                String mobile, String country, String countryid) {
        Map<String, String> u = add("users", "name", name, "username", username, "password", password, "email", email,
                "city", city, "mobile", mobile, "country", country, "countryid", countryid, "image", "",
                "referredby", "", "referdone", "no", "token", "", "coins", "0", "package", "1");
        u.put("refercode", "LM" + u.get("id") + (char) ('A' + random.nextInt(26)) + (char) ('A' + random.nextInt(26)));
        return u;
    }

    /** Points ledger row: type "c" credit, "d" debit. */
    void ledger(String userid, int amount, String note, String type) {
        add("wallet", "userid", userid, "amount", String.valueOf(amount), "note", note, "times", now(), "type", type);
    }

    int sum(String userid, String type) {
        int s = 0;
        for (Map<String, String> w : t("wallet")) if (w.get("userid").equals(userid) && w.get("type").equals(type)) s += num(w.get("amount"));
        return s;
    }

    int balance(String userid) { return sum(userid, "c") - sum(userid, "d"); }

    // ---- rows as the app reads them ----

    Map<String, String> productRow(Map<String, String> p, String userid, boolean mine) {
        Map<String, String> b = biz(p.get("busid"));
        Map<String, String> r = pick(p, "id", "busid", "name", "productcode", "discription");
        r.putAll(pick(b, "currency"));
        r.putAll(pick(p, "mrp", "off", "type", "freedelivery", "area", "freegift", "giftdetails", "image"));
        r.putAll(pick(b, "busname=businessname", "location", "city", "whatsapp"));
        r.put("issubscribed", subscribed(userid, b));
        if (mine) r.putAll(pick(p, "category", "status", "searchkeywords"));
        return r;
    }

    List<Object> productRows(List<Map<String, String>> ps, String userid) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> p : ps) out.add(productRow(p, userid, false));
        return out;
    }

    /** Active products, newest first. */
    List<Map<String, String>> products(Predicate<Map<String, String>> f) {
        return where("products", p -> "active".equals(p.get("status")) && f.test(p));
    }

    Map<String, String> tile(Map<String, String> b) {
        return pick(b, "businessid=id", "businessname", "image", "facebook", "website", "whatsapp", "playstore");
    }

    Map<String, String> professionalRow(Map<String, String> pr, String userid) {
        Map<String, String> b = biz(pr.get("busid"));
        Map<String, String> r = pick(pr, "id", "busid", "title", "subtitle", "details", "image");
        r.putAll(pick(b, "busname=businessname", "location", "city"));
        r.put("issubscribed", subscribed(userid, b));
        r.putAll(pick(b, "busnumber=number", "whatsapp", "busemail=email", "busimage=image"));
        return r;
    }

    Map<String, String> userTile(Map<String, String> u, Map<String, String> myBiz) {
        Map<String, String> r = pick(u, "id", "username", "image");
        r.put("subs", myBiz != null && sub(u.get("id"), myBiz.get("id")) != null ? "yes" : "no");
        return r;
    }

    /** Other users of the same (non-empty) city. */
    List<Map<String, String>> cityUsers(String userid) {
        Map<String, String> me = user(userid);
        String city = me == null ? "" : me.get("city").trim();
        return where("users", u -> !city.isEmpty() && !u.get("id").equals(userid) && city.equalsIgnoreCase(u.get("city").trim()));
    }

    // ---- small helpers ----

    /** Copies keys ("out=in" renames); a missing value or row gives "". */
    static Map<String, String> pick(Map<String, String> src, String... keys) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : keys) {
            String[] io = k.split("=");
            String v = src == null ? null : src.get(io[io.length - 1]);
            r.put(io[0], v == null ? "" : v);
        }
        return r;
    }

    static List<Object> rows(List<Map<String, String>> l, String... keys) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> x : l) out.add(pick(x, keys));
        return out;
    }

    static <T> List<T> page(List<T> l, String offset, int n) {
        int from = Math.min(Math.max(num(offset), 0), l.size());
        return new ArrayList<>(l.subList(from, Math.min(from + n, l.size())));
    }

    /** True when filter is empty or one of the fields contains it, ignoring case. */
    static boolean has(String filter, String... fields) {
        String f = filter.trim().toLowerCase();
        if (f.isEmpty()) return true;
        for (String s : fields) if (s != null && s.toLowerCase().contains(f)) return true;
        return false;
    }

    /** Category filter: empty or "all" matches everything, else trimmed and case-insensitive. */
    static boolean catOk(String want, String have) {
        String w = want.trim();
        return w.isEmpty() || w.equalsIgnoreCase("all") || w.equalsIgnoreCase(have == null ? "" : have.trim());
    }

    static int num(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static void inc(Map<String, String> r, String key, int by) {
        r.put(key, String.valueOf(Math.max(0, num(r.get(key)) + by)));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
