/*
 * Hosts the main article screen: six page fragments in a ViewPager with custom-styled TabLayout
 * tabs, plus category buttons and a search button. Tabs and pages drive each other: selecting a
 * tab sets the pager item, and a page swipe selects the matching tab. Category buttons open
 * WriteListActivity with a search label. The search button first runs a storage-permission check.
 * On the first check it shows an explanation dialog, requests the permissions when the dialog is
 * dismissed, and records the attempt in SharedPreferences. A full grant then starts
 * InitLocalDbService. Messages to FragArticleHandler are ignored once the view is destroyed.
 */
package com.example.zhou.iwrite.com.example.zhou.iwrite.frag;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.example.zhou.iwrite.CacheInfoMgr;
import com.example.zhou.iwrite.ContentCycleHelp;
import com.example.zhou.iwrite.InitLocalDbService;
import com.example.zhou.iwrite.R;
import com.example.zhou.iwrite.SearchActivity;
import com.example.zhou.iwrite.WriteListActivity;
import com.example.zhou.iwrite.fragattach.FragAllStoreList;
import com.example.zhou.iwrite.fragattach.FragHisArticalList;
import com.example.zhou.iwrite.fragattach.FragQikan;
import com.example.zhou.iwrite.fragattach.FragTuijianWrite;
import com.example.zhou.iwrite.fragattach.FragWriteHotList;
import com.example.zhou.iwrite.fragattach.FragWriteLianzaiList;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragArticleClass extends Fragment implements View.OnClickListener {
    /**
     * Threshold for the stored request counter in haveRequestPriv; with 1, the explanation dialog
     * appears only while the counter is still 0.
     */
    static final int MAX_PRIV_TIME = 1;
    private ViewPager viewpager_wenku;
    private TabLayout mTabLayout;

    private Handler mh_Handler;
    private boolean mb_isActivityRun;
    private ArrayList<String> lst_images, lst_links, lst_valid;

    private ConvenientBanner convenientBanner;
    private ArrayList<LinearLayout> lst_llay_class, lst_llay_type;
    private ArrayList<ImageButton> lst_ibtn_class, lst_ibtn_type;
    private ArrayList<TextView> lst_tv_class, lst_tv_type;
    private Button mbtn_Search, imbtn_PrimSchool, imbtn_MidlSchool;
    private Button imbtn_Material, imbtn_Best, mbtn_PrimSchool, mbtn_MidlSchool, mbtn_Material, mbtn_Best;

    /**
     * The order must match the PAGE_ITEM_* indices used for views; the array length sets both the
     * tab count and the page count.
     */
    private static final String[] arrTabTitle = {"精选", "范文", "最新", "连读", "众藏", "足迹"};
    private static final String LINK = "LINK";
    private static final String TITLE = "TITLE";

    public static final int PAGE_ITEM_CARE = 0x00;  //精选
    public static final int PAGE_ITEM_HOT = 0x01;   //范文
    public static final int PAGE_ITEM_NEW = 0x02;   //最新
    public static final int PAGE_ITEM_LINE = 0x03;  //连载
    public static final int PAGE_ITEM_STORE = 0x04; //收藏
    public static final int PAGE_ITEM_HISTORY = 0x05;  //已阅作文

    static final String USER_FLIT_KEY = "<br>";
    /**
     * Message codes matched in FragArticleHandler.handleMessage.
     */
    static final int MSG_LOAD_OK = 6161;
    static final int MSG_LOAD_NOK = 6162;

    /**
     * Page fragments indexed by the PAGE_ITEM_* constants, created anew each time the view is
     * created.
     */
    private Fragment[] views;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main1, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mb_isActivityRun = true;
        // Created before init_UI so the handler exists by the time pages and listeners are set up.
        mh_Handler = new FragArticleHandler(this);
        init_UI(view);
        initTabView();

        // Selecting the HOT tab fires onTabSelected, which moves the pager to page 1, and
        // onTabUnselected restyles tab 0, the tab that initTabView styled as selected.
        TabLayout.Tab tabItem = mTabLayout.getTabAt(FragArticleClass.PAGE_ITEM_HOT);
        if (tabItem != null) tabItem.select();
    }

    @Override
    public void onDestroyView() {
        mb_isActivityRun = false;
        // Clears the list and index in the shared singleton used for image browsing, setting the
        // index to -1, when this view goes away.
        ContentCycleHelp.Instance().setCurPushIndex(-1);
        ContentCycleHelp.Instance().setPushListData(null);
        super.onDestroyView();
    }

    private void init_UI(View main) {
        mbtn_Search = main.findViewById(R.id.btn_main_search);
        mbtn_Search.setOnClickListener(this);
        imbtn_PrimSchool = main.findViewById(R.id.ibtn_primschool);
        imbtn_PrimSchool.setOnClickListener(this);
        imbtn_MidlSchool = main.findViewById(R.id.ibtn_midlschool);
        imbtn_MidlSchool.setOnClickListener(this);
        imbtn_Material = main.findViewById(R.id.ibtn_material);
        imbtn_Material.setOnClickListener(this);
        imbtn_Best = main.findViewById(R.id.ibtn_btest);
        imbtn_Best.setOnClickListener(this);
        mbtn_PrimSchool = main.findViewById(R.id.btn_primschool);
        mbtn_PrimSchool.setOnClickListener(this);
        mbtn_MidlSchool = main.findViewById(R.id.btn_midlschool);
        mbtn_MidlSchool.setOnClickListener(this);
        mbtn_Material = main.findViewById(R.id.btn_material);
        mbtn_Material.setOnClickListener(this);
        mbtn_Best = main.findViewById(R.id.btn_btest);
        mbtn_Best.setOnClickListener(this);

        mTabLayout = main.findViewById(R.id.tab_main);
        viewpager_wenku = main.findViewById(R.id.viewpager_wenku);

        views = new Fragment[6];
        views [PAGE_ITEM_CARE] = new FragQikan();
        views[PAGE_ITEM_HOT] = new FragTuijianWrite();
        views[PAGE_ITEM_NEW] = new FragWriteHotList();
        views[PAGE_ITEM_LINE] = new FragWriteLianzaiList();
        views[PAGE_ITEM_STORE] = new FragAllStoreList();
        views[PAGE_ITEM_HISTORY] = new FragHisArticalList();

        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewpager_wenku.setAdapter(new ArticlePagerAdapter(getChildFragmentManager()));

        viewpager_wenku.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Sync from page to tab. Selecting a tab that is already selected does not call
            // onTabSelected again, so the two listeners do not loop.
            @Override
            public void onPageSelected(int i) {
                TabLayout.Tab tabItem = mTabLayout.getTabAt(i);
                if (tabItem != null) tabItem.select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    public class ArticlePagerAdapter extends FragmentPagerAdapter {
        public ArticlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the preallocated instance for the position; valid positions are 0 to
            // views.length - 1.
            return views[position];
        }

        @Override
        public int getCount() {
            return views.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return arrTabTitle[position];
        }
    }

    private void initTabView(){
        // Tabs are first added empty, then given custom views in a second pass; the listener is
        // attached only afterwards, so this initial styling does not go through it.
        for (int i = 0; i < arrTabTitle.length ; i++) {
            mTabLayout.addTab(mTabLayout.newTab());
        }

        for(int i = 0; i < arrTabTitle.length; i++){
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
            tabAt.setCustomView(R.layout.tab_item);
            if (tabAt.getCustomView() != null) {
                TextView txtTab = tabAt.getCustomView().findViewById(R.id.tv_tabtext);
                txtTab.setText(arrTabTitle[i]);
                if(i == 0){
                    tabAt.getCustomView().findViewById(R.id.tv_tabtext).setSelected(true);
                    // Tab 0 starts styled as selected, matching the pager's initial page 0.
                    txtTab.setTextAppearance(getActivity(), R.style.TabLayoutTextSelected);
                }else{
                    tabAt.getCustomView().findViewById(R.id.tv_tabtext).setSelected(false);
                    txtTab.setTextAppearance(getActivity(), R.style.TabLayoutTextUnSelected);
                }
            }
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager switch happens only when the custom view exists, whereas
                // onTabUnselected assumes it is there.
                if (tab.getCustomView() != null) {
                    TextView txtTab = tab.getCustomView().findViewById(R.id.tv_tabtext);
                    txtTab.setTextAppearance(getActivity(), R.style.TabLayoutTextSelected);
                    viewpager_wenku.setCurrentItem(tab.getPosition());
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView txtTab = tab.getCustomView().findViewById(R.id.tv_tabtext);
                txtTab.setTextAppearance(getActivity(), R.style.TabLayoutTextUnSelected);
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Does nothing for an empty label or while CacheInfoMgr has no database open.
     */
    private void procSearchItemSelected(String strLabel, int iSerType) {
        if (strLabel.isEmpty() == true) return;
        if (CacheInfoMgr.Instance().getDatabase() == null) return;

        final Intent intent = new Intent(getActivity(), WriteListActivity.class);
        // The extra keys come from string resources, so WriteListActivity must read them with the
        // same resource strings.
        intent.putExtra(getResources().getString(R.string.key_grade), strLabel);
        intent.putExtra(getResources().getString(R.string.search_type), iSerType);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_primschool || id == R.id.btn_primschool) {
            procSearchItemSelected(getResources().getString(R.string.prim_search), R.integer.SEARCH_CLASS_TYPE);

        } else if (id == R.id.ibtn_midlschool || id == R.id.btn_midlschool) {
            procSearchItemSelected(getResources().getString(R.string.midl_search), R.integer.SEARCH_CLASS_TYPE);

        } else if (id == R.id.ibtn_material || id == R.id.btn_material) {
            procSearchItemSelected(getResources().getString(R.string.material_search), R.integer.SEARCH_MAIN_TYPE);

        } else if (id == R.id.ibtn_btest || id == R.id.btn_btest) {
            // This category uses a literal label instead of a string resource.
            procSearchItemSelected("满分", R.integer.SEARCH_CLASS_TYPE);

        } else if (id == R.id.btn_main_search) {
            // Search opens only when the check returns true; when the explanation dialog is shown,
            // this click does nothing further.
            if (checkAndRequestPermission() == true) {
                final Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("SEARCH_TYPE", "SEARCH_LOCAL");
                startActivity(intent);
            }
        }
    }

    /**
     * Adds iPrivTime to the stored counter instead of overwriting it, so repeated calls
     * accumulate.
     */
    private void saveRequestPrivstate(int iPrivTime) {
        String strConfig = getResources().getString(R.string.config_file);
        SharedPreferences shareRefer = getContext().getSharedPreferences(strConfig, Context.MODE_PRIVATE);
        String strKey = getResources().getString(R.string.done_request_priv);
        int iDoneTime = shareRefer.getInt(strKey, 0);
        iDoneTime += iPrivTime;

        SharedPreferences.Editor shareEditor = shareRefer.edit();
        shareEditor.putInt(strKey, iDoneTime);
        shareEditor.apply();
    }

    /**
     * True once the stored counter reaches MAX_PRIV_TIME; the counter defaults to 0 when never
     * saved.
     */
    private boolean haveRequestPriv() {
        String strConfig = getResources().getString(R.string.config_file);
        SharedPreferences shareRefer = getContext().getSharedPreferences(strConfig, Context.MODE_PRIVATE);
        String strKey = getResources().getString(R.string.done_request_priv);
        int iDoneTime = shareRefer.getInt(strKey, 0);
        return (iDoneTime >= FragArticleClass.MAX_PRIV_TIME);
    }

    /**
     * Context.checkSelfPermission needs API 23, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都被允许
        if (lackedPermission.size() == 0) {
            return true;
        }

        // After the first request is recorded, this branch is skipped and the method returns true
        // even if permissions are still missing.
        if (haveRequestPriv() == false) {   //--尚未请求过权限，弹框说明后再请求
            final AlertDialog CloseDlg = new AlertDialog.Builder(getContext()).create();
            CloseDlg.show();
            Window window = CloseDlg.getWindow();
            window.setContentView(R.layout.alert_quanxian);

            Button btnConfirm = window.findViewById(R.id.btn_ok);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDlg.dismiss();
                }
            });

            // The request is made on dismiss, so it runs whether the dialog closes through the OK
            // button or any other way.
            CloseDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 请求权限
                    String[] requestPermissions = new String[lackedPermission.size()];
                    lackedPermission.toArray(requestPermissions);

                    // The request code 0x400 is the value checked in onRequestPermissionsResult;
                    // the counter is bumped right after the request is made.
                    FragArticleClass.this.requestPermissions(requestPermissions, 0x400);
                    saveRequestPrivstate(1);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * An empty results array passes the loop and counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any single denial, falls through to the explanatory dialog.
        if (requestCode == 0x400 && hasAllPermissionsGranted(grantResults)) {  //所有的权限都打开了
            procLocalDatabase();
        } else {  //开启失败
            new android.app.AlertDialog.Builder(getContext())
                    .setTitle("温馨提示")
                    .setMessage("关闭存储权限会影响APP全量作文的查阅，如需再次打开可进入手机系统[设置]-[应用]-[权限管理]中进行设置")
                    .setCancelable(true)
                    .setNegativeButton("OK", null)
                    .show();
        }
    }

    private void procLocalDatabase() {
        // Starts the service that prepares the local database once storage access is granted.
        Intent startIntent = new Intent(getContext(), InitLocalDbService.class);
        getContext().startService(startIntent);
    }

    /**
     * Holds the fragment weakly, so queued messages do not keep a destroyed fragment alive.
     */
    private static class FragArticleHandler extends Handler {
        private final WeakReference<FragArticleClass> mFragment;
        public FragArticleHandler(FragArticleClass fac) {
            mFragment = new WeakReference<FragArticleClass>(fac);
        }

        @Override
        public void handleMessage(Message msg) {
            FragArticleClass fragClass = mFragment.get();
            // Drops messages after onDestroyView has cleared mb_isActivityRun.
            if (fragClass == null || fragClass.mb_isActivityRun == false) return;

            switch (msg.what) {
                case FragArticleClass.MSG_LOAD_OK:
                    String strContent = (String)msg.obj;

                    break;
                case FragArticleClass.MSG_LOAD_NOK:
                    Toast.makeText(fragClass.getActivity(), "信息读取失败!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
