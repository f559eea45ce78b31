/*
 * STAND-IN SERVER (not part of the app): comment, voice-comment, friend and message services of the
 * stand-in. State lives in StandInServer. Formats: ../../ENDPOINTS.md.
 */
package standin;

import java.io.IOException;
import java.util.*;
import java.util.stream.Collectors;

import static standin.StandInServer.*;

/**
 * Serves comment, read-count, friend and private-message requests against the lists and maps in
 * StandInServer. voaComments and newsComments list comments newest first in pages, as XML or JSON,
 * and add text or voice comments through addComment, which gives each one an id. friends suggests
 * users the caller does not follow, ranks users by fan count, stores the caller's location or
 * hands off to near. near works out rough distances in km from decimal coordinates, with longitude
 * scaled by the cosine of the latitude (0.01 degrees east at latitude 0 gives 1.1 km), and sorts
 * by them. threads groups messages by the other party, newest thread first, and conversation marks
 * messages sent to the caller as read, which clears the isnew flag that threads reports.
 */
final class Social {
    private Social() {}

    /** comments.example and voa.service.example UnicomApi: 60001 list (XML), 60002 post (XML), 60003 voice upload (JSON). */
    static void voaComments(Req r) throws IOException {
        int voaid = r.i("voaid");
        switch (r.s("protocol")) {
            case "60001" -> {
                List<Cmt> l = where(comments, c -> c.voaid == voaid);
                Collections.reverse(l);
                if (l.isEmpty()) { xml(r, x("ResultCode", "510") + x("Message", "no data")); return; }
                int p = r.i("pageNumber", 1), size = r.i("pageCounts", 20), last = pages(l.size(), size);
                StringBuilder sb = new StringBuilder(x("ResultCode", "511") + x("Message", "ok") + x("PageNumber", p) + x("TotalPage", last)
                        + x("FirstPage", 1) + x("PrevPage", Math.max(1, p - 1)) + x("NextPage", Math.min(last, p + 1)) + x("LastPage", last) + x("Counts", l.size()));
                for (Cmt c : page(l, p, size))
                    sb.append("<Row>").append(x("id", c.id)).append(x("Userid", c.uid)).append(x("UserName", c.name)).append(x("ImgSrc", AVATAR + c.uid))
                            .append(x("ShuoShuoType", c.type)).append(x("ShuoShuo", c.type == 0 ? c.text : VOICE + c.id + ".amr"))
                            .append(x("agreeCount", 0)).append(x("againstCount", 0)).append(x("CreateDate", c.date)).append("</Row>");
                xml(r, sb.toString());
            }
            case "60002" -> {
                String text = dec(r.s("content")).trim();
                if (text.isEmpty() || !byId.containsKey(voaid)) { xml(r, x("ResultCode", "502") + x("Message", "failed")); return; }
                Cmt c = new Cmt();
                c.voaid = voaid; c.uid = r.i("userid"); c.text = text;
                User u = users.get(c.uid);
                c.name = u != null ? u.username : r.s("username");
                addComment(comments, c);
                xml(r, x("ResultCode", "501") + x("Message", "ok"));
            }
            case "60003" -> {
                byte[] f = r.files.isEmpty() ? null : r.files.values().iterator().next();
                if (f == null || f.length == 0 || !byId.containsKey(voaid)) { json(r, m("ResultCode", 0, "Message", "no file")); return; }
                Cmt c = new Cmt();
                c.voaid = voaid; c.uid = r.i("userid"); c.type = r.i("shuoshuotype", 1); c.file = f; c.text = "";
                c.paraId = r.s("paraId"); c.idIndex = r.s("idIndex"); c.score = r.i("score");
                addComment(comments, c);
                json(r, m("ResultCode", 1, "ShuoShuoId", c.id, "FilePath", VOICE + c.id + ".amr", "Message", "ok"));
            }
            default -> notFound(r);
        }
    }

