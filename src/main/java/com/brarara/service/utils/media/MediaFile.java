package com.brarara.service.utils.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Media types of the files an answer uploads (photos, recordings, videos). getFileType goes by the
 * file name's extension; getFileTypeByFileHeader reads the first bytes of the file instead, for
 * files saved without an extension.
 */
public class MediaFile {

    private static final Map<String, MediaFileType> sFileTypeMap = new HashMap<>();

    static {
        addFileType("JPG", "image/jpeg");
        addFileType("JPEG", "image/jpeg");
        addFileType("PNG", "image/png");
        addFileType("GIF", "image/gif");
        addFileType("BMP", "image/bmp");
        addFileType("WEBP", "image/webp");
        addFileType("MP3", "audio/mpeg");
        addFileType("M4A", "audio/mp4");
        addFileType("AAC", "audio/aac");
        addFileType("AMR", "audio/amr");
        addFileType("WAV", "audio/x-wav");
        addFileType("MP4", "video/mp4");
        addFileType("3GP", "video/3gpp");
        addFileType("MOV", "video/quicktime");
    }

    private static void addFileType(String extension, String mimeType) {
        sFileTypeMap.put(extension, new MediaFileType(mimeType));
    }

    /**
     * The type for the path's extension, matched without regard to case, e.g. "a/b/1_0.JPG" gives
     * image/jpeg. Null when the path has no extension or an unknown one.
     */
    public static MediaFileType getFileType(String path) {
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0 || lastDot < path.lastIndexOf('/')) {
            return null;
        }
        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }

    /**
     * The extension, without the dot, that the file's leading bytes belong to: "jpg", "png",
     * "gif", "bmp", "webp", "wav", "mp3", "amr" or "mp4". "" when the file cannot be read or the
     * bytes match none of them.
     */
    public static String getFileTypeByFileHeader(String path) {
        byte[] header = new byte[12];
        int length;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            length = in.read(header);
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (length < 4) {
            return "";
        }
        if (startsWith(header, 0xFF, 0xD8, 0xFF)) {
            return "jpg";
        }
        if (startsWith(header, 0x89, 'P', 'N', 'G')) {
            return "png";
        }
        if (startsWith(header, 'G', 'I', 'F', '8')) {
            return "gif";
        }
        if (startsWith(header, 'B', 'M')) {
            return "bmp";
        }
        if (startsWith(header, 'R', 'I', 'F', 'F') && length >= 12) {
            String format = new String(header, 8, 4);
            if ("WEBP".equals(format)) {
                return "webp";
            }
            if ("WAVE".equals(format)) {
                return "wav";
            }
        }
        if (startsWith(header, 'I', 'D', '3') || startsWith(header, 0xFF, 0xFB)
                || startsWith(header, 0xFF, 0xF3) || startsWith(header, 0xFF, 0xF2)) {
            return "mp3";
        }
        if (startsWith(header, '#', '!', 'A', 'M', 'R')) {
            return "amr";
        }
        if (length >= 8 && "ftyp".equals(new String(header, 4, 4))) {
            return "mp4";
        }
        return "";
    }

    private static boolean startsWith(byte[] bytes, int... prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if ((bytes[i] & 0xFF) != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    public static class MediaFileType {

        private final String mimeType;

        MediaFileType(String mimeType) {
            this.mimeType = mimeType;
        }

        /**
         * Always "type/subtype"; FileService takes the part after "/" as the upload suffix.
         */
        public String getMimeType() {
            return mimeType;
        }
    }
}
