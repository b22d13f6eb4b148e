/*
 * Shows a four-tab bottom bar in which each RadioGroup child picks one fragment to display in the
 * frameLayout container. onCreate builds the lists and creates one new fragment per tab. It then
 * reuses any fragment the FragmentManager restored under its index tag, and finally wires the
 * checked-change listener. A tab switch hides the visible fragment and either shows the chosen one
 * or adds it, tagged with its index, while currentIndex records which fragment is visible. Picking
 * the cart tab also checks the saved login state and calls a statically held cart listener, and
 * two back presses within two seconds end the process.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.base.BaseFragment;
import com.nortano.ysysshop.fragment.framework_fragment.ClassifyFragment;
import com.nortano.ysysshop.fragment.framework_fragment.HomePageFragment;
import com.nortano.ysysshop.fragment.framework_fragment.PersonalDetailFragment;
import com.nortano.ysysshop.fragment.framework_fragment.ShoppingCartFragment;
import com.nortano.ysysshop.listener.CartRefreshListener;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at zero, so
     * the first press is always outside the two-second window.
     */
    private long lastBackPressTime;

    /**
     * Static, so a fragment can register itself without a reference to this activity. The value
     * stays until setCartListener replaces it.
     */
    private static CartRefreshListener cartListener;

    /**
     * Replaces any earlier listener. Passing null turns off the refresh call when the cart tab is
     * selected.
     */
    public static void setCartListener(CartRefreshListener cartListener) {
        MainActivity.cartListener = cartListener;
    }

    private FrameLayout frameLayout;

    //现有碎片下标
    private int currentIndex;

    //选中的碎片下标
    private int selectedIndex;

    /**
     * Fragments in tab order. Index i matches the i-th RadioGroup child and is also that
     * fragment's tag in the FragmentManager.
     */
    private List<BaseFragment> fragments;

    /**
     * Comes from the RadioGroup's child count, so the loops assume the group holds exactly four
     * buttons, matching fragmentArray and xmlIds.
     */
    private int tabCount;

    private RadioButton homeTabButton;
    private RadioButton classifyTabButton;
    private RadioButton cartTabButton;
    private RadioButton personalTabButton;

    /**
     * RadioGroup children in order, used to map a checked view id back to a tab index.
     */
    private List<RadioButton> tabButtons;

    private RadioGroup radioGroup;

    private void initLists() {
        //初始化碎片集合
        fragments = new ArrayList<>();

        //标签列表初始化
        tabButtons = new ArrayList<>();
    }

    private BaseFragment[] fragmentArray;

    private void initFragments() {
        // New instances for every tab. After recreation, only the tabs with no restored fragment
        // use them.
        fragmentArray = new BaseFragment[]{
                new HomePageFragment(),
                new ClassifyFragment(),
                new ShoppingCartFragment(),
                new PersonalDetailFragment()
        };
    }

    private void initViews() {
        frameLayout = findViewById(R.id.frameLayout);

        RadioButton[] radioButtons = {homeTabButton, classifyTabButton, cartTabButton, personalTabButton};
        int[] xmlIds = new int[]{R.id.rbHomePage, R.id.rbClassify, R.id.rbShoppingCart, R.id.rbPersonalDetail};

        radioGroup = findViewById(R.id.radioGroupBottomTab);
        tabCount = radioGroup.getChildCount();
        // Index i is used both as a list position and, as a string, as the fragment tag that
        // switchFragment assigns.
        for (int i = 0; i < tabCount; i++) {
            //重建时（如旋转屏幕）用系统恢复的碎片（以下标为tag），不再新加一份
            Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            fragments.add(restored != null ? (BaseFragment) restored : fragmentArray[i]);
            radioButtons[i] = findViewById(xmlIds[i]);
            tabButtons.add((RadioButton) radioGroup.getChildAt(i));
        }
        // This runs before initListeners attaches the listener, so checking the first tab here
        // does not call switchFragment.
        tabButtons.get(0).setChecked(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // After recreation the restored home fragment is already added, so only a fresh start adds
        // it under tag "0". The commit runs even when the transaction is empty.
        if (!fragments.get(0).isAdded()) {
            fragmentTransaction.add(R.id.frameLayout, fragments.get(0), "0");
        }
        fragmentTransaction.commit();
    }

    public void initListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the tab that owns checkedId; for example, checking rbShoppingCart gives i
                // = 2.
                for (int i = 0; i < tabCount; i++) {
                    if (tabButtons.get(i).getId() == checkedId) {
                        selectedIndex = i;
                        //用来判断是否已经登陆 如果未登陆 跳转至登陆界面
                        if (selectedIndex == 2) {
                            String loginState = SharedPreferenceUtils.getPreferenceString(MainActivity.this, "loginState");
                            if (!loginState.equals("Online")) {
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                            if (cartListener != null) {
                                cartListener.refreshCart();
                            }
                        }
                        switchFragment();
                        break;
                    }
                }
            }

            // Hides the fragment at currentIndex, then shows the one at selectedIndex, or adds it
            // with its index as tag if it is not yet added. Reselecting the same tab hides and
            // shows the same fragment.
            private void switchFragment() {
                //获取当前碎片
                Fragment currentFragment = fragments.get(currentIndex);
                //获取新碎片
                Fragment newFragment = fragments.get(selectedIndex);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (newFragment.isAdded()) {
                    fragmentTransaction.hide(currentFragment).show(newFragment);
                } else {
                    fragmentTransaction.hide(currentFragment).add(R.id.frameLayout, newFragment, String.valueOf(selectedIndex));
                }

                // Has to be updated here so that the next switch hides the fragment that is
                // actually visible.
                currentIndex = selectedIndex;
                fragmentTransaction.commit();
            }
        });

    }

    //处理退出事件
    public void handleBackPress() {

        // A press more than 2000 ms after the last hint shows the hint again and restarts the
        // window. For example, presses at 10000 and 11500 are 1500 ms apart, so the second one
        // exits.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(this, "再按一次离开示例商店", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            //退出前将首次加载标志设为true
            SharedPreferenceUtils.putPreference(MainActivity.this, "firstLoad", true);
            // After finishing, System.exit ends the whole process, not only this activity.
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //初始化集合
        initLists();
        //初始化碎片
        initFragments();
        //初始化视图
        initViews();
        //初始化监听器
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first key-down; repeat events from a held key go to the superclass.
        // Returning true consumes the event, so the default back handling does not also finish the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
