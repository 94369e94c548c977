package app.cache.key;

import java.security.MessageDigest;

import cachekey.CacheKey;

/**
 * The shared instance adds nothing to the digest. With no equals override, equality is identity.
 */
public final class EmptySignature implements CacheKey {
    public static final EmptySignature instance = new EmptySignature();

    @Override
    public void updateDigest(MessageDigest messageDigest) {
    }

    public String toString() {
        return "EmptySignature";
    }
}