    /** apps.newsportal.example UnicomApi: 60001 list (JSON), 60002 post, 70002 read counts. */
    static void newsComments(Req r) throws IOException {
        int voaid = r.i("voaid");
        switch (r.s("protocol")) {
            case "60001" -> {
                List<Cmt> l = where(newsComments, c -> c.voaid == voaid);
                Collections.reverse(l);
                if (l.isEmpty()) { json(r, m("ResultCode", "510", "Message", "no data")); return; }
                int p = r.i("pageNumber", 1), size = r.i("pageCounts", 8), last = pages(l.size(), size);
                List<Object> data = page(l, p, size).stream().map(c -> (Object) m("id", c.id, "UserId", String.valueOf(c.uid), "UserName", c.name,
                        "CreateDate", c.date, "ShuoShuo", c.text, "ImgSrc", AVATAR + c.uid)).collect(Collectors.toList());
                json(r, m("ResultCode", "511", "Message", "ok", "PageNumber", p, "TotalPage", last, "FirstPage", 1, "PrevPage", Math.max(1, p - 1),
                        "NextPage", Math.min(last, p + 1), "LastPage", last, "Counts", l.size(), "starCounts", 0, "data", data));
            }
            case "60002" -> {
                String text = dec(r.s("content")).trim();
                if (text.isEmpty() || !byId.containsKey(voaid)) { json(r, m("ResultCode", "502", "Message", "failed")); return; }
                Cmt c = new Cmt();
                c.voaid = voaid; c.uid = r.i("userid"); c.text = text;
                addComment(newsComments, c);
                json(r, m("ResultCode", "501", "Message", "ok"));
            }
            case "70002" -> {
                List<Object> data = new ArrayList<>();
                for (String id : r.s("voaids").split(",")) {
                    int v = num(id);
                    if (r.s("add").equals("1") && reads.containsKey(v)) reads.merge(v, 1, Integer::sum);
                    data.add(m("VoaId", v, "ReadCount", String.valueOf(reads.getOrDefault(v, 0))));
                }
                json(r, m("ResultCode", 701, "data", data));
            }
            default -> notFound(r);
        }
    }

    /** api.newsportal.example friends: 52003 guess, 70002 near, 10008 public accounts, 70001 send location. */
    static void friends(Req r) throws IOException {
        User me = users.get(r.i("uid"));
        switch (r.s("protocol")) {
            case "52003" -> {
                List<Object> data = where(users.values(), u -> u != me && (me == null || !me.follows.contains(u.uid))).stream().limit(r.i("count", 20))
                        .map(u -> (Object) m("uid", u.uid, "vip", u.vip() ? "1" : "0", "doing", u.doing, "username", u.username, "gender", u.gender))
                        .collect(Collectors.toList());
                json(r, data.isEmpty() ? m("result", "592", "message", "no more") : m("result", "591", "data", data));
            }
            case "70002" -> near(r, me);
            case "10008" -> {
                List<User> l = new ArrayList<>(users.values());
                l.sort(Comparator.comparingInt(Social::fans).reversed());
                int size = r.i("pageCounts", 50), p = r.i("pagenum", 1);
                List<Object> data = page(l, p, size).stream().map(u -> (Object) m("uid", u.uid, "username", u.username, "ps", u.doing,
                        "followers", String.valueOf(fans(u)), "gender", u.gender)).collect(Collectors.toList());
                json(r, m("result", "141", "pageNumber", String.valueOf(p), "totalPage", String.valueOf(pages(l.size(), size)), "data", data));
            }
            case "70001" -> {
                if (me == null) { json(r, m("result", "0", "message", "no such user")); return; }
                me.x = r.s("x"); me.y = r.s("y");
                json(r, m("result", "701", "message", "ok"));
            }
            default -> notFound(r);
        }
    }

    static int fans(User u) { return where(users.values(), o -> o.follows.contains(u.uid)).size(); }

