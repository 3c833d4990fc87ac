/*
 * Declares six sort codes plus NEW_FOLDER, all passed as the orderType of order. Among 1 to 6, odd
 * values mean descending and even values mean ascending; 7 is not a sort direction.
 */
package com.n2.familycloud.inface;

public interface OrderInterface {
    public static final int ORDER_BY_INITIAL_DESC = 1;
    public static final int ORDER_BY_INITIAL_ASC = 2;
    public static final int ORDER_BY_TIME_DESC = 3;
    public static final int ORDER_BY_TIME_ASC = 4;
    public static final int ORDER_BY_SIZE_DESC = 5;
    public static final int ORDER_BY_SIZE_ASC = 6;
    public static final int NEW_FOLDER = 7;
    public void order(int orderType);
}
