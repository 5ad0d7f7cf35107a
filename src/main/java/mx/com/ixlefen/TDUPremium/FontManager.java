/*
 * Maps a style constant to a typeface loaded from the app's font assets. BOLD and BLACK share one
 * file, REGULAR and MEDIUM share another, and LIGHT, THIN and ULTRA share a third. Any other
 * value, including RalewayRegular, falls back to the Book file. Each call creates a new Typeface
 * from assets, so a caller that styles many views pays that load every time.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    public final static int BOLD = 1;
    public final static int BLACK = 2;
    public final static int REGULAR = 3;
    public final static int MEDIUM = 4;
    public final static int LIGHT = 5;
    public final static int THIN = 6;
    public final static int ULTRA = 7;
    /**
     * Has no case in getFont, so it yields the default Book font, not a Raleway file.
     */
    public final static int RalewayRegular = 8;


    public static Typeface getFont(int iTipo, Context mycontext) {
        Typeface tfont = null;

        switch(iTipo) {
            case BOLD:
                tfont = Typeface.createFromAsset(mycontext.getAssets(), "fonts/NeutraText-Bold.otf");
                break;
            case BLACK:
                tfont = Typeface.createFromAsset(mycontext.getAssets(), "fonts/NeutraText-Bold.otf");
                break;
            case REGULAR:
                tfont = Typeface.createFromAsset(mycontext.getAssets(), "fonts/NeutraTextTF-Demi.otf");
                break;
            case MEDIUM:
                tfont = Typeface.createFromAsset(mycontext.getAssets(), "fonts/NeutraTextTF-Demi.otf");
                break;
            case LIGHT:
                tfont = Typeface.createFromAsset(mycontext.getAssets(), "fonts/NeutraTextTF-Light.otf");
                break;
            case THIN:
                tfont = Typeface.createFromAsset(mycontext.getAssets(), "fonts/NeutraTextTF-Light.otf");
                break;
            case ULTRA:
                tfont = Typeface.createFromAsset(mycontext.getAssets(), "fonts/NeutraTextTF-Light.otf");
                break;
            default:
                tfont = Typeface.createFromAsset(mycontext.getAssets(), "fonts/NeutraText-Book.otf");
                break;
        }

        return tfont;
    }
}
