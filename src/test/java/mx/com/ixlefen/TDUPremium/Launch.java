package mx.com.ixlefen.TDUPremium;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The app's start in its host, Robolectric (not part of the test suite): launches SplashActivity,
 * follows it to MainActivity, lets the first section load from the backend stand-in, prints what
 * the screen shows and saves it as target/screen.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.lstBeneficiosEsp);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Frames run again, so that Picasso lays out and loads the rows' images.
        ShadowChoreographer.setPaused(false);
        settle();
        settle();

        View screen = main.getWindow().getDecorView();
        System.out.println("Screen of " + main.getClass().getSimpleName() + " (" + main.getSupportActionBar().getTitle() + "):");
        print(screen, "  ");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            catBeneficioEspecial item = (catBeneficioEspecial) list.getAdapter().getItem(i);
            System.out.println("  row " + i + ": " + item.getTitulo() + "  image " + item.getImgCelda().getPathImagen());
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
