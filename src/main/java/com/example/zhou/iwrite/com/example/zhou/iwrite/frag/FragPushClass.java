/*
 * Hosts a four-page pager of child list fragments under a tab bar, plus buttons that open other
 * screens. onViewCreated calls init_UI, which finds the views, fills the views array that the
 * inner adapter serves by index, links the tabs to the pager and wires clicks. The hot page is
 * then selected. Clicks go through onClick. The group-talk and chengyu entries first pass gate
 * checks that read the stored preferences and CacheInfoMgr, and show a toast or dialog instead of
 * navigating when a check fails.
 */
package com.example.zhou.iwrite.com.example.zhou.iwrite.frag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.zhou.iwrite.CacheInfoMgr;
import com.example.zhou.iwrite.ChengyYuActivity;
import com.example.zhou.iwrite.R;
import com.example.zhou.iwrite.ReadmeanListActivity;
import com.example.zhou.iwrite.RealNameNewActivity;
import com.example.zhou.iwrite.RegUserActivity;
import com.example.zhou.iwrite.SearchShetuanActivity;
import com.example.zhou.iwrite.ShetuanDescActivity;
import com.example.zhou.iwrite.TalkMainActivity;
import com.example.zhou.iwrite.fragattach.FragShetuanCoinList;
import com.example.zhou.iwrite.fragattach.FragShetuanHotList;
import com.example.zhou.iwrite.fragattach.FragShetuanMineList;
import com.example.zhou.iwrite.fragattach.FragShetuanWriteList;
import com.google.android.material.tabs.TabLayout;

public class FragPushClass extends Fragment  implements View.OnClickListener {

    private Button btn_createshetuan;
    private TabLayout tab_main;
    private Button btn_talk_group;
    private Button btn_readmean;
    private Button btn_chengyu;
    private ImageButton btn_search;
    private ViewPager viewpager_shetuan;
    /**
     * Tab titles indexed by page position. getPageTitle reads this array, so its order must match
     * the PAGE_ITEM_* constants and the slots of views.
     */
    private static final String[] arrTabTitle = {"社团美文", "热门社团", "高金社团", "我的社团"};
    /**
     * Page indices used both as slots in views and as tab positions.
     */
    public static final int PAGE_ITEM_WRITE=0;
    public static final int PAGE_ITEM_HOT=1;
    public static final int PAGE_ITEM_COIN=2;
    public static final int PAGE_ITEM_MINE=3;