    static double coord(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return 0; }
    }

    /** Users with a known location, nearest first (km), 50 a page. */
    static void near(Req r, User me) throws IOException {
        double x = coord(r.s("x")), y = coord(r.s("y"));
        List<User> l = where(users.values(), u -> u != me && !u.x.isEmpty() && !u.y.isEmpty());
        Map<Integer, Double> dist = new HashMap<>();
        for (User u : l) {
            double dx = (coord(u.x) - x) * 111.32 * Math.cos(Math.toRadians(y)), dy = (coord(u.y) - y) * 110.57;
            dist.put(u.uid, Math.round(Math.sqrt(dx * dx + dy * dy) * 10) / 10.0);
        }
        l.sort(Comparator.comparingDouble(u -> dist.get(u.uid)));
        List<User> pg = page(l, r.i("pageNumber", 1), r.i("pageCounts", 50));
        if (pg.isEmpty()) { json(r, m("result", "392", "total", 0, "message", "no more")); return; }
        List<Object> data = pg.stream().map(u -> (Object) m("username", u.username, "id", u.uid, "uid", u.uid, "description", u.doing,
                "latitude", coord(u.y), "longitude", coord(u.x), "signTime", now(), "distance", dist.get(u.uid), "gender", u.gender)).collect(Collectors.toList());
        json(r, m("result", "711", "total", l.size(), "data", data));
    }

    static int other(Msg m, int me) { return m.from == me ? m.to : m.from; }

    static void threads(Req r, User me) throws IOException {
        if (me == null) { json(r, m("result", "0", "total", 0, "data", List.of())); return; }
        Map<Integer, List<Msg>> byFriend = new LinkedHashMap<>();
        for (Msg g : where(msgs, g -> g.from == me.uid || g.to == me.uid)) byFriend.computeIfAbsent(other(g, me.uid), k -> new ArrayList<>()).add(g);
        List<Object> data = byFriend.entrySet().stream().sorted((a, b) -> Long.compare(last(b.getValue()).dateline, last(a.getValue()).dateline)).map(e -> {
            User f = users.get(e.getKey());
            Msg lm = last(e.getValue());
            boolean unread = e.getValue().stream().anyMatch(g -> g.to == me.uid && !g.read);
            return (Object) m("friendid", String.valueOf(e.getKey()), "name", f == null ? "" : f.username, "pmnum", String.valueOf(e.getValue().size()),
                    "dateline", String.valueOf(lm.dateline), "lastmessage", lm.text, "isnew", unread ? "1" : "0");
        }).collect(Collectors.toList());
        int size = r.i("pageCounts", 20);
        List<Object> pg = page(data, r.i("pageNumber", 1), size);
        json(r, m("result", pg.isEmpty() ? "0" : "1", "total", data.size(), "data", pg));
    }

    static Msg last(List<Msg> l) { return l.get(l.size() - 1); }

    static void conversation(Req r, User me) throws IOException {
        int f = r.i("friendid");
        if (me == null) { json(r, m("result", "0", "total", 0, "data", List.of())); return; }
        List<Msg> l = where(msgs, g -> (g.from == me.uid && g.to == f) || (g.from == f && g.to == me.uid));
        List<Object> data = new ArrayList<>();
        for (Msg g : l) {
            User from = users.get(g.from);
            data.add(m("id", String.valueOf(g.id), "fromuid", String.valueOf(g.from), "fromname", from == null ? "" : from.username,
                    "touid", String.valueOf(g.to), "message", g.text, "dateline", String.valueOf(g.dateline)));
            if (g.to == me.uid) g.read = true;
        }
        json(r, m("result", "1", "total", data.size(), "data", data));
    }

    static void sendMessage(Req r, User me) throws IOException {
        User f = users.get(r.i("friendid"));
        String text = r.s("content").trim();
        if (me == null || f == null || text.isEmpty()) { json(r, m("result", "0", "message", text.isEmpty() ? "empty content" : "no such user")); return; }
        Msg g = new Msg();
        g.id = nextId++; g.from = me.uid; g.to = f.uid; g.text = text; g.dateline = System.currentTimeMillis() / 1000;
        msgs.add(g);
        json(r, m("result", "1", "message", "ok", "id", String.valueOf(g.id)));
    }
}
