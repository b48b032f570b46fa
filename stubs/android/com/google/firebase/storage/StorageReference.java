// Stand-in for the Firebase SDK (not served here): a path in the local storage folder of
// FirebaseStorage. putFile copies the bytes there, getDownloadUrl gives a Firebase-shaped file://
// url to them, delete removes them; each fails (its Task does) when the file is missing.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StorageReference {
    /** The download token of each stored path, made on first use. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    private final String path;

    StorageReference(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        this.path = sb.toString();
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    private File file() {
        return new File(new File(FirebaseStorage.localFolder, "o"), path);
    }

    /** Copies the bytes of a file:// or content:// uri to this path; the Task succeeds when done. */
    public Task<Void> putFile(Uri uri) {
        File target = file();
        try {
            if (path.isEmpty()) throw new IOException("Cannot upload to the root of the storage");
            File parent = target.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create " + parent);
            InputStream in = open(uri);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            tokens.put(path, UUID.randomUUID().toString());
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static InputStream open(Uri uri) throws Exception {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        Application app = (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        InputStream in = app.getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException("Nothing to read at " + uri);
        return in;
    }

    /** "file://<folder>/o/<path with %2F>?alt=media&token=<token>"; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        if (!file().isFile()) return Tasks.forException(notFound());
        // Tokens live only in memory, so a file kept in the folder gets a new token after a
        // restart. The SDK keeps the token with the stored object.
        tokens.putIfAbsent(path, UUID.randomUUID().toString());
        String token = tokens.get(path);
        String folder = Uri.fromFile(new File(FirebaseStorage.localFolder, "o")).toString();
        return Tasks.forResult(Uri.parse(folder + "/" + Uri.encode(path) + "?alt=media&token=" + token));
    }

    /** Deletes the file stored here; fails when there is none (a folder path has none either). */
    public Task<Void> delete() {
        File f = file();
        if (!f.isFile() || !f.delete()) return Tasks.forException(notFound());
        tokens.remove(path);
        return Tasks.forResult(null);
    }

    private Exception notFound() {
        // The SDK fails with a StorageException (object not found). Code that checks for that type
        // does not match this FileNotFoundException.
        return new FileNotFoundException("Object does not exist at location: " + path);
    }

    @Override
    public String toString() {
        return "gs://stand-in/" + path;
    }
}
