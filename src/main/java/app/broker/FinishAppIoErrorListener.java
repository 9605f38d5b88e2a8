package app.broker;

import v2.k_2;

class FinishAppIoErrorListener implements k_2.c_2 {
    final PostLoginCallback callback;

    @Override
    public void a(k_2 alertDialogBuilder) {
        this.callback.fragment.activity.finishAffinity();
    }

    FinishAppIoErrorListener(PostLoginCallback postLoginCallback) {
        this.callback = postLoginCallback;
    }
}
