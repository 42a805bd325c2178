/*
 * Shows a draggable floating button for an Activity by adding inflated layouts straight to that
 * Activity's WindowManager, with a menu built from the submenu list of a FloatViewMessageBean. One
 * instance from getInstance holds the activity, and showFirstView builds two windows: mView, the
 * button with its own menu used when the button sits on the left half, and mView2, a separate menu
 * window used on the right half. Touch listeners drive a small state machine in state, menuShow,
 * mouseDown and actionState. A tap opens or closes the menu, a drag moves the button and snaps it
 * to the nearest side edge, and a 3 s timer through mHandler and mRunnable slides the idle button
 * half off that edge. The snapped position is saved through SharedPreferencesUtil and read back on
 * the next show, item clicks open GameNoticeWebviewActivity with the item's URL, and
 * destroyFloatView removes both windows and drops the instance.
 */
package com.common.lib.widget.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.common.lib.DataStore;
import com.common.lib.GameNoticeWebviewActivity;
import com.common.lib.entity.FloatViewMessageBean;
import com.common.lib.utils.CommonUtil;
import com.common.lib.utils.L;
import com.common.lib.utils.ResourceUtil;
import com.common.lib.utils.SharedPreferencesUtil;
import com.common.lib.utils.isScreenChange;

import java.util.LinkedList;

public class FloatView extends BaseView {
    /**
     * Static and shared by shutDown and every instance; it is set only in the constructor and set
     * to null by hideFloatView, so after a hide a new instance is needed before views can be added
     * again.
     */
    private static WindowManager floatWindowManager;
    /**
     * Static so shutDown can remove them without an instance; showFirstView replaces both each
     * time it runs and removeFirstView reassigns mView.
     */
    private static View mView, mView2;// 需要展示的悬浮框的view
    /**
     * state is 0 while the button rests at full size, 1 once the auto-hide animation has slid it
     * toward the edge, and 3 while a menu opened by a tap is shown. menuShow is 1 while a menu is
     * open, mouseDown is 1 from a finger-down to its release and blocks auto-hide, and actionState
     * must be 1 before a drag actually moves the window.
     */
    private int state = 0, actionState = 0, mouseDown = 0, mouseMove = 0, mouseUp = 0, menuShow = 0;
    /**
     * Layout of mView in the window manager; it is replaced, not edited, whenever createWMParames
     * is called, so listeners read this field on each event rather than keeping a copy.
     */
    private WindowManager.LayoutParams wmParams;
    private ImageView floatImageView, floatImageView2; // 悬浮框Button
    /**
     * Set on ACTION_DOWN to the same value written to wmParams.x; a release with wmParams.x still
     * equal to it counts as a tap.
     */
    private int xInScreen;// 手指相对于屏幕的位置,作用区分(单击)与(移动)手势
    private int yInScreen;// 手指相对于屏幕的位置,作用区分(单击)与(移动)手势
    private Activity activity;
    private TranslateAnimation ta; // 动画
    /**
     * 45 dp in pixels; subtracted from raw touch coordinates to turn a finger position into a
     * window position, and also the distance the hide animation slides the icon.
     */
    private int xfloatIgSize;
    private int yfloatIgSize;
    private LinearLayout bg_meun; // 悬浮框背景菜单
    /**
     * Number of submenu entries built into each menu; drives the menu size formula when a tap
     * opens it.
     */
    private int contentItemCount = 0, contentItemCount2 = 0;
    private LinearLayout second_float_top_tb_ll, second_float_top_tb_ll_layout2; // 切换账号按钮
    private LinearLayout second_float_b_an, second_float_b_an_layout2; // 收起菜单按钮
    private LinearLayout dynamicMenuLl, dynamicMenuLl2; // 动态菜单
    private LinearLayout itemContentLl; // 每一项的item
    private ImageView iv1;
    private FloatViewMessageBean mFloatViewMessageBean;
    /**
     * Hold the item views in submenu order for mView and mView2, so addContent can map a clicked
     * view back to its submenu index.
     */
    private LinkedList<LinearLayout> listLinearLayout, listLinearLayout2;
    /**
     * Stays -1 if the system status bar dimension is not found, in which case the drag clamp only
     * stops y going below -1.
     */
    int statusBarHeight = -1; // 状态栏高度.
    private int width, height;
    /**
     * All auto-hide timers posted here call removeCallbacks first, so at most one mRunnable is
     * pending at a time.
     */
    private Handler mHandler = new Handler();
    /**
     * 当前悬浮球所在屏幕的X位置
     */
    private int xOfFloatInPlay;
    /**
     * Created lazily by getInstance and cleared by destroyFloatView.
     */
    private static FloatView mFloatView;

