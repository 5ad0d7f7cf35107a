/*
 * Shows contacts in a list that mixes section headers with contact rows, using one layout per
 * kind. getItemViewType reads each item's section flag. The ListView uses it to hand back recycled
 * rows of the matching layout, and isEnabled uses it to make headers unclickable. Views are looked
 * up on every bind; no holder is cached.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemContactoAdapter extends BaseAdapter {

    private ArrayList<catContacto> contactoArray;
    private LayoutInflater inflater;

    /**
     * The type values must run from 0 to getViewTypeCount minus 1, as the ListView uses them as
     * indexes.
     */
    private static final int ITEM = 0;
    private static final int SECTION = 1;

    public ItemContactoAdapter(Context context, ArrayList<catContacto> array) {
        super();

        this.contactoArray = array;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contactoArray.size();
    }

    @Override
    public Object getItem(int position) {
        return contactoArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns; here ITEM and SECTION.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (!((catContacto)getItem(position)).getIsSection()) ? ITEM : SECTION;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers return false, so they cannot be selected or clicked.
        return getItemViewType(position) == ITEM;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;
        int type = getItemViewType(position);

        // Reusing rowView is safe because the ListView only passes back a view of the same type as
        // this position.
        if (rowView == null){
            switch (type){
                case ITEM:
                    rowView = inflater.inflate(R.layout.lst_itemcontacto, parent, false);
                    break;
                case SECTION:
                    rowView = inflater.inflate(R.layout.lst_sectioncontacto, parent, false);
                    break;
            }
        }

        catContacto objeto = (catContacto)getItem(position);

        switch (type){
            case ITEM:
                TextView txtView = (TextView) rowView.findViewById(R.id.txtDescripcion);
                ImageView itemIcon  = (ImageView) rowView.findViewById(R.id.imgLogo);
                txtView.setText(objeto.getNombre());
                txtView.setTypeface(FontManager.getFont(FontManager.REGULAR, rowView.getContext()));
                // The drawable is found by name at run time from getImagen; getIdentifier returns
                // 0 when no drawable has that name.
                itemIcon.setImageResource(rowView.getResources().getIdentifier(objeto.getImagen(),
                        "drawable", rowView.getContext().getPackageName()));
                break;

            case SECTION:
                TextView theTitle  = (TextView) rowView.findViewById(R.id.txtTitleSection);
                theTitle.setText(objeto.getNombre());
                // Section titles are bold; contact rows use the regular font.
                theTitle.setTypeface(FontManager.getFont(FontManager.BOLD, rowView.getContext()));
        }

        return rowView;
    }
}