    /**
     * Child fragments for the pager, created in init_UI and read by WritePagerAdapter. Its length
     * gives the page count.
     */
    private Fragment[] views;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout root's params are not resolved against
        // container.
        View root = inflater.inflate(R.layout.fragment_shetuantop, null);


        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init_UI(view);
        // Runs after init_UI so the tabs built by setupWithViewPager exist. Selecting the hot tab
        // moves the pager to page 1 instead of the first page.
        TabLayout.Tab targetTab = tab_main.getTabAt(PAGE_ITEM_HOT);
        if(targetTab != null){
            targetTab.select();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Adds one tab per title and gives each a tab_item custom view showing its title. The first is
     * styled as selected and the rest as unselected. A listener then restyles the text as tabs
     * change and moves the pager to the chosen tab.
     */
    private void initTabView(){
        for (int i = 0; i < arrTabTitle.length; i++) {
            tab_main.addTab(tab_main.newTab());

        }

        for (int i = 0; i < arrTabTitle.length; i++) {
            TabLayout.Tab tab = tab_main.getTabAt(i);
            tab.setCustomView(R.layout.tab_item);
            if(tab.getCustomView() != null){
                TextView tv=tab.getCustomView().findViewById(R.id.tv_tabtext);
                tv.setText(arrTabTitle[i]);
                if(i == 0){
                    tab.getCustomView().findViewById(R.id.tv_tabtext).setSelected(true);
                    tv.setTextAppearance(getActivity(),R.style.TabLayoutTextSelected);
                }else{
                    tab.getCustomView().findViewById(R.id.tv_tabtext).setSelected(false);
                    tv.setTextAppearance(getActivity(),R.style.TabLayoutTextUnSelected);
                }
            }
        }

        tab_main.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getCustomView() != null){
                    TextView tv = tab.getCustomView().findViewById(R.id.tv_tabtext);
                    tv.setTextAppearance(getActivity(),R.style.TabLayoutTextSelected);
                    // Only reached when the tab has a custom view; a tab without one neither
                    // restyles nor moves the pager.
                    viewpager_shetuan.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tv=tab.getCustomView().findViewById(R.id.tv_tabtext);
                tv.setTextAppearance(getActivity(),R.style.TabLayoutTextUnSelected);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void init_UI(View view){
        btn_createshetuan=view.findViewById(R.id.btn_createshetuan);
        tab_main=view.findViewById(R.id.tab_main);
        btn_talk_group=view.findViewById(R.id.btn_talk_group);
        btn_readmean=view.findViewById(R.id.btn_readmean);
        btn_chengyu=view.findViewById(R.id.btn_chengyu);
        viewpager_shetuan=view.findViewById(R.id.viewpager_shetuan);
        btn_search=view.findViewById(R.id.btn_search);
        // Raises the search button in its parent's drawing order so it sits above overlapping
        // siblings.
        btn_search.bringToFront();
        // Slot order must agree with arrTabTitle, because the adapter serves fragment i under
        // title i.
        views = new Fragment[4];
        views[PAGE_ITEM_WRITE] = new FragShetuanWriteList();
        views[PAGE_ITEM_HOT] = new FragShetuanHotList();
        views[PAGE_ITEM_COIN] = new FragShetuanCoinList();
        views[PAGE_ITEM_MINE] = new FragShetuanMineList();

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        viewpager_shetuan.setAdapter(new WritePagerAdapter(getChildFragmentManager()));

        viewpager_shetuan.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab bar in step with swipes. getTabAt yields null for a position with
                // no tab, hence the check.
                TabLayout.Tab targetTab = tab_main.getTabAt(i);
                if(targetTab != null){
                    targetTab.select();
                }
                // Search is hidden only on the write page. INVISIBLE keeps its layout space, so
                // the other views do not shift.
                if(i == PAGE_ITEM_WRITE){
                    if(btn_search != null) {
                        btn_search.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if(btn_search != null) {
                        btn_search.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Must follow setAdapter. TabLayout rebuilds its tabs from the adapter, so each of the
        // four tabs takes its text from getPageTitle, that is, from arrTabTitle.
        tab_main.setupWithViewPager(viewpager_shetuan);

        btn_createshetuan.setOnClickListener(this);
        btn_talk_group.setOnClickListener(this);
        btn_chengyu.setOnClickListener(this);
        btn_readmean.setOnClickListener(this);
        btn_search.setOnClickListener(this);

        final String USER_SHARE_KEY= getResources().getString(R.string.config_file);
        SharedPreferences user_info=getActivity().getSharedPreferences(USER_SHARE_KEY, Context.MODE_PRIVATE);
        // A missing entry defaults to empty, which leaves the group talk button visible. Any '6'
        // anywhere in the string hides it.
        String canSendScore=user_info.getString(getResources().getString(R.string.can_send_score),"");
        if(canSendScore.contains("6")){//hide the group talk entry
            btn_talk_group.setVisibility(View.INVISIBLE);
        }else{
            btn_talk_group.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a click from any other id does nothing.
        int id = v.getId();
        if (id == R.id.btn_createshetuan) {
            Intent ds=new Intent(getActivity(), ShetuanDescActivity.class);
            startActivity(ds);
        } else if (id == R.id.btn_talk_group) {
            // Navigation happens only when the gate passes. On failure canTalkAll has already
            // shown its toast or dialog.
            if(canTalkAll()){
                Intent i=new Intent(getActivity(), TalkMainActivity.class);
                i.putExtra(getResources().getString(R.string.group_typeid_key), getResources().getString(R.string.group_typeid_prim));
                startActivity(i);
            }
        } else if (id == R.id.btn_chengyu) {
            if(canDoChengYu()){
                Intent i=new Intent(getActivity(), ChengyYuActivity.class);
                startActivity(i);
            }
        } else if (id == R.id.btn_readmean) {
            Intent i2=new Intent(getActivity(), ReadmeanListActivity.class);
            startActivity(i2);
        } else if (id == R.id.btn_search) {
            Intent intent=new Intent(getActivity(),SearchShetuanActivity.class);
            startActivity(intent);
        }
    }

    @SuppressLint("ShowToast")
    private boolean canTalkAll(){
        final String USER_SHARE_KEY_STR= getResources().getString(R.string.config_file);
        SharedPreferences sp=getActivity().getSharedPreferences(USER_SHARE_KEY_STR, Context.MODE_PRIVATE);
        String user_id=sp.getString(getResources().getString(R.string.user_key),"");
        if(CacheInfoMgr.Instance().isLocalUserInDB(getActivity(),user_id)){
            String net_name=sp.getString(getResources().getString(R.string.net_name),null);
            String canSendScore=sp.getString(getActivity().getResources().getString(R.string.can_send_score),"");

            // Message for the registration dialog. The 'U' variant also asks for a bound phone
            // number.
            String tip="需要注册用户才可以进入学堂哟！";
            if(canSendScore.contains("U")){
                tip="需要注册用户并绑定手机号才可以进入学堂哟！";
            }
            if(net_name!=null && net_name.length()>0){
                if(!CacheInfoMgr.Instance().isUserValid()){
                    Toast.makeText(getActivity(),"账号审核中，暂时不能进入学堂...",Toast.LENGTH_SHORT).show();
                    return false;
                }else{
                    if(canSendScore.contains("U")) {
                        String realName=CacheInfoMgr.Instance().getServRealName();
                        boolean isBandRealName=CacheInfoMgr.Instance().isJustBandRealName();
                        // Passes when isJustBandRealName is true or the server real name is
                        // non-empty; either one is enough.
                        if (!isBandRealName&&(realName== null || realName.length() <= 0)) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("温馨提示").setMessage("根据政策要求，需要绑定手机号才可以进入学堂！")
                                    .setNegativeButton("去绑定",new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the real-name screen with an empty realname
                                            // extra. The gate itself has already returned false,
                                            // so the user must tap the entry again afterwards.
                                            Intent intent=new Intent(getActivity(), RealNameNewActivity.class);
                                            intent.putExtra("realname","");
                                            startActivity(intent);
                                        }
                                    })
                                    .setPositiveButton("取消",null).show();

                            return false;
                        }
                    }
                    return true;
                }
            }else{
                // Shows the dialog and then falls through to the final return false.
                new AlertDialog.Builder(getActivity())
                                .setTitle("温馨提示").setMessage(tip)
                        .setNegativeButton("去注册",new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent=new Intent(getActivity(), RegUserActivity.class);
                                startActivity(intent);
                            }})
                        .setPositiveButton("取消",null).show();
            }
        }else{
            Toast.makeText(getActivity(),"账号异常！",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reached only from the registration-dialog branch; all others return earlier.
        return false;
    }

    /**
     * Needs only a non-empty net_name. A missing key gives null, which is handled the same as an
     * empty string.
     */
    private boolean canDoChengYu(){
        final String USER_SHARE_KEY_STR= getResources().getString(R.string.config_file);
        SharedPreferences sp=getActivity().getSharedPreferences(USER_SHARE_KEY_STR, Context.MODE_PRIVATE);
        String net_name=sp.getString(getResources().getString(R.string.net_name),null);
        if(net_name!=null && net_name.length()>0){
            return true;
        }else{
            new AlertDialog.Builder(getActivity())
                    .setTitle("温馨提示").setMessage("需要注册用户才可以进行成语谜游戏哟！")
                    .setNegativeButton("去注册",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent=new Intent(getActivity(), RegUserActivity.class);
                            startActivity(intent);
                        }})
                    .setPositiveButton("取消",null).show();
            return false;
        }
    }

    /**
     * Serves the prebuilt fragments in views. FragmentPagerAdapter calls getItem only for
     * positions whose fragment the manager does not already hold.
     */
    public class WritePagerAdapter extends FragmentPagerAdapter{

        public WritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // There is no bounds check; the pager only asks for positions from 0 to getCount() -
            // 1.
            return views[i];
        }

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies the tab text that setupWithViewPager applies to each tab.
            return arrTabTitle[position];
        }
    }
}
