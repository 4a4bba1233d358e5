/*
 * Collects unrelated static helpers: storage state, plain file read and write, toasts, permission
 * checks through MkPermissionHandler, JSON flattening into a map, package and manifest queries, OS
 * version tests, process exit, asset reading, clipboard copy and opening a QQ group link. The
 * methods share no state; each takes the Context or Activity it needs. Many catch their own
 * exceptions and fall back to an empty string, false, zero or null instead of throwing, so callers
 * must check what comes back.
 */
package com.mk.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mike.permission.MkPermissionHandler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MkUtil {
    /**
     * Only MEDIA_MOUNTED counts; a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
     */
    public static boolean isSDMOUNTED() {
        boolean opState = false;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            opState = true;
        }
        return opState;
    }

    /**
     * readLine drops line breaks and the lines are joined with nothing between them, so a file
     * "a\nb" reads as "ab". A missing path or a directory gives "", and a read error returns
     * whatever was read so far. The platform default charset is used.
     */
    public static String readerFile(String filePath) {
        StringBuilder sb = new StringBuilder();
        File file = new File(filePath);
        FileReader fReader = null;
        BufferedReader bReader = null;
        if (file.exists() && file.isFile()) {
            try {
                fReader = new FileReader(file);
                bReader = new BufferedReader(fReader);
                String temp;
                while ((temp = bReader.readLine()) != null) {
                    sb.append(temp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != fReader)
                        fReader.close();
                    if (null != bReader)
                        bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Builds filePath + separator + fileName, creates missing directories and overwrites any
     * existing file with UTF-8 bytes. Returns false if any step throws, including when a directory
     * could not be created.
     */
    public static boolean writeTxtFile(String fileContent, String filePath, String fileName) {
        boolean flag = true;
        String strFilePath = filePath + File.separator + fileName;
        try {
            File fileDir = new File(filePath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(strFilePath);
            try {
                out.write(fileContent.getBytes("utf-8"));
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = false;
        }
        return flag;
    }

    public static void showTip(final Activity context, final String tip) {
        showTip(context, tip, Toast.LENGTH_SHORT);
    }

    /**
     * A null activity or tip is ignored. When the activity is finishing, the tip goes to the log
     * instead of a toast.
     */
    public static void showTip(final Activity context, final String tip, int showTime) {
        if (context == null || null == tip) {
            return;
        }
        if (!context.isFinishing()) {
            Toast.makeText(context, tip, showTime).show();
        } else {
            MkLog.e("showTip:" + tip);
        }
    }

    public static boolean checkWriteStoragePermission(Activity activity) {
        return MkPermissionHandler.getInstance().checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    public static boolean checkReadStoragePermission(Activity activity) {
        return MkPermissionHandler.getInstance().checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkReadPhoneStatePermission(Activity activity) {
        return MkPermissionHandler.getInstance().checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Flattens a JSON object into one map. Nested objects are walked recursively and their leaves
     * stored under their own keys, so a later duplicate key overwrites an earlier one: for
     * {"a":1,"b":{"a":2}} the map ends with a=2. Returns null when jsonStr does not parse.
     */
    private static HashMap<String, Object> parseJsonObjectData(HashMap<String, Object> map, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                Object value = jsonObject.opt(key);
                if (value == null) {
                    MkLog.e("parseJson, key=" + key + ", value is null");
                }
                if (jsonObject.opt(key) instanceof JSONObject) {
                    parseJsonObjectData(map, jsonObject.opt(key).toString());
                } else if (jsonObject.opt(key) instanceof JSONArray) {
                    parseJSONArrayData(map, jsonObject, key, value);
                } else {
                    map.put(key, value);
                }
            }
            return map;
        } catch (Exception e) {
            MkLog.e("jsonStr=" + jsonStr);
            MkLog.e("getMapForJson:" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * An array holding a String or Integer element is stored whole under its key; for example,
     * "tags":["x","y"] maps tags to the JSONArray itself. Object elements are flattened into the
     * same map through parseJsonObjectData.
     */
    private static void parseJSONArrayData(HashMap<String, Object> map, JSONObject jsonObject, String key, Object value) {
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.opt(i) instanceof String || jsonArray.opt(i) instanceof Integer) {
                map.put(key, value);
            } else if (jsonArray.opt(i) instanceof JSONObject || jsonArray.opt(i) instanceof JSONArray) {
                parseJsonObjectData(map, jsonArray.opt(i).toString());
            }
        }
    }

    public static String getAppName(Context context) {
        String appName = "";
        PackageManager pm = context.getPackageManager();
        try {
            // The label is loaded from the package's application info; any failure leaves the name
            // as "".
            PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            appName = packageinfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            MkLog.e(e.getMessage());
        }
        return appName;
    }

    public static int getApkTargetVersion(Context context) {
        int apkTargetVersion = 0;
        try {
            // Zero marks a failed lookup, and needRequestPermission then returns false.
            apkTargetVersion = context.getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
            apkTargetVersion = 0;
            MkLog.e(e.getMessage(), e);
        }
        return apkTargetVersion;
    }

    /**
     * 获取 app 版本号   没有获取到返回1.0.0
     *
     * @param app context
     * @return
     */
    public static String getAppVersionName(Context app) {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    /**
     * 判断是否需要请求6.0动态权限
     *
     * @param context
     * @return
     */
    public static boolean needRequestPermission(Context context) {
        // Runtime permissions began with Android 6.0. Both the device and the app's target SDK must
        // be at least that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApkTargetVersion(context) >= Build.VERSION_CODES.M;
    }

    public static boolean hasGetImeiPermission(Activity activity) {
        if (MkPermissionHandler.getInstance().checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            return true;
        }
        return false;
    }

    /**
     * An exception from the permission check is logged and treated as not needing the request.
     */
    public static boolean needRequestImeiPermission(Activity activity) {
        try {
            int sdkInt = Build.VERSION.SDK_INT;
            boolean hasImeiPermission = hasGetImeiPermission(activity);
            // From Android 10 on this always returns false.
            if (sdkInt < Build.VERSION_CODES.Q && !hasImeiPermission) {
                return true;
            }
            MkLog.d("不需要获取imei权限, Sdk Int:" + sdkInt + ", Permission:" + hasImeiPermission);
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }
        return false;
    }

    /**
     * finish runs only if the activity is not already finishing, but killProcess ends this process
     * either way, so nothing after this call runs.
     */
    public static void exitApp(Activity context) {
        if (!context.isFinishing()) {
            context.finish();
        }
        // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * APP是否在前台运行
     *
     * @return
     */
    public static boolean appIsRunningForeground(Context context) {
        try {

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks only for the topmost task and compares its top activity's package with this
            // app's. An empty list, a null topActivity or any other exception yields false.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);

            String packageName = runningTaskInfos.get(0).topActivity.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                if (packageName.equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Expects a string such as "a=1&method=login&b=2", which gives "login". The method pair must
     * be neither first (no leading "&") nor last (no trailing "&"); otherwise split or substring
     * throws.
     */
    public static String getPostParamMethodName(String params) {
        String afterMethod = params.split("&method=")[1];
        return afterMethod.substring(0, afterMethod.indexOf("&"));
    }

    public static boolean isQVersion(Context context) {
        // True from Android 10 (API 29) on.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测assets指定的文件是否存在
     *
     * @param context
     * @param name
     * @return
     */
    public static boolean assetsFileIsExists(Context context, String name) {
        InputStream is = null;
        try {
            // Opens and immediately closes the asset; an IOException from open is taken to mean
            // the asset is absent.
            AssetManager am = context.getAssets();
            is = am.open(name);
            is.close();
            return true;
        } catch (IOException e) {
            MkLog.e("找不到对应的assets文件 " + e.getMessage());
            return false;
        }
    }

    /**
     * 读取assets文件夹下的指定文件
     *
     * @param context
     * @param name
     * @return
     */
    public static String getFileInfo4Assets(Context context, String name, String enCodingMode) {
        InputStream is = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        String line;
        try {
            is = new BufferedInputStream(context.getResources().getAssets().open(name));
            // Every line, the last one included, gets "\r\n" appended. An unknown encoding name or
            // a missing asset is logged, and the text read so far (often "") is returned.
            br = new BufferedReader(new InputStreamReader(is, enCodingMode));
            while ((line = br.readLine()) != null) {
                sb.append(line + "\r\n");
            }
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        } finally {
            try {
                if (null != is)
                    is.close();
                if (null != br)
                    br.close();
            } catch (IOException e) {
                MkLog.e(e.getMessage(), e);
            }
        }
        return sb.toString();
    }

    public static boolean joinQQGroup(Activity context, String key) {
        Intent intent = new Intent();
        // The key is appended as given to the end of the already percent-encoded link.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            // startActivity throws an ActivityNotFoundException when no installed app handles the
            // link, and that becomes false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Log.d("tste", e.toString());
            return false;
        }
    }

    public static void joinQQGroup(Activity context) {
        // Both an empty stored key and a failed launch end in a toast rather than an exception.
        if (TextUtils.isEmpty(UsLocalSaveHelper.getInstance().getQqGroupKey())) {
            showTip(context, "暂时没有群消息");
            return;
        }
        if (!joinQQGroup(context, UsLocalSaveHelper.getInstance().getQqGroupKey())) {
            showTip(context, "未安装手Q或安装的版本不支持");
        }
    }

    public static boolean copy(String content, Context context) {
        try {
            // 得到剪贴板管理器
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The content is trimmed before copying. A null content or a missing clipboard service
            // throws inside the try and returns false.
            cmb.setPrimaryClip(ClipData.newPlainText("text/plain", content.trim()));
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return false;
        }
        return true;
    }

    public static String getValue4ManifestFile(Context context, String key) {
        String value = "";
        try {

            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; that is caught and gives
            // "". A missing key or a non-string value gives null instead.
            value = applicationInfo.metaData.getString(key);
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }
        return value;
    }
}
