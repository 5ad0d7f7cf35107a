/*
 * Shows business categories, each with a checkbox mirroring the category's own flag. Toggling goes
 * through setCheckBox, which flips the flag on the item and redraws. Callers can read the choices
 * from the list returned by getAllData. Item ids are the category ids rather than positions.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemGiroAdapter extends BaseAdapter {

    private Context activity;
    private ArrayList<catGiro> data;

    private static LayoutInflater inflater = null;

    private View vi;

    private ViewHolder viewHolder;

    public class ViewHolder {
        CheckBox checkBox;
        TextView name;
    }

    public ItemGiroAdapter(Context a, ArrayList<catGiro> d) {
        activity = a;
        // No copy is made; flags flipped by setCheckBox are visible in the caller's list.
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public ArrayList<catGiro> getAllData(){
        return data;
    }

    public long getItemId(int position) {
        // Returns the category's own id, so the id stays tied to the category rather than to its
        // place in the list.
        return data.get(position).getIdGiro();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        vi = convertView;
        catGiro giro = data.get(position);

        if (convertView == null) {
            vi = inflater.inflate(R.layout.lst_itemgiro, null);

            viewHolder = new ViewHolder();

            viewHolder.checkBox = (CheckBox) vi.findViewById(R.id.checkbox);
            viewHolder.name = (TextView) vi.findViewById(R.id.name);
            viewHolder.name.setTypeface(FontManager.getFont(FontManager.LIGHT, this.activity));

            vi.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        viewHolder.name.setText(giro.getGiro());

        // The checkbox is set to checked or unchecked on every bind, because recycled rows
        // otherwise keep the state of the previous category.
        if (giro.isCheckbox())
        {
            viewHolder.checkBox.setChecked(true);
        }
        else
        {
            viewHolder.checkBox.setChecked(false);
        }

        return vi;
    }

    public void setCheckBox(int position){
        catGiro giro = data.get(position);
        // A double call restores the original value; each call triggers a full redraw.
        giro.setCheckbox(!giro.isCheckbox());
        notifyDataSetChanged();
    }

}
