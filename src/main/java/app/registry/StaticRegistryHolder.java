/*
 * Holds one shared LoadPath, built at class load from Object types with a single DecodePath that
 * has no decoders and a UnitTranscoder. It also holds an ArrayMap from Glide MultiClassKey to
 * LoadPath and an atomically replaceable current key.
 */
package app.registry;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class StaticRegistryHolder {

    public static final LoadPath<?, ?, ?> defaultEntry;

    static {
        defaultEntry = new LoadPath<>(Object.class, Object.class, Object.class,
                Collections.singletonList(new DecodePath<>(Object.class, Object.class, Object.class,
                        Collections.emptyList(), new UnitTranscoder<>(), null)), null
        );
    }

    public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> entries = new ArrayMap<>();
    /**
     * Can be read and swapped without locking the map.
     */
    public final AtomicReference<MultiClassKey> currentKey = new AtomicReference<>();

}
