/*
 * Keeps one process-wide SQLiteOpenHelper for the cart database, created by init and then read
 * through getInstance. getInstance returns null until init has run once.
 */
package com.nortano.ysysshop.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 购物车数据库，表tb_shopping_cart保存购物车条目的id与数量
 */
public class CartDatabase extends SQLiteOpenHelper {

    private static CartDatabase instance;

    private CartDatabase(Context context) {
        // The version is 1 and onUpgrade is empty, so raising the version number alone leaves the
        // existing table as it is.
        super(context, "shopping_cart.db", null, 1);
    }

    //初始化数据库，只创建一次
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CartDatabase(context);
        }
    }

    public static CartDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both columns are TEXT, so ids and quantities are stored as strings.
        db.execSQL("create table tb_shopping_cart(product_id TEXT, num TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
