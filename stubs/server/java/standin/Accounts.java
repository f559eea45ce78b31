/*
 * STAND-IN SERVER (not part of the app): account services of the stand-in — log-in, registration,
 * VIP/credit queries, credits, word books, user search and follows, messages, feedback, avatars and
 * the payment side (which never pays). State lives in StandInServer. Formats: ../../ENDPOINTS.md.
 */
package standin;

import java.io.IOException;
import java.util.*;
import java.util.stream.Collectors;

import static standin.StandInServer.*;

/**
 * Handles account requests: api switches on the protocol parameter, finds the caller by uid, reads
 * and changes the shared users, shares and feedback state held in StandInServer, and answers
 * through json or xml, which only fill the request's response fields. newUser takes the next uid
 * from the server's counter and registers the user, and userJson builds the profile map that the
 * user-info protocol returns. Message and nearby-user protocols are handed to Social with the
 * caller already looked up. avatar stores an uploaded image on POST, and otherwise returns the
 * user's image or the default picture, choosing JPEG or PNG from the first two bytes. pay reports
 * a zero balance and an unpaid result, with VIP status taken only from the stored expiry time.
 * StandInServer.route calls these methods while holding its class lock, so state changes there
 * happen one request at a time.
 */
final class Accounts {
    private Accounts() {}

    static Map<String, Object> userJson(User u) {
        return m("uid", u.uid, "username", u.username, "credits", u.credits, "vip", u.vip() ? "1" : "0",
                "expireTime", u.vip() ? u.vipUntil / 1000 : 0, "amount", "0", "imgsrc", AVATAR + u.uid,
                "gender", u.gender, "doing", u.doing,
                "follows", u.follows.size(), "fans", where(users.values(), o -> o.follows.contains(u.uid)).size());
    }

    static User newUser(String name, String pwd, String mobile, String email) {
        User u = new User();
        u.uid = nextUid++;
        u.username = name; u.password = pwd; u.mobile = mobile; u.email = email;
        users.put(u.uid, u);
        return u;
    }

