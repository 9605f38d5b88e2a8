package app.broker;

import v2.k_2;

class FinishAppUpdateIoListener implements k_2.c_2 {
    final ProfileUpdateCallback callback;

    @Override
    public void a(k_2 alertDialogBuilder) {
        this.callback.fragment.activity.finishAffinity();
    }

    FinishAppUpdateIoListener(ProfileUpdateCallback profileUpdateCallback) {
        this.callback = profileUpdateCallback;
    }
}
