/*
 * Robolectric tests for the table map against a CaixaServer stub or the demo data set: the status
 * each table shows, the free, occupied and reserved counters and their filters, the info dialog,
 * opening a table by its cell or by number, refusals for blocked or busy tables, the options menu
 * and the product refresh. Tests change the stub's data, or queue answers with caixa.responder,
 * before the map or its refresh reads them. Two local helpers find a table's status in statusMesas
 * and read the three counters as one string.
 */
package views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static views.Apoio.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import adapters.DBAdapterCMDReservas;
import adapters.DBAdapterProdutos;
import classes.CabComanda;
import classes.Produto;
import daldenex.gfood.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CaixaServer;

/** The table map, its filters and info, opening a table, the menu. */
@RunWith(RobolectricTestRunner.class)
public class MesasTest {
    CaixaServer caixa;

    @Before public void antes() throws Exception { caixa = iniciarCaixa(); }
    @After public void depois() throws Exception { encerrar(caixa); }

    /**
     * Scans statusMesas, whose entries are [table number, status], skipping null numbers; returns
     * -1 when the table is absent, as after a filter hides it.
     */
    static int status(Mesas mapa, int mesa) {
        for (Integer[] m : mapa.statusMesas) if (m[0] != null && m[0] == mesa) return m[1];
        return -1;
    }

    /**
     * Free, occupied and reserved counters joined with '/', e.g. "16/3/1".
     */
    static String contadores(Mesas mapa) {
        return texto(mapa.getWindow().getDecorView(), R.id.mesas_tvLivres) + "/" + texto(mapa.getWindow().getDecorView(), R.id.mesas_tvOcupadas)
                + "/" + texto(mapa.getWindow().getDecorView(), R.id.mesas_tvReservadas);
    }

    @Test
    public void mapaDoCaixaComStatusEContadores() {
        pedidoNoCaixa(caixa, 3, "000101", "Refrigerante", 2, 5.0);
        Mesas mapa = mapa(entrar("ADMINISTRADOR", "1234"), 0);
        // Of the stub's 20 tables, 3 has an order (4), 5 is reserved (6), 7 is in service (3), 9
        // is blocked (9), and free ones show 1.
        assertEquals(20, mapa.statusMesas.length);
        assertEquals(1, status(mapa, 1));
        assertEquals(4, status(mapa, 3));
        assertEquals(6, status(mapa, 5));
        assertEquals(3, status(mapa, 7));
        assertEquals(9, status(mapa, 9));
        // 16 free, 3 occupied (tables 3, 7 and 9) and 1 reserved (table 5) add up to the 20
        // tables.
        assertEquals("16/3/1", contadores(mapa));
        // Grid position 4 holds table 5, drawn with the reserved background.
        View celula = ((GridView) mapa.findViewById(R.id.home_gvMesas)).getAdapter().getView(4, null, null);
        assertEquals("5", texto(celula, R.id.mesa_tvMesa));
        assertEquals(R.drawable.mesa_reservada, shadowOf(celula.findViewById(R.id.mesa_llMesa).getBackground()).getCreatedFromResId());
    }

    @Test
    public void statusQueCadaMesaMostra() {
        CabComanda ocupada = new CabComanda();
        ocupada.setComandaMesa("005");
        ocupada.setStatusID(3);
        caixa.responder(Arrays.asList(6, ocupada)); // a reserved table with a comanda still shows as reserved
        ocupada.setComandaMesa("011");
        ocupada.setStatusID(2);
        // The second queued answer gives table 11 status 2.
        caixa.responder(Arrays.asList(6, ocupada));
        Mesas mapa = mapa(entrar("ADMINISTRADOR", "1234"), 0);
        assertEquals(6, status(mapa, 5));
        assertEquals(2, status(mapa, 11));
        assertEquals(9, status(mapa, 9)); // blocked wins over its status 4
    }

    @Test
    public void atualizarPeloBotaoEPeloRelogio() {
        Mesas mapa = mapa(entrar("ADMINISTRADOR", "1234"), 0);
        pedidoNoCaixa(caixa, 2, "000101", "Refrigerante", 1, 5.0);
        clicar(mapa, R.id.mesas_btnAtualizar);
        pronto(mapa);
        assertEquals(4, status(mapa, 2));
        pedidoNoCaixa(caixa, 4, "000101", "Refrigerante", 1, 5.0);
        // The timer task is run by hand instead of waiting for the clock; the wait then holds
        // until table 4 shows 4, making the counters 15 free and 4 occupied.
        mapa.new RemindTask().run();
        ate(() -> status(mapa, 4) == 4);
        assertEquals("15/4/1", contadores(mapa));
        ActivityController<Mesas> outro = Robolectric.buildActivity(Mesas.class, mapa.getIntent()).setup();
        pronto(outro.get());
        outro.destroy(); // the system ends the screen: its refresh ends with it
        // Timer.schedule throws IllegalStateException once its timer is cancelled, which shows the
        // destroyed screen stopped it.
        assertThrows(IllegalStateException.class, () -> outro.get().timer.schedule(outro.get().new RemindTask(), 60000));
    }

