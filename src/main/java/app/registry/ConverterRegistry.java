/*
 * Keeps Glide ResourceDecoder entries in named buckets and answers which result classes can be
 * produced from a source class. keys records bucket names in first-use order, which is the order
 * findConverters searches. entriesByKey holds each bucket's list. Both methods lock the registry,
 * but getOrCreateConverters returns the live stored list, so callers add to it directly.
 */
package app.registry;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConverterRegistry {

    public final List<String> keys = new ArrayList<>();
    public final Map<String, List<ConverterEntry<?, ?>>> entriesByKey = new HashMap<>();

    /**
     * Repeat calls with the same key return the same list and do not duplicate the key.
     */
    public final synchronized List<ConverterEntry<?, ?>> getOrCreateConverters(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }
        List<ConverterEntry<?, ?>> converters = entriesByKey.get(key);
        if (converters == null) {
            converters = new ArrayList<>();
            entriesByKey.put(key, converters);
        }
        return converters;
    }

    public synchronized <T, R> List<Class<R>> findConverters(Class<T> source, Class<R> result) {
        List<Class<R>> re = new ArrayList<>();

        // Keys with no stored list are skipped.
        for (String key : keys) {
            List<ConverterEntry<?, ?>> converters = entriesByKey.get(key);
            if (converters == null) {
                continue;
            }
            for (ConverterEntry<?, ?> converter : converters) {
                // noinspection unchecked
                ConverterEntry<T, R> converterEntry = (ConverterEntry<T, R>) converter;
                // Each target class is listed once, even if several buckets or entries yield it.
                if (converterEntry.accepts(source, result) && !re.contains(converterEntry.targetType)) {
                    re.add(converterEntry.targetType);
                }
            }
        }

        return re;
    }

    public static class ConverterEntry<T, R> {

        public final Class<T> sourceType;
        public final Class<R> targetType;
        public final ResourceDecoder<T, R> converter;

        public ConverterEntry(Class<T> sourceType, Class<R> targetType, ResourceDecoder<T, R> converter) {
            this.sourceType = sourceType;
            this.targetType = targetType;
            this.converter = converter;
        }

        /**
         * Example: an entry from Object to Bitmap accepts source InputStream with result Object,
         * since Object is a supertype of InputStream and Bitmap fits Object.
         */
        public boolean accepts(Class<?> sourceType, Class<?> targetType) {
            return this.sourceType.isAssignableFrom(sourceType) && targetType.isAssignableFrom(this.targetType);
        }
    }

}
