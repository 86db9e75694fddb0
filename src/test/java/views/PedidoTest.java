/*
 * Tests the order screen, driving the app against a CaixaServer and checking both what the screen
 * shows and what the server holds in its comandas and itens. Each test opens a table from the map
 * with the Apoio helpers, clicks buttons, and answers the resulting dialogs through their
 * DialogInterface buttons. The test then follows the app back to the Mesas map and reads its
 * statusMesas rows, where [i][0] is the table number and [i][1] its status. The statuses seen here
 * are 4 after saving, 3 while the order screen is open, 2 when an empty table is marked occupied,
 * and 1 when it is free. Demo-mode tests run the same flows from demo() instead of a login.
 */
package views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static views.Apoio.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import daldenex.gfood.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.CaixaServer;

/** The order screen, saving, cancelling changes, printing, order info. */
@RunWith(RobolectricTestRunner.class)
public class PedidoTest {
    /**
     * Replaced before every test and stopped after it, so comandas and items added by one test
     * don't carry into the next.
     */
    CaixaServer caixa;

    @Before public void antes() throws Exception { caixa = iniciarCaixa(); }
    @After public void depois() throws Exception { encerrar(caixa); }

    /**
     * The window's decor view is the root under which texto looks views up by id.
     */
    static View tela(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Table 3 holds 2 x Refrigerante at 5,00 with 10% commission: 11,00 for 2 occupants. */
    PedidoMesa mesa3() {
        // The comanda must be on the server before login, so the map and the order screen load it.
        pedidoNoCaixa(caixa, 3, "000101", "Refrigerante", 2, 5.0);
        return abrir(mapa(entrar("ADMINISTRADOR", "1234"), 0), 3);
    }

    @Test
    public void telaDoPedido() {
        PedidoMesa pedido = mesa3();
        assertEquals("003", texto(tela(pedido), R.id.pedido_tvmesa));
        assertEquals("2", texto(tela(pedido), R.id.pedido_tvocupantes));
        assertEquals("11,00", texto(tela(pedido), R.id.pedido_tvValorTotal));
        // Builds the first row straight from the adapter, without laying out the list.
        View linha = ((ListView) pedido.findViewById(R.id.pedido_lvprodutos)).getAdapter().getView(0, null, null);
        assertEquals(" Refrigerante", texto(linha, 1)); // the row's check box takes the item number as id
        assertEquals("2", texto(linha, R.id.pedidoRow_tvquant));
        assertEquals("5,00", texto(linha, R.id.pedidoRow_tvvalorun));
        assertEquals("10,00", texto(linha, R.id.pedidoRow_tvvalortotal));
        assertEquals("", texto(linha, R.id.pedidoRow_tvstatus));
        // Opening the order screen moves the table's comanda on the server to status 3.
        assertEquals(3, caixa.comandas.get("003").getStatusID());
        assertEquals(View.VISIBLE, pedido.findViewById(R.id.PedidoBtnImprimir).getVisibility());
        // Occupants go from 2 to 3 with one click; three minus clicks then go 3, 2, 1 and stay at
        // 1, so the count doesn't drop below one.
        clicar(pedido, R.id.pedido_btmaisocupantes);
        assertEquals("3", texto(tela(pedido), R.id.pedido_tvocupantes));
        clicar(pedido, R.id.pedido_btmenosocupantes);
        clicar(pedido, R.id.pedido_btmenosocupantes);
        clicar(pedido, R.id.pedido_btmenosocupantes);
        assertEquals("1", texto(tela(pedido), R.id.pedido_tvocupantes));
    }

    @Test
    public void pafEcfEscondeImpressao() {
        // Must be set before the app loads its configuration at login.
        caixa.configs.get(0).setPafEcf(1);
        PedidoMesa pedido = abrir(mapa(entrar("ADMINISTRADOR", "1234"), 0), 1);
        assertEquals(View.INVISIBLE, pedido.findViewById(R.id.PedidoBtnImprimir).getVisibility());
    }

    @Test
    public void salvarNoCaixaEReabrir() {
        PedidoMesa pedido = mesa3();
        clicar(pedido, R.id.pedido_btmaisocupantes);
        pedido = adicionar(pedido, "Pastel", "2");
        clicar(pedido, R.id.pedido_btnOk);
        Mesas mapa = seguir(pedido, Mesas.class);
        assertEquals("Pedido Enviado!", ShadowToast.getTextOfLatestToast());
        // Table 3 sits at index 2 of the unfiltered map; status 4 comes from the save.
        assertEquals(4, (int) mapa.statusMesas[2][1]);
        assertEquals(4, caixa.comandas.get("003").getStatusID());
        assertEquals(3, caixa.comandas.get("003").getOcupantes());
        // The stored Refrigerante plus the new Pastel.
        assertEquals(2, caixa.itens.size());

        PedidoMesa denovo = abrir(mapa, 3);
        assertEquals(2, denovo.itensComanda.getItensComanda().size());
        assertEquals("28,60", texto(tela(denovo), R.id.pedido_tvValorTotal)); // 10 + 16, plus 10% of each
        assertEquals("3", texto(tela(denovo), R.id.pedido_tvocupantes));
    }

    @Test
    public void salvarMesaReservadaFechaAReserva() {
        Mesas mapa = mapa(entrar("ADMINISTRADOR", "1234"), 0);
        PedidoMesa pedido = adicionar(abrir(mapa, 5), "Suco", "1");
        // Table 5 is opened with the reservation the server holds for it.
        assertEquals(1, pedido.comanda.getIDReserva());
        clicar(pedido, R.id.pedido_btnOk);
        mapa = seguir(pedido, Mesas.class);
        assertEquals(4, (int) mapa.statusMesas[4][1]);
        // Saving the table ends its reservation, so the reserved counter drops to zero.
        assertEquals("0", texto(tela(mapa), R.id.mesas_tvReservadas));
    }

    @Test
    public void salvarNaDemo() {
        PedidoMesa pedido = abrir(mapa(demo(), 0), 1);
        // 3 x 3,50 = 10,50; 5% of it is 0,525, and the screen shows the 11,025 total as 11,03.
        pedido = adicionar(pedido, "Suco", "3");
        clicar(pedido, R.id.pedido_btnOk);
        Mesas mapa = seguir(pedido, Mesas.class);
        assertEquals("Pedido Enviado!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, (int) mapa.statusMesas[0][1]);
        PedidoMesa denovo = abrir(mapa, 1);
        assertEquals("Suco", denovo.itensComanda.getItensComanda().get(0).getDescricaoProduto());
        assertEquals("11,03", texto(tela(denovo), R.id.pedido_tvValorTotal)); // 3 x 3,50 plus Fulano's 5%
    }

    @Test
    public void mesaVaziaOcupadaOuLivre() {
        Mesas mapa = mapa(entrar("ADMINISTRADOR", "1234"), 0);
        PedidoMesa pedido = abrir(mapa, 5); // reserved: marked occupied, its reservation ends
        clicar(pedido, R.id.pedido_btnOk);
        assertEquals("Esta Mesa está vazia, deseja marcar como ocupada?", mensagem());
        botao(DialogInterface.BUTTON_POSITIVE);
        mapa = seguir(pedido, Mesas.class);
        pronto(mapa);
        // Status 2 is occupied without items.
        assertEquals(2, (int) mapa.statusMesas[4][1]);
        assertEquals("17/3/0", MesasTest.contadores(mapa));
        // Clicking a counter filters the map: 17 rows for the free tables, then 3 for the occupied
        // ones, with table 5 listed first.
        clicar(mapa, R.id.mesas_tvLivres);
        assertEquals(17, mapa.statusMesas.length);
        clicar(mapa, R.id.mesas_tvOcupadas);
        assertEquals(5, (int) mapa.statusMesas[0][0]);
        assertEquals(3, mapa.statusMesas.length);
        assertNotNull(mapa.statusMesas[2][0]);

        pedido = abrir(mapa, 5);
        // Leaving an empty table asks again; the neutral answer frees it (status 1), and the
        // server keeps no comanda for it.
        pedido.onBackPressed();
        botao(DialogInterface.BUTTON_NEUTRAL);
        mapa = seguir(pedido, Mesas.class);
        pronto(mapa);
        assertEquals(1, (int) mapa.statusMesas[4][1]);
        assertNull(caixa.comandas.get("005"));
    }

    @Test
    public void mesaVaziaNaDemo() {
        PedidoMesa pedido = abrir(mapa(demo(), 0), 2);
        clicar(pedido, R.id.pedido_btnOk);
        botao(DialogInterface.BUTTON_POSITIVE);
        Mesas mapa = seguir(pedido, Mesas.class);
        pronto(mapa);
        // Table 2 is index 1 in the demo map; the neutral answer on the second visit frees it
        // again.
        assertEquals(2, (int) mapa.statusMesas[1][1]);
        pedido = abrir(mapa, 2);
        clicar(pedido, R.id.pedido_btnOk);
        botao(DialogInterface.BUTTON_NEUTRAL);
        mapa = seguir(pedido, Mesas.class);
        pronto(mapa);
        assertEquals(1, (int) mapa.statusMesas[1][1]);
    }

    @Test
    public void cancelarRestauraStatus() {
        PedidoMesa pedido = mesa3();
        pedido = adicionar(pedido, "Pastel", "1");
        clicar(pedido, R.id.pedido_btcancelar);
        assertEquals("Deseja cancelar as alterações neste pedido?", mensagem());
        botao(DialogInterface.BUTTON_POSITIVE);
        Mesas mapa = seguir(pedido, Mesas.class);
        pronto(mapa);
        // Cancelling puts the comanda back to its saved status 4 from the 3 set on opening, and
        // the Pastel never reaches the server.
        assertEquals(4, caixa.comandas.get("003").getStatusID());
        assertEquals(1, caixa.itens.size());

        PedidoMesa livre = abrir(mapa, 1);
        // Even a free table gets a status-3 comanda on the server while it is open.
        assertEquals(3, caixa.comandas.get("001").getStatusID());
        // Menu item 2 leaves the table after confirmation, which removes that comanda.
        shadowOf(livre).clickMenuItem(2);
        botao(DialogInterface.BUTTON_POSITIVE);
        pronto(seguir(livre, Mesas.class));
        assertNull(caixa.comandas.get("001"));
    }

    @Test
    public void imprimir() {
        PedidoMesa pedido = mesa3();
        clicar(pedido, R.id.PedidoBtnImprimir);
        assertEquals("Deseja imprimir a conferencia de mesa deste pedido?", mensagem());
        botao(DialogInterface.BUTTON_POSITIVE);
        PedidoMesa p = pedido;
        // The print request finishes in the background, so the test waits for acaoSocket to turn 1
        // before reading the next dialog.
        ate(() -> p.acaoSocket == 1);
        assertEquals("Ao salvar a mesa a impressão será enviada.", mensagem());
        // The server writes the check only when the table is saved, so it is read after the save.
        clicar(pedido, R.id.pedido_btnOk);
        seguir(pedido, Mesas.class);
        String check = impresso.toString();
        assertTrue(check, check.contains("CONFERENCIA DE MESA 003"));
        // The printed check uses dot decimals (2.00, 5.00), unlike the screen's commas.
        assertTrue(check, check.matches("(?s).*2.00 x Refrigerante +5.00 +10.00.*"));
        assertTrue(check, check.contains("TOTAL: 11.00"));
    }

    @Test
    public void semValorNaoImprime() {
        PedidoMesa pedido = abrir(mapa(entrar("ADMINISTRADOR", "1234"), 0), 1);
        clicar(pedido, R.id.PedidoBtnImprimir);
        // Table 1 has no items, so printing is refused before any request.
        assertEquals("A mesa ainda não possui valor.", mensagem());
    }

    @Test
    public void informacoesEObservacao() {
        PedidoMesa pedido = mesa3();
        clicar(pedido, R.id.pedido_btnInfo);
        Dialog info = popup();
        View v = info.getWindow().getDecorView();
        assertEquals("10,00", texto(v, R.id.infoPed_tvTotalProdutos));
        // The 1,00 commission is 10% of the 10,00 in products, and 11,00 / 2 occupants gives 5,50
        // each.
        assertEquals("1,00", texto(v, R.id.infoPed_tvComissao));
        assertEquals("5,50", texto(v, R.id.infoPed_tvValorOcupante));
        assertEquals("11,00", texto(v, R.id.infoPed_tvValorTotal));
        assertEquals("Carlos", texto(v, R.id.infoPed_garcom));
        assertEquals("2", texto(v, R.id.infoPed_ocupantes));
        ((EditText) v.findViewById(R.id.infoPed_obs)).setText("Sem gelo");
        // Closing the dialog keeps the note only on the screen; it reaches the server with the Ok
        // save below.
        v.findViewById(R.id.infoPed_btfechar).performClick();
        clicar(pedido, R.id.pedido_btnOk);
        Mesas mapa = seguir(pedido, Mesas.class);
        assertEquals("Sem gelo", caixa.comandas.get("003").getObs());
        PedidoMesa denovo = abrir(mapa, 3);
        // Menu item 1 reopens the same information dialog, now showing the stored note.
        shadowOf(denovo).clickMenuItem(1);
        assertEquals("Sem gelo", texto(popup().getWindow().getDecorView(), R.id.infoPed_obs));
    }

    @Test
    public void observacaoFicaNaDemo() {
        PedidoMesa pedido = adicionar(abrir(mapa(demo(), 0), 4), "Pastel", "1");
        clicar(pedido, R.id.pedido_btnInfo);
        Dialog info = popup();
        ((EditText) info.findViewById(R.id.infoPed_obs)).setText("Mesa da janela");
        info.findViewById(R.id.infoPed_btfechar).performClick();
        clicar(pedido, R.id.pedido_btnOk);
        PedidoMesa denovo = abrir(seguir(pedido, Mesas.class), 4);
        // In demo mode the note is read back from the reopened screen's pObs_mesa.
        assertEquals("Mesa da janela", denovo.pObs_mesa);
    }
}
