/*
 * Stand-in for a ShareSDK platform (a social network account). authorize() binds the account,
 * or fails when the phone has no network, and removeAccount() unbinds it, which is what
 * isValid() reports; share() checks the account and the picture. Results reach the listener
 * later on the main thread, as the SDK's do.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		public String text;
		public String imagePath;
	}

	private final SharedPreferences accounts;
	private final ConnectivityManager network;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		accounts = context.getSharedPreferences("ShareSDK", 0);
		network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	public boolean isValid() {
		return accounts.getBoolean(getName(), false);
	}

	/** Single sign-on through the network's own app; there is none here, so nothing changes. */
	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void authorize() {
		NetworkInfo net = network.getActiveNetworkInfo();
		report(ACTION_AUTHORIZING, net != null && net.isConnected() ? null
				: new java.io.IOException(getName() + ": no network"));
	}

	public void removeAccount() {
		accounts.edit().remove(getName()).commit();
	}

	public void share(ShareParams sp) {
		Throwable error = null;
		if (!isValid()) {
			error = new IllegalStateException(getName() + ": no account bound");
		} else if (sp.imagePath != null && !new File(sp.imagePath).canRead()) {
			error = new FileNotFoundException(sp.imagePath);
		} else if (sp.imagePath == null && sp.text == null) {
			error = new IllegalArgumentException("nothing to share");
		}
		report(ACTION_SHARE, error);
	}

	private void report(final int action, final Throwable error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (action == ACTION_AUTHORIZING && error == null) {
					accounts.edit().putBoolean(getName(), true).commit();
				}
				PlatformActionListener l = listener;
				if (l == null) {
					return;
				}
				if (error == null) {
					l.onComplete(Platform.this, action, new HashMap<String, Object>());
				} else {
					l.onError(Platform.this, action, error);
				}
			}
		});
	}
}
