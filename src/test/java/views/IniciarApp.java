package views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import daldenex.gfood.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its host does: Robolectric launches the launcher activity App_Mobile. Given an
 * address (and a user and password) it types them as a waiter would and follows the screens the
 * app opens. It saves a picture of the last screen, prints where, and exits. Not a test.
 * Arguments: [address|demo] [user] [password]
 */
public class IniciarApp {

    public static void main(String[] args) {
        if (args.length == 1) args = args[0].trim().isEmpty() ? new String[0] : args[0].trim().split("\\s+"); // -Dapp.args="..."
        String[] chaves = {"app.ip", "app.usuario", "app.senha"};
        for (int i = 0; i < args.length && i < 3; i++) System.setProperty(chaves[i], args[i]);
        // Robolectric's sandbox loads from java.class.path; the androidx.test:monitor classes join it here, as surefire adds them.
        System.setProperty("java.class.path", System.getProperty("java.class.path") + File.pathSeparator + System.getProperty("app.monitor"));
        int erros = 0;
        for (Failure f : JUnitCore.runClasses(Execucao.class).getFailures()) {
            System.out.println(f.getTrace());
            erros++;
        }
        System.exit(erros);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Execucao {
        @Test
        public void executar() throws Exception {
            Activity tela = Robolectric.buildActivity(App_Mobile.class).setup().get();
            rodar(2000);
            String ip = System.getProperty("app.ip");
            if (ip != null) {
                ((EditText) tela.findViewById(R.id.main_idIP)).setText(ip);
                tela.findViewById(R.id.main_btoK).performClick();
                rodar(300);
                if (ip.equalsIgnoreCase("demo")) ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                tela = seguir(tela);
                if (tela instanceof Sincronizacao && System.getProperty("app.usuario") != null) {
                    ((EditText) tela.findViewById(R.id.sinc_txt_usuario)).setText(System.getProperty("app.usuario"));
                    ((EditText) tela.findViewById(R.id.sinc_txt_senha)).setText(System.getProperty("app.senha", ""));
                    tela.findViewById(R.id.sinc_btoK).performClick();
                    tela = seguir(tela);
                }
            }
            rodar(500);
            File png = new File("screenshots", tela.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            View raiz = tela.getWindow().getDecorView();
            Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
            raiz.draw(new Canvas(imagem));
            try (FileOutputStream out = new FileOutputStream(png)) {
                imagem.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Tela " + tela.getClass().getSimpleName() + ": " + png.getAbsolutePath());
        }

        /** Lets the app run: its looper and its background tasks. */
        static void rodar(long ms) throws InterruptedException {
            for (long fim = System.currentTimeMillis() + ms; System.currentTimeMillis() < fim; Thread.sleep(20))
                ShadowLooper.idleMainLooper();
        }

        /** Opens every screen the app starts, in turn, until it starts no more. */
        static Activity seguir(Activity tela) throws Exception {
            for (int i = 0; i < 50; i++) {
                rodar(100);
                Intent proxima = shadowOf(tela).getNextStartedActivity();
                if (proxima != null) {
                    tela = Robolectric.buildActivity(Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class), proxima).setup().get();
                    i = 0;
                }
            }
            return tela;
        }
    }
}
