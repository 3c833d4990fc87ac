/*
 * Network modes. getStatus maps an ordinal back to its mode: 3 gives ALL, 2 LTE and 1 CHECK, and
 * every other value, including 0, negatives or 7, gives WIFI.
 */
package com.n2.familycloud.data;

public enum NetworkStatus {
    WIFI, CHECK, LTE, ALL;

    public static  NetworkStatus getStatus(int index) {
        if (index == ALL.ordinal()) {
            return ALL;
        } else if (index == LTE.ordinal()) {
            return LTE;
        } else if (index == CHECK.ordinal()) {
            return CHECK;
        } else {
            return WIFI;

        }

    }
}
