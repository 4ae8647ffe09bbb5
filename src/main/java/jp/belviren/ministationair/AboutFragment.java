/*
 * Shows the About screen: a title with the app's version, and a WebView that loads a bundled HTML
 * help page from the assets. onCreateView does all the work in one pass. It inflates the layout
 * and reads the version from the package manager. It then sets up zoom and JavaScript on the
 * WebView and attaches a client that shows a loading dialog while a page loads. Last, it picks the
 * asset page for Env.Locale_Language, falling back to English when that page is missing.
 */
package jp.belviren.ministationair;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import jp.belviren.dialog.LoadingDialog;
import jp.belviren.util.CompatibilityUtil;

public class AboutFragment extends WifiDasFragment {
    private TextView aboutTitle;
    /**
     * Public so code outside the fragment can reach the WebView; it stays null until onCreateView
     * has run.
     */
    public WebView aboutContent;
    private Button aboutExit;

    private View rootView;

    public AboutFragment() {
        super();
    }

    public AboutFragment(View root) {
        super(root);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.about, container, false);

        aboutTitle = (TextView) rootView.findViewById(R.id.about_title);
        aboutContent = (WebView) rootView.findViewById(R.id.about_content);
        aboutExit = (Button) rootView.findViewById(R.id.about_exit);

        // Both stay empty if the package lookup throws, so the title then reads only the prefix
        // with nothing after it.
        String version = "";
        String versionCode = "";
        try {
            PackageInfo pinfo = WifiDasApp.instance().getPackageManager().getPackageInfo(
                    WifiDasApp.instance().getPackageName(), 0);
            version = pinfo.versionName;
            versionCode = String.valueOf(pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            WifiDasApp.printStackTrace(e);
        }
        aboutTitle.setText("MiniStation Air Ver " + version);

        // The version code is added, after four spaces, only while Env.debug is true.
        if (Env.debug) {
            aboutTitle.append("    Version Code: " + versionCode);
        }


        aboutTitle.setVisibility(View.VISIBLE);
        // On tablets the exit button is removed from the layout entirely, not just hidden.
        if (CompatibilityUtil.isTablet()) {
            aboutExit.setVisibility(View.GONE);
        }
        aboutContent.setVisibility(View.VISIBLE);
        aboutContent.getSettings().setSupportZoom(true);
        aboutContent.getSettings().setBuiltInZoomControls(true);
        aboutContent.getSettings().setJavaScriptEnabled(true);
        aboutContent.setWebViewClient(new WebViewClient() {

            // One dialog per client, created along with the client; onPageStarted shows it and
            // onPageFinished dismisses it, so each page load pairs one show with one dismiss.
            LoadingDialog loadingDialog = LoadingDialog.createDialog(context, false);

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

        aboutContent.setWebChromeClient(new WebChromeClient() {
            // Do nothing
        });

        aboutContent.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        AssetManager am = rootView.getContext().getAssets();
        try {
            // Opening and at once closing the stream only probes whether the asset exists. For
            // Locale_Language "ja" it checks ja/index.html; if that throws IOException, the catch
            // loads en/index.html instead.
            am.open(Env.Locale_Language + "/index.html").close();
            // local language Help File in assets
            aboutContent.loadUrl("file:///android_asset/" + Env.Locale_Language + "/index.html");
        } catch (IOException e) {
            // English
            WifiDasApp.d("No " + Env.Locale_Language + " Help File, show English File");
            aboutContent.loadUrl("file:///android_asset/en/index.html");
        }

        return rootView;
    }

}
