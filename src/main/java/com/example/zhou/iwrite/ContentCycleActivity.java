package com.example.zhou.iwrite;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows the item at ContentCycleHelp's index of its list, and closes when there is no such item.
 */
public class ContentCycleActivity extends WebContentActivity {
    @Override
    protected void showPage(String strLink, String strTitle) {
        ArrayList<Map<String, String>> lstData = ContentCycleHelp.Instance().getPushListData();
        int iIndex = ContentCycleHelp.Instance().getCurPushIndex();
        if (lstData == null || iIndex < 0 || iIndex >= lstData.size()) {
            finish();
            return;
        }
        Map<String, String> mapItem = lstData.get(iIndex);
        super.showPage(getResources().getString(R.string.ip_address) + mapItem.get("filelink"), mapItem.get("title"));
    }
}
