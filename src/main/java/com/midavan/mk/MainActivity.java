/*
 * Runs the Unity game as its main activity and connects it to the FusionSDK service for init,
 * login, logout, payment, exit and game-data reporting. It also offers device helpers for memory,
 * CPU, GL version, clipboard, vibration, volume, storage permission and saving an album picture.
 * Most public entry points post work to the main thread, where a matching do... method calls
 * FusionSDK. Results come back through the one listener set in doSdkLoaderStart, which fills the
 * session fields read by the Sdk getters and notifies the game by calling methods on the Unity
 * object "sdkconnector" through sendMessage. Each lifecycle callback this class overrides is
 * passed on to FusionSDK after super.
 */
package com.midavan.mk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.mike.fusionsdk.FusionSDK;
import com.mike.fusionsdk.entity.FsInitParams;
import com.mike.fusionsdk.entity.FsPayParams;
import com.mike.fusionsdk.entity.LoginUserInfo;
import com.mike.fusionsdk.helper.FusionConfigParamsHelper;
import com.mike.fusionsdk.listener.FusionSDKListener;
import com.mike.fusionsdk.util.MkUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import de.quist.app.errorreporter.ExceptionReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Log tag used by most log calls in this class; a few calls log under "MainActivity" or "test"
     * instead.
     */
    public static String TAG = "HoolaiAccessSdk";

    /**
     * Set only in onInitSuccess, so doSdkLoaderStart skips FusionSDK.init only after a successful
     * init has been reported.
     */
    private boolean isInit = false;
    /**
     * Only onKeyDown sets this, on a back press, and onPause resets it.
     */
    Boolean isExit = false;
    /**
     * Exposed to the game as 1 or 0 through IsSdkPause.
     */
    Boolean isSDKPause = false;

    /**
     * Session values, empty until onLoginSuccess fills them; UID holds the account ID as text.
     * onLogoutSuccess empties UID, channelUID, strToken, strNickName and extraInfo but leaves
     * biUid and strChannel as they were.
     */
    private String UID = "";
    private String channelUID = "";
    private String strToken="";
    private String strNickName = "";
    private String extraInfo = "";
    private String biUid = "";
    private String strChannel = "";
    private String strImei;
    /**
     * Read from the channel_key meta-data during onLoginSuccess, so SdkpfChannel returns null
     * before the first successful login.
     */
    private String strpfChannel;


    /**
     * Links the picker started by SdkSelectImageFromAlbum to its branch in onActivityResult;
     * results with any other code go to FusionSDK only.
     */
    private static final int REQUESTCODE_PICK = 1001;
    /**
     * Placed between the external storage root and the package name by SaveBitmap, giving root +
     * "/Android/data/" + package + "/files".
     */
    private static final String EXP_PATH = "/Android/data/";

    /**
     * Unity 3D  GameObject回调函数
     **/
    static String mGameObject = "sdkconnector";

    Map<String, String> userExtData;//角色数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "sdk onCreate...");
        super.onCreate(savedInstanceState);
        // The reporter returned here is the one ReportError later sends messages through.
        reporter = ExceptionReporter.register(this);
        FusionSDK.getInstance().onCreate(this, savedInstanceState);
    }

    /**
     * Asks for both storage permissions together, under request code 1, when either one is
     * missing; the answer arrives in onRequestPermissionsResult, which passes it to FusionSDK.
     */
    void checkPermissions(){
        String[] permissions = new String[]{
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // True when at least one permission is missing. The scan stops at the first one found.
        boolean lackPermission = false;
        for(int i =0; i< permissions.length; i++){
            if (ActivityCompat.checkSelfPermission(this,permissions[i]) !=PackageManager.PERMISSION_GRANTED){
                lackPermission = true;
                break;
            }
        }

        if (lackPermission) {
            // 没有权限，申请权限。
            ActivityCompat.requestPermissions(
                    this, permissions, 1);
        }


    }

    /**
     * Like the other lifecycle overrides, this calls super first and then the matching FusionSDK
     * method, so the SDK sees the same callbacks the activity gets.
     */
    @Override
    public void onStop(){
        Log.d(TAG, "!! onStop");
        super.onStop();
        FusionSDK.getInstance().onStop(this);
    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "!! onDestroy");
        super.onDestroy();
        FusionSDK.getInstance().onDestroy(this);
        // Stops the PSS sampler; a later GetPss starts a new one.
        if (statPssThread != null) {
            statPssThread.interrupt();
            statPssThread = null;
        }
    }

    @Override
    public void onResume(){
        Log.d(TAG, "!! onResume");
        super.onResume();
        FusionSDK.getInstance().onResume(this);
    }
    @Override
    public void onPause(){
        Log.d(TAG, "!! onPause");
        super.onPause();
        FusionSDK.getInstance().onPause(this);
        // Clears the flag that a back press set in onKeyDown.
        if (isExit){
            isExit = false;
        }
    }

    @Override
    public void onRestart(){
        Log.d(TAG, "!! onRestart");
        super.onRestart();
        FusionSDK.getInstance().onRestart(this);
    }

    @Override
    public void onStart(){
        Log.d(TAG, "!! onStart");
        super.onStart();
        FusionSDK.getInstance().onStart(this);
    }


    /**
     * Writes the bitmap as a PNG under the app's external files folder and tells the game through
     * GetImagePathFromAlbum. A name that already exists is not rewritten; the game gets
     * "SamePicture!" instead of the name. A failure to open the file is logged and rethrown to the
     * caller, while flush and close failures are only logged.
     */
    public void SaveBitmap(Bitmap bitmap, String photoName) throws IOException {
        //获取SDCard文件系统的路径
        File sdcardDir = Environment.getExternalStorageDirectory();
        //然后获取APK的包名
        String packageName = getApplicationContext().getPackageName();
        //最后组装在一起，生成实际的APK目录
        String photoFilePath = sdcardDir.toString() + EXP_PATH + packageName + "/files";
        Log.d(TAG, "save photo path is : " + photoFilePath);
        // The existence check uses the same folder and name as the write below, so picking a
        // second picture with the same file name, such as "a.jpg", is reported as a duplicate even
        // if the pixels differ.
        File avaterFile = new File(photoFilePath + "/" + photoName);
        boolean isExists =  avaterFile.exists();
        if (isExists){
            sendMessage("GetImagePathFromAlbum", "SamePicture!");
        }
        else{
            FileOutputStream stream = null;
            try {
                File file = new File(photoFilePath);
                // mkdirs creates any missing parent folders too; when it cannot, the problem shows
                // up as FileNotFoundException from the stream below.
                if (!file.exists()) {
                    file.mkdirs();
                }
                stream = new FileOutputStream(photoFilePath + "/" + photoName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            }
            // PNG is lossless, so the quality argument 100 does not change the output.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } else {
                Log.e(TAG, "SaveBitmap : bitmap is null");
            }
            try {
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reports only the file name; the folder is the one built above.
            sendMessage("GetImagePathFromAlbum", photoName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FusionSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_PICK
                && data != null) {
            // 得到图片的Uri
            Uri uri = data.getData();

            // Asks the media store for the file-path column of the picked Uri.
            String[] proj = {MediaStore.Images.Media.DATA};

            //好像是android多媒体数据库的封装接口，具体的看Android文档
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            String image_path = null;
            //将光标移至开头 ，这个很重要，不小心很容易引起越界
            if (cursor != null && cursor.moveToFirst()) {
                //根据索引值获取图片路径
                image_path = cursor.getString(cursor.getColumnIndex(proj[0]));
            }
            // Without a file path (no cursor, or no path value as on newer Android) the Uri's last
            // segment names the picture, for example "42" for ".../images/media/42".
            if (image_path == null) {
                image_path = uri.getLastPathSegment();
            }
            // Keeps the text after the last slash, e.g. "/storage/emulated/0/DCIM/a.jpg" gives
            // "a.jpg"; a value with no slash, such as "42", is kept whole because lastIndexOf
            // returns -1 and substring starts at 0.
            String photoName = image_path.substring(image_path.lastIndexOf("/") + 1);
            if (cursor != null) {
                cursor.close();
            }
            Log.d(TAG, "image path is : " + image_path);
            try {
                // IOException from SaveBitmap is logged by the inner catch; other failures,
                // including decoding errors here, reach the outer catch and are only logged.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), uri);
                // When decoding gave null, the Parcelable in the result's "data" extra is tried;
                // if that is missing as well, SaveBitmap receives null.
                if (bitmap == null){
                    Bundle bundle = data.getExtras();
                    if (bundle != null){
                        bitmap = bundle.getParcelable("data");
                    }
                }
                try {
                    SaveBitmap(bitmap, photoName);
                } catch (IOException e) {
                    Log.e(TAG, "SaveBitmap failed : " + e.getMessage());
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Opens the system image picker over external media; the chosen picture returns through
     * onActivityResult.
     */
    public void SdkSelectImageFromAlbum(){
        Log.d(TAG, "SdkSelectImageFromAlbum");
        startActivityForResult(new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUESTCODE_PICK);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        FusionSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FusionSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected  void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        FusionSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {

        // Does not call super, so the back press does not close the activity here; the exit flow
        // starts in onKeyDown instead.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FusionSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Finishes the activity and then kills its own process, so later callbacks such as onDestroy
     * may never run.
     */
    void doExit(){
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The exit dialog on screen, if any; both buttons set it back to null so DoShowExit can build
     * a new one.
     */
    Dialog exitDlg;
    //执行退出操作的逻辑
    void DoShowExit() {
        // Returns early while a dialog is showing, so repeated calls do not stack dialogs.
        if (exitDlg != null && exitDlg.isShowing()){
            return;
        }
        Log.d("MainActivity", "DoShowExit:" + Thread.currentThread().getId());
        exitDlg = new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定退出游戏吗？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                doExit();
                                exitDlg = null;
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                exitDlg = null;
                            }
                        }).create();
        exitDlg.show();
    }

    //退出对话框
    public void ShowExit() {
        Log.d(TAG, "onBackPressed Called:" +  Thread.currentThread().getId());

        // Hands off through uiHandler, whose message runs SdkQuit; that posts doSdkExit to the
        // main thread, so the exit flow reaches the UI thread even when ShowExit is called from
        // another thread.
        uiHandler.obtainMessage(MSG_SHOW_EXIT).sendToTarget();
    }

    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that constructs
     * the activity, the main thread for an activity the system starts.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_EXIT) {
                SdkQuit();

            }
        }
    };

    /**
     * Message code read by uiHandler; declaring it after the handler works because handleMessage
     * reads it only when a message arrives.
     */
    final int MSG_SHOW_EXIT = 1;

    /**
     * Logs the text and passes it to the exception reporter registered in onCreate.
     */
    public void ReportError(String msg){
        Log.d(TAG, "ReportError:" + msg);
        reporter.reportMsg(msg);
    }

    /**
     * Returns the absolute path of the shared public Download folder on external storage.
     */
    public String GetDownloadPath(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
    //报错插件
    ExceptionReporter reporter;

    /**
     * Takes one PSS reading for this process right away; the result starts with a comma, e.g.
     * ",PSS:153600" for 153600 kB.
     */
    public String GetMemInfo(){
        ActivityManager man = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int[] pids = new int[1];
        pids[0] = android.os.Process.myPid();
        Debug.MemoryInfo[] mi = man.getProcessMemoryInfo(pids);
        return ",PSS:" + mi[0].getTotalPss();
    }
    /**
     * Latest total PSS in kB from the sampler thread; 0 until the first sample lands.
     */
    int pss;
    public int GetPss(){
        // The sampling thread starts on the first call, so that call may return 0 when no sample
        // has been taken yet. Later values are total PSS in kB and refresh every 4000 ms.
        if (statPssThread == null){
            StartStatPSS();
        }
        return pss;
    }

    // 后台线程每4秒刷新一次PSS
    void StartStatPSS(){
        // The service handle is kept in the man field, which the sampler thread reads on each
        // pass.
        man = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        statPssThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends when onDestroy interrupts the thread.
                while(true) {
                    // Each pass asks about this process alone, so mi has a single entry.
                    int[] pids = new int[1];
                    pids[0] = android.os.Process.myPid();
                    Debug.MemoryInfo[] mi = man.getProcessMemoryInfo(pids);
                    pss = mi[0].getTotalPss();
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }

            }
        });
        statPssThread.start();
    }
    ActivityManager man;
    Thread statPssThread=null;
    //获取当前可用内存，返回数据以字节为单位
    public int GetRemianMemory()
    {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is a long count of bytes; the game reads an int, so a count above 2147483647
        // (2 GiB) is returned as 2147483647.
        int memoryJAVA = (int) Math.min(mi.availMem, Integer.MAX_VALUE);
        // Logs total and available bytes and the system low-memory flag; only availMem feeds the
        // return value.
        Log.i(TAG, "memoryInfo.totalMem: " +mi.totalMem + "--memoryInfo.availMem: " + mi.availMem + "--memoryInfo.lowMemory: " + mi.lowMemory);
        return memoryJAVA;
    }

    private String GetVersionName() throws Exception{
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        return packInfo.versionName;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "keyCode:" + keyCode);
        // A back key down sets isExit and starts the exit flow through doSdkExit; super still
        // receives the key afterwards, and the resulting onBackPressed does nothing.
        if (event.getAction() == KeyEvent.ACTION_DOWN ) {
            if(keyCode == KeyEvent.KEYCODE_BACK)//KEYCODE_BACK 0x00000004返回按键
            {
                isExit = true;
                doSdkExit();
                Log.i(TAG, "onKeyDown. keyCode(back):"+keyCode + ", isExit:" + isExit);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Android->Unity 函数调用接口
     * @param funcName 函数名
     * @param param1   输入参数1
     */
    public static void sendMessage(String funcName, String param1){
        Log.i(TAG, "UnitySendMessage funcName:" + funcName + "   param1:" + param1);
        // A null parameter is sent as empty text, e.g. sendMessage("InitResult", null) delivers ""
        // to the InitResult method of the game object.
        if (param1 == null){
            UnityPlayer.UnitySendMessage(mGameObject, funcName, "");
        }
        else{
            UnityPlayer.UnitySendMessage(mGameObject, funcName, param1);
        }
    }
    private boolean isNotchScreen = false;
    private int topHeight = 0;
    int notchHeight = 0;
    boolean notchLoaded = false;
    int topHeight1 = 0;
    private void setLoginCallback(){

    }

    public void bindAcctount(final int nType) {
    }

    private boolean getNotchInfo(Activity activity) {
        return false;
    }

    public int GetNotchHeight() {
        Log.i("MainActivity", "GetNotchHeight");
        return notchHeight;
    }
    /**
     * Returns the sub-game ID kept by the SDK's configuration helper.
     */
    public int getSubGameID(){
        return FusionConfigParamsHelper.getInstance().getSubGameID();
    }

    /**
     * Loads a vendor notch helper by class name through reflection and calls its static
     * getNotchSize, casting the result to int[]. Each failure is logged under the "test" tag and
     * leaves the default {0, 0}; the return inside finally discards any throwable, so the method
     * never throws.
     */
    public int[] getHWNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The Class object is passed as receiver; for a static method invoke ignores the
            // receiver.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }
    public String SdkpfChannel(){
        return strpfChannel;
    }
    /**
     * Reads /proc/cpuinfo into three fields: the model from the first line, the frequency from the
     * second, and the chip from the last line of the file. An IOException is swallowed, leaving
     * whatever fields were filled so far in the returned text.
     */
    public String GetCpuInfo(){
        String modelLine = "";
        String line = "";
        String[] cpuInfo = {"", "", ""};         //1-cpu型号  //2-cpu频率  //3-cpu芯片
        String[] tokens;
        try         {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader reader = new BufferedReader(fr, 8192);
            modelLine = reader.readLine();
            tokens = modelLine.split("\\s+");
            // i starts at 2 to skip the label and the colon, e.g. "Processor : AArch64 Processor
            // rev 4" gives the model "AArch64 Processor rev 4 " with a trailing space.
            for(int i = 2; i < tokens.length; i++)    {
                cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
            }
            line = reader.readLine();
            tokens = line.split("\\s+");
            cpuInfo[1] += tokens[2];
            line = reader.readLine();
            // Each remaining line overwrites cpuInfo[2], so it ends up holding the last line of
            // the file.
            while(line != null){
                cpuInfo[2] = line;
                line = reader.readLine();
            }

            reader.close();
        } catch (IOException e){
        }
        Log.i(TAG, "cpuinfo:" +cpuInfo[0] + " " + cpuInfo[1]);
        return "CPU型号:"+ cpuInfo[0]+"CPU频率:"+ cpuInfo[1]+"cpu芯片:"+ cpuInfo[2];
    }

    //获取渠道资源名
    public String GetChannelResName(){
        // Reads the resname_key meta-data from the manifest; if the package lookup fails, the
        // empty key is returned.
        String key = "";
        PackageManager packageManager = this.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            key = applicationInfo.metaData.getString("resname_key");
            // getString returns null for a value that is not text, so the int form is tried next:
            // 1001 gives "1001", and a missing key gives "0".
            if (key == null){
                key = ""+ applicationInfo.metaData.getInt("resname_key");
            }
            Log.i(TAG, "ApplicationInfo:"+key);
            return key;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return key;
    }

    //GL Info
    public String GetOpenGLinfo(){
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
        // lower 16, so OpenGL ES 3.2 (0x00030002) comes back as "30002", with no leading zeros.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        return Integer.toHexString(configurationInfo.reqGlEsVersion);
    }
    /**
     * Runs top once as a child process and returns the sum of its User and System percentages, or
     * 0 when that fails.
     */
    public int getProcessCpuRate() {

        StringBuilder tv = new StringBuilder();
        int rate = 0;
        Process p = null;
        try {
            String Result;
            // Only the first non-blank line of top output is parsed. For example, "User 5%, System
            // 3%" splits into "User 5" and ", System 3", which gives 5 + 3 = 8. If no such line is
            // read, or it has no "%" or no User/System labels, the method returns 0.
            p = Runtime.getRuntime().exec("top -n 1");
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((Result = br.readLine()) != null) {
                if (Result.trim().length() < 1) {
                    continue;
                } else {
                    String[] CPUusr = Result.split("%");
                    tv.append("USER:" + CPUusr[0] + "\n");
                    String[] CPUusage = CPUusr[0].split("User");
                    String[] SYSusage = CPUusr[1].split("System");
                    tv.append("CPU:" + CPUusage[1].trim() + " length:" + CPUusage[1].trim().length() + "\n");
                    tv.append("SYS:" + SYSusage[1].trim() + " length:" + SYSusage[1].trim().length() + "\n");

                    // Parse errors here (index and number format exceptions) are caught below.
                    rate = Integer.parseInt(CPUusage[1].trim()) + Integer.parseInt(SYSusage[1].trim());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends top and closes its output, which the reader reads.
            if (p != null) {
                p.destroy();
            }
        }

        System.out.println("" + rate);
        return rate;
    }
    public void ShareLittleLetter(String arg1,String arg2,String arg3){
    }

    public void SdkAds(String arg1,String arg2,String arg3){
    }
    /**
     * Builds an ID from the current millisecond clock, with type as a prefix when it is not null,
     * e.g. "img" followed by the digits of System.currentTimeMillis().
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Posts SDK initialisation to the main thread; success reaches the game as InitResult from
     * onInitSuccess.
     */
    public void SdkLoaderStart() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {


                doSdkLoaderStart();
            }
        });
    }

    /**
     * isSDKPause is set right away on the calling thread, before the posted login runs, so
     * IsSdkPause reports 1 at once.
     */
    public void SdkLogin(final int param) {
        isSDKPause = true;
        Log.i(TAG, "SdkLogin!! isSDKPause:" + isSDKPause);
        // runOnUiThread runs the login immediately when already on the UI thread, whereas the
        // other entry points always queue through a Handler post.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doSdkLogin(param);
            }
        });
    }

    /**
     * Returns 1 while isSDKPause is set and 0 otherwise.
     */
    public int IsSdkPause() {
        Log.i(TAG, "IsSdkPause :" +isSDKPause);
        return isSDKPause ? 1:0;
    }

    /**
     * Posts the logout; FusionSDK replies through onLogoutSuccess or onLogoutFailed in the init
     * listener.
     */
    public void SdkLoginOut() {
        Log.i(TAG, "SdkLoginOut!!");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doSdkLoginOut();
            }
        });
    }


    /**
     * Posts doGetProductInfo, which answers GetProductInfoSuccess with empty data without asking
     * FusionSDK.
     */
    public void GetProductInfo() {
        Log.i(TAG, "GetProductInfo");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doGetProductInfo();
            }
        });

    }

    /**
     * Marks isSDKPause before posting the payment; amount passes through unchanged here and is
     * divided by 100 in doSdkPay. The outcome returns as PayResultSuccess or PayResultOtherError.
     */
    public void SdkPay(final String itemId,
                       final String itemName,
                       final int amount,
                       final String orderId,
                       final String desc,
                       final String cpExt) {
        isSDKPause = true;
        Log.i(TAG, "SdkPay!!-------");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doSdkPay(itemId, itemName, amount, orderId,desc,cpExt);
            }
        });

    }

    /**
     * Switching accounts is a plain logout; onLogoutSuccess then either clears the session or,
     * when no one was logged in, starts a fresh login.
     */
    public void SdkSwitchAccount() {
        Log.i(TAG, "SdkSwitchAccount!!");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doSdkSwitchAccount();
            }
        });
    }

    public void SdkChangeServer() {
        Log.i(TAG, "SdkChangeServer!!");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doSdkChangeServer();
            }
        });
    }

    /**
     * Posts role data to doSdkUpExternData, which submits it as startGame; serverId, roleLevel,
     * balance and vipLevel arrive as text and are parsed to int there.
     */
    public void SdkUpExternData(final String serverId,
                                final String SeverName,
                                final String roleLevel,
                                final String balance,
                                final String vipLevel,
                                final String faction,
                                final String roleName,
                                final String roleid){
        Log.i(TAG, "SdkUpExternData!!" + serverId + "|" + SeverName + "||" +roleLevel + "|" + balance + "|" + vipLevel);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doSdkUpExternData(serverId, SeverName, roleLevel, balance, vipLevel, faction,roleName,roleid);
            }
        });
    }
    /**
     * Like SdkUpExternData, except that the caller chooses the action name passed to
     * submitGameData.
     */
    public void SdkUpExternDataInfo(final String action,
                                    final String phylum,  //渠道数据提交Action
                                    final String classfield,  //渠道数据提交页面
                                    final String serverId,
                                    final String SeverName,
                                    final String roleLevel,
                                    final String balance,
                                    final String vipLevel,
                                    final String faction,
                                    final String roleName,
                                    final String roleid){
        Log.i(TAG, "doSdkUpExternDataInfo!!" + action + "|" + serverId + "|" + SeverName + "||" +roleLevel + "|" + balance + "|" + vipLevel);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doSdkUpExternDataInfo(action, phylum, classfield, serverId, SeverName, roleLevel, balance, vipLevel, faction,roleName,roleid);
            }
        });
    }
    /**
     * Posts role data to be submitted as createRole, with the current time as createRoleTime.
     */
    public void SdkUpExternDataCreateRole(final String serverId,
                                    final String SeverName,
                                    final String roleLevel,
                                    final String balance,
                                    final String vipLevel,
                                    final String faction,
                                    final String roleName,
                                    final String roleid){
        Log.i(TAG, "SdkUpExternDataCreateRole!!" + serverId + "|" + SeverName + "||" +roleLevel + "|" + balance + "|" + vipLevel);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doSdkUpExternDataCreateRole(serverId, SeverName, roleLevel, balance, vipLevel, faction,roleName,roleid);
            }
        });
    }
    /**
     * Posts role data to be submitted as levelUp, with the current time as LevelUpTime.
     */
    public void SdkUpExternDataLevelup(final String serverId,
                                          final String SeverName,
                                          final String roleLevel,
                                          final String balance,
                                          final String vipLevel,
                                          final String faction,
                                          final String roleName,
                                          final String roleid){
        Log.i(TAG, "SdkUpExternDataLevelup!!" + serverId + "|" + SeverName + "||" +roleLevel + "|" + balance + "|" + vipLevel);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doSdkUpExternDataLevelup(serverId, SeverName, roleLevel, balance, vipLevel, faction,roleName,roleid);
            }
        });
    }

    public void CopyLabelText(String text) {
        if(Looper.myLooper() == null )
        {
            // The current thread has not been through
            // Looper.prepare() and cannot create a handler.
            Looper.prepare();
        }
        Log.i(TAG, "CopyLabelText!!!!!");
        ClipboardManager cm = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        Log.i(TAG, "CopyLabelText!!!!!___1");
        // Puts the text on the system clipboard as a plain-text clip with a fixed label, replacing
        // the current primary clip.
        ClipData clip = ClipData.newPlainText("kkk", text);
        Log.i(TAG, "CopyLabelText!!!!!___2");
        cm.setPrimaryClip(clip);
        Log.i(TAG, "CopyLabelText!!!!!___3");

    }

    /**
     * Posts doSdkExit to the main thread, where it shows either the SDK's exit dialog or the local
     * confirm dialog.
     */
    public void SdkQuit()
    {
        Log.i(TAG, "SdkQuit!!");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doSdkExit();
            }
        });
    }

    /**
     * Returns the account ID stored by onLoginSuccess, or empty text before login and after a
     * logout.
     */
    public String SdkUid()
    {
        Log.i(TAG, "SdkUid");
        return UID;
    }

    /**
     * Channel user ID from the last login; emptied on logout.
     */
    public String SdkchannelUid()
    {
        Log.i(TAG, "SdkUchannelUid");
        return channelUID;
    }

    /**
     * Access token from the last login; emptied on logout.
     */
    public String SdkTokenId()
    {
        Log.i(TAG, "SdkToken");
        return strToken;
    }

    /**
     * Account name from the last login; emptied on logout.
     */
    public String SdkNickName()
    {
        Log.i(TAG, "SdkNickName");
        return strNickName;
    }

    /**
     * Returns the query string built at login, e.g. "&channel=abc&channelUid=u1&productId=" with
     * an empty product ID.
     */
    public String SdkExtraInfo()
    {
        Log.i(TAG, "SdkExtraInfo");
        return extraInfo;
    }

    public void SdkShowUserCenter() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doSdkShowUserCenter();
            }
        });
    }

    /**
     * Set at login to the channel and channel UID in upper case, joined by a dash; logout leaves
     * it unchanged.
     */
    public String SdkbiUid()
    {
        Log.i(TAG, "SdkbiUid");
        return biUid;
    }
    public String SdkbiChannnel()
    {
        Log.i(TAG, "SdkChannel");
        return strChannel;
    }
    public String SdkbiImei(){
        return strImei;
    }
    /**
     * Posts a game-defined event: metric becomes the submitGameData action and jsonString is
     * passed on as the payload, unchecked.
     */
    public void SdkSendBIData(final String metric, final String jsonString)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doSdkSendBIData(metric, jsonString);
            }
        });
    }
    public void doSdkFacebookSharePic(String picpath){
    }
    /**
     * Calls the SDK extension method "privacy"; its result reaches only onCallExtMethodResult,
     * which logs it.
     */
    public void doSdkprivacy(){
        FusionSDK.getInstance().callExtMethod(this, "privacy");
    }
    /**
     * Calls the SDK extension method "register"; its result is only logged by the listener.
     */
    public void doSdkregister(){
        FusionSDK.getInstance().callExtMethod(this, "register");
    }

    /**
     * Calls the extension "getMallStatus" with an empty argument; its result is only logged by the
     * listener.
     */
    public void doSdkSvenenExtMethod(){
        Log.e(TAG, "doSdkSvenenExtMethod start");

        FusionSDK.getInstance().callExtMethod(this, "getMallStatus", "");
        Log.e(TAG, "doSdkSvenenExtMethod end");
    }


    public void doSdkAds(String arg1,String arg2){
    }

    protected void doSdkAddicted(){

    }

    public void doSdkUpExternDataInfo(String action,
                                String phylum,
                                String classfield,
                                String serverId,
                                String serverName,
                                String roleLevel,
                                String balance,
                                String vipLevel,
                                String faction,
                                String roleName,
                                String roleid
    ){
        if (UID=="")
            return;
        // A missing role ID, or the literal text "null", skips the report.
        if (roleid == null||roleid.equals("null"))
            return;
        JSONObject jsonObj = new JSONObject();
        {
            try {
                jsonObj.put("roleID", roleid);
                jsonObj.put("roleName", roleName);
                // Null and the literal text "null" both become 0. Any other text that is not an int
                // throws NumberFormatException, caught below: that report is not submitted.
                jsonObj.put("roleLevel", Integer.parseInt(roleLevel==null?"0":(roleLevel.equals("null")?"0":roleLevel)));//int
                jsonObj.put("serverID", Integer.parseInt(serverId==null?"0":(serverId.equals("null")?"0":serverId)));//int
                jsonObj.put("serverName", serverName);
                jsonObj.put("vipLevel", Integer.parseInt(vipLevel==null?"0":(vipLevel.equals("null")?"0":vipLevel)));//int
                jsonObj.put("coinNum", Integer.parseInt(balance==null?"0":(balance.equals("null")?"0":balance)));//int


                // Fields the game does not supply are sent as fixed values: rolePower as the text
                // "0" and both timestamps as 0.
                jsonObj.put("rolePower", "0");
                jsonObj.put("createRoleTime", 0);
                jsonObj.put("LevelUpTime", 0);
                // action is whatever the caller gave to SdkUpExternDataInfo.
                FusionSDK.getInstance().submitGameData(this, action, jsonObj.toString());
            } catch (JSONException | NumberFormatException e) {
            }
        }
    }
    public void doSdkUpExternData(String serverId,
                                String serverName,
                                String roleLevel,
                                String balance,
                                String vipLevel,
                                String faction,
                                String roleName,
                                String roleid
                                ){

        if (UID=="")
            return;
        if (roleid == null||roleid.equals("null"))
            return;
        JSONObject jsonObj = new JSONObject();
        {
            try {
                jsonObj.put("roleID", roleid);
                jsonObj.put("roleName", roleName);
                // Same conversion as in doSdkUpExternDataInfo: roleLevel "12" gives 12, null or
                // "null" gives 0, and "12a" drops the whole report.
                jsonObj.put("roleLevel", Integer.parseInt(roleLevel==null?"0":(roleLevel.equals("null")?"0":roleLevel)));//int
                jsonObj.put("serverID", Integer.parseInt(serverId==null?"0":(serverId.equals("null")?"0":serverId)));//int
                jsonObj.put("serverName", serverName);
                jsonObj.put("vipLevel", Integer.parseInt(vipLevel==null?"0":(vipLevel.equals("null")?"0":vipLevel)));//int
                jsonObj.put("coinNum", Integer.parseInt(balance==null?"0":(balance.equals("null")?"0":balance)));//int


                jsonObj.put("rolePower", "0");
                jsonObj.put("createRoleTime", 0);
                jsonObj.put("LevelUpTime", 0);
                // Reported under the fixed action "startGame", with both timestamps 0.
                FusionSDK.getInstance().submitGameData(this, "startGame", jsonObj.toString());
            } catch (JSONException | NumberFormatException e) {
            }
        }
    }

    public void doSdkUpExternDataCreateRole(String serverId,
                                                  String serverName,
                                                  String roleLevel,
                                                  String balance,
                                                  String vipLevel,
                                                  String faction,
                                                  String roleName,
                                                  String roleid
    ){

        if (UID=="")
            return;
        if (roleid == null||roleid.equals("null"))
            return;
        Log.i(TAG,"doSdkUpExternDataCreateRole:ACTION_CREATE_ROLE");
        JSONObject jsonObj = new JSONObject();
        {
            try {
                jsonObj.put("roleID", roleid);
                jsonObj.put("roleName", roleName);
                jsonObj.put("roleLevel", Integer.parseInt(roleLevel==null?"0":(roleLevel.equals("null")?"0":roleLevel)));//int
                jsonObj.put("serverID", Integer.parseInt(serverId==null?"0":(serverId.equals("null")?"0":serverId)));//int
                jsonObj.put("serverName", serverName);
                jsonObj.put("vipLevel", Integer.parseInt(vipLevel==null?"0":(vipLevel.equals("null")?"0":vipLevel)));//int
                jsonObj.put("coinNum", Integer.parseInt(balance==null?"0":(balance.equals("null")?"0":balance)));//int


                jsonObj.put("rolePower", "0");
                // The creation time comes from MkUtil.now(), while LevelUpTime stays 0.
                jsonObj.put("createRoleTime", MkUtil.now());
                jsonObj.put("LevelUpTime", 0);
                FusionSDK.getInstance().submitGameData(this, "createRole", jsonObj.toString());
            } catch (JSONException | NumberFormatException e) {
            }
        }
    }
    public void doSdkUpExternDataLevelup(String serverId,
                                            String serverName,
                                            String roleLevel,
                                            String balance,
                                            String vipLevel,
                                            String faction,
                                            String roleName,
                                            String roleid
    ){

        if (UID=="")
            return;
        if (roleid == null||roleid.equals("null"))
            return;
        Log.i(TAG,"doSdkUpExternDataLevelup:ACTION_LEVEL_UP");
        JSONObject jsonObj = new JSONObject();
        {
            try {
                jsonObj.put("roleID", roleid);
                jsonObj.put("roleName", roleName);
                jsonObj.put("roleLevel", Integer.parseInt(roleLevel==null?"0":(roleLevel.equals("null")?"0":roleLevel)));//int
                jsonObj.put("serverID", Integer.parseInt(serverId==null?"0":(serverId.equals("null")?"0":serverId)));//int
                jsonObj.put("serverName", serverName);
                jsonObj.put("vipLevel", Integer.parseInt(vipLevel==null?"0":(vipLevel.equals("null")?"0":vipLevel)));//int
                jsonObj.put("coinNum", Integer.parseInt(balance==null?"0":(balance.equals("null")?"0":balance)));//int
                jsonObj.put("rolePower", "0");
                jsonObj.put("createRoleTime", 0);
                // The reverse of the create-role case: LevelUpTime carries MkUtil.now() and
                // createRoleTime is 0.
                jsonObj.put("LevelUpTime", MkUtil.now());
                FusionSDK.getInstance().submitGameData(this, "levelUp", jsonObj.toString());
            } catch (JSONException | NumberFormatException e) {
            }
        }
    }
    protected void doSdkLoaderStart() {
        Log.d(TAG, "sdk onCreate 1...");
        // isInit becomes true only in onInitSuccess, so this guard blocks a call only after a
        // success has been reported.
        if(!isInit) {
            FsInitParams param = new FsInitParams();
            param.showSubmitDataTipDialog = true;
            FusionSDK.getInstance().init(this, param, new FusionSDKListener() {
                @Override
                public void onCallExtMethodResult(String s, boolean b, Object... objects) {
                    Log.i(TAG, "onCallExtMethodResult" + s);
                }

                @Override
                public void onExitSuccess() {
                    Log.e(TAG, "onExitSuccess");
                }

                @Override
                public void onExtendResult(int i, String s) {
                    Log.e(TAG, "onExtendResult," + s);
                }

                @Override
                public void onInitFailed(int i, int i1, String s) {
                    Log.e(TAG, "onInitFailed," + s);
                }

                @Override
                public void onInitSuccess(String s) {
                    Log.e(TAG, "onInitSuccess," + s);
                    // Marks init done before telling the game, so a call back into SdkLoaderStart
                    // from InitResult skips init.
                    isInit = true;
                    // init success
                    sendMessage("InitResult", "");
                    Log.e(TAG, "onInitSuccess end");
                    setLoginCallback();

                }

                @Override
                public void onLoginFailed(String s, int i, int i1, String msg) {
                    // isSDKPause is set by SdkLogin and SdkPay. It is cleared by each login and pay
                    // result and in the logged-in branch of onLogoutSuccess.
                    isSDKPause = false;
                    Log.d(TAG,"登陆失败:" + msg);
                    // The game gets only msg; the two int codes are not passed on.
                    sendMessage("LoginResultFail", msg);
                }

                @Override
                public void onLoginSuccess(String channel, LoginUserInfo loginUserInfo) {
                    isSDKPause = false;
                    // These locals shadow the session fields; the fields are written explicitly
                    // through MainActivity.this further down.
                    String strToken = loginUserInfo.getAccessToken();
                    String token = "" + loginUserInfo.getAccountID();
                    String channelUID = loginUserInfo.getChannelUID();
                    String strNickName = loginUserInfo.getAccountName();

                    // This JSON text, with the access token shown only as "***", is only logged;
                    // result is then replaced by the query string that is stored as extraInfo.
                    String result = String.format("{\"productId\":\"%s\",\"accessToken\":\"%s\",\"channel\":\"%s\",\"channelUid\":\"%s\",\"nickName\":\"%s\",\"uid\":\"%s\"}",
                            "",
                            "***",
                            channel,
                            channelUID,
                            strNickName,
                            token);
                    Log.d(TAG,"登陆成功send1=====" + result);
                    result = String.format("&channel=%s&channelUid=%s&productId=%s", channel, channelUID,"");
                    Log.d(TAG,"登陆成功send=====" + result);
                    UID = token;
                    MainActivity.this.channelUID = channelUID;
                    MainActivity.this.strToken = strToken;
                    MainActivity.this.strNickName = strNickName;
                    MainActivity.this.extraInfo = result;
                    // Example: channel "abc" and channel UID "u1" give biUid "ABC-U1" and
                    // strChannel "ABC".
                    MainActivity.this.biUid = (channel.toUpperCase() + "-" + channelUID.toUpperCase());
                    MainActivity.this.strChannel = channel.toUpperCase();
                    PackageManager packageManager = MainActivity.this.getPackageManager();
                    try {
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(MainActivity.this.getPackageName(), PackageManager.GET_META_DATA);
                        // Read as text first and as an int when getString returns null, the same
                        // rule GetChannelResName uses for resname_key.
                        MainActivity.this.strpfChannel = applicationInfo.metaData.getString("channel_key");
                        if (MainActivity.this.strpfChannel == null) {
                            MainActivity.this.strpfChannel = "" + applicationInfo.metaData.getInt("channel_key");
                        }
                        Log.i(TAG, "ApplicationInfo:" + MainActivity.this.strpfChannel);

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The game receives the account ID; the other values are read through the Sdk
                    // getters.
                    sendMessage("LoginResultSuccess", token);
                    doSdkAddicted();

                }

                @Override
                public void onLogoutFailed(int i, int i1, String s) {
                    Log.i(TAG, "onLogoutFailed" + s);
                }

                @Override
                public void onLogoutSuccess() {
                    Log.i(TAG, "onLogoutSuccess");
                    // With a live session, logout clears it and sends SessionInvalid; with none,
                    // the SDK login starts again at once.
                    if (!UID.equals("")) {
                        isSDKPause = false;
                        Log.d(TAG, "onLogout 退出成功");
                        UID = "";
                        MainActivity.this.channelUID = "";
                        MainActivity.this.strToken = "";
                        MainActivity.this.strNickName = "";
                        MainActivity.this.extraInfo = "";
                        sendMessage("SessionInvalid", "");
                    } else {
                        FusionSDK.getInstance().login(MainActivity.this);
                    }
                }

                @Override
                public void onPayFailed(int code, int i1, String msg) {
                    // code is only logged; the game gets the SDK's message text.
                    isSDKPause = false;
                    Log.i(TAG, "支付失败"+code);
                    sendMessage("PayResultOtherError", msg);
                }

                @Override
                public void onPaySuccess() {
                    isSDKPause = false;
                    sendMessage("PayResultSuccess", "");
                }
            });
        }
    }

    /**
     * param is only logged; FusionSDK.login takes just the activity, and its result arrives at
     * onLoginSuccess or onLoginFailed.
     */
    protected void doSdkLogin(final int param) {
        Log.d(TAG, "do sdk login param:" + param);
        FusionSDK.getInstance().login(this);

    }

    protected void doSdkLoginOut(){
        Log.d(TAG, "---------doSdkLoginOut------");
        FusionSDK.getInstance().logout(this);
    }

    protected void doSdkExit() {
        Log.d(TAG, "---------doSdkExit------");
        // When the SDK reports that it shows its own exit dialog, exit goes to it and
        // onExitSuccess only logs; otherwise the local confirm dialog from DoShowExit is used.
        if(FusionSDK.getInstance().isShowExitDialog()){
            FusionSDK.getInstance().exit(this);
        }else {
            DoShowExit();
        }
    }

    protected void doSdkPay(String itemId, String itemName, int amount, String orderId,String desc,String cpExt){
        Log.d(TAG, "---------doSdkPay------ItemId:" + itemId + " itemName:" + itemName + " amount:" + amount + " orderId : " + orderId);

        FsPayParams params = new FsPayParams();
        params.setCpExt(cpExt);
        // Integer division drops the remainder: 650 gives 6, and 99 gives 0.
        params.setPayMoney(amount/100);
        params.setGoodsDesc(desc);
        params.setCpOrderId(orderId);
        params.setGoodsId(itemId);
        params.setGoodsName(itemName);
        params.setPayType(1);
        FusionSDK.getInstance().pay(this, params);
    }

    protected void doGetProductInfo(){
        sendMessage("GetProductInfoSuccess", "");
    }

    protected void doSdkSwitchAccount(){
        Log.d(TAG, "---------doSdkSwitchAccount------");
        FusionSDK.getInstance().logout(this);
    }

    protected void doSdkShowUserCenter() {
        FusionSDK.getInstance().showUserCenter(this, true);
    }
    protected void doSdkChangeServer(){

    }

    protected void doSdkSendBIData(String metric, String jsonString){
        FusionSDK.getInstance().submitGameData(this, metric, jsonString);
    }


    /**
     * Passes the URL to whichever app handles ACTION_VIEW for it; Uri.parse does not validate the
     * text, and startActivity throws ActivityNotFoundException when no app matches.
     */
    public void SdkOpenUrl(String url){
        Uri uri = Uri.parse(url);
        Log.d(TAG, "SdkOpenUrl"+ uri);
        Intent intent= new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /*
     * 获取当前手机系统音量值
     * STREAM_VOICE_CALL 通话
     * STREAM_SYSTEM 系统
     * STREAM_RING 铃声
     * STREAM_MUSIC 音乐
     * STREAM_ALARM 警报
     * STREAM_NOTIFICATION 窗口顶部状态栏通知声
     */
    public int getStreamSystem(int streamtype) {
        // The value is the stream's current volume index, from 0 up to that stream's own maximum,
        // not a percentage.
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(streamtype);
    }

    /**
     * When either storage permission is missing, shows a dialog that cannot be dismissed without
     * pressing its button; the button then asks for both permissions through request(). Nothing
     * happens when both are already granted.
     */
    public void requestExternalStorage(){
        String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",};
        boolean bneedRequest = false;
        for(int i=0; i<permissions.length;i++){
            if (ActivityCompat.checkSelfPermission(this, permissions[i])
                    != PackageManager.PERMISSION_GRANTED){
                bneedRequest = true;
                break;
            }
        }

        if(bneedRequest){
            new AlertDialog.Builder(this)
                    .setTitle("需要开启存储器权限")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    request();
                                }
                            });
                        }
                    }).setCancelable(false)
                    .show();
        }


    }
    /**
     * Uses request code 1, the same as checkPermissions, so both paths end in
     * onRequestPermissionsResult with that code.
     */
    public void request(){
        ActivityCompat.requestPermissions(this,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);

    }
    /**
     * The vibrator service is fetched only from API 23 up, so older devices do nothing. From API
     * 26 a one-shot effect at default strength is used; between those levels the older
     * vibrate(long) call runs.
     */
    public void Vibrate(long milliseconds)
    {
        Vibrator vir = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vir = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (vir != null && vir.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A non-positive duration throws IllegalArgumentException, which the empty catch swallows.
                    vir.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                else {
                    vir.vibrate(milliseconds);
                }
            }
        } catch (Exception e) {
        }
    }
}
