/*
 * Shared names and request codes: directory and archive names for offline content and static
 * libraries, the platform label, and the codes that tag activity launches so onActivityResult can
 * tell results apart.
 */
package com.brarara.mundo.common;

public class MundoConstants {

    public static final String MUNDO_OFFLINE_DIR_NAME = "offline";
    public static final String MUNDO_LIBS_DIR_NAME = "static";
    public static final String MUNDO_OFFLINE_JSON_NAME = "offline.json";
    public static final String MUNDO_LIBS_ZIP_NAME = "static.zip";
    public static final String MUNDO_KAYLE_ZIP_NAME = "kayle.zip";
    public static final String PLATFORM_NAME = "android";

    public static final int REQUEST_CODE_SELECT_IMAGE = 1000;
    public static final int REQUEST_CODE_PREVIEW_IMAGE = 1001;
    public static final int REQUEST_CODE_SELECT_IMAGE_FOLDER = 1003;
}
