/*
 * Combines another Glide key with an int, so one source can be cached separately for each id. The
 * wrapped key and the int both feed the digest, the equality check and the hash.
 */
package app.cache.key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

public final class IntKeySignature implements Key {
    public final int keyId;
    public final Key signature;

    public IntKeySignature(int keyId, Key signature) {
        this.keyId = keyId;
        this.signature = signature;
    }

    /**
     * The wrapped key is digested first, then keyId as four big-endian bytes (7 gives 00 00 00
     * 07). Changing this order changes every stored disk key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        this.signature.updateDiskCacheKey(messageDigest);
        messageDigest.update(ByteBuffer.allocate(4).putInt(this.keyId).array());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IntKeySignature)) {
            return false;
        }
        IntKeySignature other = (IntKeySignature) o;
        return this.keyId == other.keyId && this.signature.equals(other.signature);
    }

    @Override
    public int hashCode() {
        return Util.hashCode(this.signature, this.keyId);
    }
}
