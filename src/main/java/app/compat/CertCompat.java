/*
 * Provides a lazily created, process-wide CertCompat whose availability check is forwarded to a
 * CertCompatDefault delegate. Its chain and path methods throw UnsupportedOperationException
 * instead of doing work.
 */
package app.compat;

import android.graphics.Path;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public class CertCompat extends CertCompatBase {
    public static volatile CertCompat instance;
    public CertCompatBase delegate = new CertCompatDefault();

    public CertCompat() {
        super(0);
    }

    /**
     * This is double-checked locking. The volatile field lets the unsynchronized fast path see a
     * fully built instance, and the second null check inside the lock stops two threads from each
     * creating one.
     */
    public static CertCompat getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (CertCompat.class) {
            if (instance == null) {
                instance = new CertCompat();
            }
        }
        return instance;
    }

    @Override
    public List<Certificate> verifyChain(List<Certificate> list, String str) throws SSLPeerUnverifiedException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Path createPath(float f, float f2, float f3, float f4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAvailable() {
        return this.delegate.isAvailable();
    }
}
