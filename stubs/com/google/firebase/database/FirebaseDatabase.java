// Stand-in for the Firebase Realtime Database client (not served here, and its server cannot be had):
// it reads the database tree from the JSON file (a console export) named by the system property
// firebase.database.file.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * The file is already on the device, so there is nothing more to keep offline.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
