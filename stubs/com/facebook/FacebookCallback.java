// Stand-in for Facebook: the listener a Facebook flow (login, share) reports its outcome to.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
