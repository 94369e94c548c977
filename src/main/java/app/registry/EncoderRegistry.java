/*
 * Looks up a Glide ResourceEncoder by data class. Entries are scanned in list order, and the first
 * whose dataType equals or is a supertype of the requested class wins. An entry for a broad type
 * therefore shadows any later entry for a subtype.
 */
package app.registry;

import com.bumptech.glide.load.ResourceEncoder;

import java.util.ArrayList;
import java.util.List;

public class EncoderRegistry {

    public final List<EncoderEntry<?>> entries = new ArrayList<>();

    public synchronized <Z> ResourceEncoder<Z> getEncoder(Class<Z> dataClass) {
        for (int i = 0, size = entries.size(); i < size; ++i) {
            EncoderEntry<?> entry = entries.get(i);
            if (entry.dataType.isAssignableFrom(dataClass)) {
                //noinspection unchecked
                return (ResourceEncoder<Z>) entry.encoder;
            }
        }
        // Null means no entry matched, and callers must handle it.
        return null;
    }

    public static final class EncoderEntry<T> {
        public final Class<T> dataType;
        public final ResourceEncoder<T> encoder;

        public EncoderEntry(Class<T> dataType, ResourceEncoder<T> encoder) {
            this.dataType = dataType;
            this.encoder = encoder;
        }
    }

}
