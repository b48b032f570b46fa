/*
 * Wraps the Android intents for picking images and videos, taking a photo and cropping. Each start
 * method launches another app with its own request code. The owning activity must pass its
 * onActivityResult calls on to this helper, which matches the code and calls the one listener.
 * Camera and crop output go to temporary files in the cache directory, kept in fields between the
 * start call and the result. These files are shared with the other app through a FileProvider
 * whose authority is the package name plus ".fileprovider".
 */
package com.ralvabex.ethioproperties.Classes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Starts the camera, gallery and crop apps for a result and turns their results, handed on by the
 * activity's onActivityResult, into ImageActionListener calls.
 */
public class ImageInputHelper {
    /**
     * These codes tell the four results apart. The activity's own request codes must differ from
     * them, since results are matched by code alone.
     */
    private static final int REQUEST_PICTURE_FROM_GALLERY = 23;
    private static final int REQUEST_PICTURE_FROM_CAMERA = 24;
    private static final int REQUEST_CROP_PICTURE = 25;
    private static final int REQUEST_VIDEO_FROM_GALLERY = 26;

    private final Activity mContext;
    /**
     * Must be set before any result arrives, because onActivityResult calls it directly.
     */
    private ImageActionListener imageActionListener;
    /**
     * Files the camera and the crop app write into; other apps reach them through the FileProvider.
     */
    private File cameraFile, cropFile;

    public interface ImageActionListener {
        void onImageSelectedFromGallery(Uri uri, File imageFile);

        void onImageTakenFromCamera(Uri uri, File imageFile);

        void onVideoSelectedFromGallery(Uri uri);

        void onImageCropped(Uri uri, File imageFile);
    }

    public ImageInputHelper(Activity mContext) {
        this.mContext = mContext;
    }

    public void setImageActionListener(ImageActionListener imageActionListener) {
        this.imageActionListener = imageActionListener;
    }

    public void selectImageFromGallery() {
        pickFromGallery("image/*", REQUEST_PICTURE_FROM_GALLERY);
    }

    public void selectVideoFromGallery() {
        pickFromGallery("video/*", REQUEST_VIDEO_FROM_GALLERY);
    }

    /**
     * Each photo gets a new temporary file, which replaces cameraFile, so only the latest capture
     * is reported.
     */
    public void takePhotoWithCamera() {
        try {
            cameraFile = File.createTempFile("camera", ".png", mContext.getCacheDir());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, sharedUri(cameraFile));
            // Lets the camera app write into the shared uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mContext.startActivityForResult(intent, REQUEST_PICTURE_FROM_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the crop app for an outputX by outputY image of the given aspect ratio.
     */
    public void requestCropImage(Uri uri, int outputX, int outputY, int aspectX, int aspectY) {
        try {
            cropFile = File.createTempFile("crop", ".png", mContext.getCacheDir());
            Intent intent = new Intent("com.android.camera.action.CROP");
            // A file:// uri may not leave the app, so any picked file is handed on as content://.
            Uri source = "file".equals(uri.getScheme()) ? sharedUri(new File(uri.getPath())) : uri;
            intent.setDataAndType(source, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, sharedUri(cropFile));
            // Read permission covers the source image and write permission covers the output file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mContext.startActivityForResult(intent, REQUEST_CROP_PICTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped without any callback, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICTURE_FROM_GALLERY) {
            Uri uri = data.getData();
            imageActionListener.onImageSelectedFromGallery(uri, "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null);
        } else if (requestCode == REQUEST_VIDEO_FROM_GALLERY) {
            imageActionListener.onVideoSelectedFromGallery(data.getData());
        } else if (requestCode == REQUEST_PICTURE_FROM_CAMERA) {
            imageActionListener.onImageTakenFromCamera(Uri.fromFile(cameraFile), cameraFile);
        } else if (requestCode == REQUEST_CROP_PICTURE) {
            imageActionListener.onImageCropped(Uri.fromFile(cropFile), cropFile);
        }
    }

    private void pickFromGallery(String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        mContext.startActivityForResult(intent, requestCode);
    }

    /**
     * The authority must match a provider declared for the app. A file outside that provider's
     * configured paths makes getUriForFile throw.
     */
    private Uri sharedUri(File file) {
        return FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
    }
}
