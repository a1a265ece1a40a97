// Plain stand-in for the result of a sign-in (Firebase Auth's AuthResult); used only as a type.
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
