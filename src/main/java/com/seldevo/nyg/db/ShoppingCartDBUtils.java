/*
 * Keeps shopping-cart items in a local LitePal table of ShoppingCartVo rows. An item is keyed by
 * shop id alone when isSpec is -1, and by shop id plus spec id otherwise. saveOne adds the new
 * quantity to a stored row, saveShopNum overwrites it, isSaved checks for a row and deleteOne
 * removes rows. Every method except findAll first runs a lookup query on that key. The cursor from
 * each lookup is closed inside the same method.
 */
package com.seldevo.nyg.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.seldevo.nyg.bean.cart.bean.vo.ShoppingCartVo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ShoppingCartDBUtils {

    /**
     * Returns every stored cart row, mapped back to ShoppingCartVo objects by LitePal.
     */
    public static List<ShoppingCartVo> findAll() {
        return DataSupport.findAll(ShoppingCartVo.class);
    }

    /**
     * 保存一条商品信息，如果在本地数据库已经有这条商品数据
     * 就相对于更新数据库信息，把现在保存
     * 的加上本来有的
     */
    public static boolean saveOne(ShoppingCartVo shoppingCartVo) {
        // A merged item returns false, while a new item returns the result of save(); null input
        // also returns false.
        if (shoppingCartVo == null) return false;
        int specId = shoppingCartVo.getSpecId();
        int isspec = shoppingCartVo.getIsSpec();
        int shopId = shoppingCartVo.getShopId();
        Cursor cursor;
        // An isSpec of -1 marks an item without specs, so shop id alone identifies it; otherwise
        // spec id is added to the key.
        if (isspec == -1) {
            cursor = DataSupport
                    .findBySQL("select * from ShoppingCartVo where shopid=?", shopId + "");
        } else {
            cursor = DataSupport
                    .findBySQL("select * from ShoppingCartVo where shopid=? and specid=?",
                            shopId + "", specId + "");
        }
        boolean isSaved = false;//用于保存数据库是否有这条数据的判断状态
        //遍历查询出来的数据，如果存在，这里应该只有0或1个结果集，根据遍历是否有结果集确定这条数据是否已经在数据库中
        while (cursor.moveToNext()) {
            isSaved = true;
            break;
        }
        //如果这个商品信息已经存在
        if (isSaved) {
            ContentValues values = new ContentValues();
            //先从表中找出之前有的商品数量，然后用这个数加上现在要插入的数量，然后更新入表中
            int changeShopNum = cursor
                    .getInt(cursor.getColumnIndex("shopnum"));
            cursor.close();
            //求和
            changeShopNum += shoppingCartVo.getShopNum();
            //更新所有字段
            values.put("shopid", shopId);
            values.put("shopnum", changeShopNum);
            values.put("shopicon", shoppingCartVo.getShopIcon());
            values.put("shopname", shoppingCartVo.getShopName());
            values.put("specname", shoppingCartVo.getSpecName());
            values.put("diKouprice", shoppingCartVo.getDiKouPrice());
            values.put("isspec", isspec);
            values.put("specid", specId);
            values.put("price", shoppingCartVo.getPrice());
            values.put("shopstock", shoppingCartVo.getShopStock());
            int updateCount = 0;
            // The update uses the same key as the lookup, so the rows that matched are the ones
            // that receive the summed quantity.
            if (shoppingCartVo.getIsSpec() == -1) {
                updateCount = DataSupport.updateAll(ShoppingCartVo.class, values, "shopid=?", shopId + "");
            } else {
                updateCount = DataSupport
                        .updateAll(ShoppingCartVo.class, values, "shopid=? and specid=?",
                                shopId + "", specId + "");
            }
            // The update count is only logged and does not affect the return value.
            Log.i("updateCount", updateCount + "");
            return false;
        } else {//如果这个商品信息不存在
            // No matching row: the cursor is closed and the object is inserted as a new row.
            cursor.close();
            return shoppingCartVo.save();
        }
    }

    /**
     * Sets the stored quantity to the incoming value instead of adding to it, and inserts when no
     * row matches; returns true only when a new row was saved.
     */
    public static boolean saveShopNum(ShoppingCartVo shoppingCartVo) {
        boolean isSuccess = false;
        if (shoppingCartVo != null) {
            int specId = shoppingCartVo.getSpecId();
            Cursor cursor;
            if (shoppingCartVo.getIsSpec() == -1) {
                cursor = DataSupport
                        .findBySQL("select * from ShoppingCartVo where shopid=?", shoppingCartVo.getShopId() + "");
            } else {
                cursor = DataSupport.findBySQL("select * from ShoppingCartVo where shopid=? and specid=?",
                        shoppingCartVo.getShopId() + "", specId + "");
            }
            boolean isSaved = false;//用于保存数据库是否有这条数据的判断状态
            //遍历查询出来的数据，如果存在，这里应该只有0或1个结果集，根据遍历是否有结果集确定这条数据是否已经在数据库中
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("shopnum", shoppingCartVo.getShopNum());
                if (shoppingCartVo.getIsSpec() == -1) {
                    DataSupport.updateAll(ShoppingCartVo.class, values, "shopid=?",
                            shoppingCartVo.getShopId() + "");
                } else {
                    DataSupport.updateAll(ShoppingCartVo.class, values,
                            "shopid=? and specid=?",
                            shoppingCartVo.getShopId() + "", specId + "");
                }
                isSaved = true;
                break;
            }
            // Closed on both paths, before any insert.
            cursor.close();
            //如果这个商品信息不存在
            if (!isSaved) {
                isSuccess = shoppingCartVo.save();
            }
        }

        return isSuccess;
    }

    /**
     * Items without specs are deleted by shop id, items with specs by spec id alone; returns the
     * number of rows removed, or 0 for null input.
     */
    public static int deleteOne(ShoppingCartVo shoppingCartVo) {
        int deletedCount = 0;
        if (shoppingCartVo != null) {
            if (shoppingCartVo.getIsSpec() == -1) {
                deletedCount = DataSupport.deleteAll(ShoppingCartVo.class, "shopid=?", shoppingCartVo.getShopId() + "");
            } else {
                deletedCount = DataSupport.deleteAll(ShoppingCartVo.class, "specid=?", shoppingCartVo.getSpecId() + "");
            }
        }

        return deletedCount;
    }

    /**
     * True when a row with the same key as saveOne uses already exists; null input returns false.
     */
    public static boolean isSaved(ShoppingCartVo shoppingCartVo) {
        if (shoppingCartVo == null) return false;
        int specId = shoppingCartVo.getSpecId();
        Cursor cursor;
        if (shoppingCartVo.getIsSpec() == -1) {
            cursor = DataSupport
                    .findBySQL("select * from ShoppingCartVo where shopid=?", shoppingCartVo.getShopId() + "");
        } else {
            cursor = DataSupport
                    .findBySQL("select * from ShoppingCartVo where shopid=? and specid=?",
                            shoppingCartVo.getShopId() + "", specId + "");
        }
        boolean isSaved = false;//用于保存数据库是否有这条数据的判断状态
        //遍历查询出来的数据，如果存在，这里应该只有0或1个结果集，根据遍历是否有结果集确定这条数据是否已经在数据库中
        while (cursor.moveToNext()) {
            isSaved = true;
            break;
        }
        cursor.close();

        return isSaved;
    }

}