    @Test
    public void filtros() {
        Mesas mapa = mapa(entrar("ADMINISTRADOR", "1234"), 0);
        // A counter click filters statusMesas to those tables and toasts the count: occupied
        // leaves tables 7 and 9.
        clicar(mapa, R.id.mesas_tvOcupadas);
        assertEquals("Mostrando 2 Mesas Ocupadas", ShadowToast.getTextOfLatestToast());
        assertEquals(7, (int) mapa.statusMesas[0][0]);
        assertEquals(9, (int) mapa.statusMesas[1][0]);
        assertEquals(2, mapa.statusMesas.length);
        clicar(mapa, R.id.mesas_tvReservadas);
        assertEquals(1, mapa.statusMesas.length);
        assertEquals(5, (int) mapa.statusMesas[0][0]);
        clicar(mapa, R.id.mesas_tvLivres);
        // The free filter keeps the 17 tables with status 1 and changes the title.
        assertEquals(17, mapa.statusMesas.length);
        assertEquals("Mesas Livres", texto(mapa.getWindow().getDecorView(), R.id.mesas_tvTitulo));
        for (Integer[] m : mapa.statusMesas) assertEquals(1, (int) m[1]);

        CabComanda reservada = new CabComanda(); // the reserved table gets a comanda: the counters count it twice
        reservada.setComandaMesa("005");
        reservada.setStatusID(3);
        caixa.responder(Arrays.asList(6, reservada));
        clicar(mapa, R.id.mesas_btnAtualizar);
        pronto(mapa);
        // Free and occupied still give 17 and 2 tables, with table 9 second among the occupied.
        clicar(mapa, R.id.mesas_tvLivres);
        assertEquals(17, mapa.statusMesas.length);
        clicar(mapa, R.id.mesas_tvOcupadas);
        assertEquals(2, mapa.statusMesas.length);
        assertEquals(9, (int) mapa.statusMesas[1][0]);
    }

    @Test
    public void filtroSemMesas() {
        // The demo map has 115 tables and none occupied, so the filter toasts that and keeps the
        // full list.
        Mesas mapa = mapa(demo(), 0);
        clicar(mapa, R.id.mesas_tvOcupadas);
        assertEquals("Não existem Mesas Ocupadas", ShadowToast.getTextOfLatestToast());
        assertEquals(115, mapa.statusMesas.length);
    }