    /**
     * Removes both windows without touching the instance; exceptions, such as from a view that is
     * not attached or a null window manager, are ignored so this can be called at any time.
     */
    public static void shutDown() {
        try {
            floatWindowManager.removeView(mView);
        } catch (Exception e) {
        }
        try {
            floatWindowManager.removeView(mView2);
        } catch (Exception e) {
        }
    }

    /**
     * Private so instances come only from getInstance; the screen size is read once here, so every
     * left/right test uses the width at creation time.
     */
    private FloatView(Activity act) {
        activity = act;
        // 获取状态栏高度
        int ident = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, leaving statusBarHeight at -1.
        if (ident > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(ident);
        }
        xfloatIgSize = CommonUtil.dip2px(activity.getApplicationContext(), 45);
        yfloatIgSize = CommonUtil.dip2px(activity.getApplicationContext(), 45);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // xOfFloatInPlay is a quarter of the width in landscape and a tenth in portrait, for
        // example 480 or 192 px on a 1920 px wide screen.
        if (isScreenChange.isScreenChange(act)) {
            L.d("isScreenChange:横屏");
            xOfFloatInPlay = width / 4;
        } else {
            L.d("isScreenChange:竖屏");
            xOfFloatInPlay = width / 10;
        }

        // Taken from this activity, so the windows are added through the activity's own window
        // manager.
        floatWindowManager = activity.getWindowManager();
    }

    /**
     * Double-checked creation; only the activity passed on the first call is kept, and later calls
     * with another activity get the same instance until destroyFloatView clears it.
     */
    public static FloatView getInstance(Activity act) {
        if (mFloatView == null) {
            synchronized (FloatView.class) {
                if (mFloatView == null) {
                    mFloatView = new FloatView(act);
                }
            }
        }
        return mFloatView;
    }

    /**
     * Stores the given view as mView before removing it; unlike shutDown it lets a window manager
     * error propagate, for instance when the view is not attached.
     */
    public void removeFirstView(View view) {
        mView = view;
        if (mView != null) {
            floatWindowManager.removeView(mView);
        }
    }

