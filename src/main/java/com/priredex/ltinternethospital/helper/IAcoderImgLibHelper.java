/*
 * Opens the photo picker, drops host references, and takes the forwarded activity result.
 */
package com.priredex.ltinternethospital.helper;

import android.content.Intent;

public interface IAcoderImgLibHelper {
    void getPhotoList();

    void release();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
