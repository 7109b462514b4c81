package com.example.zhou.iwrite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds what the app keeps for the whole run: the local database, the account state that the
 * login and binding screens set, and the parsing of the server's tagged answers.
 */
public class CacheInfoMgr {
    private static final String DB_NAME = "iwrite.db";
    private static CacheInfoMgr mInstance;

    private SQLiteDatabase mDatabase;
    private boolean mb_UserValid, mb_JustBandRealName;
    private String mstr_ServRealName;

    public static synchronized CacheInfoMgr Instance() {
        if (mInstance == null) mInstance = new CacheInfoMgr();
        return mInstance;
    }

    /**
     * Returns the text between the first "<key>" and the next "</key>", or "" when either is
     * missing.
     */
    public static String getValueByKey(String strContent, String strKey) {
        String strStartTag = "<" + strKey + ">";
        int iStart = strContent.indexOf(strStartTag);
        if (iStart < 0) return "";
        iStart += strStartTag.length();
        int iEnd = strContent.indexOf("</" + strKey + ">", iStart);
        if (iEnd < 0) return "";
        return strContent.substring(iStart, iEnd);
    }

    /**
     * The local database, or null until InitLocalDbService (or a user check) has opened it.
     */
    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    /**
     * Opens the local database, creating it and its user table when absent.
     */
    public synchronized SQLiteDatabase openDatabase(Context context) {
        if (mDatabase == null) {
            SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS user (user_id TEXT PRIMARY KEY)");
            mDatabase = database;
        }
        return mDatabase;
    }

    public boolean isLocalUserInDB(Context context, String strUserId) {
        if (strUserId == null || strUserId.isEmpty()) return false;
        Cursor cursor = openDatabase(context).rawQuery("SELECT user_id FROM user WHERE user_id = ?",
                new String[]{strUserId});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public boolean isUserValid() {
        return mb_UserValid;
    }

    public void setUserValid(boolean bValid) {
        mb_UserValid = bValid;
    }

    public String getServRealName() {
        return mstr_ServRealName;
    }

    public void setServRealName(String strRealName) {
        mstr_ServRealName = strRealName;
    }

    public boolean isJustBandRealName() {
        return mb_JustBandRealName;
    }

    public void setJustBandRealName(boolean bJustBand) {
        mb_JustBandRealName = bJustBand;
    }
}
