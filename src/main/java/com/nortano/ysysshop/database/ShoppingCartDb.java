/*
 * Single shared helper for the tb_shopping_cart table, which stores a product id and a quantity
 * string per row. Each method gets the database from CartDatabase, runs one insert, update, delete
 * or count query, and then calls closeResources. closeResources closes the database and whatever
 * cursor the fields currently hold. Because both handles live in fields, closeResources acts on
 * whatever the most recent call stored there.
 */
package com.nortano.ysysshop.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartDb {

    private String TAG = ShoppingCartDb.class.getSimpleName();
    private SQLiteDatabase database;
    private Cursor cursor;
    private List<String> items = new ArrayList<>();

    private static volatile ShoppingCartDb instance = null;


    /**
     * 单例模式
     */
    public static ShoppingCartDb getInstance() {
        // Double-checked locking: because instance is volatile, a thread that sees it non-null
        // also sees a fully built object.
        if (null == instance) {
            synchronized (ShoppingCartDb.class) {
                if (null == instance) {
                    instance = new ShoppingCartDb();
                }
            }
        }
        return instance;
    }


    public void removeFromCart(String productId) {
        //初始化数据库


        if (productId != null) {
            // A null productId skips the database entirely; otherwise every row with that product
            // id is deleted.
            database = CartDatabase.getInstance().getReadableDatabase();
            //删除
            database.delete("tb_shopping_cart", "product_id =?", new String[]{productId});
            closeResources();
        }
    }

    public void addToCart(String productId, String num) {

        // Both values must be non-null and non-empty or nothing is written; each call inserts a
        // new row, even when the product already has one.
        if (productId != null && !"".equals(productId) && num != null && !"".equals(num)) {
            //初始化数据库
            database = CartDatabase.getInstance().getReadableDatabase();
            //向表中插入数据
            ContentValues item = new ContentValues();
            item.put("product_id", productId);
            item.put("num", num);
            database.insert("tb_shopping_cart", null, item);


            closeResources();

        }
    }

    public String getProductNum(String productId) {
        // Returned when productId is null or no row matches; when several rows match, the first
        // row's num wins.
        String num = "1";
        if (productId == null) {
            return num;
        }
        //初始化数据库
        database = CartDatabase.getInstance().getReadableDatabase();
        //查询数据
        cursor = database.query("tb_shopping_cart",
                new String[]{"num"},
                "product_id=?",
                new String[]{productId},
                null, null, null);
        //判断cursor是否有数据,有就取出数量后关闭资源再返回，没有就关闭资源，然后返回数量为1
        if (cursor.moveToFirst()) {
            //获取商品数量
            num = cursor.getString(0);
            closeResources();
        } else {
            closeResources();
        }
        return num;
    }

    public void closeResources() {


        if (database != null) {
            // Closing here means every method reopens the database through CartDatabase on its
            // next call.
            database.close();
        }
        if (cursor != null) {
            cursor.close();
        }

    }

    public void updateNum(String productId, String num) {
        if (productId != null && !"".equals(productId) && num != null && !"".equals(num)) {
            //获取数据库
            database = CartDatabase.getInstance().getReadableDatabase();
            //更新商品、商品数量
            ContentValues item = new ContentValues();
            // Repeats the outer check, so it always holds at this point; all rows with the product
            // id get the new num.
            if (productId != null && !"".equals(productId) && num != null && !"".equals(num)) {
                item.put("num", num);//更新数量
                database.update("tb_shopping_cart", item, "product_id=?", new String[]{productId});
            }

            closeResources();
        }
    }

    public int getCartCount() {
        database = CartDatabase.getInstance().getReadableDatabase();
        cursor = database.rawQuery("select count(*) from tb_shopping_cart", null);

        int count;
        if (cursor.moveToFirst()) {
            // count(*) yields one row, so the else branch only covers an empty cursor; the long
            // result is narrowed to int.
            count = (int) cursor.getLong(0);
        } else {
            count = 0;
        }
        closeResources();
        return count;
    }

    public void clearCart() {
        try {
            database = CartDatabase.getInstance().getReadableDatabase();
            // A null where-clause deletes every row; any exception is caught and ignored, and
            // resources are still closed below.
            database.delete("tb_shopping_cart", null, null);
        } catch (Exception e) {

        }

        closeResources();
    }

}
