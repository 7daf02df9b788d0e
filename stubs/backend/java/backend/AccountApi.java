/*
 * Answers the app's account, SMS, address and owner-certification calls with Xml result documents
 * built from Store tables, and answers two WeChat OAuth calls with JSON. None of these routes
 * exist until register has run.
 */
package backend;

import static backend.Backend.route;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Back-end stand-in: accounts (register, login, password reset, WeChat openid accounts and phone binding), the SMS
 * gateway (sms.ue35.net; every message sent is kept in table "sms"), house addresses and owner certification.
 * Tables: user, wxAccount (WeChat accounts: openid, the sign-in code issued to it, nickname), sms, address (house
 * addresses, shared with PropertyApi, whose crmServiceInfo/getBuildLocation lists the houses among them), area (provinces and cities),
 * room (the rooms of the projects), customerProperty.
 */
final class AccountApi {
    private static Backend.Resp result(int code) {
        return Xml.doc().result(code).resp();
    }

    private static Backend.Resp wx(Map<String, Object> json) {
        return Backend.Resp.json(new com.google.gson.Gson().toJson(json));
    }

    private static Map<String, Object> user(String column, String value) {
        return value.isEmpty() ? null : Store.first("user", column, value);
    }

    private static Object name(String table, String idColumn, String id, String nameColumn) {
        Map<String, Object> r = id.isEmpty() ? null : Store.first(table, idColumn, id);
        return r == null ? "" : r.get(nameColumn);
    }

