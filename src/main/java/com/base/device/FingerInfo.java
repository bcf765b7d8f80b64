/*
 * Builds a one-per-process snapshot of device facts: build properties, telephony and SIM values,
 * screen metrics, locale, own package and version, storage sizes, Wi-Fi and VPN state, and a
 * flag-file marker. The constructor gathers every value in one pass, and each lookup that fails or
 * comes back empty is stored as the string "NULL" or a fixed default. getFinger hands out the
 * shared instance, and complete later fetches the advertising id on a background runnable and
 * tells a listener when it is done. toJson and FromJsonString copy every non-static, non-final
 * field to and from a JSON object by reflection, so the field names are the JSON keys.
 */
package com.base.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.base.getfa.AdvertisingIdClient;
import com.base.id.Puid;
import com.base.util.LogUtil;
import com.base.util.PackageUtil;
import com.base.util.ThreadUtil;
import com.base.util.app.NetworkUtil;
import com.base.util.app.StorageUtil;
import com.base.util.io.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerInfo {

    String android_id;
    String selfpn;
    String selfvc;
    String locale;
    String screensize;
    String screendensity;
    String getcid;
    String getlac;
    String phonenum;
    String phonetype;
    String imei;
    String imsi;
    String dsws;
    String serialno;
    String bluetoothadess;
    String brand;
    String model;
    String rom_display;
    String device;
    String fingerprint;
    String country;
    String lang;
    String simserialnumber;
    String simcountryiso;
    String simoperator;
    String simoperatorname;
    String networkcountryiso;
    String networkoperator;
    String networkoperatorname;
    String networktype;
    String simstate;
    String voicemailnumber;
    String uid;
    float mPkgName;
    String isWifi;
    String externalStoragePermissionState;
    String wifiadess;
    String os_release;
    String os_bid;
    String min_sdk;
    String manufacturer;
    String cpu_abi;
    String product;
    String board;
    String bootloader;
    String idfa;
    String allow3rdInstall;
    String zg;
    String zl;
    String zt;
    /**
     * Static, so toJson and FromJsonString skip it; it carries the last advertising id fetched by
     * _complete, and initFinger copies it into idfa.
     */
    public static String tmpIdfa;

    /**
     * Filled from the FG_AV flag files in initFinger; inVa reads it from the shared instance.
     */
    String inV;

    /**
     * Byte counts from StorageUtil; each stays 0 if its lookup throws.
     */
    long innerSDcardTotalSize = 0;
    long innerSDcardAvailableSize = 0;
    long extSDcardTotalSize = 0;
    long extSDcardAvailableSize = 0;
    boolean isVPN = false;
    /**
     * Set only after _complete has run, so later complete calls skip the advertising-id fetch and
     * go straight to the listener.
     */
    boolean completed = false;

    /**
     * Leaves every field at its Java default; FromJsonString uses it so it can fill fields from
     * JSON without touching the device.
     */
    FingerInfo() {

    }

    /**
     * Private so that outside callers get the shared instance through getFinger.
     */
    private FingerInfo(Context context) {
        initFinger(context);
    }

    /**
     * Each value is read in its own try block, so one failing lookup costs only that field. Most
     * string fields end up non-empty, with "NULL" standing for an empty or failed read. The SDK
     * level and the storage-permission result form the one field that is built without a fallback.
     */
    private void initFinger(Context context) {

        try {
            brand = Build.BRAND;
            if (TextUtils.isEmpty(brand)) {
                brand = "NULL";
            }
        } catch (Exception e) {
            brand = "NULL";
        }

        try {
            model = Build.MODEL;
            if (TextUtils.isEmpty(model)) {
                model = "NULL";
            }
        } catch (Exception e) {
            model = "NULL";
        }

        // android.os.SystemProperties is not public API, so get(String) is found and called by
        // reflection; any lookup or invoke failure leaves serialno as "NULL".
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getProperty = systemProperties.getMethod("get",
                    new Class[]{String.class});
            serialno = (String) getProperty.invoke(systemProperties, new Object[]{"ro.serialno"});
            if (TextUtils.isEmpty(serialno)) {
                serialno = "NULL";
            }
        } catch (Exception e) {
            serialno = "NULL";
        }

        // Language and country joined by a dash, e.g. "en-US"; on failure locale stays null rather
        // than "NULL".
        try {
            locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(android_id)) {
                android_id = "NULL";
            }
        } catch (Exception e) {
            android_id = "NULL";
        }


        try {
            os_release = Build.VERSION.RELEASE;
            if (TextUtils.isEmpty(os_release)) {
                os_release = "NULL";
            }
        } catch (Exception e) {
            os_release = "NULL";
        }

        try {
            min_sdk = Build.VERSION.SDK;
            if (TextUtils.isEmpty(min_sdk)) {
                min_sdk = "NULL";
            }
        } catch (Exception e) {
            min_sdk = "NULL";
        }

        try {
            os_bid = Build.ID;
            if (TextUtils.isEmpty(os_bid)) {
                os_bid = "NULL";
            }
        } catch (Exception e) {
            os_bid = "NULL";
        }

        try {
            manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) {
                manufacturer = "NULL";
            }
        } catch (Exception e) {
            manufacturer = "NULL";
        }

        try {
            product = Build.PRODUCT;
            if (TextUtils.isEmpty(product)) {
                product = "NULL";
            }
        } catch (Exception e) {
            product = "NULL";
        }

        try {
            cpu_abi = Build.CPU_ABI;
            if (TextUtils.isEmpty(cpu_abi)) {
                cpu_abi = "NULL";
            }
        } catch (Exception e) {
            cpu_abi = "NULL";
        }

        try {
            rom_display = Build.DISPLAY;
            if (TextUtils.isEmpty(rom_display)) {
                rom_display = "NULL";
            }
        } catch (Exception e) {
            rom_display = "NULL";
        }

        try {
            device = Build.DEVICE;
            if (TextUtils.isEmpty(device)) {
                device = "NULL";
            }
        } catch (Exception e) {
            device = "NULL";
        }

        try {
            fingerprint = Build.FINGERPRINT;
            if (TextUtils.isEmpty(fingerprint)) {
                fingerprint = "NULL";
            }
        } catch (Exception e) {
            fingerprint = "NULL";
        }


        // Telephony info; a value the manager can't give (no service, no permission) falls back to "NULL"
        TelephonyManager tm = null;

        // tm stays null if getSystemService throws. Every later tm call then throws
        // NullPointerException, and its catch stores "NULL".
        imei = "NULL";
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = "NULL";
            }
        } catch (Exception e) {
            imei = "NULL";
        }

        try {
            imsi = tm.getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                imsi = "NULL";
            }
        } catch (Exception e) {
            imsi = "NULL";
        }

        try {
            dsws = tm.getDeviceSoftwareVersion();
            if (TextUtils.isEmpty(dsws)) {
                dsws = "NULL";
            }
        } catch (Exception e) {
            dsws = "NULL";
        }

        try {
            phonenum = tm.getLine1Number();
            if (TextUtils.isEmpty(phonenum)) {
                phonenum = "NULL";
            }
        } catch (Exception e) {
            phonenum = "NULL";
        }

        try {
            phonetype = Integer.toString(tm.getPhoneType());
            if (TextUtils.isEmpty(phonetype)) {
                phonetype = "NULL";
            }
        } catch (Exception e) {
            phonetype = "NULL";
        }

        // Sim卡相关信息
        try {
            simserialnumber = tm.getSimSerialNumber();
            if (TextUtils.isEmpty(simserialnumber)) {
                simserialnumber = "NULL";
            }
        } catch (Exception e) {
            simserialnumber = "NULL";
        }

        try {
            simcountryiso = tm.getSimCountryIso();
            if (TextUtils.isEmpty(simcountryiso)) {
                simcountryiso = "NULL";
            }
        } catch (Exception e) {
            simcountryiso = "NULL";
        }

        try {
            simoperator = tm.getSimOperator();
            if (TextUtils.isEmpty(simoperator)) {
                simoperator = "NULL";
            }
        } catch (Exception e) {
            simoperator = "NULL";
        }

        try {
            simoperatorname = tm.getSimOperatorName();
            if (TextUtils.isEmpty(simoperatorname)) {
                simoperatorname = "NULL";
            }
        } catch (Exception e) {
            simoperatorname = "NULL";
        }

        try {
            simstate = Integer.toString(tm.getSimState());
            if (TextUtils.isEmpty(simstate)) {
                simstate = "NULL";
            }
        } catch (Exception e) {
            simstate = "NULL";
        }

        try {
            voicemailnumber = tm.getVoiceMailNumber();
            if (TextUtils.isEmpty(voicemailnumber)) {
                voicemailnumber = "NULL";
            }
        } catch (Exception e) {
            voicemailnumber = "NULL";
        }

        // 网络相关信息
        try {
            networkcountryiso = tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(networkcountryiso)) {
                networkcountryiso = "NULL";
            }
        } catch (Exception e) {
            networkcountryiso = "NULL";
        }

        try {
            networkoperator = tm.getNetworkOperator();
            if (TextUtils.isEmpty(networkoperator)) {
                networkoperator = "NULL";
            }
        } catch (Exception e) {
            networkoperator = "NULL";
        }

        try {
            networkoperatorname = tm.getNetworkOperatorName();
            if (TextUtils.isEmpty(networkoperatorname)) {
                networkoperatorname = "NULL";
            }
        } catch (Exception e) {
            networkoperatorname = "NULL";
        }

        try {
            networktype = Integer.toString(tm.getNetworkType());
            if (TextUtils.isEmpty(networktype)) {
                networktype = "NULL";
            }
        } catch (Exception e) {
            networktype = "NULL";
        }

        // Starts with the SDK level and a dash and then appends whether write access to external
        // storage is granted. On API 23 with the permission granted this gives "23-true". Below
        // API M, permissions are granted at install, so, for example, API 21 gives "21-true".
        externalStoragePermissionState = Build.VERSION.SDK_INT + "-";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            externalStoragePermissionState = externalStoragePermissionState + (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } else {
            externalStoragePermissionState = externalStoragePermissionState + "true";
        }

        // Not read from the device here: this and bluetoothadess are always "NULL" after
        // initFinger.
        wifiadess = "NULL";
        try {
            // "1" when NetworkUtil reports a Wi-Fi connection, otherwise "0", and "0" also when
            // the check throws.
            isWifi = NetworkUtil.isWifiConnected(context) ? "1" : "0";
        } catch (Exception e1) {
            isWifi = "0";
        }

        bluetoothadess = "NULL";

        // dm stays null if the window service or display lookup fails. The two blocks below then
        // throw NullPointerException and fall back to "NULL".
        DisplayMetrics dm = null;
        try {
            // 屏幕大小相关信息
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            display.getMetrics(metrics);
            dm = metrics;
        } catch (Exception e) {

        }

        // Width and height in pixels joined by "*", e.g. 1080 and 1920 give "1080*1920".
        try {
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            screensize = Integer.toString(width) + "*"
                    + Integer.toString(height);
            if (TextUtils.isEmpty(screensize)) {
                screensize = "NULL";
            }
        } catch (Exception e) {
            screensize = "NULL";
        }

        try {
            screendensity = Float.toString(dm.density);
            if (TextUtils.isEmpty(screendensity)) {
                screendensity = "NULL";
            }
        } catch (Exception e) {
            screendensity = "NULL";
        }

        // 基站相关信息
        getcid = "NULL";
        // Like getcid, set to a constant "NULL" and not read from the device in this code.
        getlac = "NULL";
        // Identifier from Puid; it is the last part of getMobileSummary.
        try {
            uid = Puid.getPuid(context);
        } catch (Exception e) {
            uid = "NULL";
        }

        try {
            board = Build.BOARD;
            if (TextUtils.isEmpty(board)) {
                board = "NULL";
            }
        } catch (Exception e) {
            board = "NULL";
        }

        try {
            bootloader = Build.BOOTLOADER;
            if (TextUtils.isEmpty(bootloader)) {
                bootloader = "NULL";
            }
        } catch (Exception e) {
            bootloader = "NULL";
        }

        try {
            Locale locale = Locale.getDefault();
            country = locale.getCountry();
            lang = locale.getLanguage();

            if (TextUtils.isEmpty(country)) {
                country = "NULL";
            }

            if (TextUtils.isEmpty(lang)) {
                lang = "NULL";
            }
        } catch (Exception e) {
            country = "NULL";
            lang = "NULL";
        }


        try {
            selfpn = context.getPackageName();
        } catch (Exception e) {
            selfpn = "NULL";
        }

        // Depends on selfpn from the block above; if the package name failed, the lookup for
        // "NULL" fails too and selfvc becomes "NULL".
        try {
            selfvc = String.valueOf(PackageUtil.getPackageInfo(context, selfpn).versionCode);
        } catch (Exception e) {
            selfvc = "NULL";
        }

        // Uses the advertising id only if an earlier _complete already stored one in tmpIdfa;
        // otherwise "NULL" until complete runs for this instance.
        try {
            if (tmpIdfa != null) {
                idfa = tmpIdfa;
            } else {
                idfa = "NULL";
            }
        } catch (Exception e) {

        }


        // Reads the install-from-unknown-sources setting as an int, default 0, stored as text such
        // as "0" or "1"; a throw also yields "0".
        try {
            allow3rdInstall = String.valueOf(Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS, 0));
        } catch (Exception e) {
            allow3rdInstall = "0";
        }

        // Reads only when inV is still empty. It looks first for FG_AV under /data/data/<package>
        // and then in the cache directory. Non-empty text from either file becomes inV, and the
        // cache file's text wins when both have some.
        try {
            if (TextUtils.isEmpty(inV)) {
                boolean isV = false;
                //先找data/data目录下是否存在文件
                File inDataFlagFile = new File("/data/data/" + context.getPackageName(), "FG_AV");
                if (inDataFlagFile.exists()) {
                    isV = true;
                    try {
                        String vstr = FileUtils.readFileAsString(inDataFlagFile.getAbsolutePath());

                        if (!TextUtils.isEmpty(vstr)) {
                            inV = vstr;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                //再找cache目录下是否存在文件

                File verfd = new File(context.getCacheDir(), "FG_AV");

                // Finding either file sets isV even if its text can't be read, which matters for
                // the fallback below.
                if (verfd.exists()) {
                    isV = true;
                    try {
                        String vstr = FileUtils.readFileAsString(verfd.getAbsolutePath());
                        if (!TextUtils.isEmpty(vstr)) {
                            inV = vstr;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
                // With no text read, inV is "InV" when at least one flag file exists and "notInV"
                // when neither does. An exception outside the inner reads gives "unknow".
                if (TextUtils.isEmpty(inV))
                    inV = isV ? "InV" : "notInV";
            }
        } catch (Exception e) {
            inV = "unknow";
        }


        // The four storage sizes each fall back to 0 on their own, so one failure leaves the
        // others intact.
        try {
            innerSDcardTotalSize = StorageUtil.getInnerSDcardTotalSize(context);
        } catch (Exception e) {
            innerSDcardTotalSize = 0;
        }

        try {
            innerSDcardAvailableSize = StorageUtil.getInnerSDcardAvailableSize(context);
        } catch (Exception e) {
            innerSDcardAvailableSize = 0;
        }

        try {
            extSDcardTotalSize = StorageUtil.getExtSDcardTotalSize(context);
        } catch (Exception e) {
            extSDcardTotalSize = 0;
        }

        try {
            extSDcardAvailableSize = StorageUtil.getExtSDcardAvailableSize(context);
        } catch (Exception e) {
            extSDcardAvailableSize = 0;
        }


        // On a throw isVPN keeps its default false.
        try {
            isVPN = isVpnConnected();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the shared instance's inV, building the instance first if needed; "e" only if that
     * throws.
     */
    public static String inVa(Context context) {
        try {
            return getFinger(context).inV;
        } catch (Exception ex) {

        }
        return "e";
    }


    public String getLocale() {
        return locale;
    }


    /**
     * Shared instance made by getFinger. complete and setIdfa later change it in place, so every
     * holder sees those updates.
     */
    private static FingerInfo mInstance;


    /**
     * Builds the instance on the first call, which runs the whole initFinger pass with this
     * context; later calls ignore the context and return the same object.
     */
    public static FingerInfo getFinger(Context context) {
        if (mInstance == null) {
            mInstance = new FingerInfo(context);
        }
        return mInstance;
    }

    /**
     * Reads the fields from mInfo, not from this, so any instance can be serialized through any
     * other. Primitive fields such as the storage sizes and isVPN become JSON numbers and
     * booleans.
     */
    public String toJsonStrong(FingerInfo mInfo) {
        JSONObject jsonFinger = new JSONObject();
        Class<?> fingerObj = FingerInfo.class;
        Field[] fields = fingerObj.getDeclaredFields();
        for (Field f : fields) {
            // Static fields such as tmpIdfa and mInstance, and any final field, are left out, so
            // only per-instance state is written.
            if (Modifier.isStatic(f.getModifiers())
                    || Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            String key = f.getName();
            try {
                // A field whose value is null is removed or left absent by JSONObject.put, so null
                // fields such as an unset zg don't appear in the output.
                jsonFinger.put(key, f.get(mInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return jsonFinger.toString();
    }


    public String toJson() {
        return toJsonStrong(this);
    }

    /**
     * 反序列化成FingerInfo 像使用fastjson一样
     */
    public static FingerInfo FromJsonString(String sData) {
        // Starts from the empty constructor, so keys missing from the JSON leave their fields
        // null, 0 or false. Malformed JSON is printed and the still-empty object is returned.
        FingerInfo mFinger = new FingerInfo();
        try {
            JSONObject jsonFinger = new JSONObject(sData);
            Class<?> fingerObj = FingerInfo.class;
            Field[] fields = fingerObj.getDeclaredFields();
            for (Field f : fields) {
                if (Modifier.isStatic(f.getModifiers())
                        || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                String key = f.getName();
                // The JSON value is assigned as is. A value whose type the field can't take, such
                // as a string for a long field, throws IllegalArgumentException. That isn't caught
                // here, and fromJson turns it into null.
                if (jsonFinger.has(key)) {
                    Object value = jsonFinger.get(key);
                    try {
                        f.set(mFinger, value);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mFinger;

    }

    /**
     * Same as FromJsonString except that an unchecked exception during the copy yields null
     * instead of propagating.
     */
    public static FingerInfo fromJson(String jsonString) {
        try {
            return FingerInfo.FromJsonString(jsonString);
        } catch (Exception e) {

        }
        return null;
    }


    public String getImei(Context context) {
        return imei;
    }

    /**
     * Queries ANDROID_ID again only when the field is empty, e.g. for an instance rebuilt from
     * JSON without that key; otherwise returns the stored value, which may be "NULL".
     */
    public String getAndroid_id(Context context) {
        if (TextUtils.isEmpty(android_id)) {
            try {
                android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(android_id)) {
                    android_id = "NULL";
                }
            } catch (Exception e) {
                android_id = "NULL";
            }
        }

        return android_id;
    }

    /**
     * Joins four fields with underscores, e.g. brand "Acme", model "X1", operator "Net" and uid
     * "42" give "Acme_X1_Net_42"; null fields print as "null".
     */
    public String getMobileSummary() {
        return String.format("%s_%s_%s_%s", brand, model, simoperatorname, uid);
    }

    public String getUid(Context context) {
        return uid;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getSerialno() {
        return serialno;
    }

    public String getOs_release() {
        return os_release;
    }

    public String getMin_sdk() {
        return min_sdk;
    }

    public String getOs_bid() {
        return os_bid;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getProduct() {
        return product;
    }

    public String getCpu_abi() {
        return cpu_abi;
    }

    public String getRom_display() {
        return rom_display;
    }

    public String getDevice() {
        return device;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getImsi() {
        return imsi;
    }

    public String getDsws() {
        return dsws;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public String getPhonetype() {
        return phonetype;
    }

    public String getSimserialnumber() {
        return simserialnumber;
    }

    public String getSimcountryiso() {
        return simcountryiso;
    }

    public String getSimoperator() {
        return simoperator;
    }

    public String getSimoperatorname() {
        return simoperatorname;
    }

    public String getSimstate() {
        return simstate;
    }

    public String getVoicemailnumber() {
        return voicemailnumber;
    }

    public String getNetworkcountryiso() {
        return networkcountryiso;
    }

    public String getNetworkoperator() {
        return networkoperator;
    }

    public String getNetworkoperatorname() {
        return networkoperatorname;
    }

    public String getNetworktype() {
        return networktype;
    }

    public String getWifiadess() {
        return wifiadess;
    }

    public String getBluetoothadess() {
        return bluetoothadess;
    }

    public String getScreensize() {
        return screensize;
    }

    public String getScreendensity() {
        return screendensity;
    }

    public String getGetcid() {
        return getcid;
    }

    public String getGetlac() {
        return getlac;
    }

    public String getExternalStoragePermissionState() {
        return externalStoragePermissionState;
    }

    public String getWifi() {
        return isWifi;
    }

    public float getmPkgName() {
        return mPkgName;
    }

    public String getBoard() {
        return board;
    }

    public String getBootloader() {
        return bootloader;
    }

    public String getCountry() {
        return country;
    }

    public String getLang() {
        return lang;
    }

    public String getZg() {
        return zg;
    }

    public void setZg(String v) {
        zg = v;
    }

    public String getZl() {
        return zl;
    }

    public void setZl(String v) {
        zl = v;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String v) {
        zt = v;
    }

    public String getSelfpn() {
        return selfpn;
    }

    public String getSelfvc() {
        return selfvc;
    }

    public String getIdfa() {
        return idfa;
    }

    /**
     * Queries the Google services settings provider for its android_id row and returns the value
     * in hex.
     */
    private String getGsfId(Context context) {
        Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
        final String ID_KEY = "android_id";
        String params[] = {ID_KEY};
        Cursor c = context.getContentResolver().query(URI, null, null, params, null);

        // Returns null when there is no cursor, no first row, or fewer than two columns, because
        // the id is taken from column index 1.
        if (null == c || !c.moveToFirst() || c.getColumnCount() < 2) {
            return null;
        }

        try {
            // The stored value is read as a decimal long and returned in hex, e.g. "255" gives
            // "ff". Non-numeric text returns null, and the finally block closes the cursor in
            // either case.
            return Long.toHexString(Long.parseLong(c.getString(1)));
        } catch (NumberFormatException e) {
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * Asks the partner settings provider for the "value" of the row named logging_id2; returns ""
     * when there is no cursor or no row.
     */
    private String getLoggingId(Context context) {
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.google.settings/partner"),
                new String[]{"value"}, "name=?",
                new String[]{"logging_id2"}, null);

        return (null == cursor || !cursor.moveToNext()) ? "" : cursor.getString(0);
    }

    /**
     * Callback for complete; it receives the same instance complete was called on.
     */
    public interface CompleteListener {
        void onFinish(FingerInfo fingerInfo);
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }


    /**
     * Only checks whether the com.google.android.gms package is installed: NameNotFoundException
     * means false, and each outcome is logged.
     */
    public boolean isGoogleServiceReachAble(Context context) {
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("isGoogleServiceReachAble-false");
            return false;
        }
        LogUtil.d("isGoogleServiceReachAble-true");
        return true;

    }

    /**
     * 是否连接vpn
     */
    public boolean isVpnConnected() {
        // Walks every network interface and counts one as a VPN only if it is up, has at least one
        // address, and is named tun0 or ppp0. Any Throwable, or a null interface list, gives
        // false.
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();

            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {

                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }

                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does its work inside a Runnable given to ThreadUtil.runInBackground, and the listener is
     * called from that Runnable too, after the fetch has finished.
     */
    public void complete(final Context context, final CompleteListener completeListener) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // With no context, or once completed is set, the fetch is skipped and the listener
                // still gets the instance, so callers are always answered when the runnable runs.
                if (context == null || completed) {
                    if (completeListener != null) {
                        completeListener.onFinish(FingerInfo.this);
                    }
                    return;
                }
                _complete(context);
                // Set even when _complete caught an error, so a failed fetch is not retried by
                // later complete calls on this instance.
                completed = true;
                if (completeListener != null) {
                    completeListener.onFinish(FingerInfo.this);
                }
            }
        });
    }

    /**
     * Stores the advertising id both in static tmpIdfa, which instances built later pick up in
     * initFinger, and in this instance's idfa. Any Throwable is printed, and both values are then
     * left as they were.
     */
    private void _complete(Context context) {
        try {
            tmpIdfa = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            setIdfa(tmpIdfa);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
