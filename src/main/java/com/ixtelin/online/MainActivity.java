/*
 * Hosts the home screen: a left sliding menu of account links over a tabbed pager of product
 * categories. onCreate builds the menu, then the tabs, then requests categories. The reply arrives
 * in onHttpSuccess under request id 4132, which prepends two fixed tabs and installs the pager
 * adapter, while onHttpError or an empty list shows a retry view instead. onResume refreshes the
 * user header and the favorites badge from preferences. Back presses close the menu, pop the
 * fragment stack, or require a second press within two seconds to exit, with MainResetTask
 * clearing the shared static flag.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.adapter.CategoryFragmentPagerAdapter;
import com.ixtelin.online.data.Category;
import com.ixtelin.online.fragment.LohasFragment;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.update.UpdateManager;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.BadgeView;
import com.ixtelin.online.widget.PagerSlidingTabStrip;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;
import java.util.Timer;

public class MainActivity extends BaseActivity  implements View.OnClickListener {

    /**
     * Preferences file named preference_first_start_app; its preference_add_collect flag drives
     * the favorites tip and the header badge.
     */
    private PreferenceWrapper preferences;
    private SlidingMenu slidingMenu;

    private ImageView userIcon, headerIconLeft;
    private TextView userNameView, versionText, favoriteText;
    /**
     * Circle image options built in initTabs and passed to both head-shot image requests in
     * onAddImage.
     */
    public  com.e.a.b.c_2  displayOptions ;
    /**
     * Shown while the sliding menu is open and hidden again on close, by MainMenuOpenListener and
     * MainMenuCloseListener.
     */
    View  shadeView;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager productPager;
    private LinearLayout emptyLayout;
    private TextView emptyTipView;
    private BadgeView badgeView;

    /**
     * Created lazily in checkUpdate; MainVersionCheckListener reads it back to show the update
     * dialog.
     */
    UpdateManager updateManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.info("onCreate .............");
        startPush();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // Order matters. initRegistry sets the preferences and menu views, and initTabs sets the
        // header icon and badge; onResume reads all of these right after onCreate. The category
        // request goes out only after the pager and empty views exist.
        initRegistry();
        initTabs();
        loadCategories();
        checkUpdate();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.info("onNewIntent onResume ");
        int comeFrom = intent.getIntExtra("come_from", -1);
        // An intent with come_from 2 sends the pager back to its first tab, the Home tab inserted
        // in onHttpSuccess. A missing extra reads as -1 and changes nothing.
        if (comeFrom == 2) {
            if (productPager != null) {
                productPager.setCurrentItem(0);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo();
        onAddImage();
        // The preference_add_collect flag, which onClick clears when favorites are opened, decides
        // whether the favorites row shows the tip drawable and whether the header badge is
        // visible.
        boolean readedNotify = preferences.getBoolean("preference_add_collect", false);
        if (readedNotify) {
            favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_me_like, 0, R.drawable.ic_shoppingcart_tip, 0);
            badgeView.show();
        } else {
            favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_me_like, 0, 0, 0);
            badgeView.hide();
        }
    }
    
    /**
     * Shows the user's head shot in both the header icon and the menu icon, with the name taken
     * from getDisplayName over nickname and phone. With no user, both icons revert to the default
     * image and the label reads login.
     */
    private void onAddImage() {
        if (user != null) {
            com.e.a.b.d_2.a().a(getImageUrl(user.getHeadshow()), headerIconLeft, displayOptions);
            com.e.a.b.d_2.a().a(getImageUrl(user.getHeadshow()), userIcon, displayOptions);
            userNameView.setText(getDisplayName(user.getNickname(), user.getPhone()));
        } else {
            headerIconLeft.setImageResource(R.drawable.ic_headshow_default);
            userIcon.setImageResource(R.drawable.ic_headshow_default);
            userNameView.setText(R.string.login);
        }
    }
    
    private void initRegistry() {
        preferences = new PreferenceWrapper(this, "preference_first_start_app");
        shadeView = findViewById(R.id.view_zhezhao);
        slidingMenu = new SlidingMenu(this);

        slidingMenu.setBackgroundColor(getResources().getColor(R.color.white));
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setMenu(R.layout.layout_menu);
        // TOUCHMODE_NONE keeps swipes on the content from opening the menu; it opens through
        // toggle() calls from the header icon instead.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setBehindOffsetRes(R.dimen.dimen_75); // 划出的界面的边距

        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        // The open and close listeners show and hide shadeView, so it is looked up above, before
        // they are attached.
        slidingMenu.setOnOpenListener(new MainMenuOpenListener(this));
        slidingMenu.setOnCloseListener(new MainMenuCloseListener(this));

        userIcon = (ImageView) findViewById(R.id.user_icon);
        userNameView = (TextView) findViewById(R.id.user_name);
        versionText = (TextView) findViewById(R.id.text_version);
        favoriteText = (TextView) findViewById(R.id.text_favirote);
        favoriteText.setOnClickListener(this);
        // 事件设置
        findViewById(R.id.layout_user).setOnClickListener(this);
        findViewById(R.id.text_shopping_cart).setOnClickListener(this);
        findViewById(R.id.text_order).setOnClickListener(this);
        findViewById(R.id.text_works).setOnClickListener(this);
        findViewById(R.id.text_address).setOnClickListener(this);
        findViewById(R.id.text_go_made).setOnClickListener(this);
        findViewById(R.id.text_subscribe).setOnClickListener(this);
        findViewById(R.id.text_go_life).setOnClickListener(this);
        findViewById(R.id.text_setting).setOnClickListener(this);
        
        // The label is the fixed prefix followed by whatever getVersionString returns.
        versionText.setText("当前版本V" + getVersionString());
    }

    private void initTabs() {
        // 菜单
        displayOptions = ImageOptionsFactory.createCircleOptions(R.drawable.ic_headshow_default);
        headerIconLeft = (ImageView) findViewById(R.id.icon_left);
        headerIconLeft.setOnClickListener(this);
        // The badge is anchored to the header icon and starts hidden; onResume shows it when the
        // favorites flag is set.
        badgeView = new BadgeView(this, headerIconLeft);
        badgeView.setBackgroundResource(R.drawable.round_red);
        badgeView.setBadgePosition(2);
        badgeView.setWidth(getResources().getDimensionPixelOffset(R.dimen.dimen_10));
        badgeView.setHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_10));
        badgeView.setMargin(0, 0);
        badgeView.hide();
        
        findViewById(R.id.left_btn).setOnClickListener(this);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        productPager = (ViewPager) findViewById(R.id.vp_materials);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        emptyTipView = (TextView) findViewById(R.id.empty_tip_content);
        emptyTipView.setOnClickListener(this);
        // Starting with the empty view gone keeps the tabs and pager visible while categories
        // load.
        setEmptyVisible(View.GONE);
    }

    /**
     * Toggles the empty layout and gives the tab strip and pager the opposite state: VISIBLE hides
     * both, while any other value, such as GONE, shows them. Nothing happens before the empty
     * layout is found.
     */
    private void setEmptyVisible(int visible) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(visible);
            if (visible == View.VISIBLE) {
                tabStrip.setVisibility(View.GONE);
                productPager.setVisibility(View.GONE);
            } else {
                tabStrip.setVisibility(View.VISIBLE);
                productPager.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取最新分类。
     */
    private void loadCategories() {
        // The blocking dialog is dismissed in onHttpSuccess for request 4132; the reply reaches
        // that case because the same id is passed to ResponseCallback.
        showNonCancelableDialog(null);
        HttpUtilsHelp utils = new HttpUtilsHelp(this);
        utils.getHomeCategory(new ResponseCallback(4132));
    }

    @Override
    protected void onHttpError(int requestId) {
        super.onHttpError(requestId);
        // Only the category request switches to the empty view; other failures are left to the
        // base class.
        if (requestId == 4132) {
            setEmptyVisible(View.VISIBLE);
        }
    };
    
    @Override
    protected void onHttpSuccess(int requestId, Object result, String resultJson) {
        super.onHttpSuccess(requestId, result, resultJson);
        switch (requestId) {
        case 4132:
            dismissDialog();  
            // CategoryTypeToken keeps the generic type during parsing. A null bean, or a null or
            // empty results list, falls through to the empty view.
            ResultListBean<Category> resultBean = JSONUtils.fromJson(resultJson, new CategoryTypeToken(this));
            List<Category> types = resultBean != null ? resultBean.getResults() : null;
            if (types != null && types.size() > 0) {
                setEmptyVisible(View.GONE);
                // Two local tabs go ahead of the server categories: Home with id 0 at index 0 and
                // today-save with id -2 at index 1. So five server categories become seven tabs.
                Category categoryItem = new Category();
                categoryItem.setName(getString(R.string.home));
                categoryItem.setId(0);// 首页
                types.add(0, categoryItem);

                Category todaySaveItem = new Category();
                todaySaveItem.setName(getString(R.string.today_save));
                todaySaveItem.setId(-2);// 今日轻松省
                types.add(1, todaySaveItem);

                // The adapter is set before the strip is bound, because the strip takes its tabs
                // from the pager's adapter.
                CategoryFragmentPagerAdapter pagerAdapter = new CategoryFragmentPagerAdapter(getSupportFragmentManager(), types, true);
                productPager.setAdapter(pagerAdapter);
                tabStrip.setViewPager(productPager);
            } else {
                setEmptyVisible(View.VISIBLE);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // The account entries (profile, cart, orders, favorites, addresses, subscriptions) send a
        // signed-out user to Login instead of the target screen.
        switch (v.getId()) {
        case R.id.icon_left:
            slidingMenu.toggle();
            break;
        case R.id.empty_tip_content:
            // Retry: re-requests the categories and hides the empty view at once; onHttpError
            // shows it again if the retry fails.
            loadCategories();
            setEmptyVisible(View.GONE);
            break;
        case R.id.left_btn:
            openActivity(SearchActivity.class);
            break;
        case R.id.layout_user:
            if (user == null) {
                openActivity(Login.class);
            } else {
                openActivity(PersonalInfoActivity.class);
            }
            break;
        case R.id.text_shopping_cart:
            if (user == null) {
                openActivity(Login.class);
            } else {
                openActivity(MyShoppingCart.class);
            }
            break;
        case R.id.text_order:
            if (user == null) {
                openActivity(Login.class);
            } else {
                openActivity(MyOrders.class);
            }
            break;
        case R.id.text_works:
            openActivity(OneYuanActivity.class);
            break;
        case R.id.text_favirote:
            if (user == null) {
                openActivity(Login.class);
            } else {
                // Opening favorites clears the flag, so the badge and tip drawable disappear at
                // the next onResume.
                preferences.putBoolean("preference_add_collect", false); // 取消本地的收藏
                openActivity(MyCollect.class);
            }
            break;
        case R.id.text_address:
            if (user == null) {
                openActivity(Login.class);
            } else {
                openActivity(AddressActivity.class);
            }

            break;
        case R.id.text_subscribe:
            if (user == null) {
                openActivity(Login.class);
            } else {
                openActivity(MySubscribe.class);
            }
            break;
        // 乐活: the shops page over the goods, until back
        case R.id.text_go_life:
            // The menu is closed and LohasFragment replaces fragment_container on the back stack,
            // so the back key pops it before exit handling begins.
            slidingMenu.toggle();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new LohasFragment())
                    .addToBackStack(null).commit();
            break;
        // 设置
        case R.id.text_setting:
            openActivity(SettingsActivity.class);
            break;
        }
    }

    /**
     * Starts the given activity with no extras, leaving this one on the stack.
     */
    private void openActivity(Class<?> classz) {
        Intent intent = new Intent(MainActivity.this, classz);
        startActivity(intent);
    }

    // 检测版本更新
    private void checkUpdate() {
        // The manager is created once and reused; its listener shows the update dialog through
        // this field when a newer version is reported.
        if (updateManager == null) {
            updateManager = new UpdateManager(this, new MainVersionCheckListener(this));
        }
        updateManager.checkUpdate2(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: close an open menu; otherwise pop one fragment
        // transaction, such as the LohasFragment; otherwise fall through to the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean menuShow = slidingMenu.isMenuShowing();
            LogUtil.info("onPause isMenuShow = " + menuShow);
            if (menuShow) {
                slidingMenu.toggle();
            } else if (!getSupportFragmentManager().popBackStackImmediate()) {
                handleBackPress();
            }
        }
        return false;
    }
    
    /**
     * Shared with MainResetTask, which clears it from the Timer thread two seconds after the first
     * back press.
     */
    static Boolean backPressed = false;

    private void handleBackPress() {
        // Example: a first press at 0 ms sets the flag and shows the toast. A second press before
        // the 2000 ms task runs finishes the activity and exits the process; a press after it
        // starts the cycle over.
        if (!backPressed) {
            backPressed = true;
            ToastUtils.show(this, "再按一次退出程序");
            Timer timer = new Timer();
            timer.schedule(new MainResetTask(this), 2000);
        } else {
            finish();
            System.exit(0);
        }

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info("main onDestroy-----------");
    }
    
}
