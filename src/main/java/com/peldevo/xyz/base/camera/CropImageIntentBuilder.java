/*
 * Builds the system crop intent for an image. setSourceImage must be called before getIntent, or
 * the intent carries a null data URI.
 */
package com.peldevo.xyz.base.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/** Builds the system crop intent for an image, saved as JPEG at the given size. */
public class CropImageIntentBuilder {
    /**
     * Used both as the aspect ratio and as the output pixel size.
     */
    private final int mOutputX;
    private final int mOutputY;
    private final Uri mSaveUri;
    private Uri mSourceImage;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        mOutputX = outputX;
        mOutputY = outputY;
        mSaveUri = saveUri;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        mSourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mSourceImage, "image/*");
        // Lets the crop activity read a content URI that was granted only to this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // The aspect equals the output size, so the crop box is locked to outputX by outputY; for
        // example, 512 by 512 gives a square.
        intent.putExtra("aspectX", mOutputX);
        intent.putExtra("aspectY", mOutputY);
        intent.putExtra("outputX", mOutputX);
        intent.putExtra("outputY", mOutputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The cropped image is written to mSaveUri instead of being returned as a bitmap extra in
        // the result.
        intent.putExtra("return-data", false);
        return intent;
    }
}
