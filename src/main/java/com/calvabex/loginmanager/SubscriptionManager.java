package com.calvabex.loginmanager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.calvabex.fragments.LoginDialogFragment;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;

import java.util.Observable;

/**
 * Checks that the user may open subscriber content.
 */
public class SubscriptionManager {
    private static SubscriptionManager subscriptionManager;

    public static SubscriptionManager getInstance() {
        if (subscriptionManager == null) {
            subscriptionManager = new SubscriptionManager();
        }
        return subscriptionManager;
    }

    /**
     * The returned Observable gives its observers one Boolean, always later on the main thread, so
     * observers added right after this call get it: true when the paper has no login URL or the
     * user is logged in; otherwise the login dialog is shown and its result is given.
     */
    public Observable validateSubscription(Activity activity, SectionHandler.NewsSection section) {
        ResultObservable result = new ResultObservable();
        Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(LoginManager.getLoginUrl()) || UserPrefs.isLoggedIn()) {
            handler.post(() -> result.setResult(true));
        } else {
            LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
            loginDialogFragment.setLoginStatusListener(isSuccess -> handler.post(() -> result.setResult(isSuccess)));
            loginDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), LoginDialogFragment.TAG);
        }
        return result;
    }

    private static class ResultObservable extends Observable {
        void setResult(boolean isValid) {
            setChanged();
            notifyObservers(isValid);
        }
    }
}