    /**
     * Builds and shows the button for the given menu data, replacing any windows from an earlier
     * call. All touch and click handlers are installed here and share the instance fields, so the
     * state counters are reset first. The button starts at the saved position, or at (0, 300) when
     * none was saved, and auto-hides after 500 ms if no menu is opened; every submenu entry needs
     * a non-null name because contentItem reads its length.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showFirstView(FloatViewMessageBean mFloatViewMessageBean) {
        // Fresh lists on each call keep their indexes lined up with the new submenu list.
        listLinearLayout = new LinkedList<>();
        listLinearLayout2 = new LinkedList<>();
        this.mFloatViewMessageBean = mFloatViewMessageBean;
        Log.e("test", "initFloatView>>>2");
        state = 0;
        actionState = 0;
        mouseDown = 0;
        mouseMove = 0;
        mouseUp = 0;
        menuShow = 0;
        // Removal failures are swallowed because the earlier view may never have been added or may
        // already be removed.
        if (mView != null) {
            try {
                floatWindowManager.removeView(mView);
            } catch (Exception e) {
            }
        }

        if (mView2 != null) {
            try {
                floatWindowManager.removeView(mView2);
            } catch (Exception e) {
            }
        }

        state = 0;
        // Item views are built twice, once per window, because a view can have only one parent.
        mView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "min77_test_folat_layout"), null);
        // 初始化动态菜单
        dynamicMenuLl = (LinearLayout) mView.findViewById(ResourceUtil.getId(activity, "dynamic_menu"));
        // contentItem leaves the new item in itemContentLl, which is read right after each call,
        // so the call must come before addView and add.
        contentItemCount = mFloatViewMessageBean.getData().getSubmenu().size();
        for (int i = 0; i < contentItemCount; i++) {
            contentItem(i, mFloatViewMessageBean.getData().getSubmenu().get(i).getName(), mFloatViewMessageBean.getData().getSubmenu().get(i).getIcon());
            dynamicMenuLl.addView(itemContentLl);
            listLinearLayout.add(itemContentLl);
        }

        // Inflated now but added to the window manager only when a tap opens the menu on the right
        // half.
        mView2 = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "min77_test_folat_layout2"), null);
        dynamicMenuLl2 = (LinearLayout) mView2.findViewById(ResourceUtil.getId(activity, "dynamic_menu_layout2"));
        contentItemCount2 = mFloatViewMessageBean.getData().getSubmenu().size();
        for (int i = 0; i < contentItemCount2; i++) {
            contentItem(i, mFloatViewMessageBean.getData().getSubmenu().get(i).getName(), mFloatViewMessageBean.getData().getSubmenu().get(i).getIcon());
            dynamicMenuLl2.addView(itemContentLl);
            listLinearLayout2.add(itemContentLl);
        }

        // Closes the right-side menu: removes mView2, restores the button's resting alpha and
        // state, and restarts the 3 s auto-hide timer.
        second_float_b_an_layout2 = (LinearLayout) mView2.findViewById(ResourceUtil.getId(activity, "second_float_b_an_layout2"));
        second_float_b_an_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatWindowManager.removeView(mView2);
                floatImageView.setAlpha(0.7f);
                menuShow = 0;
                state = 0;
                mouseDown = 0;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 3000);
            }
        });

        floatImageView = (ImageView) mView.findViewById(ResourceUtil.getId(activity, "float_ib"));
        floatImageView2 = (ImageView) mView2.findViewById(ResourceUtil.getId(activity, "float_ib2"));
        bg_meun = (LinearLayout) mView.findViewById(ResourceUtil.getId(activity, "bg_meun"));
        second_float_top_tb_ll_layout2 = (LinearLayout) mView2.findViewById(ResourceUtil.getId(activity, "second_float_top_tb_ll_layout2"));
        // Both account-switch buttons, one per window, forward to the same optional listener held
        // in DataStore; nothing happens if none is registered.
        second_float_top_tb_ll_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataStore.getInstance().getmFloatAccountChangeListner() != null) {
                    DataStore.getInstance().getmFloatAccountChangeListner().onsuccess();
                }
            }
        });

        second_float_top_tb_ll = (LinearLayout) mView.findViewById(ResourceUtil.getId(activity, "second_float_top_tb_ll"));
        second_float_top_tb_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataStore.getInstance().getmFloatAccountChangeListner() != null) {
                    DataStore.getInstance().getmFloatAccountChangeListner().onsuccess();
                }
            }
        });

        // Closes the left-side menu by shrinking mView back to a 62 dp window at its current
        // position and hiding bg_meun, then restarts the auto-hide timer.
        second_float_b_an = (LinearLayout) mView.findViewById(ResourceUtil.getId(activity, "second_float_b_an"));
        second_float_b_an.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int xs = CommonUtil.dip2px(activity, 62);
                int ys = CommonUtil.dip2px(activity, 62);
                // New params are built and assigned before updateViewLayout, since wmParams is
                // replaced rather than modified.
                wmParams = createWMParames(activity, xs, ys, wmParams.x, wmParams.y, 0);

                bg_meun.setVisibility(View.GONE);
                floatImageView.setAlpha(0.7f);
                menuShow = 0;
                floatWindowManager.updateViewLayout(mView, wmParams);

                state = 0;
                mouseDown = 0;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 3000);
            }
        });

        // 0.7 is the resting alpha; a tap that opens a menu raises it to 1.
        floatImageView.setAlpha(0.7f);
        // 设置Window flag
        int xs = CommonUtil.dip2px(activity, 62);
        int ys = CommonUtil.dip2px(activity, 62);
        // -100 marks that no position has been saved yet.
        if (SharedPreferencesUtil.getData(activity, "x") == -100) {
            wmParams = createWMParames(activity, xs, ys, 0, 300, 0);
        } else {
            wmParams = createWMParames(activity, xs, ys, SharedPreferencesUtil.getData(activity, "x"), SharedPreferencesUtil.getData(activity, "y"), 0);
        }

        floatWindowManager.addView(mView, wmParams);
        Log.e("test", "initFloatView>>>3");
        // ta must be set before the delayed hide below uses it: a slide by one icon size toward
        // the nearer side edge, judged by the window x against half the screen width.
        if (wmParams.x < width / 2) {
            // 屏幕左边
            ta = new TranslateAnimation(0, -xfloatIgSize, 0, 0);
        } else {
            // 屏幕右边
            ta = new TranslateAnimation(0, xfloatIgSize, 0, 0);
        }

        // Posted on a new Handler rather than mHandler, so removeCallbacks(mRunnable) does not
        // cancel it. The hide runs only if state is still 0, so it is skipped if a tap has opened
        // a menu meanwhile; unlike floatViewHide it does not check mouseDown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 自动隐藏逻辑,如果是静止状态的话
                if (state == 0) {
                    // 图标透明度变化
                    AlphaAnimation aa = new AlphaAnimation(1, 0.7f);
                    // 图标缩放变化
                    ScaleAnimation sa = new ScaleAnimation(1, 0.7f, 1, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    // Same hide animation as floatViewHide: fade to 0.7, slide by ta and shrink to
                    // 70 % around the centre over 100 ms, with setFillAfter keeping the end pose.
                    AnimationSet as = new AnimationSet(false);
                    Log.e("test", "animation>>>1");
                    as.addAnimation(aa);
                    as.addAnimation(ta);
                    as.addAnimation(sa);
                    as.setDuration(100);
                    as.setFillAfter(true);
                    floatImageView.startAnimation(as);
                    // Set right away, not in onAnimationEnd, so touches during the 100 ms
                    // animation already see the hidden state.
                    state = 1;
                    as.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Swaps in the half-hidden artwork only after the slide has finished.
                            floatImageView.setImageResource(ResourceUtil.getDrawableId(activity, "min77_hide_float_ib"));
                        }
                    });
                }
            }
        }, 500);

        // Releasing a touch on the button drawn inside mView2 closes that menu; every event is
        // consumed.
        floatImageView2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    floatWindowManager.removeView(mView2);
                    floatImageView.setAlpha(0.7f);
                    menuShow = 0;
                    state = 0;
                    mouseDown = 0;
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 3000);
                }
                return true;
            }
        });

        // Drives taps, drags and un-hiding of the main button; returning true for every event
        // keeps the whole gesture coming to this view.
        floatImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取相对于屏幕的坐标，即以屏幕左上角为原点
                int x = (int) event.getRawX() - xfloatIgSize;
                // Offsetting by the icon size puts the window corner up and to the left of the
                // finger; for example a touch at raw (500, 800) with 45 dp equal to 135 px gives
                // (365, 665).
                int y = (int) event.getRawY() - yfloatIgSize;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 捕获手指触摸按下动作

                        // Blocks floatViewHide while the finger is down.
                        mouseDown = 1;
                        xInScreen = x;
                        yInScreen = y;

                        // Writing the same values to wmParams and xInScreen lets MOVE and UP
                        // detect whether the finger has moved since the press; the window itself
                        // is not moved here.
                        wmParams.x = x;
                        wmParams.y = y;

                        // Prepares the slide back from the edge, used if this gesture un-hides the
                        // button.
                        if (wmParams.x < width / 2) {
                            // 屏幕左边
                            ta = new TranslateAnimation(-xfloatIgSize, 0, 0, 0);
                        } else {
                            // 屏幕右边
                            ta = new TranslateAnimation(xfloatIgSize, 0, 0, 0);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 获取相对于屏幕的坐标，即以屏幕左上角为原点
                        x = ((int) event.getRawX() - xfloatIgSize);
                        y = (int) event.getRawY() - yfloatIgSize;
                        // While a menu is open the button cannot be dragged.
                        if (menuShow == 0) {
                            // 判断移动手势
                            if (xInScreen == wmParams.x && yInScreen == wmParams.y) {
                                // While wmParams still equals the press point, a move only records
                                // the new position without moving the window; a finger that has
                                // not moved keeps the two equal, so the gesture stays a tap.
                                wmParams.x = x;
                                wmParams.y = y;
                            } else {
                                // 箭头消失后图标正常moveView
                                if (state == 0) {
                                    // 当隐藏功能移动时的状态
                                    if (actionState == 1) {
                                        // Reached only once the button is at rest and an earlier
                                        // release has set actionState to 1; a first drag right
                                        // after an auto-hide only un-hides the button.
                                        x = (int) event.getRawX() - xfloatIgSize;
                                        y = (int) event.getRawY() - yfloatIgSize;
                                        wmParams.x = x;
                                        wmParams.y = y;
                                        // 不让悬浮框移入状态栏
                                        if (wmParams.y < statusBarHeight) {
                                            wmParams.y = statusBarHeight;
                                        }
                                        // Moves the window with the finger, keeping its top no
                                        // higher than the status bar height.
                                        floatWindowManager.updateViewLayout(mView, wmParams);
                                    }
                                } else {
                                    // 图标透明度变化
                                    AlphaAnimation aa = new AlphaAnimation(0.7f, 1);
                                    AnimationSet as = new AnimationSet(false);
                                    Log.e("test", "animation>>>2");
                                    as.addAnimation(aa);
                                    as.addAnimation(ta);
                                    as.setDuration(100);
                                    as.setFillAfter(true);

                                    // Un-hiding: restore the full icon and play the slide back
                                    // from the edge that ACTION_DOWN stored in ta.
                                    floatImageView.setImageResource(ResourceUtil.getDrawableId(activity, "min77_float_ib"));
                                    floatImageView.setAlpha(0.7f);

                                    floatImageView.startAnimation(as);

                                    state = 0;
                                }
                            }
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // Any touch release while a menu is open closes it: the left menu
                        // collapses back to a 62 dp window, and on the right half the mView2 menu
                        // window is removed.
                        if (menuShow == 1) {
                            int xs = CommonUtil.dip2px(activity, 62);
                            int ys = CommonUtil.dip2px(activity, 62);
                            if (wmParams.x < width / 2) {
                                // Left side: the button goes back to x 0 and to a 62 dp window,
                                // dropping the wider menu size.
                                wmParams.x = 0;
                                wmParams = createWMParames(activity, xs, ys, wmParams.x, wmParams.y, 0);
                                floatWindowManager.updateViewLayout(mView, wmParams);
                            } else {
                                // Right side: mView was already placed at x = width when this menu
                                // opened, so only mView2 needs removing.
                                wmParams.x = width;
                                floatWindowManager.removeView(mView2);
                            }
                            bg_meun.setVisibility(View.GONE);
                            floatImageView.setAlpha(0.7f);
                            menuShow = 0;
                            state = 0;

                            mouseDown = 0;
                            mHandler.removeCallbacks(mRunnable);
                            mHandler.postDelayed(mRunnable, 3000);
                        } else {
                            mouseDown = 0;
                            // A release at the exact press point, as kept in wmParams by
                            // ACTION_MOVE, is a tap; any change, even one pixel, makes it a drag.
                            if (xInScreen == wmParams.x && yInScreen == wmParams.y) {
                                // 显示菜单
                                if (state == 0) {
                                    // A tap on a resting button opens the menu for the side it
                                    // sits on: bg_meun inside mView on the left, the separate
                                    // mView2 window on the right.
                                    state = 3;
                                    floatImageView.setAlpha(1f);
                                    bg_meun.setAlpha(1);
                                    menuShow = 1;
                                    bg_meun.setVisibility(View.VISIBLE);

                                    // Left: the button is aligned to the left of its layout, and
                                    // mView is resized to the menu size and moved to x 0.
                                    if (wmParams.x < width / 2) {
                                        RelativeLayout.LayoutParams layout2 = (RelativeLayout.LayoutParams) floatImageView.getLayoutParams();
                                        layout2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                        layout2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                                        floatImageView.setLayoutParams(layout2);
                                        Log.e("test", "float>>>left");

                                        int dynamicMenuLlHeight = 0;
                                        // The menu size in dp is a per-item size, which grows by 2
                                        // dp for each block of items, times the item count, plus
                                        // 154 dp (94 + 42 + 18). For example 3 items give (32 + 2)
                                        // × 3 + 154 = 256 dp, 5 items give (34 + 2) × 5 + 154 =
                                        // 334 dp and 8 items give (32 + 4) × 8 + 154 = 442 dp; the
                                        // block is 3 items below 8, then 4, 5 and 6.
                                        if (contentItemCount >= 0 && contentItemCount < 4) {
                                            dynamicMenuLlHeight = CommonUtil.dip2px(activity, (32 + 2 * (contentItemCount / 3)) * contentItemCount + 94 + 42 + 18);
                                        } else if (contentItemCount >= 4 && contentItemCount < 6) {
                                            dynamicMenuLlHeight = CommonUtil.dip2px(activity, (34 + 2 * (contentItemCount / 3)) * contentItemCount + 94 + 42 + 18);
                                        } else if (contentItemCount >= 6 && contentItemCount < 8) {
                                            dynamicMenuLlHeight = CommonUtil.dip2px(activity, (32 + 2 * (contentItemCount / 3)) * contentItemCount + 94 + 42 + 18);
                                        } else if (contentItemCount >= 8 && contentItemCount < 12) {
                                            dynamicMenuLlHeight = CommonUtil.dip2px(activity, (32 + 2 * (contentItemCount / 4)) * contentItemCount + 94 + 42 + 18);
                                        } else if (contentItemCount >= 12 && contentItemCount < 15) {
                                            dynamicMenuLlHeight = CommonUtil.dip2px(activity, (32 + 2 * (contentItemCount / 5)) * contentItemCount + 94 + 42 + 18);
                                        } else {
                                            dynamicMenuLlHeight = CommonUtil.dip2px(activity, (32 + 2 * (contentItemCount / 6)) * contentItemCount + 94 + 42 + 18);
                                        }
                                        Log.e("contentItemCount/3", "contentItemCount/3=" + contentItemCount / 3);
                                        int ys = CommonUtil.dip2px(activity, 62);
                                        // The computed size goes in the first size slot, where the
                                        // other calls pass the 62 dp xs; the y position is kept.
                                        wmParams = createWMParames(activity, dynamicMenuLlHeight, ys, 0, wmParams.y, 0);
                                        floatWindowManager.updateViewLayout(mView, wmParams);
                                    } else {
                                        // Right: both buttons, the one in mView and the one in
                                        // mView2, are aligned to the right of their layouts.
                                        RelativeLayout.LayoutParams layout2 = (RelativeLayout.LayoutParams) floatImageView.getLayoutParams();
                                        layout2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                        layout2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                                        floatImageView.setLayoutParams(layout2);
                                        Log.e("test", "float>>>Right");
                                        layout2 = (RelativeLayout.LayoutParams) floatImageView2.getLayoutParams();
                                        layout2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                        layout2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                                        floatImageView2.setLayoutParams(layout2);

                                        // 设置Window flag
                                        int xs = CommonUtil.dip2px(activity, 62);
                                        int ys = CommonUtil.dip2px(activity, 62);
                                        // The pre-tap position is saved before wmParams is
                                        // replaced, because the mView2 menu window is placed
                                        // there.
                                        int wmParamsx = wmParams.x;
                                        int wmParamsy = wmParams.y;
                                        // mView itself stays a 62 dp window but moves to x =
                                        // width.
                                        wmParams = createWMParames(activity, xs, ys, width, wmParams.y, 0);
                                        floatWindowManager.updateViewLayout(mView, wmParams);

                                        // Same size formula as the left menu, using the mView2
                                        // item count.
                                        int dynamicMenuLlHeight = 0;
                                        if (contentItemCount2 >= 0 && contentItemCount2 < 4) {
                                            dynamicMenuLlHeight = CommonUtil.dip2px(activity, (32 + 2 * (contentItemCount2 / 3)) * contentItemCount2 + 94 + 42 + 18);
                                        } else if (contentItemCount2 >= 4 && contentItemCount2 < 6) {
                                            dynamicMenuLlHeight = CommonUtil.dip2px(activity, (34 + 2 * (contentItemCount2 / 3)) * contentItemCount2 + 94 + 42 + 18);
                                        } else if (contentItemCount2 >= 6 && contentItemCount2 < 8) {
                                            dynamicMenuLlHeight = CommonUtil.dip2px(activity, (32 + 2 * (contentItemCount2 / 3)) * contentItemCount2 + 94 + 42 + 18);
                                        } else if (contentItemCount2 >= 8 && contentItemCount2 < 12) {
                                            dynamicMenuLlHeight = CommonUtil.dip2px(activity, (32 + 2 * (contentItemCount2 / 4)) * contentItemCount2 + 94 + 42 + 18);
                                        } else if (contentItemCount2 >= 12 && contentItemCount2 < 15) {
                                            dynamicMenuLlHeight = CommonUtil.dip2px(activity, (32 + 2 * (contentItemCount2 / 5)) * contentItemCount2 + 94 + 42 + 18);
                                        } else {
                                            dynamicMenuLlHeight = CommonUtil.dip2px(activity, (32 + 2 * (contentItemCount2 / 6)) * contentItemCount2 + 94 + 42 + 18);
                                        }
                                        WindowManager.LayoutParams menuParams = createWMParames(activity, dynamicMenuLlHeight, ys, wmParamsx, wmParamsy, 0);
                                        // mView2 is added on each right-side open and removed on
                                        // each close, so opens and closes must pair up.
                                        floatWindowManager.addView(mView2, menuParams);
										// Hidden because on this side the menu content is shown by
										// mView2, not by mView.
										bg_meun.setVisibility(View.GONE);
                                    }
                                } else if (state == 1) {
                                    // 当隐藏功能的状态

                                    // 图标透明度变化
                                    AlphaAnimation aa = new AlphaAnimation(1, 0.7f);
                                    // A tap on the hidden button un-hides it in place: only the
                                    // slide from the edge plays, and state returns to 0 with drags
                                    // enabled once it ends.
                                    AnimationSet as = new AnimationSet(false);
                                    Log.e("test", "animation>>>3");
                                    as.addAnimation(ta);
                                    as.setDuration(100);
                                    as.setFillAfter(true);

                                    floatImageView.setImageResource(ResourceUtil.getDrawableId(activity, "min77_float_ib"));
                                    floatImageView.setAlpha(0.7f);

                                    floatImageView.startAnimation(as);

                                    as.setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            //  动画完成后改变state状态
                                            state = 0;
                                            actionState = 1;
                                        }
                                    });

                                }

                                // Runs after any tap: prepares the slide back from the edge for
                                // the next un-hide, based on the current side.
                                if (wmParams.x < width / 2) {
                                    // 屏幕左边
                                    ta = new TranslateAnimation(-xfloatIgSize, 0, 0, 0);
                                } else {
                                    // 屏幕右边
                                    ta = new TranslateAnimation(xfloatIgSize, 0, 0, 0);
                                }
                                // Restarts the 3 s auto-hide after 100 ms, which lets the un-hide
                                // animation finish first; floatViewHide still does nothing while
                                // state is 3.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHandler.removeCallbacks(mRunnable);
                                        mHandler.postDelayed(mRunnable, 3000);
                                    }
                                }, 100);
                            } else {
                                // Drag release: when drags are enabled and the button is at rest,
                                // it snaps to x 0 or x = width, whichever half it was released on,
                                // and the position is saved for the next showFirstView.
                                if (actionState == 1) {
                                    if (state == 0) {
                                        if (wmParams.x < width / 2) {
                                            wmParams.x = 0;
                                        } else {
                                            wmParams.x = width;
                                        }
                                        // Example: released at x 700 on a 1080 px wide screen, 700
                                        // is not below 540, so x becomes 1080 and (1080, y) is
                                        // stored.
                                        SharedPreferencesUtil.SaveData(activity, wmParams.x, wmParams.y);
                                        floatWindowManager.updateViewLayout(mView, wmParams);
                                        Log.e("wmParams", "wmParams.x1>>>" + wmParams.x);
                                        Log.e("wmParams", "wmParams.x2>>>" + SharedPreferencesUtil.getData(activity, "x"));
                                        Log.e("wmParams", "wmParams.y1>>>" + wmParams.y);
                                        Log.e("wmParams", "wmParams.y1>>>" + SharedPreferencesUtil.getData(activity, "y"));
                                    }
                                }
                                // Set after the check, so the first drag release after an
                                // auto-hide enables later drags without snapping.
                                actionState = 1;
                                mHandler.removeCallbacks(mRunnable);
                                mHandler.postDelayed(mRunnable, 3000);
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    // 3s后消失
    Runnable mRunnable = new Runnable() {
        // Fires 3 s after the last scheduling call; every scheduler removes the pending one first.
        @Override
        public void run() {
            floatViewHide();
            Log.e("test", "floatViewHide>>>1");
        }
    };

    /**
     * Auto-hide: only when the button is at rest and no finger is down, it slides the icon one
     * icon size toward the nearer edge, shrinks and fades it, and marks it hidden.
     */
    private void floatViewHide() {
        if (state == 0) {
            if (mouseDown == 0) {
                if (wmParams.x < width / 2) {
                    // 屏幕左边
                    ta = new TranslateAnimation(0, -xfloatIgSize, 0, 0);
                } else {
                    // 屏幕右边
                    ta = new TranslateAnimation(0, xfloatIgSize, 0, 0);
                }
                // 图标透明度变化
                AlphaAnimation aa = new AlphaAnimation(1, 0.7f);
                // 图标缩放变化
                ScaleAnimation sa = new ScaleAnimation(1, 0.7f, 1, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                AnimationSet as = new AnimationSet(false);
                Log.e("test", "animation>>>5");
                as.addAnimation(aa);
                as.addAnimation(ta);
                as.addAnimation(sa);
                as.setDuration(100);
                as.setFillAfter(true);
                floatImageView.startAnimation(as);
                state = 1;
                // Disables dragging until a tap on the hidden button or a later release enables it
                // again.
                actionState = 0;
                as.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        floatImageView.setImageResource(ResourceUtil.getDrawableId(activity, "min77_hide_float_ib"));
                    }
                });
            }
        }
    }

    /**
     * Removes both windows through the shared instance and clears it, so the next getInstance
     * builds a new one with a fresh window manager reference.
     */
    public void destroyFloatView() {
        if (mFloatView != null) {
            mFloatView.hideFloatView();
            mFloatView = null;
        }
        if (listLinearLayout != null) {
            listLinearLayout = null;
        }
        if (listLinearLayout2 != null) {
            listLinearLayout2 = null;
        }
    }

    /**
     * mView2 removal may fail when the right menu is closed, so it is guarded. The mView branch
     * also cancels the pending auto-hide and sets floatWindowManager to null, so a second call
     * does nothing.
     */
    public void hideFloatView() {
        if (floatWindowManager != null && mView2 != null) {
            try {
                floatWindowManager.removeViewImmediate(mView2);
            } catch (Exception e) {
            }
        }
        if (floatWindowManager != null && mView != null) {
            mHandler.removeCallbacks(mRunnable);
            floatWindowManager.removeViewImmediate(mView);
            floatWindowManager = null;
        }
    }

    /**
     * Loads imageUrl into iv through Glide at high priority, skipping the memory cache; the call
     * returns before the image arrives.
     */
    public void loadImage(ImageView iv, String imageUrl) {
        Glide.with(activity).load(imageUrl).fitCenter().centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).diskCacheStrategy(DiskCacheStrategy.SOURCE).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(iv);
    }

    /**
     * Builds one menu item, a vertical 30 dp wide column with a 16 × 18 dp icon over a grey
     * single-line label, and leaves it in itemContentLl for the caller to add. The view id is i +
     * 1000 and clicks go to addContent.
     */
    private void contentItem(int i, String text, String imageUrl) {
        itemContentLl = new LinearLayout(activity);
        itemContentLl.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.dip2px(activity, 30), LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) itemContentLl.getLayoutParams()).leftMargin = CommonUtil.dip2px(activity, 3);
        ((LinearLayout.LayoutParams) itemContentLl.getLayoutParams()).rightMargin = CommonUtil.dip2px(activity, 3);
        itemContentLl.setOrientation(LinearLayout.VERTICAL);
        itemContentLl.setId(i + 1000);
        itemContentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContent(v);
            }
        });
        ImageView iconIv = new ImageView(activity);
        loadImage(iconIv, imageUrl);
        iconIv.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.dip2px(activity, 16), CommonUtil.dip2px(activity, 18)));
        ((LinearLayout.LayoutParams) iconIv.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        itemContentLl.addView(iconIv);

        TextView tv = new TextView(activity);
        tv.setText(text);
        // Labels longer than 3 characters use size 7 instead of 8; for example a 4-character name
        // gets 7.
        if (text.length() > 3) {
            tv.setTextSize(7);
        } else {
            tv.setTextSize(8);
        }
        tv.setSingleLine();
        tv.setTextColor(0xff8c8c8c);

        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) tv.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((LinearLayout.LayoutParams) tv.getLayoutParams()).topMargin = CommonUtil.dip2px(activity, 2);
        itemContentLl.addView(tv);
    }

    /**
     * Opens GameNoticeWebviewActivity with the URL of the clicked item; the list searched depends
     * on which half the button is on, which matches the window whose menu was opened.
     */
    private void addContent(View v) {
        if (v == null) {
            return;
        }

        if (wmParams.x < width / 2) {
            Log.e("test", "oriantaion>>>左");
            for (int i = 0; i < listLinearLayout.size(); i++) {
                // Matches by identity; both lists were filled in submenu order, so index i also
                // indexes the submenu list, and a view in neither list opens nothing.
                if (listLinearLayout.get(i) == v) {
                    Intent intent_test_webview = new Intent(activity, GameNoticeWebviewActivity.class);
                    intent_test_webview.putExtra("url", mFloatViewMessageBean.getData().getSubmenu().get(i).getUrl());
                    activity.startActivity(intent_test_webview);
                    return;
                }
            }
        } else {
            Log.e("test", "oriantaion>>>右");
            for (int i = 0; i < listLinearLayout2.size(); i++) {
                if (listLinearLayout2.get(i) == v) {
                    Intent intent_test_webview = new Intent(activity, GameNoticeWebviewActivity.class);
                    intent_test_webview.putExtra("url", mFloatViewMessageBean.getData().getSubmenu().get(i).getUrl());
                    activity.startActivity(intent_test_webview);
                    return;
                }
            }
        }
    }
}
