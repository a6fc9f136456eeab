/*
 * Stand-in for the Tencent player SDK (com.tencent.moduleupdate), which is not served: the updater of native modules. None is downloaded: a library path points where the module would be stored in the app.
 */
package com.tencent.moduleupdate;

import com.tencent.qqlive.mediaplayer.config.AppContextHolder;

import java.io.File;

public class ModuleUpdater {
    public static void init() {
    }

    public static String getLibraryPath(String module, String library) {
        File modules = new File(AppContextHolder.getContext().getFilesDir(), "modules");
        return new File(new File(modules, module), library).getAbsolutePath();
    }
}
