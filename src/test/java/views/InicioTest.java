/*
 * Drives the app's first screens under Robolectric against a local CaixaServer stub, as a waiter
 * would use them. It covers typing the cashier address, the demo prompt, leaving, signing in with
 * the data synchronisation it brings, and choosing a waiter. Each test gets a fresh stub from the
 * Before method, and the After method stops it together with any table-map timers the test opened.
 * Most checks then read the adapters' SQLite tables, or the toasts and alerts the screens raise,
 * through Apoio's helpers.
 */
package views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static views.Apoio.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import adapters.DBAdapterCMDConfiguracoes;
import adapters.DBAdapterDispositivos;
import adapters.DBAdapterFavoritos;
import adapters.DBAdapterProdutos;
import adapters.DBAdapterUser_Acesso;
import adapters.DBAdapterUsuarios;
import classes.Garcom;
import classes.ValidaIP;
import daldenex.gfood.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.CaixaServer;

/** Connect, demo, leave, sign in and synchronise, choose the waiter. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    /**
     * A new server per test; tests change its fields, such as versao or garcons, before connecting
     * so that the app sees the changed answers.
     */
    CaixaServer caixa;

    @Before public void antes() throws Exception { caixa = iniciarCaixa(); }
    /**
     * Runs even when a test fails, so no map timer or listening port leaks into the next test.
     */
    @After public void depois() throws Exception { encerrar(caixa); }

    /**
     * After connecting, the address, the users, the configuration and the access rights are
     * already stored locally, before anyone signs in.
     */
    @Test
    public void conectarGravaIPEDadosEAbreLogin() {
        Sincronizacao login = conectar();
        assertFalse(login.Demonstracao);
        DBAdapterDispositivos disp = new DBAdapterDispositivos(RuntimeEnvironment.getApplication()).open();
        assertEquals("127.0.0.1", disp.buscarIPPcCaixa());
        disp.close();
        DBAdapterUsuarios usuarios = new DBAdapterUsuarios(RuntimeEnvironment.getApplication()).open();
        assertEquals("maria", usuarios.buscarUsuario("MARIA").getSenha());
        usuarios.close();
        DBAdapterCMDConfiguracoes conf = new DBAdapterCMDConfiguracoes(RuntimeEnvironment.getApplication()).open();
        assertEquals(20, conf.buscarConfiguracoes().getControleQTD());
        conf.close();
        DBAdapterUser_Acesso acesso = new DBAdapterUser_Acesso(RuntimeEnvironment.getApplication()).open();
        // Rights are per user: MARIA may cancel an item and JOAO may not, so the stored table
        // keeps each user's own rows.
        assertTrue(acesso.TemPermissao("MARIA", "Comandas", "Item - Cancelar"));
        assertFalse(acesso.TemPermissao("JOAO", "Comandas", "Item - Cancelar"));
        assertTrue(acesso.TemPermissao("ADMINISTRADOR", "Comandas", "Item - Transferir"));
        acesso.close();
    }

    /**
     * Checks, in order, the three ways the first screen refuses to go on: an empty or invalid
     * address, a server of another version, and no server at all.
     */
    @Test
    public void enderecosRecusados() throws Exception {
        Intent lancador = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("daldenex.gfood");
        assertEquals(App_Mobile.class.getName(), lancador.getComponent().getClassName());
        App_Mobile inicio = Robolectric.buildActivity(App_Mobile.class, lancador).setup().get();
        assertEquals("", texto(inicio.getWindow().getDecorView(), R.id.main_idIP));
        ShadowToast.reset();
        clicar(inicio, R.id.main_btoK);
        assertEquals("Informe o IP!", ShadowToast.getTextOfLatestToast());
        digitar(inicio, R.id.main_idIP, "300.1.1.1");
        // Enter on the address field runs the same check as the OK button.
        inicio.findViewById(R.id.main_idIP).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Informe um IP válido!", ShadowToast.getTextOfLatestToast());

        caixa.versao = "1.0.0.99";
        digitar(inicio, R.id.main_idIP, "127.0.0.1");
        clicar(inicio, R.id.main_btoK);
        // The reply is read on a background thread, so the test waits for the alert instead of
        // reading it at once.
        ate(() -> mensagem().contains("incompativel"));
        assertEquals("A versão do aplicativo é incompativel com o servidor! Versao APP 1.0.0.15 Versao Servidor 1.0.0.99", mensagem());
        assertNull(shadowOf(inicio).getNextStartedActivity());
        DBAdapterUsuarios usuarios = new DBAdapterUsuarios(RuntimeEnvironment.getApplication()).open();
        assertNull(usuarios.buscarUsuario("MARIA")); // nothing of another version's server is stored
        usuarios.close();

        // With the stub stopped, the same address now fails to connect, and the neutral button
        // leaves the address field on screen for a new try.
        caixa.parar();
        clicar(inicio, R.id.main_btoK);
        ate(() -> mensagem().startsWith("Destino"));
        assertEquals("Destino 127.0.0.1 não encontrado, tente novamente!", mensagem());
        botao(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.main_idIP).getVisibility());
        assertNull(shadowOf(inicio).getNextStartedActivity());
    }

    @Test
    public void ipsValidos() {
        ValidaIP v = new ValidaIP();
        assertTrue(v.validarIP("127.0.0.1", 4));
        assertTrue(v.validarIP("255.255.255.255", 4));
        assertFalse(v.validarIP("256.1.1.1", 4));
        assertFalse(v.validarIP("1.2.3", 4));
        assertFalse(v.validarIP("1.2.3.4.5", 4));
        assertFalse(v.validarIP("a.b.c.d", 4));
        assertFalse(v.validarIP("1.2.3.4", 5));
        assertTrue(v.validarIP("fe80::1", 6));
        assertTrue(v.validarIP("2001:db8:0:0:0:0:0:1", 6));
    }

    /**
     * A second launch finds the saved address and starts Sincronizacao by itself, which seguir
     * then consumes.
     */
    @Test
    public void ipGravadoVoltaNaProximaAbertura() {
        conectar();
        App_Mobile denovo = Robolectric.buildActivity(App_Mobile.class).setup().get();
        assertEquals("127.0.0.1", texto(denovo.getWindow().getDecorView(), R.id.main_idIP));
        seguir(denovo, Sincronizacao.class);

        // With VOLTOU set, the saved address is still shown, but nothing starts, so a user coming
        // back can change it.
        Intent voltou = new Intent(RuntimeEnvironment.getApplication(), App_Mobile.class).putExtra("VOLTOU", true);
        App_Mobile volta = Robolectric.buildActivity(App_Mobile.class, voltou).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("127.0.0.1", texto(volta.getWindow().getDecorView(), R.id.main_idIP));
        assertNull(shadowOf(volta).getNextStartedActivity());
    }

    /**
     * "DEMO" in capitals still triggers the prompt, so the demo word is matched without regard to
     * case.
     */
    @Test
    public void demoSimAbreGarcons() {
        App_Mobile inicio = Robolectric.buildActivity(App_Mobile.class).setup().get();
        digitar(inicio, R.id.main_idIP, "DEMO");
        clicar(inicio, R.id.main_btoK);
        assertEquals("Deseja iniciar em modo demonstração?", mensagem());
        botao(DialogInterface.BUTTON_POSITIVE);
        Sincronizacao sinc = seguir(inicio, Sincronizacao.class);
        SelecionarGarcom garcons = seguir(sinc, SelecionarGarcom.class);
        assertTrue(garcons.Demonstracao);
        // The demo list shows four waiters with no server involved.
        assertEquals(4, ((ListView) garcons.findViewById(R.id.gar_lvGarcons)).getAdapter().getCount());
        garcons.onBackPressed();
        // Leaving the demo waiter list returns to the first screen flagged with DEMO.
        assertTrue(seguir(garcons, App_Mobile.class).getIntent().getBooleanExtra("DEMO", false));
    }

    /**
     * Refusing the demo clears the field and starts nothing.
     */
    @Test
    public void demoNaoVoltaAoIP() {
        App_Mobile inicio = Robolectric.buildActivity(App_Mobile.class).setup().get();
        digitar(inicio, R.id.main_idIP, "demo");
        clicar(inicio, R.id.main_btoK);
        botao(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", texto(inicio.getWindow().getDecorView(), R.id.main_idIP));
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.main_idIP).getVisibility());
        assertNull(shadowOf(inicio).getNextStartedActivity());
    }

    /**
     * Both the button and Back ask before leaving; only the positive answer finishes the activity.
     * The menu item at Menu.FIRST finishes it with no question.
     */
    @Test
    public void sair() {
        App_Mobile inicio = Robolectric.buildActivity(App_Mobile.class).setup().get();
        clicar(inicio, R.id.main_btcancelar);
        assertEquals("Deseja sair?", mensagem());
        botao(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(inicio.isFinishing());
        inicio.onBackPressed();
        assertEquals("Deseja sair?", mensagem());
        botao(DialogInterface.BUTTON_POSITIVE);
        assertTrue(inicio.isFinishing());

        App_Mobile outro = Robolectric.buildActivity(App_Mobile.class).setup().get();
        shadowOf(outro).clickMenuItem(android.view.Menu.FIRST);
        assertTrue(outro.isFinishing());
    }

    /**
     * A real sign-in stores the user and fills the favourites and products tables. It also returns
     * the two waiters the stub sends.
     */
    @Test
    public void entrarSincronizaTudo() {
        SelecionarGarcom garcons = entrar("MARIA", "maria");
        assertFalse(garcons.Demonstracao);
        assertEquals(2, garcons.garcons.size());
        DBAdapterDispositivos disp = new DBAdapterDispositivos(RuntimeEnvironment.getApplication()).open();
        assertEquals("MARIA", disp.buscarUSUARIO());
        disp.close();
        DBAdapterFavoritos fav = new DBAdapterFavoritos(RuntimeEnvironment.getApplication()).open();
        assertEquals("Mais pedidos", fav.listarTodos().get(0).getNome());
        fav.close();
        DBAdapterProdutos prod = new DBAdapterProdutos(RuntimeEnvironment.getApplication()).open();
        assertEquals(7, prod.buscarProdutos().size());
        // Favourite group 1 holds its products in a list, and X-Salada is its second entry.
        assertEquals("X-Salada", prod.buscarFavoritos(1).get(1).getDescricao());
        prod.close();

        // Reconnecting fills the user field with the last user who signed in.
        Sincronizacao outra = conectar();
        assertEquals("MARIA", texto(outra.getWindow().getDecorView(), R.id.sinc_txt_usuario));
    }

    /**
     * The checks run in this order: empty user, empty password, wrong password, unknown user. For
     * PEDRO the password "errada" is still typed, so the missing user is what is reported.
     */
    @Test
    public void usuarioESenhaRecusados() {
        Sincronizacao sinc = conectar();
        digitar(sinc, R.id.sinc_txt_usuario, "");
        clicar(sinc, R.id.sinc_btoK);
        assertEquals("Informe seu usuário!", ShadowToast.getTextOfLatestToast());
        digitar(sinc, R.id.sinc_txt_usuario, "MARIA");
        clicar(sinc, R.id.sinc_btoK);
        assertEquals("Informe a senha!", ShadowToast.getTextOfLatestToast());
        digitar(sinc, R.id.sinc_txt_senha, "errada");
        clicar(sinc, R.id.sinc_btoK);
        assertEquals("Senha incorreta!", ShadowToast.getTextOfLatestToast());
        digitar(sinc, R.id.sinc_txt_usuario, "PEDRO");
        // Enter on the password field submits the form as OK does.
        sinc.findViewById(R.id.sinc_txt_senha).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Usuário não encontrado!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sinc).getNextStartedActivity());
    }

    /**
     * The exit question stays open while the cancel button is pressed; cancel still returns to the
     * first screen, with bVoltou set.
     */
    @Test
    public void cancelarEFechar() {
        Sincronizacao sinc = conectar();
        clicar(sinc, R.id.sinc_Fechar);
        assertEquals("Deseja sair?", mensagem());
        clicar(sinc, R.id.sinc_btcancelar);
        App_Mobile inicio = seguir(sinc, App_Mobile.class);
        assertTrue(inicio.bVoltou);
    }

    /**
     * Each entrar goes through the first screen again, and the saved address connects by itself.
     * Each part therefore starts from a fresh waiter list.
     */
    @Test
    public void escolherGarcom() {
        SelecionarGarcom garcons = entrar("ADMINISTRADOR", "1234");
        ListView lista = garcons.findViewById(R.id.gar_lvGarcons);
        // Position 1 is Ana, so the map receives that Garcom in its GARCOM extra.
        lista.performItemClick(null, 1, 1);
        Mesas mapa = seguir(garcons, Mesas.class);
        assertEquals("Ana", ((Garcom) mapa.getIntent().getSerializableExtra("GARCOM")).getNome());

        SelecionarGarcom outra = entrar("ADMINISTRADOR", "1234");
        // Going on without a waiter leaves the map's garcomSel null.
        clicar(outra, R.id.gar_semGarcom);
        assertNull(seguir(outra, Mesas.class).garcomSel);

        SelecionarGarcom volta = entrar("ADMINISTRADOR", "1234");
        clicar(volta, R.id.gar_btcancelar);
        seguir(volta, Sincronizacao.class);
    }

    /**
     * With no waiters on the stub, the waiter list still opens, but it goes straight on to the
     * table map with no tap.
     */
    @Test
    public void semGarconsVaiDiretoAoMapa() {
        caixa.garcons.clear();
        Sincronizacao sinc = conectar();
        digitar(sinc, R.id.sinc_txt_usuario, "ADMINISTRADOR");
        digitar(sinc, R.id.sinc_txt_senha, "1234");
        clicar(sinc, R.id.sinc_btoK);
        SelecionarGarcom garcons = seguir(sinc, SelecionarGarcom.class);
        seguir(garcons, Mesas.class);
    }
}
