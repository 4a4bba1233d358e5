/*
 * Places a 45dp floating icon in the activity's window through WindowManager, lets the player drag
 * it, and opens the web user center on a tap. createGameSDKFloatView builds the view and attaches
 * it hidden. showGameSDKFloatView must come after it; it makes the icon visible at a chosen edge
 * and starts a background loop. destroyFloatView detaches the view and sets isExitSDK, which ends
 * the loop and makes the icon ignore touches. The loop and the touch listener share
 * floatViewIdelTime, and after about 15 s without touches the loop posts message 10 to a
 * main-thread handler, which tucks the icon two thirds past the nearer side edge.
 */
package com.mk.sdk.ui.views;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.mk.sdk.MkSDK;
import com.mk.sdk.utils.MKResourceHelper;
import com.mk.sdk.utils.MkLog;

/**
 * Title: GameSDKFloatView<br/>
 * Description: 悬浮按钮视图<br/>
 */
public class GameSDKFloatView {

    private static GameSDKFloatView instance;
    private Activity activity;
    private WindowManager floatWindowManager;
    private ViewGroup floatLayout;

    /**
     * x and y are pixel offsets from the top-left because of the gravity set in createWMParames.
     * The touch listener, the idle handler and showGameSDKFloatView change them in place, and each
     * change is followed by updateViewLayout.
     */
    private WindowManager.LayoutParams wmParams;

    /**
     * Touch-down point in the icon's own coordinates (getX/getY), used only to measure the
     * 20-pixel drag threshold.
     */
    private float downx = 0;
    private float downy = 0;
    /**
     * Set once a touch moves past the threshold, so ACTION_UP snaps the icon to an edge instead of
     * treating the touch as a tap.
     */
    private boolean isMoveEvent = false;
    private Handler floatViewIdelHandler;
    private Thread idelThread;
    /**
     * Read and written by both the loop thread and the main thread, hence volatile. Setting it to
     * 1 restarts counting, each 1.5 s tick adds one, and -2 stops counting until something sets it
     * back to 1.
     */
    private volatile int floatViewIdelTime = 1;
    /**
     * Set by destroyFloatView and cleared by createGameSDKFloatView. The loop exits on it, and the
     * touch listener ignores events while it is set.
     */
    private volatile boolean isExitSDK = false;

    private GameSDKFloatView() {
    }

    /**
     * Created lazily on the first call, and every later call returns the same object, so state
     * carries over between create, show and destroy.
     */
    public static GameSDKFloatView getInstance() {
        if (instance == null) {
            instance = new GameSDKFloatView();
        }
        return instance;
    }

