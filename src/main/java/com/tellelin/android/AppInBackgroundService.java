/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.tellelin.android;

public class AppInBackgroundService {
}
