package backend;

import static backend.Backend.route;
import static backend.OrderApi.now;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Back-end stand-in: property services (see Backend). Tables: address (a user's addresses), phone, bill (one fee
 * item of a month), feeItem, payment, prepaid, questionnaire (with its subjects), questAnswer, visitReason,
 * visitPass, seller, sellerComment, suggest, feedBack, travel.
 */
final class PropertyApi {
    static double num(Object o) {
        try {
            return Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double d) {
        return String.valueOf(Math.round(d * 100) / 100.0);
    }

    /** Rows whose columns equal the given values; an empty value matches every row. */
    static List<Map<String, Object>> match(String table, String... kv) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Store.table(table)) {
            boolean ok = true;
            for (int i = 0; i + 1 < kv.length; i += 2) {
                ok &= kv[i + 1].isEmpty() || kv[i + 1].equals(String.valueOf(r.get(kv[i])));
            }
            if (ok) {
                out.add(r);
            }
        }
        return out;
    }

    static Backend.Resp ok(boolean ok) {
        return Xml.doc().result(ok ? 1 : 0).resp();
    }

    static void register() {
        // The user's houses: the rows of a building (certification); a delivery address has none.
        route("crmServiceInfo/getBuildLocation", req -> Xml.doc().result(1).list(Store.where("address", "userId", req.p("userId"))
                .stream().filter(r -> !OrderApi.s(r, "buildingId").isEmpty()).collect(java.util.stream.Collectors.toList())).resp());
        route("projectInfo/getProjectTel", req -> {
            Map<String, Object> p = Store.first("projectTel", "projectId", req.p("projectId"));
            return Xml.doc().result(p == null ? 0 : 1).data(p == null ? null : p.get("tel")).resp();
        });
        route("goodsModuleInfo/getCrmManagePhoneList", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : match("phone", "projectId", req.p("projectId"), "phoneCategoryId", req.p("phoneCategoryId"))) {
                if (String.valueOf(r.get("businessName")).contains(req.p("phoneName"))) {
                    out.add(r);
                }
            }
            return Xml.doc().result(1).list(out).resp();
        });
        // bills: one row per fee item and month; a month's bill sums its items
        route("chargeRecordInfo/paymentList", req -> {
            double unpaid = 0, prepaid = 0;
            for (Map<String, Object> b : match("bill", "buildingId", req.p("buildingId"), "settlementStatus", "0")) {
                unpaid += num(b.get("receivable"));
            }
            for (Map<String, Object> p : match("prepaid", "buildingId", req.p("buildingId"))) {
                prepaid += num(p.get("money"));
            }
            return Xml.doc().result(1).data(Store.row("buildingId", req.p("buildingId"), "yuShouBalance", money(prepaid),
                    "unpaidAmount", money(unpaid))).resp();
        });
        route("chargeRecordInfo/billCateLogList", req -> {
            Map<String, Map<String, Object>> months = new TreeMap<>();
            for (Map<String, Object> b : match("bill", "buildingId", req.p("buildingId"))) {
                Map<String, Object> m = months.computeIfAbsent(String.valueOf(b.get("propertyDate")),
                        d -> Store.row("propertyDate", d, "receivable", "0", "unpaidAmount", "0", "billType", "1", "buildingId", req.p("buildingId")));
                m.put("receivable", money(num(m.get("receivable")) + num(b.get("receivable"))));
                if ("0".equals(String.valueOf(b.get("settlementStatus")))) {
                    m.put("unpaidAmount", money(num(m.get("unpaidAmount")) + num(b.get("receivable"))));
                    m.put("billType", "0");
                }
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : months.values()) {
                if (!"0".equals(req.p("billType")) || "0".equals(m.get("billType"))) {
                    out.add(m);
                }
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("chargeRecordInfo/billList", req ->
                Xml.doc().result(1).list(match("bill", "buildingId", req.p("buildingId"), "propertyDate", req.p("date"))).resp());
        route("chargeRecordInfo/getFeeItemsByBuildingId", req -> {
            StringBuilder sb = new StringBuilder("[");
            for (Map<String, Object> f : match("feeItem", "projectId", req.p("projectId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("fiId", String.valueOf(f.get("fiId")));
                o.addProperty("fiName", String.valueOf(f.get("fiName")));
                sb.append(sb.length() > 1 ? "," : "").append(o);
            }
            return Backend.Resp.json(sb.append(']').toString());
        });
        route("chargeRecordInfo/paymentRecordList", req ->
                Xml.doc().result(1).list(match("payment", "buildingId", req.p("buildingId"))).resp());
        route("chargeRecordInfo/prepaid", req -> {
            if (num(req.p("money")) <= 0) {
                return ok(false);
            }
            Store.table("prepaid").add(Store.row("buildingId", req.p("buildingId"), "money", req.p("money"), "time", now()));
            return ok(true);
        });
        // questionnaires: the list leaves out those the user answered
        route("sync_SyncQuestionnaire_getAllQuestionnaireListTI.do", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> q : match("questionnaire", "projectId", req.p("projectId"))) {
                if (match("questAnswer", "questId", String.valueOf(q.get("id")), "userId", req.p("userId")).isEmpty()) {
                    out.add(Store.row("id", q.get("id"), "title", q.get("title"), "description", q.get("description")));
                }
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("sync_SyncQuestionnaire_getQuestionnaireDetailTI.do", req -> {
            Map<String, Object> q = Store.first("questionnaire", "id", req.p("mpqid"));
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
            if (q != null) {
                sb.append("<questionnaire><mpqid>").append(q.get("id")).append("</mpqid>");
                Xml.write(sb, "title", q.get("title"));
                Xml.write(sb, "description", q.get("description"));
                sb.append("<subjects>");
                for (Object o : (List<?>) q.get("subjects")) {
                    Map<?, ?> s = (Map<?, ?>) o;
                    sb.append("<subject>");
                    Xml.write(sb, "subjectId", s.get("subjectId"));
                    Xml.write(sb, "title", s.get("title"));
                    Xml.write(sb, "type", s.get("type"));
                    sb.append("<elements>");
                    for (Object e : (List<?>) s.get("elements")) {
                        sb.append("<element>");
                        Xml.write(sb, "elementId", ((Map<?, ?>) e).get("elementId"));
                        Xml.write(sb, "title", ((Map<?, ?>) e).get("title"));
                        sb.append("</element>");
                    }
                    sb.append("</elements></subject>");
                }
                sb.append("</subjects></questionnaire>");
            }
            return Backend.Resp.xml(sb.append("</root>").toString());
        });
        route("sync_SyncQuestionnaire_saveQuestionnaireAnswerTI.do", req -> {
            if (Store.first("questionnaire", "id", req.p("questId")) == null) {
                return ok(false);
            }
            JsonObject answers = JsonParser.parseString(req.p("questContent")).getAsJsonObject();
            for (String subject : answers.keySet()) {
                Store.table("questAnswer").add(Store.row("questId", req.p("questId"), "userId", req.p("userId"),
                        "subjectId", subject, "answer", answers.get(subject).getAsString(), "questDate", req.p("questDate")));
            }
            return ok(true);
        });
        route("page/ebei/ownerWeixin/housekeeper/travel.html", req -> {
            StringBuilder sb = new StringBuilder("<html><head><title>出行信息</title></head><body>");
            for (Map<String, Object> t : match("travel", "projectId", req.p("projectId"))) {
                sb.append("<p>").append(Xml.esc(t.get("line") + "：" + t.get("info"))).append("</p>");
            }
            return Backend.Resp.html(sb.append("</body></html>").toString());
        });
        // visitor passes
        route("crmVisitPassInfo/downloadCrmVisitPass", req -> {
            List<Object> reasons = new ArrayList<>();
            for (Map<String, Object> r : Store.table("visitReason")) {
                reasons.add(r.get("reason"));
            }
            return Xml.doc().result(1).list(reasons).resp();
        });
        route("crmVisitPassInfo/saveCrmVisitPass", req -> {
            if (req.p("visitor").trim().isEmpty() || req.p("ownerId").isEmpty() || num(req.p("availNumber")) < 1) {
                return ok(false);
            }
            String id = Store.nextId();
            Store.table("visitPass").add(Store.row("passId", id, "ownerId", req.p("ownerId"), "telephone", req.p("telephone"),
                    "projectId", req.p("projectId"), "houseInfoId", req.p("houseInfoId"), "availNumber", req.p("availNumber"),
                    "visitor", req.p("visitor"), "availDate", req.p("availDate"), "visitReason", req.p("visitReason"),
                    "picPath", "visitpass.png?passId=" + id));
            return ok(true);
        });
        route("crmVisitPassInfo/crmVisitPassDetail", req -> {
            List<Map<String, Object>> passes = Store.where("visitPass", "ownerId", req.p("ownerId"));
            return Xml.doc().result(passes.isEmpty() ? 0 : 1).data(passes.isEmpty() ? null : passes.get(passes.size() - 1)).resp();
        });
        route("visitpass.png", req -> {
            String id = req.p("passId");
            Map<String, Object> pass = Store.first("visitPass", "passId", id);
            if (pass == null) {
                return new Backend.Resp(404, "text/plain", new byte[0]);
            }
            BitMatrix m = new QRCodeWriter().encode("visitpass:" + id + ":" + pass.get("availDate") + ":" + pass.get("availNumber"),
                    BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Backend.Resp(200, "image/png", out.toByteArray());
        });
        // nearby businesses and their reviews (score and review count computed from the reviews)
        Backend.Route sellers = req -> {
            List<Map<String, Object>> all = match("seller", "projectId", req.p("projectId"), "serviceId", req.p("serverId"),
                    "isSupermarket", req.p("isSupermarket"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> s : HouseApi.page(all, req)) {
                out.add(withScore(s));
            }
            return Xml.doc().result(1).list(out).resp();
        };
        route("crmManageSellerInfo/manageSellerList", sellers);
        route("crmServiceInfo/serviceManageSeller", sellers);
        route("crmManageSellerInfo/getSellerDetail", req -> {
            Map<String, Object> s = Store.first("seller", "businessId", req.p("sellerId"));
            return Xml.doc().result(s == null ? 0 : 1).data(s == null ? null : withScore(s)).resp();
        });
        route("crmManageSellerInfo/getSellerCommentList", req ->
                Xml.doc().result(1).list(Store.where("sellerComment", "sellerId", req.p("sellerId"))).resp());
        // suggestions and the user's reports
        route("crmSuggestInfo/saveSuggest", req -> {
            if (req.p("content").trim().isEmpty()) {
                return ok(false);
            }
            Store.table("suggest").add(Store.row("userId", req.p("userId"), "projectId", req.p("projectId"),
                    "content", req.p("content"), "contact", req.p("contact"), "time", now()));
            return ok(true);
        });
        route("crmFeedBackInfo/feedBackList", req -> {
            List<Map<String, Object>> out = new ArrayList<>(Store.where("feedBack", "userId", req.p("userId")));
            for (Map<String, Object> o : Store.where("serviceOrders", "userId", req.p("userId"))) { // reports and repairs (RepairApi)
                if ("4".equals(String.valueOf(o.get("orderType")))) {
                    out.add(Store.row("typeName", o.get("serviceName"), "content", o.get("remarks"), "state", o.get("stateText"),
                            "time", o.get("createDate")));
                }
            }
            out.sort((a, b) -> String.valueOf(b.get("time")).compareTo(String.valueOf(a.get("time"))));
            return Xml.doc().result(1).list(out).resp();
        });
    }

    static Map<String, Object> withScore(Map<String, Object> seller) {
        List<Map<String, Object>> cs = Store.where("sellerComment", "sellerId", seller.get("businessId"));
        double sum = 0;
        for (Map<String, Object> c : cs) {
            sum += num(c.get("score"));
        }
        Map<String, Object> out = new java.util.LinkedHashMap<>(seller);
        out.put("reviewNumber", cs.size());
        out.put("score", cs.isEmpty() ? 0 : money(sum / cs.size()));
        return out;
    }
}
