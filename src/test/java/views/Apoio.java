package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import daldenex.gfood.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.CaixaServer;

/** Helpers the tests share: the stand-in server, waiting for the app's background work, following its intents. */
class Apoio {
    static final ByteArrayOutputStream impresso = new ByteArrayOutputStream();

    static CaixaServer iniciarCaixa() throws Exception {
        impresso.reset();
        return new CaixaServer("stubs/caixa.txt", new PrintStream(impresso, true, "UTF-8")).iniciar("127.0.0.1", CaixaServer.PORTA);
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks finish on real threads). */
    static void ate(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condicao.getAsBoolean()) return;
            if (System.currentTimeMillis() > fim) throw new AssertionError("tempo esgotado");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the activity to start the next screen and opens it from that very intent. */
    static <T extends Activity> T seguir(Activity de, Class<T> tela) {
        ate(() -> shadowOf(de).peekNextStartedActivity() != null);
        Intent i = shadowOf(de).getNextStartedActivity();
        assertEquals(tela.getName(), i.getComponent().getClassName());
        T t = Robolectric.buildActivity(tela, i).setup().get();
        ShadowLooper.idleMainLooper();
        return t;
    }

    static AlertDialog alerta() {
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("nenhum alerta", d);
        return d;
    }

    static String mensagem() {
        return shadowOf(alerta()).getMessage().toString();
    }

    static void botao(int qual) {
        alerta().getButton(qual).performClick();
        ShadowLooper.idleMainLooper();
    }

    static Dialog popup() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    static void clicar(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** J1 and J4 as a user does them: address 127.0.0.1, then user and password. */
    static Sincronizacao conectar() {
        App_Mobile inicio = Robolectric.buildActivity(App_Mobile.class).setup().get();
        if (inicio.ipCaixa.isEmpty()) { // a saved address connects by itself
            digitar(inicio, R.id.main_idIP, "127.0.0.1");
            clicar(inicio, R.id.main_btoK);
        }
        return seguir(inicio, Sincronizacao.class);
    }

    static SelecionarGarcom entrar(String usuario, String senha) {
        Sincronizacao sinc = conectar();
        digitar(sinc, R.id.sinc_txt_usuario, usuario);
        digitar(sinc, R.id.sinc_txt_senha, senha);
        clicar(sinc, R.id.sinc_btoK);
        return seguir(sinc, SelecionarGarcom.class);
    }
}
