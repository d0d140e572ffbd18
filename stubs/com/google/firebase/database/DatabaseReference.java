// Stand-in for the Firebase Realtime Database client (not served here, and its server cannot be had):
// it reads the database tree from the JSON file (a console export) named by the system property
// firebase.database.file.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null);
    }
}
