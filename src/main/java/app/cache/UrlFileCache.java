package app.cache;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.ActivityStackManager;

/**
 * Where a downloaded URL is kept: one file per URL in the app's cache folder "url", named by
 * the MD5 of the URL.
 */
public final class UrlFileCache {

    private UrlFileCache() {
    }

    public static String getFilePath(String url) {
        File dir = new File(ActivityStackManager.getInstance().getContext().getCacheDir(), "url");
        return new File(dir, md5(url)).getAbsolutePath();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
