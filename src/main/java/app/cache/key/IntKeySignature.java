package app.cache.key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import cachekey.CacheKey;
import hashing.HashUtil;

public final class IntKeySignature implements CacheKey {
    public final int keyId;
    public final CacheKey signature;

    public IntKeySignature(int i, CacheKey signature) {
        this.keyId = i;
        this.signature = signature;
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        this.signature.updateDigest(messageDigest);
        messageDigest.update(ByteBuffer.allocate(4).putInt(this.keyId).array());
    }

    @Override
    public boolean equals(Object o) {
        boolean z = false;
        if (!(o instanceof IntKeySignature)) {
            return false;
        }
        IntKeySignature intIntKeySignature = (IntKeySignature) o;
        // signature must be non-null, because equals, hashCode and updateDigest all dereference
        // it.
        if (this.keyId == intIntKeySignature.keyId && this.signature.equals(intIntKeySignature.signature)) {
            z = true;
        }
        return z;
    }

    @Override
    public int hashCode() {
        return HashUtil.hash(this.signature, this.keyId);
    }
}
