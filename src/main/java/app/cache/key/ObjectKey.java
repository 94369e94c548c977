/*
 * Wraps any non-null object as a Glide key whose equality and hash follow the object's own, while
 * the disk digest uses the object's string form.
 */
package app.cache.key;

import java.security.MessageDigest;
import java.util.Objects;

import com.bumptech.glide.load.Key;

public final class ObjectKey implements Key {
    public final Object value;

    public ObjectKey(Object value) {
        Objects.requireNonNull(value, "Argument must not be null");
        this.value = value;
    }

    /**
     * Only toString reaches the digest, so values that must be cached apart must print
     * differently.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(this.value.toString().getBytes(Key.CHARSET));
    }

    public boolean equals(Object object) {
        if (object instanceof ObjectKey) {
            return this.value.equals(((ObjectKey) object).value);
        }
        return false;
    }

    public int hashCode() {
        return this.value.hashCode();
    }

    public String toString() {
        return "ObjectKey{object=" + this.value + '}';
    }
}
