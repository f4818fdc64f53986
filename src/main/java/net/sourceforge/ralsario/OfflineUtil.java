package net.sourceforge.ralsario;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * Reads the JSON files the gallery keeps beside the photos (isSaveBlurPhoto.json).
 */
public class OfflineUtil {

    /**
     * Returns the file's text read as UTF-8, or "" when the file is missing or cannot be read.
     */
    public static String readJson(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
