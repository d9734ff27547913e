// Stand-in of the shop backend for tests and the start: an HTTP server on 127.0.0.1 answering the app's requests.
package com.seldevo.nyg.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.seldevo.nyg.server.ShopState.Address;
import com.seldevo.nyg.server.ShopState.Comment;
import com.seldevo.nyg.server.ShopState.Coupon;
import com.seldevo.nyg.server.ShopState.CouponRecord;
import com.seldevo.nyg.server.ShopState.Favourite;
import com.seldevo.nyg.server.ShopState.Feedback;
import com.seldevo.nyg.server.ShopState.Order;
import com.seldevo.nyg.server.ShopState.OrderDetail;
import com.seldevo.nyg.server.ShopState.Shop;
import com.seldevo.nyg.server.ShopState.ShopType;
import com.seldevo.nyg.server.ShopState.Spec;
import com.seldevo.nyg.server.ShopState.User;

/**
 * Every reply is computed from the request and the state: JSON envelopes for the *.action
 * requests, small HTML pages for the WebViews, plain PNGs for pictures and a small APK file.
 * Requests may come in proxy form (absolute URI) or origin form; only the path counts.
 */
public class ShopServer implements HttpHandler {
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final ExecutorService executor;
    private ShopState state;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int failCount;
    private String failAction;

