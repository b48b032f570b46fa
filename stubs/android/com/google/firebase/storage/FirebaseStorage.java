// Stand-in for the Firebase SDK (not served here): storage kept in a local folder. The file at
// storage path p is <localFolder>/o/p, so the file:// download url, whose %2F Uri.getPath() decodes,
// points at it.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    /** Where the stored files live; may be changed before the first upload. */
    public static File localFolder = new File(System.getProperty("java.io.tmpdir"), "firebase-storage-stand-in");

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String path) {
        return new StorageReference(path);
    }
}
