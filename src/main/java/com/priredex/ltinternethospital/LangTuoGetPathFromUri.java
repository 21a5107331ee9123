/*
 * Turns a picked image into data the app can send: getPath resolves a file or media-store URI to a
 * filesystem path, and bitmapToString reads such a path and returns the image as Base64 JPEG text.
 */
package com.priredex.ltinternethospital;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class LangTuoGetPathFromUri {

    //file: 或媒体库 content: 地址对应的文件路径
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A content URI is resolved through its DATA column, and getColumnIndexOrThrow throws if
        // the provider lacks that column; any other scheme, a null cursor or an empty result falls
        // through to null.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    // Runs even on the early return above, so the cursor is closed on every path.
                    cursor.close();
                }
            }
        }
        return null;
    }

    //图片转为一行Base64的JPEG文本
    public static String bitmapToString(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // A missing or undecodable file yields an empty string, not null.
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }
}
