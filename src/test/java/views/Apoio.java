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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.content.DialogInterface;

import daldenex.gfood.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import classes.CabComanda;
import classes.IteComanda;
import java.util.ArrayList;
import java.util.Arrays;
import stubs.CaixaServer;

/** Helpers the tests share: the stand-in server, waiting for the app's background work, following its intents. */
class Apoio {
    static final ByteArrayOutputStream impresso = new ByteArrayOutputStream();

    static final java.util.List<Mesas> mapas = new ArrayList<>();

    /** Stops the maps' 60 s refresh timers, so that none fires into a later test. */
    static void encerrar(CaixaServer caixa) throws Exception {
        for (Mesas m : mapas) m.timer.cancel();
        mapas.clear();
        caixa.parar();
    }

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
        if (t instanceof Mesas) mapas.add((Mesas) t);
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

    /** Connects and signs in as a user does: address 127.0.0.1, then user and password. */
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

    /** The waiter list of the demo, as typing "demo" reaches it. */
    static SelecionarGarcom demo() {
        App_Mobile inicio = Robolectric.buildActivity(App_Mobile.class).setup().get();
        digitar(inicio, R.id.main_idIP, "demo");
        clicar(inicio, R.id.main_btoK);
        botao(DialogInterface.BUTTON_POSITIVE);
        return seguir(seguir(inicio, Sincronizacao.class), SelecionarGarcom.class);
    }

    /** Picks the waiter at that position and waits for the table map. */
    static Mesas mapa(SelecionarGarcom garcons, int posicao) {
        ((ListView) garcons.findViewById(R.id.gar_lvGarcons)).performItemClick(null, posicao, posicao);
        Mesas mapa = seguir(garcons, Mesas.class);
        pronto(mapa);
        return mapa;
    }

    static void pronto(Mesas mapa) {
        ate(() -> mapa.acaoSocket == 0 && mapa.statusMesas != null);
    }

    /** Opens a table by its cell and waits for the order screen to mark it as being served. */
    static PedidoMesa abrir(Mesas mapa, int mesa) {
        GridView grade = mapa.findViewById(R.id.home_gvMesas);
        for (int pos = 0; pos < mapa.statusMesas.length; pos++)
            if (mapa.statusMesas[pos][0] != null && mapa.statusMesas[pos][0] == mesa) grade.performItemClick(null, pos, pos);
        PedidoMesa pedido = seguir(mapa, PedidoMesa.class);
        pronto(pedido);
        return pedido;
    }

    static void pronto(PedidoMesa pedido) {
        ate(() -> pedido.Demonstracao || pedido.acaoSocket == 1);
    }

    /** A comanda with one item already in the cashier PC, as another terminal would have left it. */
    static void pedidoNoCaixa(CaixaServer caixa, int mesa, String produto, String nome, float qtd, double preco) {
        CabComanda cab = new CabComanda();
        cab.setComandaMesa(CaixaServer.mesa(mesa));
        cab.setGarcomVendedor("Carlos");
        cab.setOcupantes(2);
        cab.setTotalProdutos(preco * qtd);
        cab.setComissao(preco * qtd / 10);
        cab.setTotal(cab.getTotalProdutos() + cab.getComissao());
        IteComanda item = new IteComanda(cab.getComandaMesa(), 1, produto, nome, "UN", "", qtd, preco, preco * qtd, 0, null, null,
                0, "Carlos", null, null, 0, preco * qtd / 10, 10, "", 0, 0, 1, 0, 0, "ADMINISTRADOR", "");
        caixa.responder(Arrays.asList(4, cab, new ArrayList<>(Arrays.asList(item)), new ArrayList<>(), null));
    }

    /** Adds a product as a user does: add, search, tap the first product found, quantity, OK; back on the order screen. */
    static PedidoMesa adicionar(PedidoMesa pedido, String busca, String quantidade) {
        AdicionarProduto_SelProduto sel = escolher(pedido, busca);
        Dialog dialogo = popup();
        ((EditText) dialogo.findViewById(R.id.AddProd_txt_qtd)).setText(quantidade);
        dialogo.findViewById(R.id.AddProd_btnOk).performClick();
        PedidoMesa volta = seguir(sel, PedidoMesa.class);
        pronto(volta);
        return volta;
    }

    /** Opens the product screen, searches and taps the first product; its add dialog is then showing. */
    static AdicionarProduto_SelProduto escolher(PedidoMesa pedido, String busca) {
        clicar(pedido, R.id.pedido_BtnAddProd);
        AdicionarProduto_SelProduto sel = seguir(pedido, AdicionarProduto_SelProduto.class);
        digitar(sel, R.id.lista_prods_txt_pesquisa, busca);
        clicar(sel, R.id.lista_prods_btn_busca);
        ((ListView) sel.findViewById(R.id.lista_prods_lvprodutos)).performItemClick(null, 0, 0);
        produtoAtualizado(sel);
        return sel;
    }

    /** Waits for the product refresh (request 7) that tapping a product starts outside the demo. */
    static void produtoAtualizado(AdicionarProduto_SelProduto sel) {
        ate(() -> { Object tarefa = sel.socket; return sel.Demonstracao || ((android.os.AsyncTask<?, ?, ?>) tarefa).getStatus() == android.os.AsyncTask.Status.FINISHED; });
    }
}
