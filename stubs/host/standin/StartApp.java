// The start: launches the app's MainActivity under Robolectric as a user would here, with the API
// stand-in answering and the media provider stand-in registered, prints what the screen shows and saves a picture of it to target/screen.png.
// Not a test; run it with: mvn -B test -Dtest=StartApp
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivozo.cocoa_10176_580dc25e04b46.MainActivity;
import com.brivozo.cocoa_10176_580dc25e04b46.MainWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("test.service.example", 80), 1000);
        } catch (Exception notAnswering) {
            ApiServer.start("127.0.0.2", 80);
        }

        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 500 && (MainWebView.mainWb == null || shadowOf(MainWebView.mainWb).getLastLoadedUrl() == null)
                && ShadowDialog.getLatestDialog() == null && !act.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        WebView web = MainWebView.mainWb;
        System.out.println("web view: " + (web == null ? "-" : shadowOf(web).getLastLoadedUrl()));
        System.out.println("screen: " + texts(act.getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("finishing: " + act.isFinishing());

        View root = act.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    /** The texts of the shown text views, in layout order. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            return text.isEmpty() ? "" : "[" + text + "] ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
