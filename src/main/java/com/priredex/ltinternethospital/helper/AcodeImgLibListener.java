/*
 * Receives the photos chosen in the album picker, in the order returned.
 */
package com.priredex.ltinternethospital.helper;

import com.priredex.ltinternethospital.entity.ImagePhoto;

import java.util.ArrayList;

public interface AcodeImgLibListener {
    void getImagePhotos(ArrayList<ImagePhoto> imagePhotos);
}
