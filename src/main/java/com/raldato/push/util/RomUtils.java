/*
 * Identifies the device's vendor ROM with two independent detectors that cache results in static
 * fields. isRom, which the isXxx helpers, getRomCode and getRomId all call, probes system
 * properties through a "getprop" process and then build strings, in a fixed order, and keeps the
 * first match in romName. The detectXxx methods instead match Build.MANUFACTURER and Build.BRAND,
 * keep their hit in romFlag and read the version through the hidden SystemProperties API. Both
 * detectors write the shared romVersion field, so its value depends on which one last set it.
 */
package com.raldato.push.util;

import android.os.Build;
import android.text.TextUtils;

import com.raldato.push.common.constant.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class RomUtils {

    /**
     * Set by the first isRom call and never cleared, so after that every isRom call only compares
     * strings.
     */
    private static String romName;
    /**
     * Set only when a detectXxx method matches; once set, every detectXxx method answers by
     * comparing it with its own name and does not inspect the device again.
     */
    private static String romFlag;
    /**
     * Holds the property or build string that matched in isRom, "unknown" in its fallback, or the
     * version read by a detectXxx method.
     */
    private static String romVersion;

    private static final String MIUI = "MIUI";
    private static final String EMUI = "EMUI";
    private static final String FLYME = "FLYME";

    private static final String OPPO = "OPPO";
    private static final String VIVO = "VIVO";
    private static final String SMARTISAN = "SMARTISAN";

    private static final String ONEPLUS = "ONEPLUS";
    private static final String BLOCKSHARK = "BLOCKSHARK";

    public static boolean isRom(String rom) {
        if (romName != null) {
            return romName.equals(rom);
        }

        // Properties are tried in a fixed order and the first non-empty one wins, so a device
        // exposing several vendor properties is classed by the earliest in this chain.
        romVersion = getSystemProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = MIUI;
        } else {
            romVersion = getSystemProperty("ro.build.version.emui");
            if (!TextUtils.isEmpty(romVersion)) {
                romName = EMUI;
            } else {
                romVersion = getSystemProperty("ro.build.version.opporom");
                if (!TextUtils.isEmpty(romVersion)) {
                    romName = OPPO;
                } else {
                    romVersion = getSystemProperty("ro.vivo.os.version");
                    if (!TextUtils.isEmpty(romVersion)) {
                        romName = VIVO;
                    } else {
                        romVersion = getSystemProperty("ro.smartisan.version");
                        if (!TextUtils.isEmpty(romVersion)) {
                            romName = SMARTISAN;
                        } else {
                            // Build.DISPLAY and then Build.BRAND are matched by upper-cased
                            // substring, so a display of "xFlyme9" becomes "XFLYME9" and contains
                            // FLYME.
                            romVersion = Build.DISPLAY;
                            if (romVersion.toUpperCase().contains(FLYME)) {
                                romName = FLYME;
                            } else {
                                romVersion = Build.BRAND;
                                if (romVersion.toUpperCase().contains(ONEPLUS)) {
                                    romName = ONEPLUS;
                                } else {
                                    if (romVersion.toUpperCase().contains(BLOCKSHARK)) {
                                        romName = BLOCKSHARK;
                                    } else {
                                        // Fallback: romName becomes the upper-cased manufacturer,
                                        // so "Acme" gives "ACME"; a manufacturer whose name equals
                                        // a constant, such as "vivo" giving "VIVO", still makes
                                        // the matching isXxx return true.
                                        romVersion = "unknown";
                                        romName = Build.MANUFACTURER.toUpperCase();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return romName.equals(rom);
    }

    /**
     * romName holds a single value, so at most one isXxx is true and the order only decides
     * precedence in the chain. isBlackShark shares DEVICE_MIUI and isOnePlus shares DEVICE_OPPO,
     * so any PushPreferences key built from this code is shared between those ROMs.
     */
    public static int getRomCode() {
        if (isEmui()) {
            return Constants.DeviceModel.DEVICE_EMUI;
        } else if (isMiui()) {
            return Constants.DeviceModel.DEVICE_MIUI;
        } else if (isFlyme()) {
            return Constants.DeviceModel.DEVICE_FLYME;
        } else if (isOppo()) {
            return Constants.DeviceModel.DEVICE_OPPO;
        } else if (isVivo()) {
            return Constants.DeviceModel.DEVICE_VIVO;
        } else if(isBlackShark()) {
            return Constants.DeviceModel.DEVICE_MIUI;
        } else if(isOnePlus()) {
            return Constants.DeviceModel.DEVICE_OPPO;
        }else {
            return Constants.DeviceModel.DEVICE_OTHER;
        }
    }

    /**
     * Unlike getRomCode, gives every recognised ROM its own DeviceCategory value, with separate
     * ones for isBlackShark and isOnePlus.
     */
    public static int getRomId() {
        if (isEmui()) {
            return Constants.DeviceCategory.DEVICE_EMUI;
        } else if (isMiui()) {
            return Constants.DeviceCategory.DEVICE_MIUI;
        } else if (isFlyme()) {
            return Constants.DeviceCategory.DEVICE_FLYME;
        } else if (isOppo()) {
            return Constants.DeviceCategory.DEVICE_OPPO;
        } else if (isVivo()) {
            return Constants.DeviceCategory.DEVICE_VIVO;
        } else if(isBlackShark()) {
            return Constants.DeviceCategory.DEVICE_SHARK;
        } else if(isOnePlus()) {
            return Constants.DeviceCategory.DEVICE_ONE_PLUS;
        }else {
            return Constants.DeviceCategory.DEVICE_OTHER;
        }
    }


    /**
     * Runs "getprop <name>" and returns the first line of its output, or null on IOException;
     * isRom treats an empty or null result as no match.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            new StringBuilder().append("Unable to read prop ").append(propName).toString();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }


    // Reads a property through the hidden android.os.SystemProperties API
    private static String readSystemProperty(String propName) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class[]{String.class, String.class});
            // With "" as the default, an unset property and a reflection failure (logged in the
            // catch) both come back as "", so callers cannot tell them apart.
            return (String) method.invoke(clazz, new Object[]{propName, ""});
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtils2.getInstance().errorWithThrowable("Rom", "error during get rom version", t);
            return "";
        }
    }


    public static boolean isEmui() {
        return isRom(EMUI);
    }

    public static boolean isFlyme() {
        return isRom(FLYME);
    }

    public static boolean isMiui() {
        return isRom(MIUI);
    }

    public static boolean isOppo() {
        return isRom(OPPO);
    }

    public static boolean isOnePlus() {
        return isRom(ONEPLUS);
    }

    public static boolean isBlackShark() {
        return isRom(BLOCKSHARK);
    }

    public static boolean isVivo() {
        return isRom(VIVO);
    }

    /**
     * Below API 23, or when neither the manufacturer nor the brand matches, returns false without
     * setting romFlag, so a later detectXxx call can still claim the device.
     */
    public static boolean detectEmui() {
        if (!TextUtils.isEmpty(romFlag))
            return romFlag.equals(EMUI);
        if (Build.VERSION.SDK_INT < 23)
            return false;
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND.toLowerCase();
        boolean byManufacturer = (manufacturer.contains("huawei") || manufacturer.contains("honor"));
        boolean byBrand = (brand.contains("huawei") || brand.contains("honor"));
        if (byManufacturer || byBrand) {
            romFlag = EMUI;
        } else {
            return false;
        }
        romVersion = readSystemProperty("ro.build.version.emui");
        LogUtils2.getInstance().info("Rom", "EMUI version=" + romVersion);
        return true;
    }

    /**
     * Has no API-level check and reads no version, so romVersion keeps whatever value it already
     * had.
     */
    public static boolean detectFlyme() {
        if (!TextUtils.isEmpty(romFlag))
            return romFlag.equals(FLYME);
        String brand = Build.BRAND.toLowerCase();
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        boolean byManufacturer = manufacturer.contains("meizu") || manufacturer.contains("flyme");
        boolean byBrand = brand.contains("meizu") || brand.contains("flyme");
        if (byManufacturer || byBrand) {
            romFlag = FLYME;
        } else {
            return false;
        }
        return true;
    }

    public static boolean detectMiui() {
        if (!TextUtils.isEmpty(romFlag))
            return romFlag.equals(MIUI);
        String brand = Build.BRAND.toLowerCase();
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        // A brand or manufacturer containing "blackshark" also sets romFlag to MIUI here.
        boolean byManufacturer = manufacturer.contains("xiaomi") || manufacturer.contains("blackshark");
        boolean byBrand = brand.contains("xiaomi") || brand.contains("blackshark");
        if (byManufacturer || byBrand) {
            romFlag = MIUI;
        } else {
            return false;
        }
        romVersion = readSystemProperty("ro.miui.ui.version.name");
        LogUtils2.getInstance().info("Rom", "MIUI version=" + romVersion);
        return true;
    }

    public static boolean detectOppo() {
        if (!TextUtils.isEmpty(romFlag)) {
            return romFlag.equals(OPPO);
        }

        // Needs API 25, above the API 23 floor of detectEmui and detectVivo; older devices return
        // false and leave romFlag unset.
        if (Build.VERSION.SDK_INT < 25)
            return false;

        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND.toLowerCase();

        // Devices whose manufacturer or brand names contain "realme" or "oneplus" are also flagged
        // OPPO.
        boolean byManufacturer = (manufacturer.contains("oppo") || manufacturer.contains("realme") || manufacturer.contains("oneplus"));
        boolean byBrand = (brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus"));

        if (byManufacturer || byBrand) {
            romFlag = OPPO;
        } else {
            return false;
        }
        romVersion = readSystemProperty("ro.build.version.opporom");
        LogUtils2.getInstance().info("Rom", "OPPO version=" + romVersion);
        return true;
    }

    public static boolean detectVivo() {
        if (!TextUtils.isEmpty(romFlag))
            return romFlag.equals(VIVO);
        if (Build.VERSION.SDK_INT < 23)
            return false;
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND.toLowerCase();
        boolean byManufacturer = manufacturer.contains("vivo");
        boolean byBrand = brand.contains("vivo");
        if (byManufacturer || byBrand) {
            romFlag = VIVO;
        } else {
            return false;
        }
        romVersion = readSystemProperty("ro.vivo.os.version");
        LogUtils2.getInstance().info("Rom", "vivo version=" + romVersion);
        return true;
    }
}
