/*
 * An ArrayAdapter of branches that shows each branch's name and its distance in kilometres. The
 * stored distance is divided by 1000 and printed with two decimals. Rows are recycled through a
 * ViewHolder kept in the view tag. Fonts are applied only when a row is inflated.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ItemSucursalAdapter2 extends ArrayAdapter<catSucursal> {

    private ArrayList<catSucursal> data;

    public ItemSucursalAdapter2(Context context, List<catSucursal> resource) {
        // A resource id of 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default.
        super(context, 0, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        catSucursal sucursal = getItem(position);

        ViewHolder viewHolder; // view lookup cache stored in tag

        // The inflater is fetched from the adapter's context on each call instead of being cached.
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lst_itemsucursal, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.txtNombre = (TextView) convertView.findViewById(R.id.txtNombreSucursal);
            viewHolder.txtNombre.setTypeface(FontManager.getFont(FontManager.LIGHT, getContext()));
            viewHolder.txtDistancia = (TextView) convertView.findViewById(R.id.txtDistancia);
            viewHolder.txtDistancia.setTypeface(FontManager.getFont(FontManager.LIGHT, getContext()));

            convertView.setTag(viewHolder);
        } else {
            // view already defined, retrieve view holder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtNombre.setText(sucursal.getSucursal());
        // For example a distance of 1500 becomes 1.5 and shows as "1.50 km", or "1,50 km" in
        // locales that use a comma.
        viewHolder.txtDistancia.setText(String.format("%.2f",sucursal.getDistancia()/1000.0F) + " km");

        return convertView;
    }


    static class ViewHolder {
        TextView txtNombre;
        TextView txtDistancia;
    }
}
