/*
 * Keeps eight flags, each standing for the default label at the same index of the constructor's
 * array. initalizeLabel sets the flags by substring search. addLable and delLable merge in or
 * clear flags from another Label that uses the same index layout. toString joins the set labels
 * with commas.
 */
package com.n2.familycloud.data;

import android.util.Log;

public class Label {

    private final int LABEL_LENGH = 8;

    public boolean labels[] = new boolean[LABEL_LENGH];

    private final String[] mDefalutLabels;

    public Label(String[] defLabels) {

        mDefalutLabels =defLabels;
    }

    /**
     * A null or empty string leaves every flag untouched. Otherwise each index up to the defaults
     * length is rewritten. The match is by substring, so with defaults {"home","work"} the text
     * "homework" sets both. The defaults must not exceed eight entries.
     */
    public void initalizeLabel(String string) {
        if (string != null && string.length() > 0) {
            for (int i = 0; i < mDefalutLabels.length; i++) {
                if (string.contains(mDefalutLabels[i])) {
                    labels[i] = true;
                } else {
                    labels[i] = false;
                }
            }
        }
    }

    /**
     * Union: each flag set in the argument becomes set here, and flags already set stay set.
     */
    public void addLable(Label label) {
        for (int i = 0; i < labels.length; i++) {
            if (label.labels[i]) {
                labels[i] = true;
            }
        }

    }

    /**
     * Clears each flag that is set in both Labels and leaves the rest alone.
     */
    public void delLable(Label label) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] && label.labels[i]) {
                labels[i] = false;
            }
        }
    }

    public boolean hasLabel() {

        for (int i = 0; i < labels.length; i++) {

            if (labels[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("");
        for (int i = 0; i < labels.length; i++) {
            if (labels[i]) {
                buffer.append(mDefalutLabels[i]);
                buffer.append(",");
            }
        }
        // Removes the trailing comma: with "a","b","c" and flags 0 and 2 set, "a,c," becomes
        // "a,c". With no flags set, lastIndexOf returns -1 and nothing is deleted.
        int index = buffer.lastIndexOf(",");
        if (index > 0) {
            buffer.deleteCharAt(index);
        }

        Log.i("Label", "Labels:" + buffer.toString());

        return buffer.toString();
    }

}
