/*
 * Abstract contract for certificate chain checks, path creation and an availability flag; the
 * constructor's int argument is ignored.
 */
package app.compat;

import android.graphics.Path;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class CertCompatBase {
    public CertCompatBase(int unused) {
    }

    public abstract List<Certificate> verifyChain(List<Certificate> list, String str) throws SSLPeerUnverifiedException;

    public abstract Path createPath(float f, float f2, float f3, float f4);

    public abstract boolean isAvailable();
}
