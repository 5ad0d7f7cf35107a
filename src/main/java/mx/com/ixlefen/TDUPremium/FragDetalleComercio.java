/*
 * Shows one merchant's benefit: its name, promotion, website, terms and logo, all taken from the
 * catComercios object given to newInstance. newInstance puts that object in the argument bundle,
 * onCreate reads it back into comercioSel, and onCreateView fills the views from it. This means
 * the object must be present before the view is built. The branches button swaps this screen for
 * FragDetalleComercio_Sucursales, passing the same object, and puts the change on the back stack.
 * onResume blanks the action bar title while the screen is shown.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class FragDetalleComercio extends Fragment {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Bundle key for the serialized merchant; FragDetalleComercio_Sucursales uses the same string
     * for its own argument.
     */
    public static final String ARG_CATCOMERCIO = "catComercio";

    private catComercios comercioSel;
    private Context context;
    private View view;

    private TextView txtComercio;
    private TextView txtDescuento;
    private TextView txtWeb;
    private TextView txtTerminos;
    private TextView txtBanner;
    private Button btnSucursal;
    private ImageView imgImagenLogo;

    /**
     * The merchant travels as a Serializable fragment argument, so it is still there when the
     * fragment is recreated and onCreate reads it again.
     */
    public static FragDetalleComercio newInstance(catComercios comercio) {
        FragDetalleComercio ComercioFragment = new FragDetalleComercio();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATCOMERCIO, comercio);
        ComercioFragment.setArguments(args);
        return ComercioFragment;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment does not take part in the options menu, and
        // onCreateOptionsMenu below would not run.
        setHasOptionsMenu(true);
        // When there are no arguments, comercioSel stays null and onCreateView would fail on its
        // first use of it, so instances are expected to come from newInstance.
        if (getArguments() != null) {
            comercioSel = (catComercios) getArguments().getSerializable(ARG_CATCOMERCIO);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_hidden,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
      super.onResume();
      // The support action bar can only be reached through an AppCompatActivity; a different host
      // activity, or one without a bar, is left as it is.
      if( getActivity() instanceof AppCompatActivity ){
          AppCompatActivity activity = (AppCompatActivity)getActivity();
          if (activity.getSupportActionBar() != null){
              // Remove or Set title
              activity.getSupportActionBar().setTitle("");
          }
      }
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_detalle_comercio, container ,false);

        // The context comes from the inflated view and is reused for the fonts and for Picasso.
        context = view.getContext();

        txtComercio = view.findViewById(R.id.txtComercio_Nombre);
        txtDescuento = view.findViewById(R.id.txtComercio_Descuento);
        txtWeb = view.findViewById(R.id.txtComercio_Web);
        txtTerminos = view.findViewById(R.id.txtComercio_Terminos);
        imgImagenLogo = view.findViewById(R.id.imgComercio);
        btnSucursal = view.findViewById(R.id.btnSucursales);
        txtBanner = view.findViewById(R.id.txtBannerSuperior);
        //comercio
        txtComercio.setText(comercioSel.getComercio());
        txtDescuento.setText(comercioSel.displayPromocion(true));
        txtWeb.setText(comercioSel.getPaginaWeb());
        txtTerminos.setText(comercioSel.displayTerminos());

        // These are the same fonts as on the sucursales screen, so both headers match.
        Typeface tmedium = FontManager.getFont(FontManager.MEDIUM, context);
        Typeface tregular = FontManager.getFont(FontManager.REGULAR, context);
        Typeface tlight = FontManager.getFont(FontManager.LIGHT, context);


        txtComercio.setTypeface(tmedium);
        txtDescuento.setTypeface(tregular);
        txtWeb.setTypeface(tlight);
        txtTerminos.setTypeface(tlight);
        btnSucursal.setTypeface(tmedium);
        txtBanner.setTypeface(tlight);


        // Lets the terms text scroll inside its own TextView when it is taller than the height the
        // layout gives that view.
        txtTerminos.setMovementMethod(new ScrollingMovementMethod());

        //Image
        if (!"".equals(comercioSel.getPathLogo())) {
            Picasso.with(context)
                    .load(comercioSel.getPathLogo())
                    .fit().centerInside()
                    .placeholder(R.drawable.anim_progressimg)
                    .error(R.drawable.empty)
                    .into(imgImagenLogo);
        } else {
            imgImagenLogo.setImageResource(R.drawable.empty);
        }

        // Replacing the shared container and adding the change to the back stack lets Back return
        // to this detail screen; the branches screen receives the same merchant object.
        btnSucursal.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View view) {
                Fragment DetalleSucursales = FragDetalleComercio_Sucursales.newInstance(comercioSel);
                getFragmentManager().beginTransaction()
                        .replace(R.id.relativelayout_for_fragment, DetalleSucursales)
                        .addToBackStack(null)
                        .commit();
            }
        });
        return view;
    }

}
