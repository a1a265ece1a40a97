// Plain stand-in for a signed-in user of the sign-in service (Firebase Auth's FirebaseUser); only its presence is read.
package com.google.firebase.auth;

public class FirebaseUser {
    FirebaseUser() {
    }
}