    static void api(Req r) throws IOException {
        User me = users.get(r.i("uid"));
        switch (r.s("protocol")) {
            case "10001" -> { // log in (by user name or phone number)
                String name = r.s("username");
                User u = byName(name);
                if (u == null) for (User o : users.values()) if (!name.isEmpty() && name.equals(o.mobile)) u = o;
                if (u == null) { json(r, m("result", "102", "message", "no such user")); return; }
                if (!u.password.equalsIgnoreCase(r.s("password"))) { json(r, m("result", "103", "message", "wrong password")); return; }
                if (!r.s("x").isEmpty() && !r.s("x").equals("0")) { u.x = r.s("x"); u.y = r.s("y"); }
                json(r, m("result", "101", "message", "ok", "uid", u.uid, "username", u.username, "imgsrc", AVATAR + u.uid + "&size=big",
                        "vip", u.vip() ? "1" : "0", "validity", String.valueOf(u.vip() ? u.vipUntil / 1000 : 0), "amount", "0",
                        "credits", u.credits, "email", u.email, "mobile", u.mobile));
            }
            case "10002" -> { // register by e-mail (XML)
                String name = r.s("username"), email = r.s("email");
                String code = name.isEmpty() || r.s("password").isEmpty() ? "0" : byName(name) != null ? "112"
                        : !email.isEmpty() && !where(users.values(), o -> email.equalsIgnoreCase(o.email)).isEmpty() ? "113" : "111";
                String uid = code.equals("111") ? String.valueOf(newUser(name, r.s("password"), "", email).uid) : "0";
                xml(r, x("result", code) + x("message", code.equals("111") ? "ok" : "failed") + x("uid", uid));
            }
            case "10003" -> { // register by phone
                String name = r.s("username"), mobile = r.s("mobile");
                String code = name.isEmpty() || r.s("password").isEmpty() ? "0" : byName(name) != null ? "112"
                        : !mobile.isEmpty() && !where(users.values(), o -> mobile.equals(o.mobile)).isEmpty() ? "115" : "111";
                if (!code.equals("111")) { json(r, m("result", code, "message", "failed")); return; }
                User u = newUser(name, r.s("password"), mobile, "");
                json(r, m("result", "111", "message", "ok", "uid", u.uid, "username", u.username));
            }
            case "10009" -> { // is this phone number free?
                boolean taken = !where(users.values(), o -> !o.mobile.isEmpty() && o.mobile.equals(r.s("mobile"))).isEmpty();
                json(r, taken ? m("result", "115", "message", "registered") : m("result", "1", "message", "free"));
            }
            case "10006" -> { // VIP refresh
                User u = byName(r.s("username"));
                if (u == null) { json(r, m("result", "102", "message", "no such user")); return; }
                json(r, m("result", "1", "vipStatus", u.vip() ? "1" : "0", "expireTime", u.vip() ? u.vipUntil / 1000 : 0, "amount", "0",
                        "credits", u.credits, "uid", u.uid));
            }
            case "20001" -> { // user info
                if (me == null) { json(r, m("result", "202", "message", "no such user")); return; }
                Map<String, Object> o = m("result", "201");
                o.putAll(userJson(me));
                json(r, o);
            }
            case "20002" -> { // use 20 credits for a download
                if (me == null) { json(r, m("result", "0", "message", "no such user", "totalcredit", 0)); return; }
                if (me.credits < 20) { json(r, m("result", "201", "message", "not enough credits", "addcredit", 0, "totalcredit", me.credits)); return; }
                me.credits -= 20;
                json(r, m("result", "200", "message", "ok", "addcredit", -20, "totalcredit", me.credits));
            }
            case "20003" -> { // share credits: 5 the first time for (uid, voaid, srid)
                if (me == null) { json(r, m("result", "0", "message", "no such user")); return; }
                boolean first = shares.add(me.uid + "/" + r.s("voaid") + "/" + r.s("srid"));
                if (first) me.credits += 5;
                json(r, m("result", first ? "200" : "201", "message", first ? "ok" : "shared before", "addcredit", first ? 5 : 0, "totalcredit", me.credits));
            }
            case "30001" -> { // word book insert / delete
                String w = r.s("word").trim();
                if (me == null || w.isEmpty()) { json(r, m("result", "0", "message", me == null ? "not logged in" : "no word")); return; }
                if (r.s("mod").equals("delete")) me.words.remove(w); else me.words.putIfAbsent(w, System.currentTimeMillis());
                json(r, m("result", "1", "message", "ok", "word", w, "total", me.words.size()));
            }
            case "30002" -> { // word book list, newest first
                if (me == null) { json(r, m("result", "0", "message", "not logged in", "total", 0, "data", List.of())); return; }
                List<String> ws = new ArrayList<>(me.words.keySet());
                Collections.reverse(ws);
                int size = r.i("pageCounts", 20);
                List<Object> data = page(ws, r.i("pageNumber", 1), size).stream().map(w -> {
                    Dict d = dict.get(w.toLowerCase());
                    return (Object) m("Word", w, "Def", d == null ? "" : d.def, "Audio", d == null ? "" : STATIC + "dict/" + enc(d.word) + ".mp3",
                            "Pron", d == null ? "" : d.pron, "CreateDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(me.words.get(w))));
                }).collect(Collectors.toList());
                json(r, m("result", "1", "total", ws.size(), "pageNumber", r.i("pageNumber", 1), "totalPage", pages(ws.size(), size), "data", data));
            }
            case "50001" -> { // user search
                String k = r.s("search").trim().toLowerCase();
                int type = r.i("type");
                List<User> l = where(users.values(), u -> u != me && !k.isEmpty() && (type == 1 ? String.valueOf(u.uid).equals(k)
                        : u.username.toLowerCase().contains(k) || (type == 2 && u.doing.toLowerCase().contains(k))));
                int size = r.i("pageCounts", 20);
                List<Object> data = page(l, r.i("pageNumber", 1), size).stream().map(u -> (Object) m("uid", String.valueOf(u.uid), "username", u.username,
                        "doing", u.doing, "similar", u.username, "vip", u.vip() ? "1" : "0", "gender", u.gender)).collect(Collectors.toList());
                json(r, m("result", data.isEmpty() ? "0" : "1", "total", l.size(), "pageNumber", r.i("pageNumber", 1), "totalPage", pages(l.size(), size), "data", data));
            }
            case "50002", "50003" -> { // follow, unfollow
                User o = users.get(r.i("followuid"));
                if (me == null || o == null || o == me) { json(r, m("result", "0", "message", "no such user")); return; }
                if (r.s("protocol").equals("50003")) { me.follows.remove(o.uid); json(r, m("result", "1", "message", "ok")); return; }
                json(r, me.follows.add(o.uid) ? m("result", "1", "message", "ok") : m("result", "2", "message", "already followed"));
            }
            case "50004" -> { // whom I follow
                if (me == null) { json(r, m("result", "0", "total", 0, "data", List.of())); return; }
                List<Object> data = me.follows.stream().map(users::get).map(u -> (Object) m("uid", String.valueOf(u.uid), "username", u.username, "doing", u.doing)).collect(Collectors.toList());
                json(r, m("result", "1", "total", data.size(), "data", data));
            }
            case "60010" -> Social.threads(r, me);
            case "60011" -> Social.conversation(r, me);
            case "60012" -> Social.sendMessage(r, me);
            case "70002" -> Social.near(r, me);
            case "91001" -> { // feedback
                if (r.s("content").trim().isEmpty()) { json(r, m("result", "0", "message", "empty content")); return; }
                feedback.add(new LinkedHashMap<>(r.p));
                json(r, m("result", "1", "message", "ok", "id", feedback.size()));
            }
            default -> notFound(r);
        }
    }

    static void avatar(Req r) throws IOException {
        User u = users.get(r.i("uid"));
        if (r.method.equals("POST")) {
            byte[] img = r.files.isEmpty() ? null : r.files.values().iterator().next();
            if (u == null || img == null || img.length == 0) { json(r, m("status", "1", "message", u == null ? "no such user" : "no file")); return; }
            u.avatar = img;
            json(r, m("status", "0", "message", "ok"));
            return;
        }
        byte[] b = u != null && u.avatar != null ? u.avatar : pic;
        file(r, b, b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png");
    }

    /** Payment side: balance is always 0 and no order is ever paid. */
    static void pay(Req r) throws IOException {
        User u = users.get(r.i("userId"));
        if (r.path.endsWith("apiGetVip.jsp")) {
            String end = u != null && u.vip() ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(u.vipUntil)) : "0";
            xml(r, x("result", "0") + x("msg", "unpaid") + x("amount", "0") + x("VipFlg", u != null && u.vip() ? "1" : "0") + x("VipEndTime", end));
        } else if (r.path.endsWith("checkAmount.jsp")) {
            json(r, u == null ? m("result", "0", "message", "no such user") : m("result", "1", "amount", "0"));
        } else {
            json(r, m("result", "0", "message", "unpaid", "vip", u != null && u.vip() ? "1" : "0"));
        }
    }
}
