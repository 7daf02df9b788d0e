package backend;

import static backend.Backend.route;
import static backend.GoodsApi.dbl;
import static backend.OrderApi.s;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Back-end stand-in: team buying (tables tb_goods, tb_shops, tb_orders, tb_tickets, tb_aftersales,
 * tb_records); favourites and coupons are GoodsApi's.
 */
final class TeamBuyApi {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static void register() {
        route("goodsModuleInfo/getGoodsModuleListForGroupBuy", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            String cat = r.p("categoryId");
            for (Map<String, Object> g : Store.table("tb_goods")) {
                if ((cat.isEmpty() || "null".equals(cat) || cat.equals(s(g, "categoryId")))
                        && s(g, "goodsName").contains(r.p("goodsName"))) {
                    rows.add(g);
                }
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : GoodsApi.page(rows, r.p("pageNum"), r.p("perSize"))) {
                Map<String, Object> m = new LinkedHashMap<>(g);
                m.put("groupBuyState", state(g));
                m.put("currTime", OrderApi.now());
                out.add(m);
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/getGbDetail", r -> {
            Map<String, Object> g = Store.first("tb_goods", "goodsId", r.p("goodsId"));
            return g == null ? Xml.doc().result(0).resp() : Xml.doc().result(1).data(g).resp();
        });
        route("goodsModuleInfo/getGbShops", r -> Xml.doc().result(1).list(r.p("pageNum").isEmpty() // AllMarketActivity takes them all
                ? Store.where("tb_shops", "goodsId", r.p("goodsId")) : HouseApi.page(Store.where("tb_shops", "goodsId", r.p("goodsId")), r)).resp());
        route("goodsModuleInfo/uploadGoodsOrderForGroupBuy", r -> {
            String[] p = r.p("goodsIds").split(":");
            Map<String, Object> g = Store.first("tb_goods", "goodsId", p[0]);
            if (g == null || p.length < 3 || !"1".equals(state(g))) {
                return Xml.doc().result(0).data(Store.row("isSuccess", "0")).resp();
            }
            GoodsApi.useCoupons(r.p("couponsId"));
            String id = Store.nextId(), no = "T" + new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + id;
            Store.table("tb_orders").add(Store.row("orderId", id, "orderNum", no, "goodsId", p[0], "userId", r.p("ownerid"),
                    "sellerId", r.p("sellerId"), "quantity", p[2], "goodsActualPrice", p[1], "totalMoney", r.p("totalMoney"),
                    "couponsId", r.p("couponsId"), "couponsMoney", r.p("couponsMoney"), "payMoney", r.p("payMoney"),
                    "linkName", r.p("linkName"), "linkTel", r.p("linkTel"), "gbTitle", g.get("goodsName"),
                    "orderStatus", dbl(r.p("payMoney")) > 0 ? "0" : "1", "createDate", OrderApi.now()));
            return Xml.doc().result(1).data(Store.row("isSuccess", "1", "orderId", id, "orderNum", no)).resp();
        });
        route("goodsModuleInfo/generateTicketsForGroupBuy", r -> {
            Map<String, Object> o = Store.first("tb_orders", "orderId", r.p("orderId"));
            if (o == null || dbl(s(o, "payMoney")) > 0) {
                return Xml.doc().result(0).list(new ArrayList<>()).resp();
            }
            if (Store.where("tb_tickets", "orderId", o.get("orderId")).isEmpty()) {
                for (int i = 0; i < (int) dbl(s(o, "quantity")); i++) {
                    String id = Store.nextId();
                    Store.table("tb_tickets").add(Store.row("ticketId", id, "ticketNo", "8" + s(o, "orderId") + id,
                            "orderId", o.get("orderId"), "userId", o.get("userId"), "goodsId", o.get("goodsId"), "ticketStatus", "0"));
                }
            }
            List<Object> out = new ArrayList<>();
            out.add(order(o));
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/getGroupBuyOrderList", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : Store.where("tb_orders", "userId", r.p("userId"))) {
                if (!Store.where("tb_tickets", "orderId", o.get("orderId")).isEmpty()) {
                    out.add(order(o));
                }
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/getTbgAfterSaleDealRecordDetailByTicketId", r -> Xml.doc().result(1)
                .list(Store.where("tb_records", "ticketId", r.p("ticketId"))).resp());
    }

    /** 1 running, 2 over, 3 not started yet. */
    private static String state(Map<String, Object> g) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat(TIME);
        long now = System.currentTimeMillis();
        if (now < f.parse(s(g, "groupBuyStartTime")).getTime()) {
            return "3";
        }
        return now > f.parse(s(g, "groupBuyEndTime")).getTime() ? "2" : "1";
    }

    /** An order with its tickets (gbTickets: a JSON array of {ticketNo, ticketId, isRefundTicket, ticketStatus}). */
    private static Map<String, Object> order(Map<String, Object> o) {
        StringBuilder t = new StringBuilder("[");
        for (Map<String, Object> k : Store.where("tb_tickets", "orderId", o.get("orderId"))) {
            t.append(t.length() > 1 ? "," : "").append(String.format(
                    "{\"ticketNo\":\"%s\",\"ticketId\":\"%s\",\"isRefundTicket\":\"%s\",\"ticketStatus\":\"%s\"}",
                    s(k, "ticketNo"), s(k, "ticketId"), "1".equals(s(k, "refund")) ? "1" : "0", s(k, "ticketStatus")));
        }
        Map<String, Object> m = new LinkedHashMap<>(o);
        m.put("gbTickets", t.append(']').toString());
        return m;
    }
}
