package com.theartofdev.edmodo.cropper;

/**
 * Stands in for the cropper library's CropImageView (com.theartofdev.edmodo.cropper, not served):
 * only the crop shape the builder takes.
 */
public class CropImageView {

    public enum CropShape {
        RECTANGLE
    }
}
