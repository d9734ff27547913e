// Stand-in of the shop backend for tests and the start: its in-memory state, seeded from /shop-seed.json.
package com.seldevo.nyg.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The whole model of the stand-in. Field names are the app's bean field names where the app reads
 * them; the rest (userId, typeId, imgs, ...) are kept for the server's own lookups.
 */
public class ShopState {
    public static final String HOST = "http://203.0.113.10/";

    public List<User> users;
    public List<ShopType> shopTypes;
    public List<Shop> shops;
    public List<Comment> comments;
    public List<Favourite> favourites;
    public List<Province> provinces;
    public List<City> cities;
    public List<Area> areas;
    public List<Address> addresses;
    public List<Coupon> coupons;
    public List<CouponRecord> couponRecords;
    public List<IntegralRecord> integralRecords;
    public List<Order> orders;
    public List<Information> informations;
    public List<String> hotWords;
    public IndexContent index;
    public Version version;
    public String startImg;
    public String servicePhone;
    public String aboutUs;
    public List<Feedback> feedbacks = new ArrayList<Feedback>();
    public int seq = 1000;

    public static class User {
        public int userId;
        public String userName;
        public String userPwd;
        public String userAvatar;
        public int userPlat;
        public int userIntegral;
        public int userMoney;
    }

    public static class ShopType {
        public int typeId;
        public int parentId;
        public String typeName;
        public String typeIcon;
    }

    public static class Shop {
        public int shopId;
        public int typeId;
        public String shopName;
        public String shopDesc;
        public String shopIcon;
        public double showPrice;
        public double delPrice;
        public int shopStock;
        public double diKouPrice;
        public int shopSaleNum;
        public String pubTime;
        public List<String> imgs;
        public List<Spec> shopSpecList;
    }

    public static class Spec {
        public int specId;
        public String specName;
        public double specPrice;
        public int specStock;
    }

    public static class Comment {
        public int commentId;
        public int shopId;
        public int userId;
        public int orderId;
        public int detailId;
        public float commentLv;
        public String commentCon;
        public String shopSpecName;
        public String createTime;
        public List<String> imgs;
    }

    public static class Favourite {
        public int userId;
        public int shopId;
    }

    public static class Province {
        public int provinceid;
        public String province;
    }

    public static class City {
        public int cityId;
        public String city;
        public int provinceid;
    }

    public static class Area {
        public int areaId;
        public String area;
        public int cityId;
    }

    public static class Address {
        public int dsptId;
        public int userId;
        public String dsptName;
        public String dsptPhone;
        public String dsptArea;
        public String dsptAddress;
        public int isDefault;
    }

    public static class Coupon {
        public int couponsId;
        public String couponsName;
        public double money;
        public int useTerm;
        public String startTime;
        public String endTime;
    }

    public static class CouponRecord {
        public int recordId;
        public int couponsId;
        public int userId;
        public int status;
    }

    public static class IntegralRecord {
        public int recordId;
        public int userId;
        public int recordType;
        public String recordWhy;
        public int recordIntegral;
        public String createTime;
    }

    public static class Order {
        public int orderId;
        public String orderNo;
        public int userId;
        public int status;
        public int payType;
        public int pay_from;
        public int dsptId;
        public String dsptAddress;
        public String orderDesc;
        public String orderPeisongTime;
        public int couponRecordId;
        public double couponsMoney;
        public int integralPay;
        public double integralMoney;
        public double orderTotal;
        public double orderNeedPay;
        public String createTime;
        public String orderExpressNo;
        public List<OrderDetail> orderDetailList;
    }

    public static class OrderDetail {
        public int detailId;
        public int shopId;
        public int shopSpecId;
        public int isGuge;
        public String shopName;
        public String shopImg;
        public String shopSpecName;
        public double shopPrice;
        public int shopNum;
        public double shopDikou;
        public int isComment;
    }

    public static class Information {
        public int informationId;
        public String informationName;
        public String createTime;
        public String content;
    }

    public static class Feedback {
        public int userId;
        public String content;
        public String createTime;
    }

    public static class IndexContent {
        public List<Lunfan> indexLunfanContentList;
        public List<Moudle> indexMoudleList;
        public List<Nav> indexNavList;
    }

    public static class Lunfan {
        public String showImg;
        public int lunfanType;
        public int fkId;
    }

    public static class Moudle {
        public String moudleName;
        public int isShowName;
        public int moudleType;
        public List<MoudleContent> indexMoudleContentList;
    }

    public static class MoudleContent {
        public String showImg;
        public int shopId;
    }

    public static class Nav {
        public String navName;
        public String showImg;
        public int shopTypeId;
    }

    public static class Version {
        public int versionNo;
        public String apkUrl;
    }

    /**
     * Reads the seed and fills what it leaves out: product pictures, order line snapshots, totals
     * and address texts.
     */
    public static ShopState load() {
        Reader reader = new InputStreamReader(ShopState.class.getResourceAsStream("/shop-seed.json"), StandardCharsets.UTF_8);
        ShopState state = new Gson().fromJson(reader, ShopState.class);
        for (Shop shop : state.shops) {
            if (shop.shopIcon == null) {
                shop.shopIcon = HOST + "img/shop/" + shop.shopId + ".jpg";
            }
            if (shop.imgs == null) {
                shop.imgs = new ArrayList<String>();
                for (int i = 1; i <= 3; i++) {
                    shop.imgs.add(HOST + "img/shop/" + shop.shopId + "_" + i + ".jpg");
                }
            }
            if (shop.shopSpecList == null) {
                shop.shopSpecList = new ArrayList<Spec>();
            }
        }
        for (Comment comment : state.comments) {
            if (comment.imgs == null) {
                comment.imgs = new ArrayList<String>();
            }
        }
        for (Order order : state.orders) {
            for (OrderDetail detail : order.orderDetailList) {
                state.fillDetail(detail);
            }
            if (order.dsptAddress == null) {
                order.dsptAddress = addressText(state.findAddress(order.userId, order.dsptId));
            }
            if (order.orderExpressNo == null) {
                order.orderExpressNo = "";
            }
            state.countOrder(order);
        }
        return state;
    }

