/*
 * Shows a list of writing entries downloaded from one server page and opens the tapped entry in an
 * image, contribution or web viewer. onCreate builds the list and starts load_htmlContent, which
 * shows the refresh spinner and fetches the page with OkHttp on a background thread. The result
 * comes back as a message to WritePinHandler on the main thread. On success, showNewWriteList
 * splits the text on "<br>" into maps that the adapter displays. Pull-to-refresh repeats the same
 * load, and every load replaces the list.
 */
package com.example.zhou.iwrite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WritePinActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Record separator in the server response; showNewWriteList cuts the text into one item per
     * occurrence.
     */
    static final String WRITE_FLIT_KEY = "<br>";

    private VpSwipeRefreshLayout swipe_layout;
    private ListView lv_push_article;
    private ImageButton btn_back;
    private WriteListAdapter ma_loadAdapter;
    /**
     * Shared by the adapter and the click listener, and only ever cleared and refilled in place,
     * so the adapter keeps seeing the same list object.
     */
    private ArrayList<Map<String, String>> mlst_LoadData;

    private Handler msgHandler;
    private View footerView;
    /**
     * mb_LoadResume follows the response's endtag; mb_isActivityRun lets WritePinHandler drop
     * messages that arrive after onDestroy.
     */
    private boolean mb_LoadResume = true, mb_isActivityRun = false;
    private int mi_curPage;

    /**
     * Message codes handed to DownLoad_Link_Html_Msg and matched in WritePinHandler.handleMessage.
     */
    private static final int HTML_LOAD_OK = 4678;
    private static final int HTML_LOAD_NOK = 4698;
    private static final String LINK = "LINK";
    private static final String TITLE = "TITLE";

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_writepin);

        mb_isActivityRun = true;
        mi_curPage = 1;
        // Created on the main thread before load_htmlContent runs, so the download thread finds a
        // non-null handler to post to.
        msgHandler = new WritePinHandler(this);

        init_UI();
        load_htmlContent();
    }

    private void init_UI() {
        this.swipe_layout = findViewById(R.id.swipe_layout);
        this.lv_push_article = findViewById(R.id.lv_push_article);
        this.btn_back = findViewById(R.id.btn_back);
        this.btn_back.setOnClickListener(this);

        //下拉刷新响应函数
        this.swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //处理刷新动作
                load_htmlContent();
            }
        });

        //列表项点击响应函数
        lv_push_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits at position mlst_LoadData.size(), so taps on it are rejected
                // by the size check.
                if (mlst_LoadData == null || position >= mlst_LoadData.size() || position < 0) return;
                Map<String, String> mapItem = mlst_LoadData.get(position);
                if (mapItem == null) return;

                // For example, subtype "A" and maintype "B(A)" contain "(A)", so the image browser
                // opens; any other combination takes the text path.
                String subType = "(" + mapItem.get("subtype") + ")";
                if (mapItem.get("maintype").contains(subType)) {  //画在这画那可启动图片浏览器
                    // ContentCycleActivity reads the whole list and the start index from this
                    // singleton rather than from the intent.
                    ContentCycleHelp.Instance().setPushListData(mlst_LoadData);
                    ContentCycleHelp.Instance().setCurPushIndex(position);
                    final Intent intent = new Intent(WritePinActivity.this, ContentCycleActivity.class);
                    intent.putExtra("CNTTYPE", 1);
                    startActivity(intent);
                } else {  //启动文本浏览
                    // filelink is relative and is prefixed with the server address resource.
                    String strLinkUrl = getResources().getString(R.string.ip_address) + mapItem.get("filelink");
                    // Links that contain either contribution page name open WebContributeAcitvity;
                    // all others open WebContentActivity.
                    if (strLinkUrl.contains(getResources().getString(R.string.get_contribute_write_asp)) ||
                            strLinkUrl.contains(getResources().getString(R.string.get_contribute_write_asp9))) {
                        final Intent intent = new Intent(WritePinActivity.this, WebContributeAcitvity.class);
                        intent.putExtra(WritePinActivity.LINK, strLinkUrl);
                        intent.putExtra(WritePinActivity.TITLE, mapItem.get("title"));
                        startActivity(intent);
                    } else {   //启动网页浏览
                        final Intent intent = new Intent(WritePinActivity.this, WebContentActivity.class);
                        intent.putExtra(WritePinActivity.LINK, strLinkUrl);
                        intent.putExtra(WritePinActivity.TITLE, mapItem.get("title"));
                        startActivity(intent);
                    }
                }
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.viewfooter, null, false);
        // Added before setAdapter below, so the list is wrapped with the footer from the start.
        lv_push_article.addFooterView(footerView);

        mlst_LoadData = new ArrayList<>();
        ma_loadAdapter = new WriteListAdapter(this, mlst_LoadData);
        lv_push_article.setAdapter(ma_loadAdapter);
    }

    private void showNewWriteList(String strResumeContent) {
        if (strResumeContent == null || strResumeContent.length() <= 0) return;
        if (mlst_LoadData == null) return;

        // The end tag is read from the whole response, not per item; only the exact value "1"
        // clears mb_LoadResume.
        String strEndtag = CacheInfoMgr.getValueByKey(strResumeContent,"endtag");
        if (strEndtag.equals("1")) {
            mb_LoadResume = false;
        } else {
            mb_LoadResume = true;
        }

        // Each load replaces the entries instead of appending, and mi_curPage is reset to 1.
        mlst_LoadData.clear();
        int iFlitpos = strResumeContent.indexOf(WRITE_FLIT_KEY);
        // Only text before a separator becomes an item, so in "a<br>b<br>c" the items are a and b,
        // and the trailing c is not added.
        while (iFlitpos >= 0 && strResumeContent.length() > 0) {
            String strItemContent = strResumeContent.substring(0, iFlitpos);
            strResumeContent = strResumeContent.substring(iFlitpos+WRITE_FLIT_KEY.length());
            iFlitpos = strResumeContent.indexOf(WRITE_FLIT_KEY);

            HashMap<String, String> map = new HashMap<String, String>();
            String strVal = CacheInfoMgr.getValueByKey(strItemContent,"title");
            map.put("title", strVal);
            // The title is stored under both keys so the adapter and the click handlers can each
            // read their own key.
            map.put("name", strVal);

            strVal = CacheInfoMgr.getValueByKey(strItemContent,"maintype");
            map.put("maintype", strVal);
            strVal = CacheInfoMgr.getValueByKey(strItemContent,"filelink");
            map.put("filelink", strVal);

            strVal = CacheInfoMgr.getValueByKey(strItemContent,"wordnum");
            // The word count is stored with its display label already prepended.
            map.put("wordnum", "字数：" + strVal);

            strVal = CacheInfoMgr.getValueByKey(strItemContent,"subtype");
            map.put("subtype", strVal);

            mlst_LoadData.add(map);
        }
        if (lv_push_article != null) {
            ma_loadAdapter.notifyDataSetChanged();
        }
    }

    private void load_htmlContent() {
        startLoad();
        mi_curPage = 1;
        String strUrl = getResources().getString(R.string.pinjian_writelist_asp);
        DownLoad_Link_Html_Msg(strUrl, HTML_LOAD_OK, HTML_LOAD_NOK);
    }

    private void startLoad() {
        if (swipe_layout != null) {
            swipe_layout.setRefreshing(true);
        }
    }

    private void endLoad() {
        if (swipe_layout != null) {
            swipe_layout.setRefreshing(false);
        }
    }

    @Override
    protected void onDestroy() {
        mb_isActivityRun = false;
        super.onDestroy();
    }

    //线程下载HTML连接消息
    private void DownLoad_Link_Html_Msg(final String strUrl, final int iOkCmd, final int iNokCmd) {
        // The blocking call runs off the main thread; results reach the UI only through
        // msgHandler, so views are touched only in handleMessage.
        new Thread() {
            public void run() {

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(15, TimeUnit.SECONDS);
                builder.readTimeout(15, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                Request request = new Request.Builder().get().url(strUrl).build();
                final Call call = client.newCall(request);
                try {
                    Response response = call.execute();
                    if (response.isSuccessful()) {
                        // The whole body is read into one trimmed string before it is posted as
                        // msg.obj.
                        String strContent = response.body().string().trim();
                        if (msgHandler != null) {
                            Message hlpMsg = msgHandler.obtainMessage();
                            hlpMsg.what = iOkCmd;
                            hlpMsg.obj = strContent;
                            msgHandler.sendMessage(hlpMsg);
                        }
                    } else {
                        // An unsuccessful status closes the response without reading the body and
                        // reports NOK.
                        response.close();
                        if (msgHandler != null) {
                            msgHandler.sendEmptyMessage(iNokCmd);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (msgHandler != null) msgHandler.sendEmptyMessage(iNokCmd);
                }
            }
        }.start();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive.
     */
    private static class WritePinHandler extends Handler {
        private final WeakReference<WritePinActivity> mActivity;
        public WritePinHandler(WritePinActivity activity) {
            mActivity = new WeakReference<WritePinActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WritePinActivity activity = mActivity.get();
            if (activity == null || activity.mb_isActivityRun == false) return;

            switch (msg.what) {
                case HTML_LOAD_OK:   //连接内容读取成功
                    String htmlContent = (String)msg.obj;
                    activity.showNewWriteList(htmlContent);
                    // The footer text is set after every successful load.
                    if (activity.footerView != null) {
                        TextView footerTextTv = activity.footerView.findViewById(R.id.tv_footer);
                        footerTextTv.setText("》》 没有更多了 《《");
                    }
                    // Both branches stop the spinner that startLoad showed.
                    activity.endLoad();
                    break;

                case HTML_LOAD_NOK:
                    Toast.makeText(activity, "数据读取失败！", Toast.LENGTH_SHORT).show();
                    activity.endLoad();
                    break;
            }
        }
    }
}
