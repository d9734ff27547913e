// Stand-in of the shop backend for tests and the start: the HTML pages, placeholder pictures and APK file it serves.
package com.seldevo.nyg.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.seldevo.nyg.server.ShopState.Information;
import com.seldevo.nyg.server.ShopState.Order;
import com.seldevo.nyg.server.ShopState.Shop;
import com.seldevo.nyg.server.ShopState.Spec;

class ShopPages {

    /**
     * The pages the WebViews open by *.action; null for any other action.
     */
    static String page(ShopState state, String action, Map<String, String> params) {
        if (action.equals("selectShopDesc") || action.equals("shopShare")) {
            Shop shop = state.findShop(toInt(params.get("shopInfo.shopId")));
            if (shop == null) {
                return html("商品详情", "<p>商品不存在</p>");
            }
            StringBuilder body = new StringBuilder();
            body.append("<h3>").append(esc(shop.shopName)).append("</h3><p>").append(esc(shop.shopDesc)).append("</p>");
            if (action.equals("shopShare")) {
                body.append("<p>￥").append(shop.showPrice).append("</p><img src=\"").append(shop.shopIcon).append("\" width=\"100%\">");
                return html(shop.shopName, body.toString());
            }
            for (Spec spec : shop.shopSpecList) {
                body.append("<p>").append(esc(spec.specName)).append(" ￥").append(spec.specPrice).append("</p>");
            }
            for (String img : shop.imgs) {
                body.append("<img src=\"").append(img).append("\" width=\"100%\">");
            }
            return html("图文详情", body.toString());
        }
        if (action.equals("selectAboutConfigInfo")) {
            return html("关于我们", "<p>" + esc(state.aboutUs) + "</p><p>客服电话：" + esc(state.servicePhone) + "</p>");
        }
        if (action.equals("selectInformationInfo")) {
            int informationId = toInt(params.get("information.informationId"));
            for (Information information : state.informations) {
                if (information.informationId == informationId) {
                    return html(information.informationName, "<h3>" + esc(information.informationName) + "</h3><p>"
                            + esc(information.createTime) + "</p><p>" + esc(information.content) + "</p>");
                }
            }
            return html("公告", "<p>公告不存在</p>");
        }
        return null;
    }

    /**
     * The tracking page of an order, found by its express number.
     */
    static String logistics(ShopState state, String postId) {
        for (Order order : state.orders) {
            if (postId != null && !postId.isEmpty() && postId.equals(order.orderExpressNo)) {
                StringBuilder body = new StringBuilder();
                body.append("<h3>快递单号：").append(esc(postId)).append("</h3>");
                body.append("<p>订单号：").append(esc(order.orderNo)).append("</p>");
                body.append("<p>").append(esc(order.createTime)).append(" 商家已发货</p>");
                body.append("<p>").append(order.status >= 3 ? "已签收" : "运输中，派送至：" + esc(order.dsptAddress)).append("</p>");
                return html("物流信息", body.toString());
            }
        }
        return html("物流信息", "<p>暂无物流信息</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int toInt(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A 16x16 PNG of one colour, taken from the path so different pictures differ.
     */
    static byte[] png(String path) {
        int hash = path.hashCode();
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            for (int x = 0; x < size; x++) {
                raw[row + 1 + x * 3] = (byte) (64 + (hash & 0x7f));
                raw[row + 2 + x * 3] = (byte) (64 + ((hash >> 8) & 0x7f));
                raw[row + 3 + x * 3] = (byte) (64 + ((hash >> 16) & 0x7f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        try {
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream ihdr = new DataOutputStream(header);
            ihdr.writeInt(size);
            ihdr.writeInt(size);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(data, "IHDR", header.toByteArray());
            chunk(data, "IDAT", idat.toByteArray());
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(DataOutputStream data, String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        data.writeInt(content.length);
        data.write(typeBytes);
        data.write(content);
        data.writeInt((int) crc.getValue());
    }

    /**
     * A small zip standing for the new version's package (not a signed Android package).
     */
    static byte[] apk(ShopState state) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionNo=" + state.version.versionNo + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
