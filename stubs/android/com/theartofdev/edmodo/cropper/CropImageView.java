// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper), which cannot be had with
// support 28. Only its Guidelines enum is used.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