    @Test
    public void informacoes() {
        Mesas mapa = mapa(entrar("ADMINISTRADOR", "1234"), 0);
        clicar(mapa, R.id.mesas_btnInfo);
        // The info dialog gives the same counts as the map, the waiter's and the user's names, and
        // its close button dismisses it.
        Dialog info = popup();
        assertEquals("20", texto(info.getWindow().getDecorView(), R.id.infoMesa_qtdMesas));
        assertEquals("17", texto(info.getWindow().getDecorView(), R.id.infoMesa_qtdLivres));
        assertEquals("2", texto(info.getWindow().getDecorView(), R.id.infoMesa_qtdOcupadas));
        assertEquals("1", texto(info.getWindow().getDecorView(), R.id.infoMesa_qtdReservadas));
        assertEquals("Carlos", texto(info.getWindow().getDecorView(), R.id.infoMesa_Gracom));
        assertEquals("ADMINISTRADOR", texto(info.getWindow().getDecorView(), R.id.infoMesa_Usuario));
        info.findViewById(R.id.infoMesa_btfechar).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void abrirMesaOcupadaPelaCelula() {
        pedidoNoCaixa(caixa, 3, "000101", "Refrigerante", 2, 5.0);
        // Opening table 3 passes its number zero-padded to three digits and its map status, loads
        // its items, and sets the cashier's comanda to status 3.
        PedidoMesa pedido = abrir(mapa(entrar("ADMINISTRADOR", "1234"), 0), 3);
        assertEquals("003", pedido.mesaAtual);
        assertEquals(4, pedido.iStatusINI);
        assertEquals("Refrigerante", pedido.itensComanda.getItensComanda().get(0).getDescricaoProduto());
        assertEquals(3, caixa.comandas.get("003").getStatusID()); // being served now
    }

    @Test
    public void abrirMesaPeloNumero() {
        Mesas mapa = mapa(entrar("ADMINISTRADOR", "1234"), 0);
        // The first click only reveals the quick-entry field and asks for a number.
        clicar(mapa, R.id.mesas_btnAbreMesa);
        assertEquals(View.VISIBLE, mapa.findViewById(R.id.mesas_edRapido).getVisibility());
        assertEquals("Informe um numero de mesa!", ShadowToast.getTextOfLatestToast());
        digitar(mapa, R.id.mesas_edRapido, "21");
        clicar(mapa, R.id.mesas_btnAbreMesa);
        assertEquals("Não foi encontrado mesa 21", ShadowToast.getTextOfLatestToast());
        digitar(mapa, R.id.mesas_edRapido, "99999999999"); // too long to be read as a number
        clicar(mapa, R.id.mesas_btnAbreMesa);
        assertEquals("Não foi encontrado mesa 99999999999", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Enter in the field acts as the button and repeats the last refusal.
        mapa.findViewById(R.id.mesas_edRapido).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Não foi encontrado mesa 99999999999", ShadowToast.getTextOfLatestToast());
        // Table 5 has no comanda but a reservation, which the order screen receives.
        digitar(mapa, R.id.mesas_edRapido, "5");
        mapa.findViewById(R.id.mesas_edRapido).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        PedidoMesa pedido = seguir(mapa, PedidoMesa.class);
        assertNull(pedido.comanda);
        assertEquals(1, pedido.reserva.getID());
        assertEquals("Beltrano", pedido.reserva.getCliNome());
    }

    @Test
    public void mesaBloqueadaOuEmUso() {
        Mesas mapa = mapa(entrar("ADMINISTRADOR", "1234"), 0);
        // AbreMesa is called with mesaSel set directly, and each check waits for acaoSocket to
        // return to 0 before reading the message.
        mapa.mesaSel = 9;
        mapa.AbreMesa();
        ate(() -> mapa.acaoSocket == 0);
        assertEquals("Mesa Bloqueada!\nConta em fechamento", mensagem());
        mapa.mesaSel = 7;
        mapa.AbreMesa();
        ate(() -> mapa.acaoSocket == 0);
        // Neither the blocked table nor the one in use elsewhere starts the order screen.
        assertEquals("Esta mesa está em uso (Atendendo) por outro terminal (TERMINAL2) neste momento!", mensagem());
        assertNull(shadowOf(mapa).getNextStartedActivity());
    }

    @Test
    public void mesaReservadaNaDemo() {
        // Opening reserved table 12 in the demo hands its reservation to the order screen and
        // leaves the local reservation list empty.
        PedidoMesa pedido = abrir(mapa(demo(), 0), 12);
        assertEquals("012", pedido.mesaAtual);
        assertEquals("Beltrano", pedido.reserva.getCliNome());
        DBAdapterCMDReservas res = new DBAdapterCMDReservas(RuntimeEnvironment.getApplication()).open();
        assertTrue(res.buscarReservas().isEmpty());
        res.close();
    }

    @Test
    public void menu() {
        // In the demo, with waiter index 1, the menu holds one item to change waiter, titled with
        // the current one, and it opens SelecionarGarcom with bvolta set.
        Mesas demo = mapa(demo(), 1);
        RoboMenu menuDemo = new RoboMenu();
        demo.onCreateOptionsMenu(menuDemo);
        assertEquals(1, menuDemo.size());
        assertEquals(" Alterar Garçon: Ciclano", menuDemo.getItem(0).getTitle().toString());
        shadowOf(demo).clickMenuItem(1);
        SelecionarGarcom garcons = seguir(demo, SelecionarGarcom.class);
        assertTrue(garcons.bvolta);

        // Logged in, the menu has 3 items, and item 2 opens Sincronizacao outside demo mode.
        Mesas mapa = mapa(entrar("ADMINISTRADOR", "1234"), 0);
        RoboMenu menu = new RoboMenu();
        mapa.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());
        shadowOf(mapa).clickMenuItem(2);
        assertFalse(seguir(mapa, Sincronizacao.class).Demonstracao);
    }

    @Test
    public void atualizarProdutosRedesenhaOMapa() {
        Mesas mapa = mapa(entrar("ADMINISTRADOR", "1234"), 0);
        caixa.produtos.add(new Produto("000301", "Sorvete", "UN", "", "Lanches", 10, 6.0, 0));
        pedidoNoCaixa(caixa, 8, "000101", "Refrigerante", 1, 5.0);
        // Menu item 3 fetches products and redraws the map, so the new product reaches the local
        // product table and table 8 shows 4.
        shadowOf(mapa).clickMenuItem(3);
        ate(() -> mapa.acaoSocket == 0);
        assertEquals(4, status(mapa, 8));
        DBAdapterProdutos prod = new DBAdapterProdutos(RuntimeEnvironment.getApplication()).open();
        assertEquals("Sorvete", prod.buscarProdutos_Cod_Nome("000301").get(0).getDescricao());
        prod.close();

        ((List) caixa.favItens).add(new Object()); // the cashier PC fails while answering
        shadowOf(mapa).clickMenuItem(3);
        ate(() -> mapa.acaoSocket == 0);
        assertEquals("Sincronização com Servidor falhou!", mensagem());
        // After the failure each ProgressDialog that was shown is closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) assertFalse(d.isShowing());
    }
}
