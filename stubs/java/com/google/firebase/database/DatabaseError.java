// Stand-in for the Firebase Realtime Database DatabaseError (only the onCancelled parameter type; the in-process tree never cancels).
package com.google.firebase.database;

public class DatabaseError {
}
