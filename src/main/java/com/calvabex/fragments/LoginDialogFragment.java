/*
 * A dialog that logs the user in or out with a username and password. onCreateDialog strips the
 * title and background. onCreateView inflates the layout, wires the buttons in setupUI, and lets
 * initLoginScreen choose between the logged-in Log Out form and the logged-out form, based on
 * configuration and stored prefs. Login runs on a background thread that checks the fields,
 * disables the form and calls LoginManager, which answers through onLoginResponseReceived. On
 * success it stores credentials and may close the dialog; on failure it re-enables the form and
 * shows a toast. The shared flag mIsLoggedIn decides whether the login button logs in or out.
 */
package com.calvabex.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ProductsTable;
import com.calvabex.loginmanager.LoginManager;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

public class LoginDialogFragment extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener, LoginManager.LoginResponseListener {
	public static final String TAG = "LOGIN_DIALOG_FRAGMENT";
	/**
	 * Optional; closeDialog skips it when it is null.
	 */
	private LoginStatusListener mLoginStatusListener;
	private View mParentView = null;
	/**
	 * Set when initLoginScreen finds a stored login or a login succeeds, and cleared by logout.
	 */
	private boolean mIsLoggedIn;

	public interface LoginStatusListener {
		void onLoginStatusChanged(boolean isSuccess);
	}

	public LoginDialogFragment() {
	}

	public void setLoginStatusListener(LoginStatusListener loginStatusListener) {
		mLoginStatusListener = loginStatusListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mParentView = inflater.inflate(R.layout.login, container, false);
		// Phones get a plain white background; other devices get a rounded white card.
		if (MFApp.isPhone()) {
			mParentView.setBackgroundColor(Color.WHITE);
		} else {
			mParentView.setBackgroundResource(R.drawable.bg_white_rounded_corners);
		}
		// Both setup steps look up views in mParentView, so they must run after inflation.
		setupUI();
		initLoginScreen();
		return mParentView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Only the back button or a successful login that asks to close dismisses the dialog;
		// touches outside it do not.
		dialog.setCanceledOnTouchOutside(false);
		//otherwise filled with black
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Panning moves the window so the focused field stays above the keyboard, instead of
		// resizing the layout.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		return dialog;
	}

