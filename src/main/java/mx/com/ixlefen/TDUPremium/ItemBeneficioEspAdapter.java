/*
 * Backs a list of special benefits in which each row shows only an image. Tapping the image swaps
 * the fragment in relativelayout_for_fragment for either an ad detail or a benefit detail,
 * depending on getEsAnuncio. The swap is pushed on the back stack. Rows are recycled through a
 * ViewHolder stored in the view's tag.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ItemBeneficioEspAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<catBeneficioEspecial> data;
    /**
     * Copy of the list taken at construction; later additions to data are not reflected in it.
     */
    private ArrayList<catBeneficioEspecial> tmp_data;
    FragmentActivity activity;

    /**
     * Static and so shared by every instance; each constructor overwrites it with an inflater from
     * its own context.
     */
    private static LayoutInflater inflater = null;

    /**
     * Scratch field reassigned on every getView call; it carries no state between rows.
     */
    private View vi;

    static class ViewHolder {

        ImageView nImagen;
    }

    public ItemBeneficioEspAdapter(Context context1, FragmentActivity activity, ArrayList<catBeneficioEspecial> d) {
        context = context1;
        this.activity = activity;
        // The caller's list itself, not a copy, so caller changes show after notifyDataSetChanged.
        data = d;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tmp_data = new ArrayList<catBeneficioEspecial>();
        tmp_data.addAll(data);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public ArrayList<catBeneficioEspecial> getAllData(){
        return data;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Like vi, this only holds the holder for the row currently being bound.
     */
    private ViewHolder viewHolder;

    public View getView(int position, View convertView, ViewGroup parent) {

        vi = convertView;
        // Final so the click listener captures this row's item. The listener is replaced on every
        // call, so a recycled row opens its current benefit, not the one it was first built for.
        final catBeneficioEspecial beneficioEspecial = data.get(position);

        // A null convertView means the ListView has no row to recycle, so the layout is inflated
        // and its holder cached in the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.lst_itembeneficioesp, null);

            viewHolder = new ViewHolder();


            viewHolder.nImagen = (ImageView) vi.findViewById(R.id.imgBeneficioEsp);

            vi.setTag(viewHolder);
            } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        // Opens the ad or the benefit detail when the image is tapped
        viewHolder.nImagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beneficioEspecial.getEsAnuncio()){
                    FragBeneficiosEsp_Det_Anuncio fragment = FragBeneficiosEsp_Det_Anuncio.newInstance(beneficioEspecial);
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    // addToBackStack lets Back return from the detail to this list; both branches
                    // differ only in which fragment class is built.
                    fragmentTransaction.replace(R.id.relativelayout_for_fragment, fragment, fragment.getTag()).addToBackStack(null).commit();
                }else {
                    FragBeneficiosEsp_Det2 fragment = FragBeneficiosEsp_Det2.newInstance(beneficioEspecial);
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.relativelayout_for_fragment, fragment, fragment.getTag()).addToBackStack(null).commit();
                }
            }
        });

        // Rows with no image path show the empty drawable directly instead of starting a Picasso
        // load.
        if (beneficioEspecial.getImgCelda().getPathImagen() != null) {
            // fit defers the load until the ImageView is measured and centerInside keeps the whole
            // image visible. The animated placeholder shows while loading, and the empty drawable
            // shows if the load fails.
            Picasso.with(activity)
                    .load(beneficioEspecial.getImgCelda().getPathImagen() != null ? beneficioEspecial.getImgCelda().getPathImagen() : " ")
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
}
