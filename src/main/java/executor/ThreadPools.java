package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one background pool (event logging, saving card images).
 */
public class ThreadPools {
    /**
     * A cached pool makes threads on demand with no upper bound and reuses idle ones.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
}
