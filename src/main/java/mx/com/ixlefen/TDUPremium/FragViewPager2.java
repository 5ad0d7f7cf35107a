/*
 * Variant of FragViewPager with the same arguments and layout that shows either the image or the
 * text. When an image URL is given, Picasso loads it and the text is hidden; when the URL is
 * empty, the text is shown instead. Arguments go through newInstance into fields read in onCreate
 * and used in onViewCreated.
 */
package mx.com.ixlefen.TDUPremium;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class FragViewPager2 extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_TERMINOS = "terminos";
    private static final String IMAGEVIEWURL = "image";

    private int section_number;
    private String strTerminos;
    private String urlImg;

    public FragViewPager2() {
    }

    /**
     * param1, param2 and param3 go to the section number, the text and the image URL respectively.
     */
    public static FragViewPager2 newInstance(int param1, String param2,
                                             String param3) {
        FragViewPager2 fragment = new FragViewPager2();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, param1);
        args.putString(ARG_TERMINOS, param2);
        args.putString(IMAGEVIEWURL, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            section_number = getArguments().getInt(ARG_SECTION_NUMBER);
            urlImg = getArguments().getString(IMAGEVIEWURL);
            strTerminos = getArguments().getString(ARG_TERMINOS);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imagepage, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        ImageView imgAnuncio = (ImageView)view.findViewById(R.id.imgBeneficioEspDetalle);
        TextView txtTerminos = view.findViewById(R.id.txtBackDescripcion);
        // The same font as in FragViewPager.
        txtTerminos.setText(strTerminos);
        // The text is always set, so only its visibility depends on the URL.
        txtTerminos.setTypeface(FontManager.getFont(FontManager.REGULAR, getContext()));
        // An empty URL string gives the text-only page.
        if(urlImg.length() != 0){
            // fit scales to the view's measured size and centerInside keeps the whole image
            // visible; the placeholder shows while loading and the empty drawable on failure.
            Picasso.with(view.getContext())
                    .load(urlImg)
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.anim_progressimg)
                    .error(R.drawable.empty)
                    .into(imgAnuncio);
            // INVISIBLE rather than GONE keeps the text's space in the layout while the image
            // shows.
            txtTerminos.setVisibility(View.INVISIBLE);
        }
        else {
            // Set explicitly so the text shows regardless of the layout's default.
            txtTerminos.setVisibility(View.VISIBLE);
        }
    }

}
