/*
 * Contract for objects that report an integer tag id through a single getter.
 */
package com.brarara.wcs.taskinterface;

public interface TagInterface {

    int getTagId();
}