	@Override
	public void onResume() {
		// Phones fill the screen in both directions; other devices use the fixed dialog dimension
		// resources.
		int width = WindowManager.LayoutParams.MATCH_PARENT;
		int height = width;
		if (!MFApp.isPhone()) {
			width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
			height = getResources().getDimensionPixelSize(R.dimen.dialogHeight);

		}
		getDialog().getWindow().setLayout(width, height);
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Applies the fixed dialog dimensions after every configuration change, whatever the
		// device type.
		int width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
		int height = getResources().getDimensionPixelSize(R.dimen.dialogHeight);
		getDialog().getWindow().setLayout(width, height);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reports the outcome before dismissing: the back button reports false, and a closing success
	 * reports true.
	 */
	private void closeDialog(boolean isLoggedIn) {
		if(mLoginStatusListener != null)
			mLoginStatusListener.onLoginStatusChanged(isLoggedIn);
		dismiss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			closeDialog(false);
		} else if (id == R.id.login) {
			// Without a connection the click does nothing, so this check also blocks logging out.
			if (!NetworkHelper.isNetworkConnected(getContext(), true)){
				return;
			}
			// Hides the keyboard using the password field's window token before the request
			// starts.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null) {
				imm.hideSoftInputFromWindow(mParentView.findViewById(R.id.password).getWindowToken(), 0);
			}
			login();
		} else if (id == R.id.forgotPassword) {
			WhizGoogleAnalytics.logEvent("Settings", "Selection", "Forgot Password");
			loadURL(AppConfig.getForgotPasswordUrl(),"Forgot Password");
		}
	}

	private void loadURL(String url, String title) {
		// A failure to open the URL is printed and ignored, and the dialog stays open.
		try {
			Utils.launchUrl(getActivity(), url, title, "Login");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setupUI() {
		// On phones the back control can be any view; on other devices it is a Button that also
		// gets a text color that contrasts with the app color.
		if(MFApp.isPhone()) {
			View btnBack = mParentView.findViewById(R.id.back);
			btnBack.setOnClickListener(this);
			UIUtils.setAppColor(btnBack);
		} else {
			Button btnBack = mParentView.findViewById(R.id.back);
			btnBack.setOnClickListener(this);
			UIUtils.setAppColor(btnBack);
			btnBack.setTextColor((UIUtils.isColorDark(AppConfig.getAppColorScheme())) ? Color.WHITE : Color.BLACK);
		}
		Button login = mParentView.findViewById(R.id.login);
		login.setOnClickListener(this);
		UIUtils.setAppColor(login);
		// White text on a dark app color, black text otherwise.
		login.setTextColor((UIUtils.isColorDark(AppConfig.getAppColorScheme())) ? Color.WHITE : Color.BLACK);
		// If initLoginScreen finds no forgot-password URL, it hides this view.
		mParentView.findViewById(R.id.forgotPassword).setOnClickListener(this);
	}

	public void initLoginScreen() {
		// When no login URL is configured, the "piano" login type falls back to the authentication
		// URL and "auth0" to the authorization URL; any other type keeps the empty value.
		String loginURL = AppConfig.getLoginUrl();
		if(TextUtils.isEmpty(loginURL) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano")){
			loginURL = AppConfig.getAuthenticationUrl();
		}else if(TextUtils.isEmpty(loginURL) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0")){
			loginURL = AppConfig.getAuthorizationUrl();
		}

		// With no login URL, or a free-content subscription, the method stops here: no editor
		// listener, no clear buttons, no prefilled username, and mIsLoggedIn stays unchanged.
		if (TextUtils.isEmpty(loginURL) || UserPrefs.isSubscribedToFreeContent()) {
			return;
		}

		EditText etPassword = mParentView.findViewById(R.id.password);
		// Stops the keyboard from taking the whole screen in landscape, so the dialog stays
		// visible.
		etPassword.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		// Only the password field gets the editor listener, so its done key submits the form.
		etPassword.setOnEditorActionListener(this);
		UIUtils.setEditTextClearButtonListener(etPassword);

		EditText etUserName = mParentView.findViewById(R.id.userName);
		etUserName.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		UIUtils.setEditTextClearButtonListener(etUserName);

		String forgotPasswordUrl = AppConfig.getForgotPasswordUrl();
		TextView forgotPassword = mParentView.findViewById(R.id.forgotPassword);
		if (TextUtils.isEmpty(forgotPasswordUrl)) {
			forgotPassword.setVisibility(View.GONE);
		} else {
			forgotPassword.setOnClickListener(this);
			UIUtils.setAppColor(forgotPassword);
		}

		Button login = mParentView.findViewById(R.id.login);
		if(UserPrefs.isLoggedIn()) {
			mIsLoggedIn = true;
			UserPrefs.getLoginName();
		}

		// When logged in, the button becomes Log Out and the credential and forgot-password views
		// are hidden; otherwise the stored username is filled in.
		if(mIsLoggedIn) {
			login.setText("Log Out");
			mParentView.findViewById(R.id.userNameLayout).setVisibility(View.GONE);
			mParentView.findViewById(R.id.forgotPassword).setVisibility(View.GONE);
		} else {
			String userName = UserPrefs.getLoginName();
			if(null != userName)
				etUserName.setText(userName);
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		try {
			// Both the done action and IME_NULL (a hardware Enter) submit; every action is
			// reported as consumed by returning true.
			if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(mParentView.findViewById(R.id.password).getWindowToken(), 0);
				}
				login();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void login() {
		// Logout runs right away on the calling thread; login runs on a new thread named "login".
		if(mIsLoggedIn) {
			logout();
		} else {
			new Thread("login") {
				@Override
				public void run() {
					try {
						// An empty username or password shows a toast through the activity and
						// returns before the form is disabled.
						String userName = ((EditText) mParentView.findViewById(R.id.userName)).getText().toString();
						if(userName == null || userName.length() == 0) {
							((MFFragmentActivity)getActivity()).showToastOnUiThread("Please enter username.");
							return;
						}
						String password = ((EditText) mParentView.findViewById(R.id.password)).getText().toString();
						if(password == null || password.length() == 0) {
							((MFFragmentActivity)getActivity()).showToastOnUiThread("Please enter password.");
							return;
						}
						// enableUI posts to the UI thread, so the form is locked and the busy icon
						// shown while the request runs.
						enableUI(false);

						// This fragment is passed as the listener, so the result arrives in
						// onLoginResponseReceived.
						LoginManager.login(getActivity(), userName, password, LoginDialogFragment.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

		}
	}

	private void logout() {
		try {
			// Clears the login flag and stored password; the login name is kept, so the next form
			// is prefilled.
			UserPrefs.setLoggedIn(false);
			UserPrefs.setPassword(null);

			WhizGoogleAnalytics.logEvent("Settings", "Selection", "Logout");
			FBAnalytics.setLoggedInProperty(false);

			((MFFragmentActivity)getActivity()).showToast("Logged out.");

			((Button) mParentView.findViewById(R.id.login)).setText(R.string.login);
			mParentView.findViewById(R.id.userNameLayout).setVisibility(View.VISIBLE);
			mParentView.findViewById(R.id.forgotPassword).setVisibility(View.VISIBLE);
			mIsLoggedIn = false;
			// Deletes every ProductsTable row last; any exception earlier in this sequence is
			// printed and the remaining steps are skipped.
			new ProductsTable().deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void enableTextView(TextView tv) {
		tv.setTextColor(Color.BLACK);
		tv.setEnabled(true);
		tv.setClickable(true);
	}

	@Override
	public void onLoginResponseReceived(boolean loginSuccess, final String errorMsg, boolean isSubscribedToPiano, final boolean needsToClose) {
		try {
			if(loginSuccess){
				// Prefs and credentials are saved only when changing from logged out to logged in,
				// with username and password read back from the form.
				if(!mIsLoggedIn) {
					mIsLoggedIn = true;
					UserPrefs.setLoggedIn(true);
					AnalyticsManager.setUserSubscriberStatus(1);

					String userName = ((EditText) mParentView.findViewById(R.id.userName)).getText().toString();
					String password = ((EditText) mParentView.findViewById(R.id.password)).getText().toString();
					UserPrefs.setLoginName(userName);
					FBAnalytics.setLoggedInProperty(true);
					UserPrefs.setPassword(password);
				}

				// If needsToClose is false the dialog stays open in the logged-in state.
				if(needsToClose) {
					closeDialog(true);
				}
				return;
			}
			// A failure while logged out re-enables the form and shows LoginManager's message, or
			// a default one when it is null.
			if(!mIsLoggedIn) {
				getActivity().runOnUiThread(() -> {
					enableUI(true);
					String message = errorMsg;
					if(message == null) {
						message = "Incorrect username/password. Please try again.";
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block re-enables the form on every failure, even if the earlier steps
			// threw.
			if(!loginSuccess) {
				enableUI(true);
			}
		}
	}

	public void enableUI(boolean enable) {
		// Each change is posted to the UI thread, so this can be called from the login thread. The
		// busy icon is shown while the form is disabled and made invisible, keeping its space,
		// when it is enabled; it is also brought to the front and tinted with the app color.
		getActivity().runOnUiThread(() -> {
			mParentView.findViewById(R.id.userName).setEnabled(enable);
			mParentView.findViewById(R.id.password).setEnabled(enable);
			mParentView.findViewById(R.id.login).setEnabled(enable);
			mParentView.findViewById(R.id.busyIcon).setVisibility(enable?View.INVISIBLE:View.VISIBLE);
			mParentView.findViewById(R.id.busyIcon).bringToFront();
			UIUtils.setAppColor(mParentView.findViewById(R.id.busyIcon));
		});
	}

}
