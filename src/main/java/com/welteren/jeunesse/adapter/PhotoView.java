/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.welteren.jeunesse.adapter;

public class PhotoView {
}