    /**
     * Takes name, picture, spec name and prices of an order line from its product.
     */
    void fillDetail(OrderDetail detail) {
        Shop shop = findShop(detail.shopId);
        Spec spec = findSpec(shop, detail.isGuge == -1 ? 0 : detail.shopSpecId);
        detail.shopName = shop.shopName;
        detail.shopImg = shop.shopIcon;
        detail.shopDikou = shop.diKouPrice;
        if (spec != null) {
            detail.shopSpecName = spec.specName;
            detail.shopPrice = spec.specPrice;
        } else {
            detail.isGuge = -1;
            detail.shopSpecName = "";
            detail.shopPrice = shop.showPrice;
        }
    }

    void countOrder(Order order) {
        double total = 0;
        for (OrderDetail detail : order.orderDetailList) {
            total += detail.shopPrice * detail.shopNum;
        }
        order.orderTotal = money(total);
        order.orderNeedPay = money(Math.max(0, total - order.couponsMoney - order.integralMoney));
    }

    public int nextId() {
        return ++seq;
    }

    public User findUser(int userId) {
        for (User user : users) {
            if (user.userId == userId) {
                return user;
            }
        }
        return null;
    }

    public User findUser(String userName) {
        for (User user : users) {
            if (user.userName.equals(userName)) {
                return user;
            }
        }
        return null;
    }

    public Shop findShop(int shopId) {
        for (Shop shop : shops) {
            if (shop.shopId == shopId) {
                return shop;
            }
        }
        return null;
    }

    public Spec findSpec(Shop shop, int specId) {
        if (shop != null) {
            for (Spec spec : shop.shopSpecList) {
                if (spec.specId == specId) {
                    return spec;
                }
            }
        }
        return null;
    }

    public Order findOrder(int orderId) {
        for (Order order : orders) {
            if (order.orderId == orderId) {
                return order;
            }
        }
        return null;
    }

    public Address findAddress(int userId, int dsptId) {
        for (Address address : addresses) {
            if (address.userId == userId && address.dsptId == dsptId) {
                return address;
            }
        }
        return null;
    }

    public Address defaultAddress(int userId) {
        for (Address address : addresses) {
            if (address.userId == userId && address.isDefault == 1) {
                return address;
            }
        }
        return null;
    }

    public List<Address> addressesOf(int userId) {
        List<Address> list = new ArrayList<Address>();
        for (Address address : addresses) {
            if (address.userId == userId) {
                list.add(address);
            }
        }
        return list;
    }

    public List<Order> ordersOf(int userId) {
        List<Order> list = new ArrayList<Order>();
        for (Order order : orders) {
            if (order.userId == userId) {
                list.add(order);
            }
        }
        return list;
    }

    public Coupon findCoupon(int couponsId) {
        for (Coupon coupon : coupons) {
            if (coupon.couponsId == couponsId) {
                return coupon;
            }
        }
        return null;
    }

    public CouponRecord findRecord(int recordId) {
        for (CouponRecord record : couponRecords) {
            if (record.recordId == recordId) {
                return record;
            }
        }
        return null;
    }

    public CouponRecord recordOf(int userId, int couponsId) {
        for (CouponRecord record : couponRecords) {
            if (record.userId == userId && record.couponsId == couponsId) {
                return record;
            }
        }
        return null;
    }

    public boolean isFavourite(int userId, int shopId) {
        for (Favourite favourite : favourites) {
            if (favourite.userId == userId && favourite.shopId == shopId) {
                return true;
            }
        }
        return false;
    }

    public List<Comment> commentsOf(int shopId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment comment : comments) {
            if (comment.shopId == shopId) {
                list.add(comment);
            }
        }
        return list;
    }

    /**
     * A type matches itself and its second-level types.
     */
    public boolean inType(Shop shop, int typeId) {
        if (shop.typeId == typeId) {
            return true;
        }
        for (ShopType type : shopTypes) {
            if (type.typeId == shop.typeId && type.parentId == typeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Status 3 counts as completed once every line is commented.
     */
    public static boolean isCompleted(Order order) {
        if (order.status != 3) {
            return false;
        }
        for (OrderDetail detail : order.orderDetailList) {
            if (detail.isComment != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * -2 once a record's coupon is past its end date, otherwise the stored status.
     */
    public int recordStatus(CouponRecord record) {
        Coupon coupon = findCoupon(record.couponsId);
        if (record.status == 0 && coupon != null && coupon.endTime.compareTo(today()) < 0) {
            return -2;
        }
        return record.status;
    }

    public void addIntegral(User user, int recordType, int integral, String why) {
        IntegralRecord record = new IntegralRecord();
        record.recordId = nextId();
        record.userId = user.userId;
        record.recordType = recordType;
        record.recordIntegral = integral;
        record.recordWhy = why;
        record.createTime = now();
        integralRecords.add(record);
        user.userIntegral += recordType == 0 ? integral : -integral;
    }

    public static String addressText(Address address) {
        if (address == null) {
            return "";
        }
        return address.dsptName + " " + address.dsptPhone + " " + address.dsptArea + address.dsptAddress;
    }

    public static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
