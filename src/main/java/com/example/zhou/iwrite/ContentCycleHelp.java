/*
 * Carries a list and a position from whichever screen sets them to ContentCycleActivity, which
 * reads both in showPage; nothing goes through the Intent, so the setters must run before that
 * screen starts.
 */
package com.example.zhou.iwrite;

import java.util.ArrayList;
import java.util.Map;

/**
 * Hands the tapped list and its index from a list screen to ContentCycleActivity.
 */
public class ContentCycleHelp {
    private static ContentCycleHelp mInstance;

    private ArrayList<Map<String, String>> mlst_PushListData;
    /**
     * -1 marks no position, and ContentCycleActivity finishes on it.
     */
    private int mi_CurPushIndex = -1;

    public static synchronized ContentCycleHelp Instance() {
        if (mInstance == null) mInstance = new ContentCycleHelp();
        return mInstance;
    }

    public ArrayList<Map<String, String>> getPushListData() {
        return mlst_PushListData;
    }

    public void setPushListData(ArrayList<Map<String, String>> lstData) {
        mlst_PushListData = lstData;
    }

    public int getCurPushIndex() {
        return mi_CurPushIndex;
    }

    public void setCurPushIndex(int iIndex) {
        mi_CurPushIndex = iIndex;
    }
}
