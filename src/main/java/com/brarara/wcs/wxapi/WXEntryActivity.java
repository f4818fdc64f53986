/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.brarara.wcs.wxapi;

public class WXEntryActivity {
}
