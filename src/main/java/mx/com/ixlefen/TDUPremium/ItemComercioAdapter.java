/*
 * Lists businesses with name, promotion text, branch or a "see more" label, distance and logo. The
 * adapter keeps two lists: data is what the ListView shows, and tmp_data is the full set copied at
 * construction. filter clears data and refills it from tmp_data by a case-insensitive substring
 * match on the business name, then notifies the view. Rows are recycled through a ViewHolder kept
 * in the view tag.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class ItemComercioAdapter extends BaseAdapter {

    private Context activity;
    private ArrayList<catComercios> data;
    /**
     * Full copy taken once in the constructor; every filter pass rebuilds data from it, so items
     * added to data afterward disappear on the next filter call.
     */
    private ArrayList<catComercios> tmp_data;

    /**
     * Static and so shared by every instance; each new adapter replaces it.
     */
    private static LayoutInflater inflater = null;

    private View vi;

    private ViewHolder viewHolder;

    public class ViewHolder {
        TextView nComercio;
        TextView nDescuento;
        TextView nComodin;
        ImageView nImagen;
   TextView nDistancia;
    }

    public ItemComercioAdapter(Context a, ArrayList<catComercios> d) {
        activity = a;
        // Holds the caller's list itself; filter clears and refills it in place, so the caller's
        // list changes too.
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tmp_data = new ArrayList<catComercios>();
        tmp_data.addAll(data);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public ArrayList<catComercios> getAllData(){
        return data;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        vi = convertView;
        catComercios comercio = data.get(position);

        if (convertView == null) {
            vi = inflater.inflate(R.layout.lst_itemestablecimiento, null);

            viewHolder = new ViewHolder();

            viewHolder.nComercio = (TextView) vi.findViewById(R.id.txtEstablecimiento);
            viewHolder.nDescuento = (TextView) vi.findViewById(R.id.txtPromDescuento);
            viewHolder.nComodin = (TextView) vi.findViewById(R.id.txtVerMas);
            viewHolder.nImagen = (ImageView) vi.findViewById(R.id.imgComercio);
            viewHolder.nDistancia = (TextView) vi.findViewById(R.id.txtDistancia);
            vi.setTag(viewHolder);


            // Typefaces are set only when a row is inflated; recycled rows keep them, so setting
            // them again per bind is unnecessary.
            viewHolder.nComercio.setTypeface(FontManager.getFont(FontManager.MEDIUM, this.activity));
            viewHolder.nDescuento.setTypeface(FontManager.getFont(FontManager.LIGHT, this.activity));
            viewHolder.nComodin.setTypeface(FontManager.getFont(FontManager.LIGHT, this.activity));
            viewHolder.nDistancia.setTypeface(FontManager.getFont(FontManager.LIGHT, this.activity));

        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        viewHolder.nComercio.setText(comercio.getComercio());
        viewHolder.nDescuento.setText(comercio.displayPromocion(false));

        // An empty branch name shows the "VER MAS" label with an arrow and blanks the distance.
        // Otherwise the row shows the branch name and its distance.
        if (comercio.getSucursal().length() == 0){
            viewHolder.nComodin.setText("VER MAS" + " \u2023");
            viewHolder.nDistancia.setText("");
        }
        else {
            viewHolder.nComodin.setText(comercio.getSucursal());
            // The distance is printed without scaling, to two decimals in the default locale; for
            // example 3.456 gives "3.46 km", or "3,46 km" where the locale uses a comma.
            viewHolder.nDistancia.setText(String.format("%.2f",comercio.getDistancia()) + " km");
        }

         // Only an empty path is treated as missing; other values go to Picasso, whose error
         // drawable covers failed loads.
         if (!"".equals(comercio.getPathLogo())){

            Picasso.with(this.activity)
                    .load(comercio.getPathLogo())
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.anim_progressimg)
                    .error(R.drawable.empty)
                    .into(viewHolder.nImagen);
        } else {
             viewHolder.nImagen.setImageResource(R.drawable.empty);
         }

        return vi;
    }

    // Filters the list by business name
    public void filter(String charText) {
        // Lowercasing both sides with the default locale makes the match case-insensitive; for
        // example "caf" matches "Café Central".
        charText = charText.toLowerCase(Locale.getDefault());
        data.clear();

        // An empty query restores the full list from tmp_data.
        if (charText.length() == 0) {
            data.addAll(tmp_data);
        } else {
            for (catComercios comercio : tmp_data) {
                if (comercio.getComercio().toLowerCase(Locale.getDefault()).contains(charText)){
                    data.add(comercio);
                }
            }
        }
        // Tells the ListView that data has changed so visible rows rebind.
        notifyDataSetChanged();
    }

}
