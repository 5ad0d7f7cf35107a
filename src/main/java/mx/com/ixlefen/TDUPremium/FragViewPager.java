/*
 * Page fragment showing an image and a block of text, both passed through newInstance. onCreate
 * copies the arguments into fields, onCreateView inflates fragment_imagepage, and onViewCreated
 * sets the text with the regular font and loads the image with Picasso when its URL is non-empty.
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

public class FragViewPager extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_TERMINOS = "terminos";
    private static final String IMAGEVIEWURL = "image";
    private int section_number;
    private String strTerminos;
    private String urlImg;


    public FragViewPager() {
    }

    /**
     * param1, param2 and param3 go to the section number, the text and the image URL respectively.
     */
    public static FragViewPager newInstance(int param1, String param2,
                                       String param3) {
        FragViewPager fragment = new FragViewPager();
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
        txtTerminos.setTypeface(FontManager.getFont(FontManager.REGULAR, getContext()));
        // The text is shown on every page, with or without an image.
        txtTerminos.setText(strTerminos);

        // An empty URL skips the load, so the ImageView keeps what the layout gives it.
        if (urlImg.length() != 0) {
            // fit scales the image to the view's measured size and centerInside keeps the whole
            // image visible; the animated placeholder shows while loading and the empty drawable
            // on failure.
            Picasso.with(view.getContext())
              .load(urlImg)
              .fit()
              .centerInside()
              .placeholder(R.drawable.anim_progressimg)
              .error(R.drawable.empty)
              .into(imgAnuncio);
        }
    }
}
