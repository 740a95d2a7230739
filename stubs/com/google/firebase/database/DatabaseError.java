/*
 * Stand-in for Firebase Realtime Database's DatabaseError. The in-memory replacement never fails a
 * read.
 */
package com.google.firebase.database;

public class DatabaseError {
}
