package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dmax.dialog.SpotsDialog;

public class FragWeb extends Fragment {

    private final String TAG = this.getClass().getSimpleName();
    private Context context;
    private static final String ARG_Link = "link";
    private SpotsDialog spotsDialog;
    /**
     * Set by init or from the arguments; onCreate overwrites an init value when arguments exist,
     * and onCreateView may add a scheme to it.
     */
    private String mLink;

    public FragWeb() {
    }

    public static FragWeb newInstance(String link) {
        FragWeb fragment = new FragWeb();
        Bundle args = new Bundle();
        args.putString(ARG_Link, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stores a link directly; it takes effect only if called before onCreateView, and arguments
     * read in onCreate replace it.
     */
    public void init(String link) {
        this.mLink = link;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mLink = getArguments().getString(ARG_Link);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_hidden, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        context = view.getContext();
        spotsDialog = new SpotsDialog(context, R.style.CustomProgressDialog);
        // Without a link the WebView is left unconfigured and blank.
        if (mLink != null) {
            WebView wvPaginaWeb = (WebView) view.findViewById(R.id.wvPaginaWeb);
            wvPaginaWeb.getSettings().setJavaScriptEnabled(true);
            wvPaginaWeb.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays available while the on-screen zoom buttons are hidden.
            wvPaginaWeb.getSettings().setDisplayZoomControls(false);
            wvPaginaWeb.getSettings().setSupportZoom(true);

            wvPaginaWeb.setWebViewClient(new SwAWebClient());
            wvPaginaWeb.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // Each progress value below 100 shows the dialog (showing an already visible
                    // dialog keeps it open) and 100 closes it; a page that never reaches 100
                    // leaves it open until onDestroyView.
                    if (newProgress == 100) {
                        spotsDialog.dismiss();
                    } else {
                        spotsDialog.show();
                    }

                }
            });
            if (mLink.startsWith("www")) {
                mLink = "http://" + mLink;
            }
            wvPaginaWeb.loadUrl(mLink);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page still loading leaves the dialog shown.
        spotsDialog.dismiss();
    }

    /**
     * Keeps navigation inside this WebView instead of handing it to another app.
     */
    private class SwAWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each clicked link in the same view and returns true so the system does not
            // open it elsewhere.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
