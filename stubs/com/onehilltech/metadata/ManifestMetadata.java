/*
 * A small stand-in written for this project. It replaces ManifestMetadata of the android-metadata
 * library (com.onehilltech.metadata), which no package registry serves. It fills String and int
 * fields annotated with @MetadataProperty from the application's manifest meta-data.
 */
package com.onehilltech.metadata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Reads ApplicationInfo.metaData of the app. A field whose entry is missing keeps its value. An
 * entry is turned into the field's type: its text for a String field (aapt stores values such as
 * "1.0" as numbers), the number for an int field (a text entry is parsed).
 */
public class ManifestMetadata {

    private final Bundle mMetaData;

    private ManifestMetadata(Bundle metaData) {
        mMetaData = metaData;
    }

    public static ManifestMetadata get(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return new ManifestMetadata(ai.metaData != null ? ai.metaData : new Bundle());
    }

    /**
     * The exceptions are those of the reflective field access; callers catch each of them.
     */
    public void initFromMetadata(Object target)
            throws IllegalAccessException, ClassNotFoundException, InvocationTargetException {
        for (Field field : target.getClass().getFields()) {
            MetadataProperty property = field.getAnnotation(MetadataProperty.class);
            if (property == null) {
                continue;
            }
            Object value = mMetaData.get(property.name());
            if (value == null) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(target, value.toString());
            } else if (type == int.class || type == Integer.class) {
                int intValue = value instanceof Number
                        ? ((Number) value).intValue()
                        : Integer.parseInt(value.toString().trim());
                field.set(target, intValue);
            } else {
                field.set(target, value);
            }
        }
    }
}
