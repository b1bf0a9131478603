/*
 * Static string helpers: URL decoding as UTF-8, a null-safe emptiness check, and a lowercase hex
 * MD5 digest; decoding and hashing return an empty string when the charset or algorithm is
 * unavailable.
 */
package jp.co.mirevel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class StringUtils
{
    static final String decodeUrl(String src)
    {
        String decodeUrl = "";
        try
        {
            // URLDecoder can still throw IllegalArgumentException on malformed escapes; only the
            // encoding exception is caught.
            decodeUrl = URLDecoder.decode(src, "utf-8");
        }
        catch (UnsupportedEncodingException uee)
        {
        }
        return decodeUrl;
    }

    static final boolean isNotEmpty(CharSequence str)
    {
        return (str != null) && (str.length() > 0);
    }

    static final String md5(String src)
    {
        String md5 = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md.update(src.getBytes());
            byte[] bytes = md.digest();
            StringBuffer sb = new StringBuffer(2 * bytes.length);
            for (int i = 0; i < bytes.length; i++)
            {
                // Masking turns a signed byte such as -1 into 255; a value below 16, such as 10,
                // gives the single digit a, so the leading 0 keeps two characters per byte, 32 for
                // MD5.
                int b = bytes[i] & 0xFF;
                if (b < 0x10)
                {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(b));
            }
            md5 = sb.toString();
        }
        catch (NoSuchAlgorithmException nsae)
        {
        }
        return md5;
    }
}
