package backend;

import static backend.Backend.route;
import static backend.OrderApi.s;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Repairs, reports, appointments and file uploads (see Backend). Tables: serviceOrders (a posted repair or
 * report, listed with the orders by OrderApi), files {fileId, fileName, bytes}, attachments {fileId, orderId,
 * fileType, createTime, kind}, maintainUsers {projectId, userId, ...}, patrolPoints {devicePatrolId, projectId,
 * devicePatrolLocation}.
 */
final class RepairApi {
    static final String SERVLET = "http://service.example:5903/FileUploadAndDownloadServlet";

    static void register() {
        route("crmFeedBackInfo/uploadPostOrder", r -> {
            boolean json = r.host.startsWith("api.");
            if (r.p("userId").isEmpty() || r.p("orderId").isEmpty()) {
                return json ? Backend.Resp.json("{\"result\":\"0\",\"orderId\":\"\"}") : OrderApi.result(0);
            }
            String type = r.p("serviceType");
            Map<String, Object> o = Store.row("orderId", r.p("orderId"), "code", "B" + Store.nextId(),
                    "userId", r.p("userId"), "orderType", 4, "type", 0, "payment", 1,
                    "stateText", "待处理", "createDate", OrderApi.now(),
                    "serviceName", "1".equals(type) ? "报事" : "报修", "remarks", r.p("remarks"),
                    "ownerAddr", r.p("address"), "ownerName", r.p("linkName"), "ownerPhone", r.p("linkTel"),
                    "appointDate", r.p("appointmentTime"), "projectId", r.p("projectId"), "buildingId", r.p("buildingId"),
                    "serviceType", type, "postType", r.p("postType"), "anonymous", r.p("anonymous"),
                    "repairUserId", r.p("repairUserId"), "money", 0, "filePath", "", "goods", "");
            Store.table("serviceOrders").add(o);
            return json ? Backend.Resp.json(new Gson().toJson(Store.row("result", "1", "orderId", r.p("orderId"))))
                    : OrderApi.result(1);
        });
        Backend.Route attach = r -> {
            Map<String, Object> f = Store.first("files", "fileId", r.p("fileId"));
            Map<String, Object> o = OrderApi.order(r.p("orderId"));
            Map<String, Object> a = Store.first("afterSales", "afterSalesId", r.p("orderId"));
            if (f == null || (o == null && a == null)) {
                return OrderApi.result(0);
            }
            Store.table("attachments").add(Store.row("fileId", r.p("fileId"), "orderId", r.p("orderId"),
                    "fileType", r.p("fileType"), "createTime", r.p("createTime"), "kind", r.path.replaceAll(".*/", "")));
            String url = SERVLET + "?fileid=" + r.p("fileId");
            if (o != null) {
                o.put("filePath", s(o, "filePath").isEmpty() ? url : s(o, "filePath") + "," + url);
            }
            return OrderApi.result(1);
        };
        route("crmServiceInfo/uploadCrmFiles", attach);
        route("goodsModuleInfo/uploadMessageFiles", attach);
        route("goodsModuleInfo/uploadAfterSaleFiles", attach);

        // Resumable upload: GET with header type 3 gives the stored size; POST appends the body at "range";
        // GET ?fileid= gives the file back.
        route("FileUploadAndDownloadServlet", r -> {
            String id = r.headers.getOrDefault("fileid", r.p("fileid"));
            Map<String, Object> f = Store.first("files", "fileId", id);
            byte[] have = f == null ? new byte[0] : (byte[]) f.get("bytes");
            if (r.method.equals("GET")) {
                return "3".equals(r.headers.get("type")) ? Backend.Resp.text(String.valueOf(have.length))
                        : f == null ? new Backend.Resp(404, "text/plain", new byte[0]) : new Backend.Resp(200, "image/jpeg", have);
            }
            if (id == null || id.isEmpty()) {
                return Xml.doc().data(Store.row("resultCode", 1)).resp();
            }
            long range = Long.parseLong(r.headers.getOrDefault("range", "0"));
            if (range != have.length) {
                return Xml.doc().data(Store.row("resultCode", 4)).resp();
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            all.write(have);
            all.write(r.body);
            if (f == null) {
                f = Store.row("fileId", id, "fileName", r.headers.getOrDefault("filename", ""));
                Store.table("files").add(f);
            }
            f.put("bytes", all.toByteArray());
            return Xml.doc().data(Store.row("resultCode", 0)).resp();
        });

        route("mtainTaskInfo/getTeamUserListByProjectId", r -> {
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> u : OrderApi.page(Store.where("maintainUsers", "projectId", r.p("projectId")), r)) {
                Map<String, Object> m = new LinkedHashMap<>(u);
                m.remove("projectId");
                users.add(m);
            }
            return Backend.Resp.json(new Gson().toJson(Store.row("userList", users)));
        });
        route("sync_SyncBasicData_downloadPartrolAddressInfoByIdTI.do", r -> {
            List<Map<String, Object>> p = Store.where("patrolPoints", "devicePatrolId", r.p("devicePatrolId"));
            return Xml.doc().result(p.isEmpty() ? 0 : 1).list(p).resp();
        });
    }
}
