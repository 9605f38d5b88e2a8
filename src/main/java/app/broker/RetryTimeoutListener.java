package app.broker;

import v2.k_2;

class RetryTimeoutListener implements k_2.c_2 {
    final PostLoginCallback callback;
    final k_2 dialog;

    @Override
    public void a(k_2 alertDialogBuilder) {
        PostLoginCallback postLoginCallback = callback;
        this.callback.fragment.loadDashboardData(postLoginCallback.target);
        this.dialog.f();
    }

    RetryTimeoutListener(PostLoginCallback postLoginCallback, k_2 alertDialogBuilder) {
        this.callback = postLoginCallback;
        this.dialog = alertDialogBuilder;
    }
}
