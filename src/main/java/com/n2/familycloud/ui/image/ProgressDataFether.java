/*
 * Declares an empty public class in the image package, with no fields or methods.
 */
package com.n2.familycloud.ui.image;

public class ProgressDataFether {
}
