/*
 * Callback pair: one receives a list of strings, the other a bare refresh signal.
 */
package com.brarara.wcs.ui.menu;

import java.util.ArrayList;

public  interface ActionUpData {       
    void upProjectList(ArrayList<String>  mTempCodeList);
    void upData();
}
