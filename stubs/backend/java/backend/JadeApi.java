package backend;

import static backend.Backend.route;
import static backend.OrderApi.now;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Back-end stand-in: the door module (https://www.doorservice.example/door/dl/ and https://api.example/door/dl/).
 * Every request is a form POST whose field "json" holds a flat JSON object of strings; every reply is
 * {"returncode": "1" (done) or "2" (refused), "returnmessage": ..., "body": ...}.
 * Tables: jade_doors (seed: a community's doors; building "" = the community gate), jade_keys (keys given out),
 * jade_users, jade_notices and jade_advers (seed), jade_adverparams (seed), jade_opens (door openings reported),
 * jade_coupons, jade_orders, jade_clicks, jade_displays.
 */
final class JadeApi {
    private static final Gson GSON = new Gson();

    static void register() {
        // data: the owner's certified houses, [{"area": community, "gate": building, "room": room}]; the user
        // gets a key for each door of the community gate and of the house's building.
        route("door/dl/jade_register1", req -> {
            Map<String, String> in = json(req);
            String userid = in.getOrDefault("userid", "");
            if (userid.isEmpty()) {
                return reply("2", "用户id不能为空", null);
            }
            List<Map<String, String>> houses = in.containsKey("data") && !in.get("data").isEmpty()
                    ? GSON.fromJson(in.get("data"), new TypeToken<List<Map<String, String>>>() { }.getType()) : new ArrayList<>();
            synchronized (Store.class) {
                Store.table("jade_keys").removeIf(k -> userid.equals(k.get("userid")));
                for (Map<String, String> h : houses) {
                    for (Map<String, Object> door : Store.where("jade_doors", "area", h.get("area"))) {
                        Object building = door.get("building");
                        if ("".equals(building) || String.valueOf(building).equals(h.get("gate"))) {
                            Store.table("jade_keys").add(Store.row("userid", userid, "pid", door.get("pid"), "areaname", h.get("area"),
                                    "building", h.get("gate"), "gatename", door.get("name"), "roomnum", h.get("room")));
                        }
                    }
                }
                Store.table("jade_users").removeIf(u -> userid.equals(u.get("userid")));
                Store.table("jade_users").add(Store.row("userid", userid, "token", "t" + Store.nextId(), "data", in.get("data")));
            }
            return keys(userid);
        });
        // userid, area, gate, room come as form fields beside json: drops the user's keys of that house.
        route("door/dl/jade_cancelkey", req -> {
            String userid = req.p("userid");
            synchronized (Store.class) {
                Store.table("jade_keys").removeIf(k -> userid.equals(k.get("userid")) && req.p("area").equals(k.get("areaname"))
                        && req.p("gate").equals(k.get("building")) && req.p("room").equals(String.valueOf(k.get("roomnum"))));
            }
            return Store.first("jade_users", "userid", userid) == null ? reply("2", "用户不存在", null) : keys(userid);
        });
        route("door/dl/dl_dooropennotify", req -> {
            Map<String, String> in = json(req);
            Store.table("jade_opens").add(open(in, in.get("userid")));
            return reply("1", "成功", null);
        });
        // openlist: a JSON array of openings, each with the keys of dl_dooropennotify.
        route("door/dl/dl_dooropenlist", req -> {
            Map<String, String> in = json(req);
            List<Map<String, String>> list = GSON.fromJson(in.getOrDefault("openlist", "[]"), new TypeToken<List<Map<String, String>>>() { }.getType());
            for (Map<String, String> o : list) {
                Store.table("jade_opens").add(open(o, in.get("userid")));
            }
            return reply("1", "成功", null);
        });
        // The notices of the communities the user holds keys in.
        route("door/dl/jade_getnoticenew", req -> {
            Map<String, String> in = json(req);
            List<Object> areas = new ArrayList<>();
            for (Map<String, Object> k : Store.where("jade_keys", "userid", in.get("userid"))) {
                areas.add(k.get("areaname"));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : Store.table("jade_notices")) {
                if (areas.contains(n.get("areaname"))) {
                    out.add(n);
                }
            }
            return reply("1", "成功", out);
        });
        // The adverts on show, each with its coupons claimed so far as fetchCount.
        route("door/dl/jade_getadvers", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : Store.table("jade_advers")) {
                Map<String, Object> row = new LinkedHashMap<>(a);
                row.put("fetchCount", String.valueOf(Store.where("jade_coupons", "adverid", a.get("id")).size()));
                out.add(row);
            }
            return reply("1", "成功", out);
        });
        route("door/dl/jade_adverimg", req -> {
            Map<String, Object> a = Store.first("jade_advers", "id", req.p("id"));
            if (a == null) {
                return new Backend.Resp(404, "text/plain", new byte[0]);
            }
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(Integer.parseInt(req.p("id")) / 7f, 0.6f, 0.9f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return new Backend.Resp(200, "image/png", png.toByteArray());
        });
        route("door/dl/jade_adverpage", req -> {
            Map<String, Object> a = Store.first("jade_advers", "id", req.p("id"));
            return a == null ? new Backend.Resp(404, "text/plain", new byte[0])
                    : Backend.Resp.html("<html><body><h3>" + a.get("title") + "</h3>" + a.get("taskList") + "</body></html>");
        });
        route("door/dl/jade_displayadvers", req -> {
            Map<String, String> in = json(req);
            Store.table("jade_displays").add(Store.row("adverid", in.get("adverid"), "userid", in.get("userid")));
            return reply("1", "成功", null);
        });
        route("door/dl/jade_adverparam", req -> reply("1", "成功", Store.table("jade_adverparams")));
        route("door/dl/jade_clickadvers", req -> {
            Map<String, String> in = json(req);
            if (Store.first("jade_advers", "id", in.get("adverid")) == null) {
                return reply("2", "广告不存在", null);
            }
            Store.table("jade_clicks").add(Store.row("adverid", in.get("adverid"), "userid", in.get("userid"), "phoneos", in.get("phoneos")));
            return reply("1", "成功", null);
        });
        route("door/dl/jade_fetchbonous", req -> {
            Map<String, String> in = json(req);
            synchronized (Store.class) {
                Map<String, Object> a = Store.first("jade_advers", "id", in.get("adverid"));
                if (a == null) {
                    return reply("2", "广告不存在", null);
                }
                if (Long.parseLong(String.valueOf(a.get("allCount"))) - Store.where("jade_coupons", "adverid", a.get("id")).size() <= 0) {
                    return reply("2", "优惠券已领完", null);
                }
                Map<String, Object> c = Store.row("serialNum", "YH" + Store.nextId(), "adverid", a.get("id"), "userId", in.get("userid"),
                        "createtime", now(), "cValidTime", a.get("validTime"), "state", "0");
                Store.table("jade_coupons").add(c);
                List<Object> body = new ArrayList<>();
                body.add(c);
                return reply("1", "领取成功", body);
            }
        });
        route("door/dl/jade_adverorder", req -> {
            Map<String, String> in = json(req);
            if (in.getOrDefault("phone", "").isEmpty() || in.getOrDefault("name", "").isEmpty()) {
                return reply("2", "姓名和电话不能为空", null);
            }
            if (Store.first("jade_advers", "id", in.get("adverid")) == null) {
                return reply("2", "广告不存在", null);
            }
            Map<String, Object> o = Store.row("serialNum", "YY" + Store.nextId(), "adverid", in.get("adverid"), "userid", in.get("userid"),
                    "name", in.get("name"), "phone", in.get("phone"), "address", in.get("address"), "createtime", now());
            Store.table("jade_orders").add(o);
            List<Object> body = new ArrayList<>();
            body.add(o);
            return reply("1", "预约成功", body);
        });
    }

    private static Map<String, String> json(Backend.Req req) {
        Map<String, String> m = GSON.fromJson(req.p("json").isEmpty() ? "{}" : req.p("json"), new TypeToken<Map<String, String>>() { }.getType());
        return m == null ? new LinkedHashMap<>() : m;
    }

    private static Map<String, Object> open(Map<String, String> o, String userid) {
        return Store.row("userid", userid, "pid", o.get("pid"), "state", o.get("state"), "msg", o.get("msg"),
                "opentime", o.get("opentime"), "mode", o.get("mode"), "rssi", o.get("rssi"));
    }

    private static Backend.Resp keys(String userid) {
        List<Map<String, Object>> keys = new ArrayList<>();
        for (Map<String, Object> k : Store.where("jade_keys", "userid", userid)) {
            keys.add(Store.row("pid", k.get("pid"), "areaname", k.get("areaname"), "gatename", k.get("gatename"), "roomnum", k.get("roomnum")));
        }
        Map<String, Object> user = Store.first("jade_users", "userid", userid);
        return reply("1", "成功", Store.row("userid", userid, "token", user.get("token"), "keys", keys));
    }

    private static Backend.Resp reply(String code, String message, Object body) {
        Map<String, Object> m = Store.row("returncode", code, "returnmessage", message);
        if (body != null) {
            m.put("body", body);
        }
        return Backend.Resp.json(GSON.toJson(m));
    }
}
