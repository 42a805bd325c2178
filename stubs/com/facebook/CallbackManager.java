package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager: hands an activity result of the Facebook app
 * (FacebookActivity) to the callback registered for its request code.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    interface Result<RESULT> {
        RESULT from(Intent data);
    }

    class Impl implements CallbackManager {
        private final Map<Integer, Callback> callbacks = new HashMap<>();

        private interface Callback {
            void onActivityResult(int resultCode, Intent data);
        }

        /** A result other than RESULT_OK is a cancel; an "error" extra is an error. */
        public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, Result<RESULT> result) {
            callbacks.put(requestCode, (resultCode, data) -> {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(result.from(data));
                }
            });
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            }
            return callback != null;
        }
    }
}
