/*
 * A small stand-in written for this project. It replaces the MetadataProperty annotation of the
 * android-metadata library (com.onehilltech.metadata), which no package registry serves.
 */
package com.onehilltech.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public field to be filled by ManifestMetadata.initFromMetadata from the manifest
 * meta-data entry called name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MetadataProperty {
    String name();
}
