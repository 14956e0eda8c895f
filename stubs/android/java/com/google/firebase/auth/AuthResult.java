// Stand-in for Firebase Auth's AuthResult (com.google.firebase.auth): the outcome of a successful
// sign-in; the app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