    private ShopServer(int port) throws IOException {
        state = ShopState.load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "shop-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Binds 127.0.0.1 (port 0 = a free one) and returns the running server with fresh seed state.
     */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- hooks for tests: states the app has no request for, and read access ----

    /**
     * Back to the seed state, as a fresh server would start.
     */
    public synchronized void reset() {
        state = ShopState.load();
        codes.clear();
        lastCodes.clear();
        uploads.clear();
        failCount = 0;
    }

    public synchronized ShopState getState() {
        return state;
    }

    public synchronized User getUser(String userName) {
        return state.findUser(userName);
    }

    public synchronized Order getOrder(int orderId) {
        return state.findOrder(orderId);
    }

    public synchronized List<Order> getOrders(int userId) {
        return state.ordersOf(userId);
    }

    public synchronized List<Address> getAddresses(int userId) {
        return state.addressesOf(userId);
    }

    public synchronized List<Integer> getFavourites(int userId) {
        List<Integer> list = new ArrayList<Integer>();
        for (Favourite favourite : state.favourites) {
            if (favourite.userId == userId) {
                list.add(favourite.shopId);
            }
        }
        return list;
    }

    public synchronized List<Feedback> getFeedbacks() {
        return state.feedbacks;
    }

    public synchronized List<Comment> getComments(int shopId) {
        return state.commentsOf(shopId);
    }

    /**
     * The last verification code made for this phone, whatever its purpose; null if none.
     */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /**
     * Payment has no request of its own: status 0 becomes 1.
     */
    public synchronized void payOrder(int orderId) {
        Order order = state.findOrder(orderId);
        if (order.status == 0) {
            order.status = 1;
        }
    }

    /**
     * Shipping: status 1 (or 0) becomes 2 with an express number.
     */
    public synchronized void shipOrder(int orderId) {
        Order order = state.findOrder(orderId);
        order.status = 2;
        order.orderExpressNo = "SF" + (1000000000L + orderId);
    }

    public synchronized void setVersionNo(int versionNo) {
        state.version.versionNo = versionNo;
    }

    /**
     * The next count requests of that action (e.g. "selectShopInfo") answer HTTP 500.
     */
    public synchronized void failNext(String action, int count) {
        failAction = action;
        failCount = count;
    }

    // ---- HTTP ----

    static class Req {
        String path;
        String action;
        Map<String, String> params = new LinkedHashMap<String, String>();
        List<String> fileNames = new ArrayList<String>();
        List<byte[]> files = new ArrayList<byte[]>();

        String p(String... keys) {
            for (String key : keys) {
                String value = params.get(key);
                if (value != null) {
                    return value;
                }
            }
            return null;
        }

        int i(String... keys) {
            return (int) d(keys);
        }

        double d(String... keys) {
            String value = p(keys);
            if (value == null || value.trim().isEmpty()) {
                return 0;
            }
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    static class Reply {
        int status = 200;
        String type;
        byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = parse(exchange);
            reply = respond(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(envelope(500, "服务器内部错误"));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req();
        URI uri = exchange.getRequestURI();
        req.path = uri.getRawPath() == null ? "/" : uri.getRawPath();
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        req.action = name.endsWith(".action") ? name.substring(0, name.length() - 7) : null;
        parseForm(uri.getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (contentType != null && contentType.startsWith("multipart/")) {
                parseMultipart(body, contentType, req);
            } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), req.params);
            } else {
                req.fileNames.add("upload.png");
                req.files.add(body);
            }
        }
        return req;
    }

    /**
     * Splits k=v&... and URL-decodes as UTF-8; raw (unencoded) UTF-8 bytes are accepted too.
     */
    private static void parseForm(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        boolean raw = false;
        for (int i = 0; i < query.length(); i++) {
            if (query.charAt(i) > 127) {
                raw = true;
            }
        }
        if (raw) {
            query = new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Req req) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, headEnd, start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int end = indexOf(body, next, contentStart);
            if (end < 0) {
                end = body.length;
            }
            byte[] content = new byte[end - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                req.fileNames.add(fileName);
                req.files.add(content);
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end < body.length ? end + 2 : -1;
        }
    }

    private static String headerValue(String headers, String key) {
        int k = headers.indexOf(" " + key + "=\"");
        if (k < 0) {
            k = headers.indexOf(";" + key + "=\"");
        }
        if (k < 0) {
            return null;
        }
        int start = k + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private synchronized Reply respond(Req req) {
        String lower = req.path.toLowerCase();
        if (req.action != null) {
            if (failCount > 0 && req.action.equals(failAction)) {
                failCount--;
                Reply reply = new Reply("text/plain; charset=UTF-8", "server error".getBytes(StandardCharsets.UTF_8));
                reply.status = 500;
                return reply;
            }
            String html = ShopPages.page(state, req.action, req.params);
            if (html != null) {
                return new Reply("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
            return json(action(req));
        }
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            byte[] upload = uploads.get(req.path);
            if (upload != null) {
                return new Reply(lower.endsWith(".png") ? "image/png" : "image/jpeg", upload);
            }
            return new Reply("image/png", ShopPages.png(req.path));
        }
        if (lower.endsWith(".apk")) {
            return new Reply("application/vnd.android.package-archive", ShopPages.apk(state));
        }
        if (lower.endsWith("index_all.html")) {
            return new Reply("text/html; charset=UTF-8", ShopPages.logistics(state, req.params.get("postid")).getBytes(StandardCharsets.UTF_8));
        }
        Reply reply = new Reply("text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        reply.status = 404;
        return reply;
    }

    private Reply json(JsonObject envelope) {
        return new Reply("application/json; charset=UTF-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    // ---- envelopes ----

    private static JsonObject envelope(int statusCode, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("statusCode", statusCode);
        envelope.addProperty("message", message);
        return envelope;
    }

    private JsonObject object(Object object, String message) {
        JsonObject envelope = envelope(200, message);
        envelope.add("object", object instanceof JsonElement ? (JsonElement) object : gson.toJsonTree(object));
        return envelope;
    }

    private JsonObject text(String text) {
        return object(new JsonPrimitive(text), text);
    }

    /**
     * pageNum counts from 1; page 1 is always 200 (maybe empty), a later page past the end is 201.
     */
    private JsonObject page(List<?> all, Req req) {
        int pageNum = Math.max(1, req.i("pageNum"));
        int pageSize = req.i("pageSize") > 0 ? req.i("pageSize") : PAGE_SIZE;
        int from = (pageNum - 1) * pageSize;
        if (pageNum > 1 && from >= all.size()) {
            return envelope(201, "没有更多数据");
        }
        JsonArray objects = new JsonArray();
        for (Object item : all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size()))) {
            objects.add(item instanceof JsonElement ? (JsonElement) item : gson.toJsonTree(item));
        }
        JsonObject envelope = envelope(200, "查询成功");
        envelope.add("objects", objects);
        return envelope;
    }

    private JsonObject list(List<?> all) {
        JsonObject envelope = envelope(200, "查询成功");
        envelope.add("objects", gson.toJsonTree(all));
        return envelope;
    }

    // ---- actions ----

    private JsonObject action(Req r) {
        String a = r.action;
        switch (a) {
            case "selectStartInfo": {
                JsonObject start = new JsonObject();
                start.addProperty("imgUrl", state.startImg);
                return object(start, "查询成功");
            }
            case "selectVersionInfo":
                return object(state.version, "查询成功");
            case "userLogin":
                return login(r);
            case "sendYzmForReg":
            case "sendYzmForFindPwd":
            case "sendYzmForUpdatePwd":
                return sendCode(r);
            case "userRegist":
            case "findUserPwd":
            case "updateUserPwd":
                return savePassword(r);
            case "updateUserAvatar":
                return avatar(r);
            case "selectIndexContent":
                return index();
            case "selectShopTypeList":
                return types();
            case "selectShopInfoList":
                return shopList(r);
            case "selectShopInfo": {
                Shop shop = state.findShop(r.i("shopInfo.shopId"));
                if (shop == null) {
                    return envelope(300, "商品不存在");
                }
                return object(shopVo(shop, r.i("shopInfo.userId"), true), "查询成功");
            }
            case "insertShopCollection":
            case "deleteShopCollection":
                return favourite(r, a.startsWith("insert"));
            case "selectShopCollection":
                return favourites(r);
            case "selectHotWordList": {
                List<JsonObject> words = new ArrayList<JsonObject>();
                for (String word : state.hotWords) {
                    JsonObject hot = new JsonObject();
                    hot.addProperty("hotName", word);
                    words.add(hot);
                }
                return list(words);
            }
            case "selectShopCommentList":
                return comments(r);
            case "insertShopComment":
                return comment(r);
            case "confirmOrderInfo":
                return confirmOrder(r);
            case "selectUserUsdCouponsCount": {
                User user = state.findUser(r.i("couponsRecordInfo.userId"));
                int count = user == null ? 0 : usableRecords(user.userId, r.d("couponsRecordInfo.totalPrice")).size();
                return object(new JsonPrimitive(count), "查询成功");
            }
            case "getSystemCurrent":
                return object(new JsonPrimitive(System.currentTimeMillis()), "查询成功");
            case "insertShopOrderInfo":
                return insertOrder(r);
            case "selectOrderInfoWaitPay":
            case "selectOrderInfoWaitSend":
            case "selectOrderInfoWaitTake":
            case "selectOrderInfoWaitComment":
            case "selectOrderInfoOver":
                return orders(r);
            case "selectOrderInfo": {
                Order order = state.findOrder(r.i("orderInfo.orderId"));
                if (order == null) {
                    return envelope(300, "订单不存在");
                }
                return object(orderVo(order), "查询成功");
            }
            case "turnOrderInfo":
                return cancelOrder(r);
            case "takeOrderInfo": {
                Order order = state.findOrder(r.i("orderInfo.orderId"));
                if (order == null || order.status != 2) {
                    return envelope(300, "该订单不能确认收货");
                }
                order.status = 3;
                return text("确认收货成功");
            }
            case "selectOrderMarketNum":
                return orderCount(r);
            case "selectUserDsptList": {
                List<Address> list = state.addressesOf(r.i("userDspt.userId"));
                Collections.sort(list, new Comparator<Address>() {
                    @Override
                    public int compare(Address a1, Address a2) {
                        return a1.isDefault != a2.isDefault ? a2.isDefault - a1.isDefault : a1.dsptId - a2.dsptId;
                    }
                });
                return page(list, r);
            }
            case "insertUserDspt":
            case "updateUserDspt":
                return saveAddress(r, a.startsWith("insert"));
            case "deleteUserDspt":
            case "updateUserDsptDefault":
                return changeAddress(r, a.startsWith("delete"));
            case "selectProvinceList":
                return list(state.provinces);
            case "selectCityList": {
                List<ShopState.City> cities = new ArrayList<ShopState.City>();
                for (ShopState.City city : state.cities) {
                    if (city.provinceid == r.i("provinceId", "provinceid")) {
                        cities.add(city);
                    }
                }
                return list(cities);
            }
            case "selectAreaList": {
                List<ShopState.Area> areas = new ArrayList<ShopState.Area>();
                for (ShopState.Area area : state.areas) {
                    if (area.cityId == r.i("cityId", "cityid")) {
                        areas.add(area);
                    }
                }
                return list(areas);
            }
            case "selectCouponsRecordInfoList":
            case "selectUserUsdCouponsList":
                return myCoupons(r, a.equals("selectUserUsdCouponsList"));
            case "selectCouponsInfoList":
                return couponSquare(r);
            case "insertCouponsRecordInfo":
                return claimCoupon(r);
            case "selectUserIntegralRecord":
            case "selectUserMoneyRecord":
                return integral(r, a.equals("selectUserMoneyRecord"));
            case "selectInformationList": {
                List<ShopState.Information> list = new ArrayList<ShopState.Information>(state.informations);
                Collections.sort(list, new Comparator<ShopState.Information>() {
                    @Override
                    public int compare(ShopState.Information i1, ShopState.Information i2) {
                        return i2.createTime.compareTo(i1.createTime);
                    }
                });
                List<JsonObject> vos = new ArrayList<JsonObject>();
                for (ShopState.Information information : list) {
                    JsonObject vo = new JsonObject();
                    vo.addProperty("informationId", information.informationId);
                    vo.addProperty("informationName", information.informationName);
                    vo.addProperty("createTime", information.createTime);
                    vos.add(vo);
                }
                return page(vos, r);
            }
            case "insertFeedBackInfo": {
                String content = r.p("feedBack.content");
                if (content == null || content.trim().isEmpty()) {
                    return envelope(300, "反馈内容不能为空");
                }
                Feedback feedback = new Feedback();
                feedback.userId = r.i("feedBack.userId");
                feedback.content = content;
                feedback.createTime = ShopState.now();
                state.feedbacks.add(feedback);
                return text("感谢您的反馈");
            }
            case "selectKefuConfigInfo":
                return object(new JsonPrimitive(state.servicePhone), "查询成功");
            default:
                return envelope(300, "未知请求" + a);
        }
    }

    private JsonObject login(Req r) {
        User user = state.findUser(r.p("userInfo.userName", "userName"));
        String pwd = r.p("userInfo.userPwd", "userPwd");
        if (user == null) {
            return envelope(300, "该用户不存在");
        }
        if (pwd == null || !user.userPwd.equalsIgnoreCase(pwd)) {
            return envelope(300, "用户名或密码错误");
        }
        JsonObject vo = new JsonObject();
        vo.addProperty("userId", user.userId);
        vo.addProperty("userName", user.userName);
        vo.addProperty("userPwd", pwd);
        vo.addProperty("userAvatar", user.userAvatar);
        return object(vo, "登录成功");
    }

    private JsonObject sendCode(Req r) {
        String phone = r.p("userInfo.userName", "userName");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return envelope(300, "请输入正确的手机号");
        }
        boolean register = r.action.equals("sendYzmForReg");
        if (register && state.findUser(phone) != null) {
            return envelope(300, "该手机号已注册");
        }
        if (!register && state.findUser(phone) == null) {
            return envelope(300, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(r.action + phone, code);
        lastCodes.put(phone, code);
        return text("验证码已发送");
    }

    /**
     * Register, find password and change password: each checks the code its own request made.
     */
    private JsonObject savePassword(Req r) {
        String phone = r.p("userInfo.userName", "userName");
        String pwd = r.p("userInfo.userPwd", "userPwd");
        String yzm = r.p("userInfo.yzm", "yzm");
        String codeAction = r.action.equals("userRegist") ? "sendYzmForReg"
                : r.action.equals("findUserPwd") ? "sendYzmForFindPwd" : "sendYzmForUpdatePwd";
        if (phone == null || pwd == null || pwd.isEmpty()) {
            return envelope(300, "请填写手机号和密码");
        }
        String code = codes.get(codeAction + phone);
        if (code == null || !code.equals(yzm)) {
            return envelope(300, "验证码错误");
        }
        User user = state.findUser(phone);
        if (r.action.equals("userRegist")) {
            if (user != null) {
                return envelope(300, "该手机号已注册");
            }
            user = new User();
            user.userId = state.nextId();
            user.userName = phone;
            user.userPwd = pwd;
            user.userPlat = r.i("userInfo.userPlat");
            user.userAvatar = ShopState.HOST + "img/avatar/" + user.userId + ".png";
            state.users.add(user);
            codes.remove(codeAction + phone);
            return text("注册成功");
        }
        if (user == null) {
            return envelope(300, "该手机号未注册");
        }
        user.userPwd = pwd;
        codes.remove(codeAction + phone);
        return text("密码修改成功");
    }

    private JsonObject avatar(Req r) {
        User user = state.findUser(r.i("userInfo.userId"));
        if (user == null) {
            return envelope(300, "请先登录");
        }
        if (r.files.isEmpty()) {
            return envelope(300, "请选择头像");
        }
        String url = store("avatar_" + user.userId, r.fileNames.get(0), r.files.get(0));
        user.userAvatar = url;
        try {
            return object(new JsonPrimitive(URLEncoder.encode(url, "UTF-8")), "头像修改成功");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps an uploaded file and returns the URL it is served under.
     */
    private String store(String prefix, String fileName, byte[] bytes) {
        String ext = fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
        String path = "/upload/" + prefix + "_" + state.nextId() + ext;
        uploads.put(path, bytes);
        return ShopState.HOST + path.substring(1);
    }

    private JsonObject index() {
        for (ShopState.Moudle moudle : state.index.indexMoudleList) {
            for (ShopState.MoudleContent content : moudle.indexMoudleContentList) {
                Shop shop = state.findShop(content.shopId);
                content.showImg = shop != null ? shop.shopIcon : content.showImg;
            }
        }
        for (ShopState.Nav nav : state.index.indexNavList) {
            for (ShopType type : state.shopTypes) {
                if (type.typeId == nav.shopTypeId) {
                    nav.showImg = type.typeIcon;
                }
            }
        }
        return object(state.index, "查询成功");
    }

    private JsonObject types() {
        List<JsonObject> firsts = new ArrayList<JsonObject>();
        for (ShopType type : state.shopTypes) {
            if (type.parentId == 0) {
                JsonObject first = typeVo(type);
                JsonArray sons = first.getAsJsonArray("sonShopTypeList");
                for (ShopType son : state.shopTypes) {
                    if (son.parentId == type.typeId) {
                        sons.add(typeVo(son));
                    }
                }
                firsts.add(first);
            }
        }
        return list(firsts);
    }

    private static JsonObject typeVo(ShopType type) {
        JsonObject vo = new JsonObject();
        vo.addProperty("typeId", type.typeId);
        vo.addProperty("typeName", type.typeName);
        vo.addProperty("typeIcon", type.typeIcon);
        vo.add("sonShopTypeList", new JsonArray());
        return vo;
    }

    private JsonObject shopVo(Shop shop, int userId, boolean full) {
        List<Comment> comments = sortedComments(shop.shopId);
        float sum = 0;
        for (Comment comment : comments) {
            sum += comment.commentLv;
        }
        JsonObject vo = new JsonObject();
        vo.addProperty("shopId", shop.shopId);
        vo.addProperty("shopName", shop.shopName);
        vo.addProperty("shopIcon", shop.shopIcon);
        vo.addProperty("shopDesc", shop.shopDesc);
        vo.addProperty("showPrice", shop.showPrice);
        vo.addProperty("delPrice", shop.delPrice);
        vo.addProperty("shopSaleNum", shop.shopSaleNum);
        vo.addProperty("shopPjNum", comments.size());
        vo.addProperty("shopZhPj", comments.isEmpty() ? 0f : Math.round(sum / comments.size() * 10) / 10f);
        if (full) {
            vo.addProperty("shopStock", shop.shopStock);
            vo.addProperty("diKouPrice", shop.diKouPrice);
            vo.addProperty("isCollection", state.isFavourite(userId, shop.shopId) ? 1 : 0);
            JsonArray imgs = new JsonArray();
            for (String img : shop.imgs) {
                JsonObject imgVo = new JsonObject();
                imgVo.addProperty("imgUrl", img);
                imgs.add(imgVo);
            }
            vo.add("shopImgList", imgs);
            vo.add("shopSpecList", gson.toJsonTree(shop.shopSpecList));
            if (!comments.isEmpty()) {
                vo.add("shopComment", commentVo(comments.get(0)));
            }
        }
        return vo;
    }

    private List<Comment> sortedComments(int shopId) {
        List<Comment> comments = state.commentsOf(shopId);
        Collections.sort(comments, new Comparator<Comment>() {
            @Override
            public int compare(Comment c1, Comment c2) {
                int byTime = c2.createTime.compareTo(c1.createTime);
                return byTime != 0 ? byTime : c2.commentId - c1.commentId;
            }
        });
        return comments;
    }

    private JsonObject commentVo(Comment comment) {
        User user = state.findUser(comment.userId);
        JsonObject vo = new JsonObject();
        vo.addProperty("commentId", comment.commentId);
        vo.addProperty("commentLv", comment.commentLv);
        vo.addProperty("userName", user != null ? user.userName : "");
        vo.addProperty("userAvatar", user != null ? user.userAvatar : "");
        vo.addProperty("commentCon", comment.commentCon);
        vo.addProperty("createTime", comment.createTime);
        vo.addProperty("shopSpecName", comment.shopSpecName != null ? comment.shopSpecName : "");
        JsonArray imgs = new JsonArray();
        for (String img : comment.imgs) {
            JsonObject imgVo = new JsonObject();
            imgVo.addProperty("imgUrl", img);
            imgs.add(imgVo);
        }
        vo.add("shopCommentImgList", imgs);
        return vo;
    }

    private double goodRate(Shop shop) {
        List<Comment> comments = state.commentsOf(shop.shopId);
        int good = 0;
        for (Comment comment : comments) {
            if (comment.commentLv >= 4) {
                good++;
            }
        }
        return comments.isEmpty() ? 0 : (double) good / comments.size();
    }

    /**
     * Category list (shopInfo.typeId, shopInfo.index) and keyword search (shopInfo.shopName).
     */
    private JsonObject shopList(Req r) {
        final int typeId = r.i("shopInfo.typeId");
        String keyword = r.p("shopInfo.shopName");
        final String sort = r.p("shopInfo.index") == null ? "pub" : r.p("shopInfo.index");
        List<Shop> shops = new ArrayList<Shop>();
        for (Shop shop : state.shops) {
            if ((typeId <= 0 || state.inType(shop, typeId))
                    && (keyword == null || shop.shopName.toLowerCase().contains(keyword.trim().toLowerCase()))) {
                shops.add(shop);
            }
        }
        Collections.sort(shops, new Comparator<Shop>() {
            @Override
            public int compare(Shop s1, Shop s2) {
                int result;
                if (sort.equals("sale")) {
                    result = s2.shopSaleNum - s1.shopSaleNum;
                } else if (sort.equals("priceAsc")) {
                    result = Double.compare(s1.showPrice, s2.showPrice);
                } else if (sort.equals("priceDesc")) {
                    result = Double.compare(s2.showPrice, s1.showPrice);
                } else if (sort.equals("hpLv")) {
                    result = Double.compare(goodRate(s2), goodRate(s1));
                } else {
                    result = s2.pubTime.compareTo(s1.pubTime);
                }
                return result != 0 ? result : s1.shopId - s2.shopId;
            }
        });
        List<JsonObject> vos = new ArrayList<JsonObject>();
        for (Shop shop : shops) {
            vos.add(shopVo(shop, 0, false));
        }
        return page(vos, r);
    }

    private JsonObject favourite(Req r, boolean add) {
        int userId = r.i("shopCollection.userId");
        int shopId = r.i("shopCollection.shopId");
        if (state.findUser(userId) == null || state.findShop(shopId) == null) {
            return envelope(300, "请先登录");
        }
        if (add && !state.isFavourite(userId, shopId)) {
            Favourite favourite = new Favourite();
            favourite.userId = userId;
            favourite.shopId = shopId;
            state.favourites.add(favourite);
        }
        if (!add) {
            for (int i = state.favourites.size() - 1; i >= 0; i--) {
                if (state.favourites.get(i).userId == userId && state.favourites.get(i).shopId == shopId) {
                    state.favourites.remove(i);
                }
            }
        }
        return text(add ? "收藏成功" : "已取消收藏");
    }

    private JsonObject favourites(Req r) {
        int userId = r.i("shopCollection.userId");
        List<JsonObject> vos = new ArrayList<JsonObject>();
        for (int i = state.favourites.size() - 1; i >= 0; i--) {
            Favourite favourite = state.favourites.get(i);
            if (favourite.userId == userId) {
                vos.add(shopVo(state.findShop(favourite.shopId), userId, false));
            }
        }
        return page(vos, r);
    }

    /**
     * selectIndex 0 good (4 stars and up), 1 medium, 2 bad (2 stars and below).
     */
    private JsonObject comments(Req r) {
        int selectIndex = r.i("shopComment.selectIndex");
        List<JsonObject> vos = new ArrayList<JsonObject>();
        for (Comment comment : sortedComments(r.i("shopComment.shopId"))) {
            int kind = comment.commentLv >= 4 ? 0 : comment.commentLv <= 2 ? 2 : 1;
            if (kind == selectIndex) {
                vos.add(commentVo(comment));
            }
        }
        return page(vos, r);
    }

    private JsonObject comment(Req r) {
        int userId = r.i("shopComment.userId");
        Order order = state.findOrder(r.i("shopComment.orderId"));
        if (order == null || order.userId != userId || order.status != 3) {
            return envelope(300, "该订单不能评价");
        }
        OrderDetail detail = null;
        for (OrderDetail d : order.orderDetailList) {
            if (d.detailId == r.i("shopComment.orderDetailId")) {
                detail = d;
            }
        }
        if (detail == null) {
            return envelope(300, "该商品不能评价");
        }
        if (detail.isComment == 1) {
            return envelope(300, "该商品已评价");
        }
        Comment comment = new Comment();
        comment.commentId = state.nextId();
        comment.shopId = detail.shopId;
        comment.userId = userId;
        comment.orderId = order.orderId;
        comment.detailId = detail.detailId;
        comment.commentLv = (float) r.d("shopComment.commentLv");
        comment.commentCon = r.p("shopComment.commentCon") == null ? "" : r.p("shopComment.commentCon");
        comment.shopSpecName = detail.shopSpecName;
        comment.createTime = ShopState.now();
        comment.imgs = new ArrayList<String>();
        for (int i = 0; i < r.files.size(); i++) {
            comment.imgs.add(store("comment_" + comment.commentId, r.fileNames.get(i), r.files.get(i)));
        }
        state.comments.add(comment);
        detail.isComment = 1;
        return text("评价成功");
    }

    private List<CouponRecord> usableRecords(int userId, double totalPrice) {
        List<CouponRecord> list = new ArrayList<CouponRecord>();
        for (CouponRecord record : state.couponRecords) {
            Coupon coupon = state.findCoupon(record.couponsId);
            if (record.userId == userId && state.recordStatus(record) == 0 && coupon.useTerm <= totalPrice) {
                list.add(record);
            }
        }
        return list;
    }

    private static JsonObject couponVo(Coupon coupon) {
        JsonObject vo = new JsonObject();
        vo.addProperty("couponsId", coupon.couponsId);
        vo.addProperty("couponsName", coupon.couponsName);
        vo.addProperty("money", coupon.money);
        vo.addProperty("useTerm", coupon.useTerm);
        vo.addProperty("startTime", coupon.startTime);
        vo.addProperty("endTime", coupon.endTime);
        return vo;
    }

    private JsonObject myCoupons(Req r, boolean usable) {
        int userId = r.i("couponsRecordInfo.userId");
        List<CouponRecord> records = usable ? usableRecords(userId, r.d("couponsRecordInfo.totalPrice")) : new ArrayList<CouponRecord>();
        if (!usable) {
            for (CouponRecord record : state.couponRecords) {
                if (record.userId == userId) {
                    records.add(record);
                }
            }
        }
        List<JsonObject> vos = new ArrayList<JsonObject>();
        for (int i = records.size() - 1; i >= 0; i--) {
            CouponRecord record = records.get(i);
            JsonObject vo = couponVo(state.findCoupon(record.couponsId));
            vo.addProperty("recordId", record.recordId);
            vo.addProperty("status", state.recordStatus(record));
            vo.addProperty("isTask", 1);
            vos.add(vo);
        }
        return page(vos, r);
    }

    private JsonObject couponSquare(Req r) {
        int userId = r.i("couponsRecordInfo.userId");
        List<JsonObject> vos = new ArrayList<JsonObject>();
        for (Coupon coupon : state.coupons) {
            CouponRecord record = state.recordOf(userId, coupon.couponsId);
            JsonObject vo = couponVo(coupon);
            vo.addProperty("recordId", record != null ? record.recordId : 0);
            vo.addProperty("status", coupon.endTime.compareTo(ShopState.today()) < 0 ? -2 : 0);
            vo.addProperty("isTask", record != null ? 1 : 0);
            vos.add(vo);
        }
        return page(vos, r);
    }

    private JsonObject claimCoupon(Req r) {
        User user = state.findUser(r.i("couponsRecordInfo.userId"));
        Coupon coupon = state.findCoupon(r.i("couponsRecordInfo.couponsId"));
        if (user == null || coupon == null) {
            return envelope(300, "优惠券不存在");
        }
        if (state.recordOf(user.userId, coupon.couponsId) != null) {
            return envelope(300, "您已领取过该优惠券");
        }
        CouponRecord record = new CouponRecord();
        record.recordId = state.nextId();
        record.couponsId = coupon.couponsId;
        record.userId = user.userId;
        state.couponRecords.add(record);
        return text("领取成功");
    }

    private JsonObject integral(Req r, boolean money) {
        User user = state.findUser(r.i("userId"));
        if (user == null) {
            return envelope(300, "请先登录");
        }
        List<ShopState.IntegralRecord> records = new ArrayList<ShopState.IntegralRecord>();
        if (!money) {
            for (int i = state.integralRecords.size() - 1; i >= 0; i--) {
                if (state.integralRecords.get(i).userId == user.userId) {
                    records.add(state.integralRecords.get(i));
                }
            }
        }
        JsonObject envelope = page(records, r);
        if (envelope.get("statusCode").getAsInt() != 200) {
            return envelope;
        }
        JsonObject vo = new JsonObject();
        vo.addProperty("userIntegral", money ? user.userMoney : user.userIntegral);
        vo.add("userIntegralRecordList", envelope.remove("objects"));
        return object(vo, "查询成功");
    }

    private JsonObject orderVo(Order order) {
        JsonObject vo = gson.toJsonTree(order).getAsJsonObject();
        User user = state.findUser(order.userId);
        vo.addProperty("userAvatar", user != null ? user.userAvatar : "");
        return vo;
    }

    private JsonObject orders(Req r) {
        String a = r.action;
        List<Order> list = new ArrayList<Order>();
        for (Order order : state.ordersOf(r.i("orderInfo.userId"))) {
            boolean match;
            if (a.equals("selectOrderInfoWaitPay")) {
                match = order.status == 0;
            } else if (a.equals("selectOrderInfoWaitSend")) {
                match = order.status == 1;
            } else if (a.equals("selectOrderInfoWaitTake")) {
                match = order.status == 2;
            } else if (a.equals("selectOrderInfoWaitComment")) {
                match = order.status == 3 && !ShopState.isCompleted(order);
            } else {
                match = ShopState.isCompleted(order);
            }
            if (match) {
                list.add(order);
            }
        }
        Collections.sort(list, new Comparator<Order>() {
            @Override
            public int compare(Order o1, Order o2) {
                int byTime = o2.createTime.compareTo(o1.createTime);
                return byTime != 0 ? byTime : o2.orderId - o1.orderId;
            }
        });
        List<JsonObject> vos = new ArrayList<JsonObject>();
        for (Order order : list) {
            vos.add(orderVo(order));
        }
        return page(vos, r);
    }

    private JsonObject orderCount(Req r) {
        int waitPay = 0;
        int waitSend = 0;
        int waitTake = 0;
        int waitComment = 0;
        for (Order order : state.ordersOf(r.i("orderInfo.userId"))) {
            if (order.status == 0) {
                waitPay++;
            } else if (order.status == 1) {
                waitSend++;
            } else if (order.status == 2) {
                waitTake++;
            } else if (order.status == 3 && !ShopState.isCompleted(order)) {
                waitComment++;
            }
        }
        JsonObject vo = new JsonObject();
        vo.addProperty("waitPayNum", waitPay);
        vo.addProperty("waitSendNum", waitSend);
        vo.addProperty("waitTakeNum", waitTake);
        vo.addProperty("waitCommentNum", waitComment);
        return object(vo, "查询成功");
    }

    /**
     * Order lines from the JSON the app sends (cart rows or OrderDetailVo rows); names, pictures
     * and prices come from the products.
     */
    private List<OrderDetail> lines(String json, String specKey, String flagKey) {
        List<OrderDetail> details = new ArrayList<OrderDetail>();
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : array) {
            JsonObject row = element.getAsJsonObject();
            OrderDetail detail = new OrderDetail();
            detail.shopId = intOf(row, "shopId");
            detail.shopSpecId = intOf(row, specKey);
            detail.isGuge = row.has(flagKey) ? intOf(row, flagKey) : -1;
            detail.shopNum = Math.max(1, intOf(row, "shopNum"));
            if (state.findShop(detail.shopId) == null) {
                return null;
            }
            state.fillDetail(detail);
            details.add(detail);
        }
        return details;
    }

    private static int intOf(JsonObject row, String key) {
        JsonElement value = row.get(key);
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        try {
            return (int) value.getAsDouble();
        } catch (Exception e) {
            return 0;
        }
    }

    private int stockOf(OrderDetail detail) {
        Shop shop = state.findShop(detail.shopId);
        Spec spec = detail.isGuge == -1 ? null : state.findSpec(shop, detail.shopSpecId);
        return spec != null ? spec.specStock : shop.shopStock;
    }

    private JsonObject confirmOrder(Req r) {
        String json = r.p("confirmShopParmJson");
        List<OrderDetail> details;
        try {
            details = json == null ? null : lines(json, "specId", "isSpec");
        } catch (Exception e) {
            details = null;
        }
        if (details == null || details.isEmpty()) {
            return envelope(300, "商品信息有误");
        }
        int userId = r.i("userId");
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            userId = Math.max(userId, intOf(element.getAsJsonObject(), "userId"));
        }
        User user = state.findUser(userId);
        if (user == null) {
            return envelope(300, "请先登录");
        }
        double total = 0;
        JsonArray lines = new JsonArray();
        for (OrderDetail detail : details) {
            total += detail.shopPrice * detail.shopNum;
            JsonObject line = gson.toJsonTree(detail).getAsJsonObject();
            line.addProperty("yuStock", Math.max(1, stockOf(detail)));
            lines.add(line);
        }
        JsonObject vo = new JsonObject();
        Address address = state.defaultAddress(user.userId);
        if (address != null) {
            vo.add("userDspt", gson.toJsonTree(address));
        }
        vo.add("orderDetailList", lines);
        vo.addProperty("couponsCount", usableRecords(user.userId, total).size());
        vo.addProperty("isInteger", user.userIntegral > 0 ? 0 : 1);
        vo.addProperty("myInteger", user.userIntegral);
        return object(vo, "查询成功");
    }

    private JsonObject insertOrder(Req r) {
        User user = state.findUser(r.i("orderInsertParm.userId"));
        if (user == null) {
            return envelope(300, "请先登录");
        }
        List<OrderDetail> details;
        try {
            String json = r.p("orderInsertParm.orderDetailStrJson");
            details = json == null ? null : lines(json, "shopSpecId", "isGuge");
        } catch (Exception e) {
            details = null;
        }
        if (details == null || details.isEmpty()) {
            return envelope(300, "商品信息有误");
        }
        Address address = state.findAddress(user.userId, r.i("orderInsertParm.dsptId"));
        if (address == null) {
            address = state.defaultAddress(user.userId);
        }
        if (address == null) {
            return envelope(300, "请选择收货地址");
        }
        double total = 0;
        double maxDikou = 0;
        for (OrderDetail detail : details) {
            if (detail.shopNum > stockOf(detail)) {
                return envelope(300, detail.shopName + "库存不足");
            }
            total += detail.shopPrice * detail.shopNum;
            maxDikou += detail.shopDikou * detail.shopNum;
        }
        CouponRecord record = null;
        if (r.i("orderInsertParm.isUseCoupons") == 1) {
            record = state.findRecord(r.i("orderInsertParm.couponsId"));
            if (record == null || !usableRecords(user.userId, total).contains(record)) {
                return envelope(300, "优惠券不可用");
            }
        }
        int integralPay = r.i("orderInsertParm.isOnIntegral") == 0 ? r.i("orderInsertParm.integralPay") : 0;
        if (integralPay > user.userIntegral || integralPay / 100.0 > maxDikou + 0.001) {
            return envelope(300, "积分不足或超出可抵扣额度");
        }
        Order order = new Order();
        order.orderId = state.nextId();
        order.orderNo = ShopState.today().replace("-", "") + String.format("%04d", order.orderId);
        order.userId = user.userId;
        order.payType = r.i("orderInsertParm.payType");
        order.status = order.payType == 4 ? 1 : 0;
        order.pay_from = 1;
        order.dsptId = address.dsptId;
        order.dsptAddress = ShopState.addressText(address);
        order.orderDesc = r.p("orderInsertParm.orderDesc");
        order.orderPeisongTime = r.p("orderInsertParm.orderPeisongTime");
        order.createTime = ShopState.now();
        order.orderExpressNo = "";
        order.orderDetailList = details;
        for (OrderDetail detail : details) {
            detail.detailId = state.nextId();
            takeStock(detail, detail.shopNum);
        }
        if (record != null) {
            record.status = -3;
            order.couponRecordId = record.recordId;
            order.couponsMoney = state.findCoupon(record.couponsId).money;
        }
        if (integralPay > 0) {
            state.addIntegral(user, 1, integralPay, "订单抵扣");
            order.integralPay = integralPay;
            order.integralMoney = ShopState.money(integralPay / 100.0);
        }
        state.countOrder(order);
        state.orders.add(order);
        return object(orderVo(order), "订单提交成功");
    }

    private void takeStock(OrderDetail detail, int count) {
        Shop shop = state.findShop(detail.shopId);
        Spec spec = detail.isGuge == -1 ? null : state.findSpec(shop, detail.shopSpecId);
        if (spec != null) {
            spec.specStock -= count;
        }
        shop.shopStock -= count;
        shop.shopSaleNum += count;
    }

    /**
     * Only an unpaid order; coupon, points and stock go back.
     */
    private JsonObject cancelOrder(Req r) {
        Order order = state.findOrder(r.i("orderInfo.orderId"));
        if (order == null || order.status != 0) {
            return envelope(300, "该订单不能取消");
        }
        order.status = -1;
        for (OrderDetail detail : order.orderDetailList) {
            takeStock(detail, -detail.shopNum);
        }
        CouponRecord record = state.findRecord(order.couponRecordId);
        if (record != null) {
            record.status = 0;
        }
        if (order.integralPay > 0) {
            state.addIntegral(state.findUser(order.userId), 0, order.integralPay, "订单取消退还");
        }
        return text("订单已取消");
    }

    private JsonObject saveAddress(Req r, boolean add) {
        User user = state.findUser(r.i("userDspt.userId"));
        if (user == null) {
            return envelope(300, "请先登录");
        }
        String name = r.p("userDspt.dsptName");
        String phone = r.p("userDspt.dsptPhone");
        String area = r.p("userDspt.dsptArea");
        String detail = r.p("userDspt.dsptAddress");
        if (name == null || name.trim().isEmpty() || phone == null || phone.trim().isEmpty()
                || area == null || area.trim().isEmpty() || detail == null || detail.trim().isEmpty()) {
            return envelope(300, "请填写完整的收货信息");
        }
        Address address;
        if (add) {
            address = new Address();
            address.dsptId = state.nextId();
            address.userId = user.userId;
            address.isDefault = state.defaultAddress(user.userId) == null ? 1 : 0;
            state.addresses.add(address);
        } else {
            address = state.findAddress(user.userId, r.i("userDspt.dsptId"));
            if (address == null) {
                return envelope(300, "地址不存在");
            }
        }
        address.dsptName = name.trim();
        address.dsptPhone = phone.trim();
        address.dsptArea = area.trim();
        address.dsptAddress = detail.trim();
        return text(add ? "添加成功" : "修改成功");
    }

    private JsonObject changeAddress(Req r, boolean delete) {
        int userId = r.i("userDspt.userId");
        Address address = state.findAddress(userId, r.i("userDspt.dsptId"));
        if (address == null) {
            return envelope(300, "地址不存在");
        }
        if (delete) {
            state.addresses.remove(address);
            List<Address> rest = state.addressesOf(userId);
            if (address.isDefault == 1 && !rest.isEmpty()) {
                rest.get(0).isDefault = 1;
            }
            return text("删除成功");
        }
        for (Address other : state.addressesOf(userId)) {
            other.isDefault = other == address ? 1 : 0;
        }
        return text("设置成功");
    }
}
