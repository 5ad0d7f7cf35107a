/*
 * Shows the detail of a special benefit's advertisement: its name as the title, its subtext, a
 * detail image, and a tap target that opens the ad's link in a web fragment. The benefit travels
 * in the argument bundle: newInstance stores it, onCreate reads it back, and onCreateView
 * dereferences it without a check. The fragment therefore has to be built through newInstance with
 * a non-null benefit before its view is created.
 */
package mx.com.ixlefen.TDUPremium;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapsInitializer;
import com.squareup.picasso.Picasso;

public class FragBeneficiosEsp_Det_Anuncio extends Fragment {
    private final String TAG = getClass().getSimpleName();

    /**
     * Key that newInstance writes and onCreate reads; both sides must use this same constant or
     * the benefit comes back null.
     */
    private static final String ARG_BENEFICIOESPECIAL="beneficioEspecial";
    private catBeneficioEspecial beneficioEspecial;

    private Context context;
    private View view;
    private ImageView imgImagenDetalle;
    private TextView txtSubTexto,txtTituloDescuento;

    public FragBeneficiosEsp_Det_Anuncio(){

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * The benefit goes into the arguments bundle rather than a constructor parameter because the
     * framework restores arguments when it re-creates the fragment, and it needs the empty public
     * constructor to do so.
     */
    public static FragBeneficiosEsp_Det_Anuncio newInstance(catBeneficioEspecial upBeneficio){
        FragBeneficiosEsp_Det_Anuncio uFrag=new FragBeneficiosEsp_Det_Anuncio();
        Bundle uBundle=new Bundle();
        uBundle.putSerializable(ARG_BENEFICIOESPECIAL,upBeneficio);
        uFrag.setArguments(uBundle);
        return uFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, and menu_hidden would not be
        // inflated.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Whatever was stored under the key must be a catBeneficioEspecial, or this cast
            // throws ClassCastException.
            beneficioEspecial=(catBeneficioEspecial) getArguments().getSerializable(ARG_BENEFICIOESPECIAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_detalle_beneficiosesp2, container, false);
        // Context taken from the inflated view, used for the fonts and the image loader below.
        context = view.getContext();

        txtSubTexto=(TextView) view.findViewById(R.id.txtSubTexto);
        txtSubTexto.setText(beneficioEspecial.getAnuncio().getSubtexto());

        txtTituloDescuento=(TextView) view.findViewById(R.id.txtTituloDescuento);
        txtTituloDescuento.setText(beneficioEspecial.getAnuncio().getNombre());

        imgImagenDetalle= (ImageView) view.findViewById(R.id.imgBeneficioEspDetalle);
        txtTituloDescuento.setTypeface(FontManager.getFont(FontManager.MEDIUM, context));
        txtSubTexto.setTypeface(FontManager.getFont(FontManager.REGULAR, context));

        MapsInitializer.initialize(getActivity());

        // A null path skips the network load and shows the empty drawable at once. Otherwise the
        // image is scaled to fit inside the view, keeps its aspect ratio, shows the progress
        // animation while loading, and falls back to the empty drawable if loading fails.
        if(beneficioEspecial.getImgDetail().getPathImagen()!=null){
            Picasso.with(context)
                    .load( beneficioEspecial.getImgDetail().getPathImagen()!=null ? beneficioEspecial.getImgDetail().getPathImagen() : " ")
                    .fit().centerInside()
                    .placeholder(R.drawable.anim_progressimg)
                    .error(R.drawable.empty)
                    .into(imgImagenDetalle);

        }else{
            imgImagenDetalle.setImageResource(R.drawable.empty);
        }


        RelativeLayout relativeLayout= (RelativeLayout)  view.findViewById(R.id.idLayoutContenedor);
        // The whole container is the tap target, not just the image or the text.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty link makes the tap do nothing. A non-empty one replaces the shared
                // container with FragWeb and adds the transaction to the back stack, so Back
                // returns to this detail.
                if (beneficioEspecial.getAnuncio().getLink().length() != 0) {
                    FragWeb fragWeb = FragWeb.newInstance(beneficioEspecial.getAnuncio().getLink());
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.relativelayout_for_fragment, fragWeb, fragWeb.getTag())
                            .addToBackStack(null)
                            .commit();
                }

            }
        });

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates menu_hidden into the options menu while this fragment is shown.
        inflater.inflate(R.menu.menu_hidden, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() instanceof AppCompatActivity){
            ((AppCompatActivity)getActivity()).getSupportActionBar();
        }
    }


}
