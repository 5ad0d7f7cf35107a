/*
 * Shows a list of branches (catSucursal) as rows with name, address, phones and distance in
 * kilometres, plus three image buttons. The map button opens a FragMap fragment, the phone button
 * dials the first dial number, and the directions button opens directions in the Maps app starting
 * from the coordinates given to the constructor. getView inflates a row layout only when no
 * recycled view is given, caches its child views in a ViewHolder stored as the row tag, and
 * rebinds text and click listeners on every call.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ItemSucursalBeneficioAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so every adapter instance shares one inflater, and each constructor call replaces it
     * with one from its own context.
     */
    private static LayoutInflater inflater=null;
    private ArrayList<catSucursal> data;
    /**
     * Holds the holder of whichever row getView bound most recently; it is overwritten on every
     * call.
     */
    private ViewHolder viewHolder;
    private ArrayList<catSucursal> tmp_data;
    /**
     * The row view most recently returned by getView; the directions listener reads it when
     * clicked to get a context for startActivity.
     */
    private View vi;
    FragmentActivity activity;
    /**
     * The user's position, used only as the start point of the directions link; the constructor
     * overwrites the 0.0 defaults.
     */
    private Double myLatitud = 0.0, myLongitud = 0.0;

    public ItemSucursalBeneficioAdapter(Context context, FragmentActivity activity, ArrayList<catSucursal> data, Double myLatitud, Double myLongitud) {
        this.context = context;
        this.activity = activity;
        this.data = data;

        inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        tmp_data = new ArrayList<catSucursal>();
        tmp_data.addAll(this.data);

        this.myLatitud = myLatitud;
        this.myLongitud = myLongitud;
    }

    @Override
    public int getCount() {
        // The count comes from data, so rows always mirror the live list that getAllData returns.
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Returns the adapter's own list, not a copy, so callers that change it must call
     * notifyDataSetChanged.
     */
    public ArrayList<catSucursal> getAllData() {return data;}

    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches a row's views so findViewById and the font setup run once per inflated row, not on
     * every scroll.
     */
    static class ViewHolder {

        TextView txtNombreClub;
        TextView txtDireccion;
        TextView txtTelefono;
        TextView txtDistancia;

        ImageView imgMapa;
        ImageView imgTelefono;
        ImageView imgComoLlegar;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        vi=convertView;
        final catSucursal sucursal = data.get(position);

        if (convertView == null) {

            vi = inflater.inflate(R.layout.lst_itembeneficiosuc, null);

            viewHolder = new ViewHolder();
            viewHolder.txtNombreClub = (TextView) vi.findViewById(R.id.txtBeneficioNombre);
            viewHolder.txtDireccion = (TextView) vi.findViewById(R.id.txtBeneficioDireccion);
            viewHolder.txtTelefono = (TextView) vi.findViewById(R.id.txtBeneficioTelefonos);
            viewHolder.txtDistancia = (TextView) vi.findViewById(R.id.txtBeneficioDistancia);

            viewHolder.imgMapa = (ImageView) vi.findViewById(R.id.imgBeneficioMapa);
            // Tags are set only when a row is inflated, so a recycled row keeps its first
            // position; the listeners use the captured position instead.
            viewHolder.imgMapa.setTag(position);

            viewHolder.imgTelefono = (ImageView) vi.findViewById(R.id.imgBeneficioTelefono);
            viewHolder.imgTelefono.setTag(position);

            viewHolder.imgComoLlegar = (ImageView) vi.findViewById(R.id.imgBeneficioComoLlegar);
            viewHolder.imgComoLlegar.setTag(position);

            viewHolder.txtNombreClub.setTypeface(FontManager.getFont(FontManager.LIGHT, context));
            viewHolder.txtDireccion.setTypeface(FontManager.getFont(FontManager.LIGHT, context));
            viewHolder.txtTelefono.setTypeface(FontManager.getFont(FontManager.LIGHT, context));
            viewHolder.txtDistancia.setTypeface(FontManager.getFont(FontManager.LIGHT, context));

            // Storing the holder as the row tag lets the else branch recover it from a recycled
            // convertView.
            vi.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)vi.getTag();
        }

        viewHolder.txtNombreClub.setText(sucursal.getSucursal());
        viewHolder.txtDireccion.setText(sucursal.getCompleteAddress());
        viewHolder.txtTelefono.setText(sucursal.getFormatTelefonos());
        // The distance is divided by 1000 before the km suffix, so 1523 becomes "1.52 km";
        // String.format uses the default locale, so the decimal separator may be a comma.
        viewHolder.txtDistancia.setText(String.format("%.2f", (sucursal.getDistancia() / 1000.0F)) + " km");

        // Listeners are set again on every bind, so a recycled row's buttons act on the position
        // it now shows.
        viewHolder.imgMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                catSucursal sucursalSel = data.get(position);
                // The map title joins the merchant name and the branch name with a hyphen.
                FragMap fragmapa= FragMap.newInstance(sucursalSel.getLatitud(), sucursalSel.getLongitud(), sucursalSel.getComercio().getComercio() + "-" + sucursalSel.getSucursal());
                // Adding to the back stack lets the back button return from the map to this list.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.relativelayout_for_fragment, fragmapa).addToBackStack(null).commit();
            }
        });

        viewHolder.imgTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                catSucursal sucursalSel = data.get(position);
                // An empty first dial number makes the button do nothing.
                if(sucursalSel.getFirstDialPhone().length() != 0)
                    call(sucursalSel.getFirstDialPhone());
            }
        });

        viewHolder.imgComoLlegar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    catSucursal sucursalSel = data.get(position);

                    // Builds a maps URL with saddr as the user's position and daddr as the branch,
                    // e.g. saddr=19.4,-99.1&daddr=19.5,-99.2.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + myLatitud + "," + myLongitud + "&daddr=" + sucursalSel.getLatitud() + "," + sucursalSel.getLongitud()));
                    // Pinning the Google Maps activity makes startActivity throw if that app is
                    // missing; the catch below then swallows it, so the tap has no effect.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    vi.getContext().startActivity(intent);
                }catch(Exception existMaps){

                }
            }
        });

        return vi;
    }

    /**
     * Places a call directly through ACTION_CALL, which needs the CALL_PHONE permission. Without
     * that permission it returns silently and does not ask for it. Any exception shows a short
     * error toast.
     */
    private void call(String phoneNumber) {
        try{
            Intent i = new Intent(Intent.ACTION_CALL);
            i.setData(Uri.parse("tel:" + phoneNumber));
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                return;
            context.startActivity(i);
        }catch (Exception e){
            Toast.makeText(context,"Error al llamar",Toast.LENGTH_SHORT).show();
        }
    }
}
