/*
 * Stores product id and name pairs in a local SQLite table. Each insert or deleteAll opens the
 * writable database, which creates the table on first use. The helper is closed in finally, even
 * when the call throws, so no connection is kept between calls.
 */
package com.calvabex.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvabex.utils.MFApp;

/**
 * The products the logged-in user has, as the login server listed them.
 * Table {@code Products} (columns {@code productId}, {@code name}) in database {@code products.db}.
 */
public class ProductsTable extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "products.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "Products";
    private static final String COLUMN_PRODUCT_ID = "productId";
    private static final String COLUMN_NAME = "name";

    public ProductsTable() {
        super(MFApp.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so inserting the same productId twice stores two
        // rows.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_PRODUCT_ID + " TEXT, " + COLUMN_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    public void insert(String productId, String name) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_PRODUCT_ID, productId);
            values.put(COLUMN_NAME, name);
            getWritableDatabase().insert(TABLE_NAME, null, values);
        } finally {
            close();
        }
    }

    public void deleteAll() {
        try {
            // A null where clause and null arguments delete every row.
            getWritableDatabase().delete(TABLE_NAME, null, null);
        } finally {
            close();
        }
    }
}