    /**
     * 初始化
     */
    private WindowManager.LayoutParams createWMParames() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT; // 设置图片格式，效果为背景透明
        // FLAG_NOT_FOCUSABLE keeps key input with the activity's own window, and
        // FLAG_LAYOUT_NO_LIMITS lets x go negative so the idle handler can push the icon partly
        // off screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.height = params.width = (int) (45 * activity.getResources().getDisplayMetrics().density);
        params.x = 0;
        params.y = 0;
        return params;
    }

    /**
     * 创建gamesdk小按钮
     */
    public void createGameSDKFloatView(Activity activity) {
        this.activity = activity;
        // Resetting these lets a new view be created after destroyFloatView.
        isExitSDK = false;
        floatViewIdelTime = 1;
        // A view from an earlier call that is still attached is detached first, so repeated calls
        // do not stack icons.
        if (floatLayout != null && floatWindowManager != null) {
            if (floatLayout.getParent() != null) {
                floatWindowManager.removeView(floatLayout);
                floatLayout = null;
            }
        }
        floatWindowManager = activity.getWindowManager();
        int resId = MKResourceHelper.getResourcesByIdentifier(activity, MKResourceHelper.ResourceType.LAYOUT, "mk_p_float_view");
        floatLayout = (ViewGroup) LayoutInflater.from(activity).inflate(resId, null);
        ImageButton floatIB = (ImageButton) floatLayout.findViewWithTag("float_ib");
        int iconResId = MKResourceHelper.getResourcesByIdentifier(activity, MKResourceHelper.ResourceType.DRAWABLE, "mk_p_floatlogo_icon");
        floatIB.setBackgroundResource(iconResId);
        // 设置LayoutParams属性
        wmParams = createWMParames();
        // 将悬浮窗控件添加到WindowManager窗口中
        floatWindowManager.addView(floatLayout, wmParams);
        final int floatIgSize = (int) (45 * activity.getResources().getDisplayMetrics().density);
        final Display mDisplay = floatWindowManager.getDefaultDisplay();
        // The view is attached but stays GONE until showGameSDKFloatView is called.
        floatLayout.setVisibility(View.GONE);
        // Bound to the main looper because updateViewLayout must run on the UI thread, while
        // message 10 comes from the loop thread. If destroyFloatView has already nulled wmParams
        // or the window manager, a pending message does nothing.
        floatViewIdelHandler = new Handler(activity.getApplicationContext().getMainLooper()) {
            @SuppressWarnings("deprecation")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int screenWidth = mDisplay.getWidth();
                if (msg.what == 10 && wmParams != null && floatWindowManager != null) {
                    if (isShowFloatView()) {
                        // Tucks the icon toward the nearer side. With floatIgSize 90 px on a 1080
                        // px screen, x 200 becomes -60, leaving 30 px visible on the left, and x
                        // 990 becomes 1050, leaving 30 px visible on the right.
                        if (wmParams.x < screenWidth / 2) {
                            wmParams.x = -floatIgSize * 2 / 3;
                        } else {
                            wmParams.x = screenWidth - floatIgSize / 3;
                        }
                        floatWindowManager.updateViewLayout(floatLayout, wmParams);
                        setFloatMenuDismiss();
                    }
                }
            }
        };
        try {
            floatIB.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // After destroyFloatView, touches are left to the button itself.
                    if (isExitSDK) {
                        return false;
                    }
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Holding the icon stops the idle count, so it is not tucked away
                            // while in use.
                            floatViewIdelTime = -2;
                            isMoveEvent = false;
                            downx = event.getX();
                            downy = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Dragging starts only after more than 20 px of movement from the down
                            // point in either axis, so smaller jitter still counts as a tap. The
                            // icon is then centred under the finger using raw screen coordinates.
                            if (Math.abs(event.getX() - downx) > 20 || Math.abs(event.getY() - downy) > 20) {
                                isMoveEvent = true;
                                wmParams.x = (int) event.getRawX() - floatIgSize / 2;
                                wmParams.y = (int) event.getRawY() - floatIgSize / 2;
                                floatWindowManager.updateViewLayout(floatLayout, wmParams);
                                setFloatMenuDismiss();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // Both cancel and up restart the idle count from 1.
                            floatViewIdelTime = 1;
                            isMoveEvent = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            floatViewIdelTime = 1;
                            int screenWidth = mDisplay.getWidth();
                            int screenHeight = mDisplay.getHeight();
                            // A tap first pulls a tucked icon fully back on screen: to screenWidth
                            // - size on the right half, or to 0 on the left half. It then opens
                            // the user center.
                            if (!isMoveEvent) {
                                if (event.getRawX() > screenWidth / 2) {
                                    if (wmParams.x > screenWidth - floatIgSize) {
                                        wmParams.x = screenWidth - floatIgSize;
                                        floatWindowManager.updateViewLayout(floatLayout, wmParams);
                                    }
                                    showUserCenter(activity);
                                } else {
                                    if (wmParams.x < 0) {
                                        wmParams.x = 0;
                                        floatWindowManager.updateViewLayout(floatLayout, wmParams);
                                    }
                                    showUserCenter(activity);
                                }
                            } else {
                                // After a drag the icon is centred on the release point. If it
                                // would end within one size of the bottom, it is lifted to 1.5
                                // sizes above it, e.g. y = 1920 - 135 = 1785 for a 90 px icon. It
                                // is then snapped flush to the left or right edge according to
                                // which half the finger is in.
                                wmParams.x = (int) event.getRawX() - floatIgSize / 2;
                                wmParams.y = (int) event.getRawY() - floatIgSize / 2;
                                if ((screenHeight - wmParams.y) < floatIgSize) {
                                    wmParams.y = screenHeight - floatIgSize * 3 / 2;
                                }
                                if (event.getRawX() > screenWidth / 2) {
                                    wmParams.x = screenWidth - floatIgSize;
                                } else {
                                    wmParams.x = 0;
                                }
                                floatWindowManager.updateViewLayout(floatLayout, wmParams);
                            }
                            break;
                    }
                    // Returning false leaves the event to the ImageButton's own handling.
                    return false;
                }

            });
        } catch (Exception e) {
            MkLog.d(e.toString());
        }

    }

    private void setFloatMenuDismiss() {

    }

    /**
     * 显示用户中心
     */
    private void showUserCenter(Activity activity) {
        MkSDK.getInstance().mkWebCenter(activity);
    }

    /**
     * 显示gameSDK悬浮窗口
     */
    public void showGameSDKFloatView(int location, double offsetPercentage, boolean isShow) {
        // The view must have been created and must still be attached; otherwise only an error is
        // logged.
        if (floatWindowManager != null && floatLayout != null) {
            if (floatLayout.getParent() != null) {
                if (isShow) {
                    // The view is made visible before startFloatViewIdelTime, because that
                    // method's isShowFloatView check needs the view to be shown.
                    floatLayout.setVisibility(View.VISIBLE);
                    floatViewIdelTime = 1;
                    Display mDisplay = floatWindowManager.getDefaultDisplay();
                    int screenWidth = mDisplay.getWidth();
                    int screenHeight = mDisplay.getHeight();
                    // 0 puts the icon on the left edge, and any other value puts it flush with the
                    // right edge. y is a fraction of the screen height, e.g. 0.25 on a 1920 px
                    // screen gives 480.
                    if (location == 0) {
                        wmParams.x = location;
                    } else {
                        wmParams.x = screenWidth - wmParams.width;
                    }
                    startFloatViewIdelTime();
                    wmParams.y = (int) (screenHeight * offsetPercentage);
                    floatWindowManager.updateViewLayout(floatLayout, wmParams);
                } else {
                    // Hiding leaves the loop running, but on the next tick isShowFloatView sets
                    // the counter to -2, so nothing is counted.
                    floatLayout.setVisibility(View.GONE);
                }
                return;
            }
        }
        Log.e("showFloatView", "show_floatviwe_before_create");
    }

    /**
     * Background loop that sleeps 1.5 s per tick and stops only once isExitSDK is set. It is
     * started only while the view is shown and no earlier loop is still running.
     */
    private void startFloatViewIdelTime() {
        if (isShowFloatView() && (idelThread == null || !idelThread.isAlive())) {
            idelThread = new Thread(new Runnable() {
                public void run() {
                    Log.e("floatViewIdelTime", floatViewIdelTime + "");
                    while (true) {
                        try {
                            Thread.sleep(1500);
                            if (isExitSDK) {
                                break;
                            }
                            // Counting starts at 1, so the tenth tick makes it 11 and the tuck
                            // message goes out about 15 s after the last reset. The counter is
                            // then held at -2 until a touch or a show sets it back to 1.
                            if (floatViewIdelTime > 0) {
                                if (isShowFloatView()) {
                                    floatViewIdelTime++;
                                    if (floatViewIdelTime > 10) {
                                        floatViewIdelHandler.sendEmptyMessage(10);
                                        floatViewIdelTime = -2;
                                    }
                                }
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            idelThread.start();
        }
    }

    /**
     * Reports whether the icon is really on screen. As a side effect, a hidden or missing view
     * sets the counter to -2, which pauses the idle count.
     */
    private boolean isShowFloatView() {
        if (floatLayout != null && floatLayout.isShown()) {
            return true;
        }
        floatViewIdelTime = -2;
        return false;
    }

    /**
     * 销毁gameSDK悬浮窗口
     */
    public void destroyFloatView() {
        // The view is detached only if it is attached, but the fields are cleared either way, so a
        // later create starts fresh and the handler ignores late messages.
        if (floatLayout != null && floatWindowManager != null) {
            if (floatLayout.getParent() != null) {
                floatWindowManager.removeView(floatLayout);
            }
        }
        // The loop sees this at its next wake and exits, and touches fall through to the button.
        isExitSDK = true;
        floatLayout = null;
        floatWindowManager = null;
        wmParams = null;
    }

}
