/*
 * Lazily creates one shared manager that wraps an SQLiteOpenHelper over the database file "zc.db"
 * at version 1. Callers get a readable or writable database through getDb. When the file is first
 * created, the helper builds its tables through AdvertisingDao.creat. When the stored version is
 * lower than VERSION, it drops and recreates them, so an upgrade discards stored data.
 */
package com.teltalio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltalio.dao.AdvertisingDao;
import com.teltalio.util.LogUtil;

public class DBManager {

    private DbHelper myHelper = null;
    private Context mContext;

    private static final String dbName = "zc";        //数据库名称
    /**
     * Raising this number makes onUpgrade run on existing installs, which wipes and rebuilds every
     * table.
     */
    private static final int VERSION = 1;

    private static DBManager mInstance = null;

    private DBManager(Context context) {
        mContext = context;
        log("DBManager------dbName:" + dbName);
        myHelper = new DbHelper(mContext, dbName + ".db", null, VERSION);
    }

    /**
     * The Context from the first call is kept for the life of the process; later calls ignore
     * their argument and return the same instance.
     */
    public static DBManager getInstance(Context context) {
        LogUtil.log("DBManager", "getInstance------");
        if (mInstance == null)
            mInstance = new DBManager(context);
        return mInstance;
    }

    /**
     * Synchronized, so only one thread at a time asks the helper for a database; the first call
     * opens the file, which runs onCreate or onUpgrade as needed.
     */
    public synchronized SQLiteDatabase getDb(boolean canWrite) {

        return canWrite ? myHelper.getWritableDatabase() : myHelper.getReadableDatabase();
    }

    public void close() {
        myHelper.close();
    }

    // 删除表中数据
    public void deleteTableData(String tableName, SQLiteDatabase db) {
        // The null where clause removes every row; the database is the one passed in, not one
        // taken from getDb.
        db.delete(tableName, null, null);
    }

    private void log(String msg) {
        LogUtil.log("DBManager", msg);
    }

    private class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            log("onCreate----------````````````");
            createAllTable(db);
            log("createAllTable End----------");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops before recreating regardless of oldVersion and newVersion, so no rows survive
            // an upgrade.
            dropAllTable(db);
            createAllTable(db);
        }

        private void createAllTable(SQLiteDatabase db) {
            AdvertisingDao.creat(db);
        }

        private void dropAllTable(SQLiteDatabase db) {
            AdvertisingDao.drop(db);
        }
    }
}
