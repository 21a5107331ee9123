/*
 * Builds the target file for a camera photo in the app's pictures directory, falling back to
 * internal storage when getExternalFilesDir returns null; the name comes from the current second,
 * so two calls within one second return the same file.
 */
package com.priredex.ltinternethospital;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LangTuoFileManager {

    //相机拍照的输出文件，存放在应用的图片目录
    public static File getImgFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        String filename = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
        return new File(dir, filename + ".jpg");
    }
}
