/*
 * Each upload stores a file and then chains a request for its download url, so the returned task
 * succeeds with that url or fails with the first error. The single-file path reports through
 * onSuccessfulSingleUpload. The multi-file path starts all uploads together and waits for every
 * one of them. Both paths share one failure listener and the static progress dialog, which is
 * shown at the start and cancelled on either outcome.
 */
package com.ralvabex.ethioproperties.Firebase;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;
import com.ralvabex.ethioproperties.Classes.CustomProgressDialog;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files to Firebase Storage and reports their download urls to firebaseStorageCallback.
 */
public class FirebaseStorageUploader {
    /**
     * Must be set before an upload finishes, because every outcome is delivered to it.
     */
    public FirebaseStorageCallback firebaseStorageCallback;

    public interface FirebaseStorageCallback {
        void onSuccessfulSingleUpload(String url);

        void onSuccessfulMutipleUpload(ArrayList<String> urls);

        void onUploadFailed();
    }

    /**
     * Stores the file under storageReference/fileName.
     */
    public void uploadImage(Context context, StorageReference storageReference, String fileName, Uri uri) {
        CustomProgressDialog.showProgressDialog(context);
        upload(storageReference.child(fileName), uri)
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        CustomProgressDialog.cancelProgressDialog();
                        firebaseStorageCallback.onSuccessfulSingleUpload(downloadUrl.toString());
                    }
                })
                .addOnFailureListener(failureListener);
    }

    /**
     * Stores each file as "<name>.png", or "<name>.mov" for a video, and reports the urls in the
     * order of the names; any failure reports onUploadFailed.
     */
    public void uploadMultipleImage(Context context, StorageReference storageReference, ArrayList<String> names, ArrayList<Uri> uris) {
        CustomProgressDialog.showProgressDialog(context);
        List<Task<Uri>> uploads = new ArrayList<>();
        // names and uris are paired by index, so names needs at least as many entries as uris. An
        // empty uris list still reaches success, with an empty url list.
        for (int i = 0; i < uris.size(); i++) {
            // For example, names "a" and "b" with a video then an image become "a.mov" and
            // "b.png".
            String extension = isVideo(context, uris.get(i)) ? ".mov" : ".png";
            uploads.add(upload(storageReference.child(names.get(i) + extension), uris.get(i)));
        }
        // whenAllSuccess returns results in task-list order, not completion order, which keeps the
        // urls aligned with the names. If any upload fails, the combined task fails and
        // onUploadFailed is reported once.
        Tasks.<Uri>whenAllSuccess(uploads)
                .addOnSuccessListener(new OnSuccessListener<List<Uri>>() {
                    @Override
                    public void onSuccess(List<Uri> downloadUrls) {
                        CustomProgressDialog.cancelProgressDialog();
                        ArrayList<String> urls = new ArrayList<>();
                        for (Uri downloadUrl : downloadUrls) {
                            urls.add(downloadUrl.toString());
                        }
                        firebaseStorageCallback.onSuccessfulMutipleUpload(urls);
                    }
                })
                .addOnFailureListener(failureListener);
    }

    private final OnFailureListener failureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            e.printStackTrace();
            CustomProgressDialog.cancelProgressDialog();
            firebaseStorageCallback.onUploadFailed();
        }
    };

    private static Task<Uri> upload(final StorageReference reference, Uri uri) {
        return reference.putFile(uri).continueWithTask(new Continuation<Void, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<Void> task) throws Exception {
                // Rethrowing the upload's own exception makes the chained task fail with it,
                // instead of asking for the url of a file that was never stored.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return reference.getDownloadUrl();
            }
        });
    }

    private static boolean isVideo(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(uri.toString());
        }
        return type != null && type.startsWith("video");
    }
}
