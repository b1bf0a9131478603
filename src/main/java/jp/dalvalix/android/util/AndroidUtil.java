/*
 * Static helpers that map between MIME types and file extensions through the platform MimeTypeMap,
 * with fallbacks for the 3GPP video types when the map has no entry. A further helper reports an
 * emulator from an SDK level and an Android ID.
 */
package jp.dalvalix.android.util;

import android.os.Build;
import android.webkit.MimeTypeMap;

/**
 * AndroidUtilなクラス
 *
 */
public class AndroidUtil {

    /**
     * MimeType文字列から拡張子文字列を取得します. <br />
     *
     * @param mimeType
     * @return Extension
     */
    public static final String getExtension(String mimeType) {
        String type = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                mimeType);
        // Fallback for types the platform map does not know: for example video/3gpp2 gives 3g2,
        // and any other unknown type gives an empty string rather than null.
        if (type == null) {
            if (mimeType.equals("video/3gpp")) {
                type = "3gp";
            } else if (mimeType.equals("video/3gpp2")) {
                type = "3g2";
            } else {
                type = "";
            }
        }
        return type;
    }

    /**
     * FileNameからMimeTypeを取得します.
     *
     * @param fileName
     * @return MIME_TYPE
     */
    public static final String getMimeType(String fileName) {
        String MIME_TYPE = null;
        // Names without a dot get the generic binary type.
        if (fileName.indexOf('.') < 0) {
            MIME_TYPE = "application/octet-stream";
        } else {
            // Only the text after the last dot counts, in lower case; for example clip.backup.3GPP
            // gives 3gpp, which falls back to video/3gpp when the map has no entry, and a trailing
            // dot gives an empty extension.
            String extension = fileName.substring(
                    fileName.lastIndexOf('.') + 1, fileName.length())
                    .toLowerCase();
            MIME_TYPE = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension);
            if (MIME_TYPE == null) {
                if (extension.equals("3gp") || extension.equals("3gpp")) {
                    MIME_TYPE = "video/3gpp";
                } else if (extension.equals("3g2")) {
                    MIME_TYPE = "video/3gpp2";
                } else {
                    MIME_TYPE = "application/octet-stream";
                }
            }
        }
        return MIME_TYPE;
    }

    /**
     * エミュレータか判別するときに使用.
     *
     * @param sdkVersion
     * @param androidId
     * @return エミュレータと判別された場合true
     */
    public static boolean isEmulator(int sdkVersion, String androidId) {
        boolean result = false;
        // A null ID counts as an emulator.
        if( androidId == null ) {
            result = true;
        } else if (sdkVersion == Build.VERSION_CODES.FROYO && androidId.equals("9774d56d682e549c")){
            result = true;
        } else if (sdkVersion == Build.VERSION_CODES.GINGERBREAD && androidId.equals("c77cf6d661a8080e")){
            result = true;
        } else if (sdkVersion == Build.VERSION_CODES.GINGERBREAD_MR1 && androidId.equals("8432796b7be7bd7c")){
            result = true;
        } else if (sdkVersion == Build.VERSION_CODES.HONEYCOMB && androidId.equals("de36860dc021280e")){
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
