/*
 * Starts the album picker for a host activity and turns the picker's result into ImagePhoto
 * objects for the listener. The host must forward its onActivityResult here; release drops both
 * references, after which results are ignored.
 */
package com.priredex.ltinternethospital.helper;

import android.app.Activity;
import android.content.Intent;

import com.priredex.ltinternethospital.entity.ImagePhoto;

import java.util.ArrayList;

public class AcodeImgLibHelper implements IAcoderImgLibHelper {
    public static final int REQUEST_CODE = 20001;
    public static final int RESULT_CODE = 20000;

    private Activity activity;
    private AcodeImgLibListener listener;
    private final int maxNum;

    public AcodeImgLibHelper(Activity activity, AcodeImgLibListener listener, int maxNum) {
        this.activity = activity;
        this.listener = listener;
        this.maxNum = maxNum;
    }

    //打开相册选择页
    @Override
    public void getPhotoList() {
        Intent intent = new Intent(activity, AcodeImgLibActivity.class);
        intent.putExtra(AcodeImgLibActivity.KEY_MAX_NUM, maxNum);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void release() {
        activity = null;
        listener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests, without the picker's custom result code, or arriving after
        // release are dropped silently.
        if (requestCode != REQUEST_CODE || resultCode != RESULT_CODE || data == null || listener == null) {
            return;
        }
        ArrayList<ImagePhoto> imagePhotos = new ArrayList<>();
        // Keeps the picker's order, one ImagePhoto per path.
        for (String path : data.getStringArrayListExtra(AcodeImgLibActivity.KEY_PATHS)) {
            imagePhotos.add(new ImagePhoto(path));
        }
        listener.getImagePhotos(imagePhotos);
    }
}
