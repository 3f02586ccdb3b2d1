/*
 * Pairs a view with a session object whose type depends on the constructor. One constructor stores
 * a value built by r2.l_2.t and read as an InputMethodManager; the other stores a
 * ContentCaptureSession used to build virtual autofill ids.
 */
package app.device;

import android.os.Build;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.k0;

import java.util.Objects;

public final class ViewAutofillSupport {
    public final Object session;
    public final View view;

    public ViewAutofillSupport(View view) {
        this.view = view;
        k0 managerFactory = new k0(7, this);
        this.session = r2.l_2.t(x7.e_2.NONE, managerFactory);
    }

    public InputMethodManager getInputMethodManager() {
        return (InputMethodManager) ((x7.d_2) this.session).getValue();
    }

    public AutofillId getAutofillId(long virtualId) {
        // Below API level 29 null is returned. At 29 or above this needs the ContentCaptureSession
        // constructor, otherwise the cast throws.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentCaptureSession captureSession = (ContentCaptureSession) this.session;
            a2.b_2 compatId = j9.l_2.I(this.view);
            // A null result from j9.l_2.I throws NullPointerException here.
            Objects.requireNonNull(compatId);
            return a2.e_2.a(captureSession, (AutofillId) compatId.a, virtualId);
        }
        return null;
    }

    public ViewAutofillSupport(ContentCaptureSession session, View view) {
        this.session = session;
        this.view = view;
    }
}