    /** The addresses of a user, the default one first. */
    private static List<Map<String, Object>> locations(String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Store.where("address", "userId", userId)) {
            if (Boolean.TRUE.equals(r.get("isDefault"))) {
                out.add(0, r);
            } else {
                out.add(r);
            }
        }
        return out;
    }

    /** Distinct (id, name) pairs of the house table among the rows matching the request's filters. */
    private static Backend.Resp houses(Backend.Req req, String id, String name, String... filters) {
        Map<Object, Map<String, Object>> out = new LinkedHashMap<>();
        rows:
        for (Map<String, Object> r : Store.table("room")) {
            for (String f : filters) {
                if (!String.valueOf(r.get(f)).equals(req.p(f))) {
                    continue rows;
                }
            }
            out.putIfAbsent(r.get(id), Store.row("roadId", r.get(id), "address", r.get(name)));
        }
        return Xml.doc().result(1).list(new ArrayList<>(out.values())).resp();
    }

    static void register() {
        route("crmServiceInfo/register", req -> {
            String account = req.p("userAccount");
            if (account.isEmpty() || req.p("passWord").isEmpty()) {
                return result(0);
            }
            if (user("userAccount", account) != null) {
                return result(2);
            }
            Store.table("user").add(Store.row("userid", Store.nextId(), "userAccount", account, "openfireAccount", account,
                    "password", req.p("passWord"), "userName", account, "gender", "0", "conPhone", account, "ownerCall", account,
                    "currentIntegral", "0", "membersLevel", "1", "disabled", false));
            ChatApi.createXmppAccount(account, req.p("passWord"));
            return result(1);
        });
        route("crmServiceInfo/login", req -> {
            if (req.p("userAccount").isEmpty() || req.p("passWord").isEmpty()) {
                return result(2);
            }
            Map<String, Object> u = user("userAccount", req.p("userAccount"));
            if (u == null) {
                return result(3);
            }
            if (!req.p("passWord").equals(u.get("password"))) {
                return result(4);
            }
            return Xml.doc().result(1).data(u).resp();
        });
        route("crmServiceInfo/resetPassWord", req -> {
            Map<String, Object> u = user("userAccount", req.p("userAccount"));
            if (u == null || req.p("newPassWord").isEmpty()) {
                return result(0);
            }
            u.put("password", req.p("newPassWord"));
            return result(1);
        });
        route("crmServiceInfo/bindUserAccount", req -> {
            Map<String, Object> u = user("userAccount", req.p("userAccount"));
            if (u == null || req.p("openid").isEmpty()) {
                return result(0);
            }
            u.put("openid", req.p("openid"));
            return result(1);
        });
        route("crmServiceInfo/bindingPhoneAndWeixin", req -> {
            Map<String, Object> u = user("userid", req.p("userId")), other = user("conPhone", req.p("telNum"));
            if (u == null || req.p("telNum").isEmpty()) {
                return result(0);
            }
            if (other != null && other != u) {
                return result(2);
            }
            u.put("conPhone", req.p("telNum"));
            u.put("ownerCall", req.p("telNum"));
            return result(1);
        });
        route("crmServiceInfo/registerOwnerByOpenid", req -> {
            if (req.p("openid").isEmpty()) {
                return result(0);
            }
            Map<String, Object> u = user("openid", req.p("openid"));
            if (u != null) {
                return Xml.doc().result(Boolean.TRUE.equals(u.get("disabled")) ? 2 : 1).data(u).resp();
            }
            String id = Store.nextId();
            u = Store.row("userid", id, "userAccount", "wx" + id, "openfireAccount", "wx" + id, "password", Store.nextId(),
                    "userName", "", "gender", "0", "conPhone", "", "ownerCall", "", "currentIntegral", "0", "membersLevel", "1",
                    "openid", req.p("openid"), "disabled", false);
            Store.table("user").add(u);
            ChatApi.createXmppAccount("wx" + id, (String) u.get("password"));
            return Xml.doc().result(0).data(u).resp();
        });
        // WeChat OAuth (api.weixin.qq.com, https): a code the stand-in's WeChat issued (table wxAccount) buys one token;
        // JSON with string values, as WXEntryActivity reads them.
        route("sns/oauth2/access_token", req -> {
            // Ignores the appid, secret and grant_type parameters that WeChat's real endpoint
            // checks.
            Map<String, Object> a = req.p("code").isEmpty() ? null : Store.first("wxAccount", "code", req.p("code"));
            if (a == null) {
                return wx(Store.row("errcode", "40029", "errmsg", "invalid code"));
            }
            a.put("code", "");
            a.put("accessToken", "at" + Store.nextId());
            // WeChat itself sends expires_in as a JSON number and also returns a refresh_token,
            // which is left out here.
            return wx(Store.row("access_token", a.get("accessToken"), "expires_in", "7200", "openid", a.get("openid"), "scope", "snsapi_userinfo"));
        });
        route("sns/userinfo", req -> {
            Map<String, Object> a = req.p("access_token").isEmpty() ? null : Store.first("wxAccount", "accessToken", req.p("access_token"));
            if (a == null || !req.p("openid").equals(a.get("openid"))) {
                return wx(Store.row("errcode", "40001", "errmsg", "invalid credential"));
            }
            // WeChat's userinfo also carries fields such as sex, headimgurl and privilege, but
            // only openid and nickname come back here.
            return wx(Store.row("openid", a.get("openid"), "nickname", a.get("nickname")));
        });
        // SMS: the app's own gateway path and the third-party gateway; the message is kept, the app checks the code itself.
        route("goodsModuleInfo/saveMessageCartOrder", req -> {
            if (req.p("mobiles").isEmpty()) {
                return result(0);
            }
            Store.table("sms").add(Store.row("mobiles", req.p("mobiles"), "content", req.p("content")));
            return result(1);
        });
        route("/sms/interface/sendmess.htm", req -> {
            if (req.p("mobiles").isEmpty()) {
                return result(-100);
            }
            Store.table("sms").add(Store.row("mobiles", req.p("mobiles"), "content", req.p("content")));
            return result(1);
        });

        // House addresses.
        route("crmServiceInfo/crmBuildLocation", req -> Xml.doc().result(1).list(locations(req.p("userId"))).resp());
        route("crmServiceInfo/setDefaultLocation", req -> {
            List<Map<String, Object>> rows = Store.where("address", "userId", req.p("userId"));
            if (Store.where("address", "roadId", req.p("relateId")).stream().noneMatch(rows::contains)) {
                return result(0);
            }
            rows.forEach(r -> r.put("isDefault", req.p("relateId").equals(r.get("roadId"))));
            return result(1);
        });
        route("crmServiceInfo/deleteCrmLocation", req ->
                result(Store.table("address").removeIf(r -> req.p("relateId").equals(r.get("roadId"))) ? 1 : 0));
        route("crmServiceInfo/uploadCrmBuildLocation", req -> {
            if (user("userid", req.p("userId")) == null) {
                return result(0);
            }
            Map<String, Object> r = Store.row("roadId", Store.nextId(), "userId", req.p("userId"), "buildingId", "",
                    "isDefault", Store.where("address", "userId", req.p("userId")).isEmpty(), "authType", false);
            Store.table("address").add(r);
            return updateLocation(req, r);
        });
        route("crmServiceInfo/updateCrmLocation", req -> {
            Map<String, Object> r = Store.first("address", "roadId", req.p("relateId"));
            return r == null ? result(0) : updateLocation(req, r);
        });
        route("crmServiceInfo/getAreaList", req -> Xml.doc().result(1).list(Store.where("area", "parentId", req.p("parentId"))).resp());

        // Owner certification.
        route("crmServiceInfo/getHouserBuildingByParam", req -> houses(req, "buildingId", "buildingName", "projectId"));
        route("crmServiceInfo/getHouserCellByParam", req -> houses(req, "cellId", "cellName", "projectId", "buildingId"));
        route("crmServiceInfo/getHouserFloorByParam", req -> houses(req, "floorId", "floorName", "projectId", "buildingId", "cellId"));
        route("crmServiceInfo/getHouserRoomByParam", req -> houses(req, "houseInfoId", "roomName", "projectId", "buildingId", "cellId", "floorId"));
        route("crmServiceInfo/getCustomerProperty", req -> Xml.doc().result(1).list(Store.table("customerProperty")).resp());
        route("crmServiceInfo/authOwenerLocation", req -> {
            Map<String, Object> h = Store.first("room", "houseInfoId", req.p("houseInfoId"));
            if (h == null || user("userid", req.p("owenId")) == null) {
                return result(0);
            }
            if (Store.first("address", "houseInfoId", req.p("houseInfoId")) != null) {
                return result(2);
            }
            String address = "" + h.get("buildingName") + h.get("cellName") + h.get("roomName");
            Store.table("address").add(Store.row("roadId", Store.nextId(), "userId", req.p("owenId"), "houseInfoId", h.get("houseInfoId"),
                    "buildingId", h.get("buildingId"), "projectId", h.get("projectId"), "projectName", name("project", "projectId", String.valueOf(h.get("projectId")), "projectName"),
                    "address", address, "fullAddress", address, "contactName", req.p("regName"), "contactTel", req.p("regNumber"),
                    "propertyId", req.p("propertyId"), "userType", req.p("propertyId"), "cell", h.get("cellId"), "gate", h.get("buildingId"),
                    "isDefault", Store.where("address", "userId", req.p("owenId")).isEmpty(), "authType", false, "cancel", false, "reject", false));
            return result(1);
        });
        route("crmServiceInfo/uploadAuthLocation", req -> {
            Map<String, Object> r = Store.first("address", "roadId", req.p("addressId"));
            if (r == null || req.p("regNumber").isEmpty()) {
                return result(0);
            }
            r.put("regNumber", req.p("regNumber"));
            r.put("cancel", false);
            r.put("reject", false);
            return result(1);
        });
    }

    private static Backend.Resp updateLocation(Backend.Req req, Map<String, Object> r) {
        for (String k : new String[] {"address", "contactName", "contactTel", "cityId", "provinceId"}) {
            r.put(k, req.p(k));
        }
        if (!req.p("projectId").isEmpty()) {
            r.put("projectId", req.p("projectId"));
            r.put("projectName", name("project", "projectId", req.p("projectId"), "projectName"));
        }
        r.put("cityName", name("area", "cityId", req.p("cityId"), "cityName"));
        r.put("fullAddress", "" + name("area", "cityId", req.p("provinceId"), "cityName") + r.get("cityName") + req.p("address"));
        return result(1);
    }
}
