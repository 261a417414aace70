/*
 * Works out once, when the class loads, whether the device's preferred ABI is an x86 one.
 */
package com.app.model;

import android.os.Build;

/**
 * 应用运行环境的常量。X86：设备的首选指令集是 x86（模拟器等），一些界面更新在这类设备上要稍作延迟
 */
public class BaseAppContext {
    public static final boolean X86 = isX86();

    private static boolean isX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        // The first entry of SUPPORTED_ABIS is the preferred one; CPU_ABI is used only when that
        // array is null or empty.
        String abi = abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
        return abi != null && abi.startsWith("x86");
    }
}
