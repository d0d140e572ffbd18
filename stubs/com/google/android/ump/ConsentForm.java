// Stand-in for the User Messaging Platform (not served here; consent services are not rebuilt):
// no consent form is ever needed.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
