/*
 * Base for settings screens that show a served page in a WebView, with subclasses supplying only a
 * tablet URL and a phone URL. onCreateView picks one of them by CompatibilityUtil.isTablet,
 * appends the locale and loads it with JavaScript on. A loading dialog covers each page load. Page
 * alerts and confirms appear as native dialogs whose buttons resolve the script's result. On
 * resume, a lost connection replaces the screen with a Preview fragment on tablets and hides the
 * content pane on phones.
 */
package jp.belviren.ministationair;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.belviren.dialog.LoadingDialog;
import jp.belviren.manager.WifiDasConnectionManager;
import jp.belviren.util.CompatibilityUtil;
import jp.belviren.util.FragmentUtil;

public abstract class SettingsPageFragment extends WifiDasFragment {
	private View v;
	protected WebView page;

	public SettingsPageFragment() {
		super();
	}

	public SettingsPageFragment(View content) {
		super(content);
	}

	/**
	 * The returned URL gets "?" plus Env.Locale_Language appended, so URL U with locale L loads as
	 * U?L. It is therefore expected to carry no query string of its own.
	 */
	protected abstract String getUrlForPad();

	protected abstract String getUrlForPhone();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.settings_page, container, false);

		page = (WebView) v.findViewById(R.id.page);
		page.getSettings().setJavaScriptEnabled(true);

		page.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		page.getSettings().setLightTouchEnabled(true);

		page.requestFocus(View.FOCUS_DOWN);
		page.setWebViewClient(new WebViewClient() {
			// One loading dialog exists per WebViewClient. It is shown on each page start and
			// dismissed on each finish, so later navigations inside the page reuse it.
			LoadingDialog loadingDialog = LoadingDialog.createDialog(context,
					false);

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingDialog.show();
			}
		});

		page.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(final WebView view, final String url,
					final String message, final JsResult result) {

				// The system-page title is used only when the page URL contains the tablet or
				// phone system settings URL as a substring; every other page gets an empty title.
				String title = "";
				if (url.indexOf(Env.Settings_System_Pad) != -1 || url.indexOf(Env.Settings_System_Phone) != -1) {
					title = getString(R.string.alert_system_page_alert_title);
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(title);
				builder.setMessage(message);

				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// confirm releases the page script, which stays blocked in alert()
								// until the result is resolved.
								result.confirm();
							}
						});

				// Not cancelable, so Back cannot close the dialog without confirm or cancel having
				// been called on the result.
				builder.setCancelable(false);
				builder.create();
				builder.show();
				// Returning true tells the WebView that the app shows the dialog itself instead of
				// the default one.
				return true;
			}

			@Override
			public boolean onJsConfirm(final WebView view, final String url,
					final String message, final JsResult result) {

				String title = "";
				if (url.indexOf(Env.Settings_System_Pad) != -1 || url.indexOf(Env.Settings_System_Phone) != -1) {
					title = getString(R.string.alert_system_page_alert_title);
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(title);
				builder.setMessage(message);

				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});

				builder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// cancel makes the page's confirm() call return false, while OK
								// makes it return true.
								result.cancel();
							}
						});

				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

		});

		// Tablets also get the 40/30 pixel body padding used by the settings list.
		if (CompatibilityUtil.isTablet()) {
			v.findViewById(R.id.settings_body).setPadding(40,
					30, 40, 30);
			page.loadUrl(getUrlForPad() + "?" + Env.Locale_Language);
		} else {
			WifiDasApp.d("Load Page:" + getUrlForPhone());
			page.loadUrl(getUrlForPhone() + "?" + Env.Locale_Language);
		}

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Runs on every resume. When disconnected the page is not reloaded; instead the screen is
		// left for Preview on tablets, or the content pane is hidden on phones.
		if (!WifiDasConnectionManager.instance().isConnect()) {
			if (CompatibilityUtil.isTablet()) {
				Preview preview = new Preview(getActivity().findViewById(
						R.id.content));
				FragmentUtil.replaceFragment(preview,
						getActivity().getSupportFragmentManager());
			} else {
				((Main) getActivity()).hideContentForPhone();
			}
		}

		super.onResume();
	}
}
