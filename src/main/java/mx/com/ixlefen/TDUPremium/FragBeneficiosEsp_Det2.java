/*
 * Shows the detail of one special benefit that is passed in through the fragment arguments.
 * newInstance stores the benefit in the arguments Bundle, onCreate reads it back, and
 * onViewCreated builds the screen from it. The screen has a two-page pager with the detail image
 * and the terms, a circle indicator that toggles between the pages, a branches button that opens
 * one of two screens depending on the benefit type, and a coupon button. The coupon button opens a
 * dialog that validates an email and posts it with the benefit id. intPositionPage and strMailSel
 * are shared between the listeners and the methods they call.
 */
package mx.com.ixlefen.TDUPremium;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.MapsInitializer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragBeneficiosEsp_Det2 extends Fragment {
    private final String TAG = this.getClass().getSimpleName();

    ViewPager mViewPager;
    private Context context;
    private ConfigPreferencias pref;

    /**
     * Index of the page last reported by the indicator's listener. The indicator's click handler
     * reads it to pick the other page.
     */
    Integer intPositionPage = 0;
    /**
     * Email accepted by the dialog. It is set just before Post runs, and Post reads it.
     */
    String strMailSel = "";

    private catBeneficioEspecial beneficioEspecial;
    private Button btnSucursales, btnObtenerCupon;
    private TextView txtTituloDescuento;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private static final String ARG_BENEFICIOESPECIAL = "beneficioEspecial";

    /**
     * The benefit goes into the arguments Bundle as a Serializable, and onCreate reads it from
     * there under the same key.
     */
    public static FragBeneficiosEsp_Det2 newInstance(catBeneficioEspecial beneficioEspecial) {
        FragBeneficiosEsp_Det2 f = new FragBeneficiosEsp_Det2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BENEFICIOESPECIAL, beneficioEspecial);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Without arguments the benefit stays null, and onViewCreated reads it unconditionally, so
        // this fragment is expected to be built through newInstance.
        if (getArguments() != null) {
            beneficioEspecial = (catBeneficioEspecial) getArguments().getSerializable(ARG_BENEFICIOESPECIAL);
        }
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detalle_beneficiosesp3, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        context = view.getContext();
        pref = new ConfigPreferencias(context);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));

        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);

        // Tapping the indicator toggles between the two pages
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle assumes exactly two pages, matching getCount.
                if (intPositionPage == 0)
                    mViewPager.setCurrentItem(1);
                else
                    mViewPager.setCurrentItem(0);
            }
        });

        // The page listener is set on the indicator, not on the pager, so the indicator is the
        // component that keeps intPositionPage up to date.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the index of the leftmost visible page, so
                // intPositionPage can change before a page is selected.
                intPositionPage = position;
            }

            @Override
            public void onPageSelected(int position) {
                intPositionPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnSucursales = (Button) view.findViewById(R.id.btnSucursales);
        btnObtenerCupon = (Button) view.findViewById(R.id.btnObtenerCupon);

        btnSucursales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment;
                // Benefit type 1 opens FragDetalleComercio_Sucursales with just the merchant. Any
                // other type opens FragBeneficioEsp_Sucursal with the merchant and the title. Both
                // transactions replace the same container and are added to the back stack, so Back
                // returns to this screen.
                if (beneficioEspecial.getComercioBeneficio().getIdTipoBeneficio() == 1) {
                    fragment = FragDetalleComercio_Sucursales.newInstance(beneficioEspecial.getComercioBeneficio());
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.relativelayout_for_fragment, fragment)
                            .addToBackStack(null)
                            .commit();
                } else {
                    fragment = FragBeneficioEsp_Sucursal.newInstance(beneficioEspecial.getComercioBeneficio(), beneficioEspecial.getTitulo());
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.relativelayout_for_fragment, fragment)
                            .addToBackStack(null)
                            .commit();
                }

            }
        });

        // The coupon button is shown and wired only when SendEmail is true. Otherwise it is hidden
        // and has no listener.
        if (beneficioEspecial.getSendEmail()) {
            btnObtenerCupon.setVisibility(View.VISIBLE);
            btnObtenerCupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abrirDialog();
                }
            });
        }
        else {
            btnObtenerCupon.setVisibility(View.GONE);
        }

        txtTituloDescuento = (TextView)view.findViewById(R.id.txtTituloDescuento);
        txtTituloDescuento.setText(beneficioEspecial.getTitulo());
        txtTituloDescuento.setTypeface(FontManager.getFont(FontManager.MEDIUM, getContext()));

        // Initializes the Google Maps SDK with the hosting activity.
        MapsInitializer.initialize(getActivity());
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // The terms text is built on every getItem call, but only page 1 uses it.
            String terminos = beneficioEspecial.getComercioBeneficio().displayTerminos();

            switch (position){
                case 0:
                    // Page 0 shows only the detail image. A null path is passed on as an empty
                    // string. The default case repeats page 0.
                    return FragViewPager.newInstance(1, "", beneficioEspecial.getImgDetail().getPathImagen()!=null?beneficioEspecial.getImgDetail().getPathImagen():"");
                case 1:
                    // Page 1 shows the merchant's terms text together with the terms image.
                    return FragViewPager2.newInstance(2, terminos, beneficioEspecial.getImgTerms().getPathImagen()!=null?beneficioEspecial.getImgTerms().getPathImagen():"");
                default:
                    return FragViewPager.newInstance(1, "", beneficioEspecial.getImgDetail().getPathImagen()!=null?beneficioEspecial.getImgDetail().getPathImagen():"");
            }
        }
    }

    public void abrirDialog() {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // The window background is transparent, with alpha set to 100 out of 255.
        colorDrawable.setAlpha(100);
        window.setBackgroundDrawable(colorDrawable);

        dialog.setContentView(R.layout.diag_enviarcupon);
        final EditText txtMail = (EditText)dialog.findViewById(R.id.txtEditMail);
        Button btnEnviarCup = (Button) dialog.findViewById(R.id.btnEnviarCup);

        btnEnviarCup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed input is validated. If it is valid, it is stored and posted. If not,
                // a toast echoes the rejected text. The dialog is dismissed in both cases, so
                // correcting an invalid address means opening the dialog again.
                if(isValidEmail(txtMail.getText().toString().trim())) {
                    strMailSel = txtMail.getText().toString().trim();
                    Post();
                } else {
                    Toast.makeText(context,"No es un mail v\u00e1lido: '"+txtMail.getText().toString().trim()+"'",Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Empty or null input returns false without running the pattern. Anything else must match
     * Android's Patterns.EMAIL_ADDRESS.
     */
    private Boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Posts the benefit id and the chosen email to the sendEmailPublicacion endpoint through a new
     * request queue.
     */
    private void Post() {
        String URL = pref.getURL() + "/api/sendEmailPublicacion";
        RequestQueue rq = Volley.newRequestQueue(context);

        Map <String,String> params = new HashMap<>();
        // Both values go into a String map, so the JSON body carries the id as text, for example
        // {"IdPublicacionEspecialDisplay":"7","Email":"<address>"}.
        params.put("IdPublicacionEspecialDisplay", String.valueOf(beneficioEspecial.getIdBeneficioEspecial()));
        params.put("Email", strMailSel);

        JSONObject jobject = new JSONObject(params);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, URL, jobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are shown as a long toast with the message built by
                // VolleyErrorHelper.
                Toast.makeText(context, VolleyErrorHelper.handleVolleyError(error, context), Toast.LENGTH_LONG).show();
            }

        });
        rq.add(jsonObjRequest);
    }
}
