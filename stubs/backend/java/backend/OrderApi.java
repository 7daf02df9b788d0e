package backend;

import static backend.Backend.route;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders, after-sales, favourites, coupons, second-hand market, evaluations (see Backend).
 * Tables: orders (goods orders, written by checkout; columns named like ServiceOrder's fields, "goods" a list of
 * {goodsId, goodsName, goodsUrl, numbers, unitPrice, asState, reviews}), serviceOrders (repairs, RepairApi),
 * afterSales, afterSalesReasons, favorites {userId, type, goods fields}, coupons {cpNo, cpModule, ownerId, state ("1" used), ...},
 * giftPacks {code, used, cpNos}, secondHand, secondHandClasses, evaluations, orderFeedbacks.
 */
final class OrderApi {
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String s(Map<String, Object> row, String k) {
        Object v = row == null ? null : row.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    /** The pictures of a post: the download address of each uploaded file named in fileIds (comma-separated). */
    static String pictures(String fileIds) {
        List<String> urls = new ArrayList<>();
        for (String id : fileIds.split(",")) {
            if (Store.first("files", "fileId", id) != null) {
                urls.add(RepairApi.SERVLET + "?fileid=" + id);
            }
        }
        return String.join(",", urls);
    }

    /** The order of that id, goods or service. */
    static Map<String, Object> order(String id) {
        Map<String, Object> o = Store.first("orders", "orderId", id);
        return o != null ? o : Store.first("serviceOrders", "orderId", id);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> goods(Map<String, Object> o) {
        Object g = o.get("goods");
        return g instanceof List ? (List<Map<String, Object>>) g : new ArrayList<>();
    }

    /** An order as the app reads it: "goods" as "name:price:number,..." in lists, as a JSON array in the detail. */
    static Map<String, Object> out(Map<String, Object> o, boolean detail) {
        Map<String, Object> m = new LinkedHashMap<>(o);
        m.remove("track");
        if (o.get("goods") instanceof List) {
            if (detail) {
                List<Object> gs = new ArrayList<>();
                for (Map<String, Object> g : goods(o)) {
                    Map<String, Object> x = Store.row("goodsUrl", "", "numbers", 1, "unitPrice", 0, "asState", 0, "reviews", "0");
                    x.putAll(line(g));
                    gs.add(x);
                }
                m.put("goods", new Gson().toJson(gs));
            } else {
                StringBuilder sb = new StringBuilder();
                for (Map<String, Object> g0 : goods(o)) {
                    Map<String, Object> g = line(g0);
                    sb.append(sb.length() == 0 ? "" : ",").append(s(g, "goodsName")).append(':')
                            .append(s(g, "unitPrice")).append(':').append(s(g, "numbers"));
                }
                m.put("goods", sb.toString());
            }
        }
        return m;
    }

    /** A goods line as the app reads it; checkout (GoodsApi) writes number, price and picUrl. */
    static Map<String, Object> line(Map<String, Object> g) {
        Map<String, Object> x = new LinkedHashMap<>(g);
        x.putIfAbsent("numbers", g.get("number"));
        x.putIfAbsent("unitPrice", g.get("price"));
        x.putIfAbsent("goodsUrl", s(g, "picUrl").split(",")[0]);
        return x;
    }

    static <T> List<T> page(List<T> rows, Backend.Req r) {
        int per = r.p("perSize").isEmpty() ? 10 : Integer.parseInt(r.p("perSize"));
        int from = (r.p("pageNum").isEmpty() ? 0 : Integer.parseInt(r.p("pageNum")) - 1) * per;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + per)));
    }

    @SuppressWarnings("unchecked")
    static void track(Map<String, Object> o, String text) {
        List<Object> t = (List<Object>) o.computeIfAbsent("track", k -> new ArrayList<>());
        t.add(Store.row("time", now(), "text", text));
    }

    static Backend.Resp result(int code) {
        return Xml.doc().result(code).resp();
    }

    static void register() {
        route("goodsModuleInfo/getOrderList", r -> {
            List<Map<String, Object>> all = new ArrayList<>(Store.where("orders", "userId", r.p("userId")));
            all.addAll(Store.where("serviceOrders", "userId", r.p("userId")));
            all.sort((a, b) -> s(b, "createDate").compareTo(s(a, "createDate")));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : page(all, r)) {
                out.add(out(o, false));
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/getOrderDetail", r -> {
            Map<String, Object> o = order(r.p("orderId"));
            return o == null ? result(0) : Xml.doc().result(1).data(out(o, true)).resp();
        });
        route("goodsModuleInfo/confirmOrder", r -> {
            Map<String, Object> o = order(r.p("orderId"));
            if (o == null || !"待收货".equals(s(o, "stateText"))) {
                return result(o == null ? 0 : 2);
            }
            o.put("stateText", "已完成");
            track(o, "已确认收货");
            return result(1);
        });
        Backend.Route cancel = r -> {
            Map<String, Object> o = order(r.p("orderId"));
            String st = s(o, "stateText");
            if (o == null || !(st.equals("待发货") || st.equals("待付款") || st.equals("待处理"))) {
                return result(o == null ? 0 : 2);
            }
            o.put("stateText", "已取消");
            track(o, "订单已取消");
            return result(1);
        };
        route("goodsModuleInfo/cancelOrder", cancel);
        route("crmServiceInfo/cancelOrder", cancel);
        route("goodsModuleInfo/getOrderTrack", r -> {
            Map<String, Object> o = order(r.p("orderId"));
            if (o == null) {
                return result(0);
            }
            List<Object> t = new ArrayList<>();
            t.add(Store.row("time", s(o, "createDate"), "text", "订单已提交"));
            if (o.get("track") instanceof List) {
                t.addAll((List<?>) o.get("track"));
            }
            return Xml.doc().result(1).list(t).resp();
        });

        // after-sales
        route("goodsModuleInfo/downloadAfterSalesReason", r -> Xml.doc().result(1).list(Store.table("afterSalesReasons")).resp());
        Backend.Route apply = r -> {
            Map<String, Object> o = order(r.p("orderId"));
            Map<String, Object> g = null;
            for (Map<String, Object> x : o == null ? new ArrayList<Map<String, Object>>() : goods(o)) {
                if (s(x, "goodsId").equals(r.p("goodsId"))) {
                    g = x;
                }
            }
            if (g == null) {
                return result(0);
            }
            Map<String, Object> a = null;
            for (Map<String, Object> x : Store.where("afterSales", "orderId", r.p("orderId"))) {
                if (s(x, "goodsId").equals(r.p("goodsId")) && !"5".equals(s(x, "afterSalesStateId"))) {
                    a = x;
                }
            }
            boolean modify = r.path.endsWith("modifyTbgAfterSale");
            if ((a == null) == modify) {
                return result(0);
            }
            if (a == null) {
                a = Store.row("afterSalesId", Store.nextId(), "orderId", r.p("orderId"), "goodsId", r.p("goodsId"),
                        "afterSalesTypeId", 1, "afterSalesTypeName", "退货退款", "sellerShop", s(o, "sellerName"),
                        "sellerId", s(o, "sellerId"), "history", new ArrayList<>());
                Store.table("afterSales").add(a);
            }
            a.put("afterSalesStateId", 1);
            a.put("afterSalesStateName", "待处理");
            for (String k : new String[] {"afterSalesReasonId", "afterSalesReason", "refundAmount", "details"}) {
                a.put(k, r.p(k));
            }
            a.put("latestActionTitle", modify ? "修改申请" : "提交申请");
            a.put("latestTime", now());
            history(a, a.get("latestActionTitle") + "", r.p("afterSalesReason") + "@ebei@" + r.p("details"));
            g.put("asState", 1);
            return result(1);
        };
        route("goodsModuleInfo/uploadTbgAfterSale", apply);
        route("goodsModuleInfo/modifyTbgAfterSale", apply);
        route("goodsModuleInfo/getTbgAfterSaleDetail", r -> {
            for (Map<String, Object> a : Store.where("afterSales", "orderId", r.p("orderId"))) {
                if (s(a, "goodsId").equals(r.p("goodsId"))) {
                    Map<String, Object> m = new LinkedHashMap<>(a);
                    m.remove("history");
                    return Xml.doc().result(1).data(m).resp();
                }
            }
            for (Map<String, Object> a : Store.where("tb_aftersales", "orderId", r.p("orderId"))) {
                if (r.p("goodsId").equals(s(a, "goodsId"))) {
                    return Xml.doc().result(1).data(a).resp(); // a team-buy refund
                }
            }
            return result(0);
        });
        route("goodsModuleInfo/cancelTbgAfterSaleState", r -> {
            Map<String, Object> a = Store.first("afterSales", "afterSalesId", r.p("afterSalesId"));
            if (a == null || !"1".equals(s(a, "afterSalesStateId"))) {
                return Xml.doc().field("submit_result", 0).field("submit_msg", "当前状态不能撤销").resp();
            }
            a.put("afterSalesStateId", 5);
            a.put("afterSalesStateName", "已撤销");
            history(a, "撤销申请", "");
            Map<String, Object> o = order(s(a, "orderId"));
            for (Map<String, Object> g : o == null ? new ArrayList<Map<String, Object>>() : goods(o)) {
                if (s(g, "goodsId").equals(s(a, "goodsId"))) {
                    g.put("asState", 0);
                }
            }
            return Xml.doc().field("submit_result", 1).field("submit_msg", "撤销成功").resp();
        });
        route("goodsModuleInfo/uploadTbgAfterSaleMessage", r -> {
            Map<String, Object> a = Store.first("afterSales", "afterSalesId", r.p("afterSalesId"));
            if (a == null || r.p("content").isEmpty()) {
                return result(0);
            }
            history(a, "买家留言", r.p("content"));
            return result(1);
        });
        route("goodsModuleInfo/getTbgAfterSaleDealRecordDetail", r -> {
            Map<String, Object> a = Store.first("afterSales", "afterSalesId", r.p("afterSalesId"));
            if (a == null) { // a team-buy refund's records
                return Xml.doc().result(1).list(Store.where("tb_records", "afterSalesId", r.p("afterSalesId"))).resp();
            }
            return Xml.doc().result(1).list((List<?>) a.get("history")).resp();
        });

        // favourites, coupons
        route("goodsModuleInfo/getFavoritesByType", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> f : Store.where("favorites", "userId", r.p("userId"))) {
                // a favourite is {userId, goodsId} (GoodsApi): type 7 lists shop goods, 4 team-buy goods
                Map<String, Object> g = Store.first("7".equals(r.p("type")) ? "goods" : "tb_goods", "goodsId", f.get("goodsId"));
                if (g != null && ("7".equals(r.p("type")) || "4".equals(r.p("type")))) {
                    out.add(Store.row("goodsId", g.get("goodsId"), "goodsName", g.get("goodsName"), "goodsUrl",
                            g.containsKey("goodsUrl") ? g.get("goodsUrl") : s(g, "picUrl").split(",")[0],
                            "goodsPrice", g.containsKey("salePrice") ? g.get("salePrice") : g.get("goodsActualPrice")));
                }
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/checkCouponsListForUser", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> c : Store.where("coupons", "ownerId", r.p("userId"))) {
                if (s(c, "cpModule").equals(r.p("type")) && !"1".equals(s(c, "state"))) {
                    mine.add(c);
                }
            }
            return Xml.doc().result(1).list(page(mine, r)).resp();
        });
        route("goodsModuleInfo/getCouponsSupport", r -> {
            Map<String, Object> c = Store.first("coupons", "cpNo", r.p("cpNo"));
            return c == null ? result(0) : Xml.doc().result(1).data(c).resp();
        });
        route("goodsModuleInfo/checkCouponsForUser", r -> {
            String code = r.p("couponsCode");
            if (code.contains("@")) {
                Map<String, Object> pack = Store.first("giftPacks", "code", code);
                if (pack == null || "1".equals(s(pack, "used"))) {
                    return result(0);
                }
                pack.put("used", "1");
                Map<String, Object> first = null;
                for (String no : s(pack, "cpNos").split(",")) {
                    Map<String, Object> c = Store.first("coupons", "cpNo", no);
                    if (c != null) {
                        c.put("ownerId", r.p("userId"));
                        first = first == null ? c : first;
                    }
                }
                return Xml.doc().result(1).data(first == null ? Store.row("cpNo", code) : first).resp();
            }
            Map<String, Object> c = Store.first("coupons", "cpNo", code);
            if (c == null || !s(c, "ownerId").isEmpty() || "1".equals(s(c, "state"))) {
                return result(0);
            }
            c.put("ownerId", r.p("userId"));
            return Xml.doc().result(1).data(c).resp();
        });

        // second-hand market
        route("secondhandTradingInfo/tradingList", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> t : Store.table("secondHand")) {
                if ((r.p("projectId").isEmpty() || s(t, "projectId").equals(r.p("projectId")))
                        && (r.p("userId").isEmpty() || s(t, "userId").equals(r.p("userId")))
                        && (r.p("gcId").isEmpty() || s(t, "gcId").equals(r.p("gcId")))
                        && s(t, "title").contains(r.p("title"))) {
                    rows.add(0, t);
                }
            }
            return Xml.doc().result(1).list(page(rows, r)).resp();
        });
        route("secondhandTradingInfo/tradingDetail", r -> {
            Map<String, Object> t = Store.first("secondHand", "stId", r.p("stId"));
            return t == null ? result(0) : Xml.doc().result(1).data(t).resp();
        });
        route("secondhandTradingInfo/classifyList", r -> Xml.doc().result(1).list(Store.table("secondHandClasses")).resp());
        route("secondhandTradingInfo/publishTrading", r -> {
            if (r.p("title").isEmpty() || r.p("price").isEmpty()) {
                return result(0);
            }
            Map<String, Object> c = Store.first("secondHandClasses", "gcId", r.p("gcId"));
            Map<String, Object> t = Store.row("stId", Store.nextId(), "createTime", now(), "picture", pictures(r.p("fileIds")),
                    "classifyName", s(c, "classifyName"), "positionName", "");
            for (String k : new String[] {"projectId", "userId", "gcId", "title", "price", "degree", "description", "person", "phone"}) {
                t.put(k, r.p(k));
            }
            Store.table("secondHand").add(t);
            return result(1);
        });

        // evaluations, order feedback
        route("goodsModuleInfo/uploadGoodsEvaluation", r -> {
            Map<String, Object> o = order(r.p("orderId"));
            if (o == null) {
                return result(0);
            }
            for (Map<String, Object> g : goods(o)) {
                if (s(g, "goodsId").equals(r.p("goodsId"))) {
                    g.put("reviews", "1");
                }
            }
            Store.table("evaluations").add(new LinkedHashMap<>(r.params));
            return result(1);
        });
        route("goodsModuleInfo/uploadOrderFeedBack", r -> {
            if (order(r.p("orderId")) == null || r.p("content").isEmpty()) {
                return result(0);
            }
            Store.table("orderFeedbacks").add(new LinkedHashMap<>(r.params));
            return result(1);
        });
    }

    @SuppressWarnings("unchecked")
    static void history(Map<String, Object> a, String name, String content) {
        ((List<Object>) a.computeIfAbsent("history", k -> new ArrayList<>())).add(Store.row("afterSalesId", a.get("afterSalesId"),
                "operationName", name, "operationTime", now(), "content", content, "attachments", ""));
    }
}
