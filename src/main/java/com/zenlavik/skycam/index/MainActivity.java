/*
 * Hosts five pages as fragments in one container and switches between them from a navigation
 * drawer, keeping the toolbar title and buttons in step with the page on screen. Each fragment is
 * created on first use and added once under its class name. After that it is only shown or hidden,
 * with currentFragment and currentFragmentTag recording which page is visible. The tag is saved
 * across recreation and used to find the fragments again. The file page and the QR scanner wait
 * for a storage or camera permission, whose result comes back through onSucceed() or onFailed().
 * Edit mode is driven by toolbar clicks, while red-point and delete-label updates arrive as
 * ConfigState events only while the activity is resumed.
 */
package com.zenlavik.skycam.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.base.BaseFragment;
import com.zenlavik.skycam.event.ConfigState;
import com.zenlavik.skycam.file.FileFragment;
import com.zenlavik.skycam.help.HelpFragment;
import com.zenlavik.skycam.index.view.TRMenuItem;
import com.zenlavik.skycam.index.view.TRPopupMenu;
import com.zenlavik.skycam.message.MessageFragment;
import com.zenlavik.skycam.mian.MainFragment;
import com.zenlavik.skycam.mian.config.ConfigActivity_1;
import com.zenlavik.skycam.mian.scan.CaptureActivity;
import com.zenlavik.skycam.setup.SetUpFragment;
import com.zenlavik.skycam.utils.ActivityStack;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.PreferenceUtils;
import com.zenlavik.skycam.utils.SpecialPermission;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yuyh.library.EasyGuide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen with drawer navigation between five pages kept as fragments in main_content. The
 * toolbar buttons change per page and for edit mode. Permission results for the file page and the
 * scanner arrive in onSucceed() and onFailed().
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, PermissionListener{

    /**
     * These views are assigned by MainActivity_ViewBinding when the layout is bound and set back
     * to null by its unbind(), so they are usable only between those two points.
     */
    @BindView(R.id.main_content)
    FrameLayout mMainContent;
    @BindView(R.id.tool_cancel)
    TextView mToolCancel;
    @BindView(R.id.tool_add)
    Button mToolAdd;
    @BindView(R.id.tool_choose)
    Button mToolChoose;
    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.nav_view)
    NavigationView mNavView;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.tool_select_all)
    TextView mToolSelectAll;
    @BindView(R.id.tool_title)
    TextView mToolTitle;
    @BindView(R.id.tool_menu)
    ImageButton mToolMenu;
    @BindView(R.id.tool_red_point)
    ImageView mToolRedPoint;
    @BindView(R.id.tool_delete_text)
    TextView mToolDeleteText;
    @BindView(R.id.tool_delete_btn)
    Button mToolDeleteBtn;
    @BindView(R.id.tool_delete_panel)
    RelativeLayout mToolDeletePanel;

    /**
     * Each page fragment stays null until its page is first shown, then keeps the same instance;
     * fileFragment is created only in onSucceed() after the storage permission is granted.
     */
    private MainFragment mainFragment;
    private FileFragment fileFragment;
    private MessageFragment messageFragment;
    private SetUpFragment setUpFragment;
    private HelpFragment helpFragment;
    /**
     * Page currently on screen, null until the first page is shown; onClick compares it by
     * identity to route toolbar actions to the right fragment.
     */
    private BaseFragment currentFragment;
    /**
     * Starts empty so the first showFragment call never matches it and always shows a page; it is
     * saved under mCurFragment in onSaveInstanceState.
     */
    private String currentFragmentTag = "";
    /**
     * Last value from a mode-1 ConfigState event, kept so that leaving edit mode can bring back
     * the toolbar red point that edit mode hid.
     */
    private boolean hasRedPoint;
    /**
     * Time of the back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long lastBackPressTime = 0;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 带hide参数启动时退到后台
        if(getIntent().getBooleanExtra("hide", false)){
            // The flag is reset on this activity's intent so later reads of it in this instance
            // see false.
            getIntent().putExtra("hide",false);
            moveTaskToBack(true);
        }
        mNavView.setNavigationItemSelectedListener(this);
        // After recreation the fragment manager already holds the pages under their class-name
        // tags. Picking them up here lets showFragment show those instances instead of adding
        // duplicates. currentFragmentTag is still empty at this point, so the saved tag always
        // differs and is shown; a saved fragment_file tag starts the storage permission request
        // again.
        if (null != savedInstanceState) {
            FragmentManager fm = getSupportFragmentManager();
            mainFragment = (MainFragment) fm.findFragmentByTag(MainFragment.class.getName());
            fileFragment = (FileFragment) fm.findFragmentByTag(FileFragment.class.getName());
            messageFragment = (MessageFragment) fm.findFragmentByTag(MessageFragment.class.getName());
            setUpFragment = (SetUpFragment) fm.findFragmentByTag(SetUpFragment.class.getName());
            helpFragment = (HelpFragment) fm.findFragmentByTag(HelpFragment.class.getName());

            String curFragment = savedInstanceState.getString("mCurFragment");
            if (null == curFragment || curFragment.equals("")) {
                showFragment("fragment_main");
            } else {
                showFragment(curFragment);
            }
        } else {
            showFragment("fragment_main");
        }
        // Runs after showFragment so it reads the tag just set; for fragment_file the tag is still
        // empty until onSucceed(), so nothing is checked yet.
        syncNavSelection();
        // 初始化标题栏
        setupToolbar(mToolbar);
        // 修正toolbar的高度
        fixAppBarHeight(mToolbar, mAppBar);
    }

    // 同步选择的导航菜单项
    private void syncNavSelection() {
        // Items are checked by position, not by id, so these indices must stay in step with the
        // order of the drawer menu. An empty or unknown tag checks nothing. onFailed() calls this
        // to put the check back on the page still shown.
        switch (currentFragmentTag) {
            case "fragment_main":
                mNavView.getMenu().getItem(0).setChecked(true);
                break;
            case "fragment_message":
                mNavView.getMenu().getItem(1).setChecked(true);
                break;
            case "fragment_file":
                mNavView.getMenu().getItem(2).setChecked(true);
                break;
            case "fragment_help":
                mNavView.getMenu().getItem(3).setChecked(true);
                break;
            case "fragment_setup":
                mNavView.getMenu().getItem(4).setChecked(true);
                break;
        }

    }

    @Override
    protected void initViews() {
        // The listener waits for layout because menuShow needs mToolAdd's screen position and
        // height, which are not known before layout. The preference is cleared right away, so the
        // tip is not offered again even if it never gets shown.
        if (PreferenceUtils.getBoolean("MAIN_GUIDE_TIP")) {
            // 布局完成后显示引导提示，只执行一次
            mToolAdd.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mToolAdd.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            menuShow(mToolAdd);
                        }
                    });
            PreferenceUtils.putBoolean("MAIN_GUIDE_TIP", false);
        }
        // 弹出对话框选择显示的权限列表
        if (getIntent().getBooleanExtra(
                "MAIN_SHOW_DIALOG", false)){
            getIntent().putExtra("MAIN_SHOW_DIALOG",false);
            if (PreferenceUtils.getBoolean("SELF_STARTING_PERMISSION")) {
                // i ends as the number of needed permissions minus one and counts down per dialog.
                // With three needed, the titles carry (2), (1) and then no number; with none
                // needed, no dialog is built.
                int i = -1;
                for (SpecialPermission permission : SpecialPermission.permissions) {
                    if (permission.isNeeded()) {
                        i++;
                    }
                }
                for (SpecialPermission permission : SpecialPermission.permissions) {
                    if (permission.isNeeded()) {
                        String title = getResources().getString(R.string.important) + "(" + i + ")";
                        if (i == 0) {
                            title = getResources().getString(R.string.important);
                        }
                        i--;
                        // Each dialog cannot be cancelled, and its only button hands that
                        // permission to permission.open() with this activity.
                        AlertDialog.build(this)
                                .setCancelable(false)
                                .setTitle(title)
                                .setMessage(R.string.SELF_STARTING_PERMISSION)
                                .setPositiveButton(R.string.permission_setting, (dialog, which) -> permission.open(MainActivity.this))
                                .show();
                    }
                }
            }
        }
        // Registered under slot 0; release() removes the same slot.
        ActivityStack.getInstance().registerActivity(0,this);
    }

    // 自启动设置返回后，询问用户是否已开启自启动
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4369 is handled. The answer sets SELF_STARTING_PERMISSION, which
        // initViews reads: yes stores false, and no stores true, so the dialogs return the next
        // time initViews sees MAIN_SHOW_DIALOG.
        if (requestCode == 4369) {
            AlertDialog.build(this)
                    .setCancelable(false)
                    .setTitle(R.string.remind)
                    .setMessage(R.string.SELF_STARTING_PERMISSION_IS_OPEN)
                    .setPositiveButton(R.string.yes, (dialog, which) -> PreferenceUtils.putBoolean("SELF_STARTING_PERMISSION", false))
                    .setNegativeButton(R.string.no, (dialog, which) -> PreferenceUtils.putBoolean("SELF_STARTING_PERMISSION", true))
                    .show();
        }
    }
    //引导提示
    public void menuShow(View v){
        //获取用于显示的坐标
        int[] position = new int[2];
        // position[1] is the top edge of v on screen, and adding v's height puts the tip's top
        // just below it; for example, top 120 and height 56 give 176. The -1 and -2 sizes below
        // are match-parent width and wrap-content height.
        v.getLocationOnScreen(position);

        //加载提示布局
        View view = LayoutInflater.from(this).inflate(R.layout.main_tips_view,
                null);
        //初始化引导，提示布局显示在目标控件下方
        final EasyGuide pop = new EasyGuide.Builder(this)
                .addHightArea(v, 0)
                .addView(view, 0, (position[1] + v.getHeight()),
                        new RelativeLayout.LayoutParams(-1, -2))
                .dismissAnyWhere(true).build();

        // The button belongs to the inflated tip view, so it is looked up there and not in the
        // activity layout.
        Button btn = (Button) view.findViewById(R.id.main_tips_btn);

        //点击按钮关闭引导
        btn.setOnClickListener(clicked -> {
            if(pop != null){
                pop.dismiss();
            }
        });
        //显示引导
        pop.show();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initData reads this key back to reopen the same page after recreation.
        outState.putString("mCurFragment", currentFragmentTag);
    }

    // 显示Fragment
    private void showFragment(String tag) {
        // Every branch must commit and set currentFragment and currentFragmentTag together. onSucceed()
        // repeats the same steps for the file page, so a change to one belongs in both. Each
        // fragment is added once under its class name and is only shown or hidden after that. An
        // unknown tag commits nothing.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (null != currentFragment) {
            fragmentTransaction.hide(currentFragment);
        }
        // 重置按钮显示情况
        mToolSelectAll.setVisibility(View.GONE);
        mToolCancel.setVisibility(View.GONE);
        // With the same tag the transaction is never committed, so the hide above is dropped and
        // the page stays visible; only the select-all and cancel buttons end up hidden.
        if (!currentFragmentTag.equals(tag)) {
            switch (tag) {
                case "fragment_main":
                    if (null == mainFragment) {
                        mainFragment = new MainFragment();
                        fragmentTransaction.add(R.id.main_content, mainFragment, MainFragment.class.getName());
                    } else {
                        fragmentTransaction.show(mainFragment);
                    }
                    fragmentTransaction.commit();
                    mToolTitle.setText(R.string.homepage);
                    // The home page is the only one that shows the add button; every other page,
                    // including the file page in onSucceed(), hides it.
                    mToolAdd.setVisibility(View.VISIBLE);
                    mToolChoose.setVisibility(View.GONE);
                    currentFragment = mainFragment;
                    currentFragmentTag = "fragment_main";
                    break;
                case "fragment_file":
                    // 申请存储权限，授权后在onSucceed()回调中显示文件页
                    AndPermission.with(this).requestCode(0x200)
                            .permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                            .rationale((code, rationale) -> AndPermission.rationaleDialog(this, rationale).show())
                            .callback(this).start();
                    // No transaction is committed here, so the hide above is dropped.
                    // currentFragment and currentFragmentTag keep the previous page until onSucceed()
                    // receives request code 0x200. A denial leaves them unchanged, which onFailed()
                    // relies on to restore the nav selection.
                    break;
                case "fragment_message":
                    if (null == messageFragment) {
                        messageFragment = new MessageFragment();
                        fragmentTransaction.add(R.id.main_content, messageFragment, MessageFragment.class.getName());
                    } else {
                        fragmentTransaction.show(messageFragment);
                    }
                    fragmentTransaction.commit();
                    mToolTitle.setText(R.string.message);
                    mToolAdd.setVisibility(View.GONE);
                    mToolChoose.setVisibility(View.VISIBLE);
                    currentFragment = messageFragment;
                    currentFragmentTag = "fragment_message";
                    break;
                case "fragment_help":
                    if (null == helpFragment) {
                        helpFragment = new HelpFragment();
                        fragmentTransaction.add(R.id.main_content, helpFragment, HelpFragment.class.getName());
                    } else {
                        fragmentTransaction.show(helpFragment);
                    }
                    fragmentTransaction.commit();
                    mToolTitle.setText(R.string.help);
                    mToolAdd.setVisibility(View.GONE);
                    mToolChoose.setVisibility(View.GONE);
                    currentFragment = helpFragment;
                    currentFragmentTag = "fragment_help";
                    break;
                case "fragment_setup":
                    if (null == setUpFragment) {
                        setUpFragment = new SetUpFragment();
                        fragmentTransaction.add(R.id.main_content, setUpFragment, SetUpFragment.class.getName());
                    } else {
                        fragmentTransaction.show(setUpFragment);
                    }
                    fragmentTransaction.commit();
                    mToolTitle.setText(R.string.optional);
                    mToolAdd.setVisibility(View.GONE);
                    mToolChoose.setVisibility(View.GONE);
                    currentFragment = setUpFragment;
                    currentFragmentTag = "fragment_setup";
                    break;
            }
        }
    }

    @OnClick({R.id.tool_add, R.id.tool_choose, R.id.tool_menu, R.id.tool_cancel, R.id.tool_delete_btn,
            R.id.tool_select_all})
    public void onClick(View view) {
        // One handler serves all six toolbar buttons bound in MainActivity_ViewBinding, dispatched
        // by view id.
        switch (view.getId()) {
            case R.id.tool_menu:  // 打开/关闭左边导航栏
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.tool_add:  // 绑定设备
                // A new popup is built on each tap, and menu positions 0 and 1 follow the order in
                // which the items are added below.
                TRPopupMenu trPopupMenu = new TRPopupMenu(this);
                List<TRMenuItem> trMenuItems = new ArrayList<>();
                trMenuItems.add(new TRMenuItem(R.drawable.bridging, getString(R.string.add_device)));
                trMenuItems.add(new TRMenuItem(R.drawable.qr_code, getString(R.string.QR_Code)));
                trPopupMenu.addItems(trMenuItems).setOnMenuItemClickListener(position -> {
                    switch (position) {
                        case 0:
                            // 配置页面
                            startActivity(new Intent(AppContext.getContext(), ConfigActivity_1.class));
                            overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                            break;
                        case 1:
                            // 扫码，授权后在onSucceed()回调中打开扫码页
                            AndPermission.with(this).requestCode(0x100).permission(new String[]{"android.permission.CAMERA"})
                                    .rationale((code, rationale) -> AndPermission.rationaleDialog(this, rationale).show())
                                    .callback(this).start();
                            break;
                        default:
                            break;
                    }
                }).showAsDropDown(mToolAdd, 100, 0);
                break;
            case R.id.tool_select_all:  // 全选
                // Only the message and file pages respond here. tool_choose is made visible only
                // for those two pages, in showFragment and onSucceed().
                if (currentFragment == messageFragment) {
                    messageFragment.selectAll();
                } else if (currentFragment == fileFragment) {
                    fileFragment.selectAll();
                }
                break;
            case R.id.tool_choose:  // 进入编辑模式
                // Entering edit mode hides the drawer button, the choose button and the red point,
                // and shows cancel, select-all and the delete panel. hasRedPoint is left as it is,
                // so the delete and cancel paths can restore the point.
                mToolRedPoint.setVisibility(View.GONE);
                mToolMenu.setVisibility(View.GONE);
                mToolChoose.setVisibility(View.GONE);
                mToolCancel.setVisibility(View.VISIBLE);
                mToolSelectAll.setVisibility(View.VISIBLE);
                mToolDeletePanel.setVisibility(View.VISIBLE);
                if (currentFragment == messageFragment) {
                    messageFragment.enterEditMode();
                } else if (currentFragment == fileFragment) {
                    fileFragment.enterEditMode();
                }
                break;
            case R.id.tool_delete_btn:  // 删除
                // Clears the label set by mode-2 ConfigState events. Delete leaves edit mode the
                // same way cancel does, and only the fragment call differs: the message page gets
                // onDeleteFinished() and the file page deleteSelected().
                mToolDeleteText.setText("");
                // Uses hasRedPoint rather than the point's old visibility, so a red-point change
                // received during edit mode is also applied here.
                if (hasRedPoint) {
                    mToolRedPoint.setVisibility(View.VISIBLE);
                }
                mToolChoose.setVisibility(View.VISIBLE);
                mToolMenu.setVisibility(View.VISIBLE);
                mToolCancel.setVisibility(View.GONE);
                mToolSelectAll.setVisibility(View.GONE);
                mToolDeletePanel.setVisibility(View.GONE);
                if (currentFragment == messageFragment) {
                    messageFragment.onDeleteFinished();
                } else if (currentFragment == fileFragment) {
                    fileFragment.deleteSelected();
                }
                break;
            case R.id.tool_cancel:  // 退出编辑模式
                mToolDeleteText.setText("");
                if (hasRedPoint) {
                    mToolRedPoint.setVisibility(View.VISIBLE);
                }
                mToolChoose.setVisibility(View.VISIBLE);
                mToolMenu.setVisibility(View.VISIBLE);
                mToolCancel.setVisibility(View.GONE);
                mToolSelectAll.setVisibility(View.GONE);
                mToolDeletePanel.setVisibility(View.GONE);
                if (currentFragment == messageFragment) {
                    messageFragment.exitEditMode();
                } else if (currentFragment == fileFragment) {
                    fileFragment.exitEditMode();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSucceed(int requestCode, List<String> perms) {
        // 0x100 comes from the scan item in the add popup and 0x200 from the file case in
        // showFragment; any other code is ignored.
        if (requestCode == 0x100) {
            startActivity(new Intent(AppContext.getContext(), CaptureActivity.class));
            overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        } else if (requestCode == 0x200) {
            // Reached only after showFragment has already reset select-all and cancel, so those
            // buttons are not touched here.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (null != currentFragment) {
                ft.hide(currentFragment);
            }
            if (null == fileFragment) {
                fileFragment = new FileFragment();
                ft.add(R.id.main_content, fileFragment, FileFragment.class.getName());
            } else {
                ft.show(fileFragment);
            }
            ft.commit();
            mToolTitle.setText(R.string.files);
            mToolAdd.setVisibility(View.GONE);
            mToolChoose.setVisibility(View.VISIBLE);
            currentFragment = fileFragment;
            currentFragmentTag = "fragment_file";
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> perms) {
        // 权限被拒绝：恢复导航选中项，总是拒绝时提示去设置
        if (requestCode == 0x200) {
            // The drawer checked the file item when it was tapped; this moves the check back to
            // the page still on screen.
            syncNavSelection();
        }
        // Runs for both request codes. The settings dialog appears only when the permission is
        // always denied, so an ordinary denial just returns.
        if (AndPermission.hasAlwaysDeniedPermission(this, perms)) {
            AndPermission.defaultSettingDialog(this, 300).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only from resume to pause, so ConfigState events posted while another
        // screen is in front do not reach this activity. The isRegistered check avoids registering
        // the same subscriber twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 50)
    public void onMessageEvent(ConfigState state) {
        // Mode 1 toggles both red points and mode 2 sets the delete label; other modes are
        // ignored. Priority 50 only orders this subscriber against other main-thread subscribers
        // of ConfigState.
        int mode = state.getMode();
        switch (mode) {
            case 1:
                boolean show = state.getEnabled();
                // 非编辑模式时,设置标题显示红点
                if (mToolCancel.getVisibility() != View.VISIBLE) {
                    mToolRedPoint.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                // 设置侧边导航栏显示红点
                ((ImageView)((LinearLayout)mNavView.getMenu().findItem(R.id.nav_message).getActionView())
                        .findViewById(R.id.menu_red_point)).setVisibility(show ? View.VISIBLE : View.GONE);
                hasRedPoint = show;
                break;
            case 2:
                String text = state.getLabel();
                mToolDeleteText.setText(text);
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true lets the drawer mark the tapped item checked, even when the page change
        // waits on a permission. The drawer closes in every case, including for an id not listed
        // here.
        int id = item.getItemId();
        if (id == R.id.nav_main) {
            showFragment("fragment_main");
        } else if (id == R.id.nav_message) {
            showFragment("fragment_message");
        } else if (id == R.id.nav_file) {
            showFragment("fragment_file");
        } else if (id == R.id.nav_help) {
            showFragment("fragment_help");
        } else if (id == R.id.nav_set) {
            showFragment("fragment_setup");
        }
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    // 清理并隐藏程序
    @Override
    public void finish() {
        // super.finish() is never called, so finish() never ends this activity. Every caller,
        // including the second back press in handleBackPress, only moves the task to the
        // background. The Glide cache clearing runs on a new thread each time finish() is called.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Glide's disk cache may only be cleared off the main thread, which is why this
                // runs on its own thread.
                Glide.get(MainActivity.this).clearDiskCache();
            }
        }.start();
        moveTaskToBack(true);
    }

    @Override
    protected void release() {
        // Removes the slot-0 registration made in initViews.
        ActivityStack.getInstance().unregisterActivity(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        // The back key never reaches super.onKeyDown, so the default back behaviour does not run;
        // every other key keeps it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            b = false;
        } else {
            b =  super.onKeyDown(keyCode, event);
        }
        return b;
    }

    // 处理返回键的响应
    public void handleBackPress() {
        // An open drawer takes priority and closes without touching the timer. Otherwise, a press
        // more than 2000 ms after the last toast shows the toast again and restarts the window,
        // and a press within it calls finish(). For a toast at 10000, a press at 11500 finishes
        // and a press at 12500 shows the toast again.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(getApplicationContext(), R.string.exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
