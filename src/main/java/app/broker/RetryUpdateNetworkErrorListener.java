package app.broker;

import v2.k_2;

class RetryUpdateNetworkErrorListener implements k_2.c_2 {
    final ProfileUpdateCallback callback;
    final k_2 dialog;

    @Override
    public void a(k_2 alertDialogBuilder) {
        ProfileUpdateCallback profileUpdateCallback = callback;
        this.callback.fragment.sendVerificationEmail(profileUpdateCallback.email, profileUpdateCallback.emailField);
        this.dialog.f();
    }

    RetryUpdateNetworkErrorListener(ProfileUpdateCallback profileUpdateCallback, k_2 alertDialogBuilder) {
        this.callback = profileUpdateCallback;
        this.dialog = alertDialogBuilder;
    }
}
