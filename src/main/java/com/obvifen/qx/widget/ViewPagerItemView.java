/*
 * Declares an empty public class with no fields or methods.
 */
package com.obvifen.qx.widget;

public class ViewPagerItemView {
}
