/*
 * Declares an empty class that holds no state and defines no behaviour.
 */
package com.n2.familycloud.ui.view;

public class PiegraphView {

}
