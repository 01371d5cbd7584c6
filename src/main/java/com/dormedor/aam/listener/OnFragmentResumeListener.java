/*
 * Single-method callback interface whose onFragmentTargetResume takes no arguments and returns
 * nothing.
 */
package com.dormedor.aam.listener;

public interface OnFragmentResumeListener {

    void onFragmentTargetResume();

}
