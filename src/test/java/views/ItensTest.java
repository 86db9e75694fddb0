/*
 * Robolectric tests that drive the order screens against a CaixaServer stub: a table is opened
 * through login and the table map, products are picked in the selection screen and its add and
 * additions dialogs, and the resulting items, commissions and totals are checked on the order
 * screen and in the stub's stored comandas and items. A new stub is obtained before each test and
 * closed after it. Several tests change the stub's products, configs or items first, so that data
 * must be in place before the screen that reads it is reached. Local helpers read list texts, take
 * an order's last item, tick order rows and fill the per-item quantity fields of the cancel and
 * transfer dialogs.
 */
package views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static views.Apoio.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import classes.CMDAdicional;
import classes.IteComanda;
import classes.Produto;
import daldenex.gfood.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.CaixaServer;

/** Adding products with additions, cancelling items, transferring items. */
@RunWith(RobolectricTestRunner.class)
public class ItensTest {
    /**
     * Stub of the cashier server; tests read and change its products, configs, items and comandas
     * directly, before or after the screens use them.
     */
    CaixaServer caixa;

    @Before public void antes() throws Exception { caixa = iniciarCaixa(); }
    @After public void depois() throws Exception { encerrar(caixa); }

    /**
     * Logs in, picks the waiter at index garcom on the table map and opens table number mesa,
     * returning the order screen; each nested call receives the screen produced by the one inside
     * it.
     */
    PedidoMesa mesa(String usuario, String senha, int garcom, int mesa) {
        return abrir(mapa(entrar(usuario, senha), garcom), mesa);
    }

    /**
     * Joins the text of each adapter row, each followed by '|', so an empty list gives an empty
     * string and two rows give "A|B|"; a row that is a ViewGroup is read through its first child,
     * which must be a TextView or the cast fails.
     */
    static String nomes(ListView lista) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row, so the text comes
            // from its current data rather than from rows already on screen.
            View v = lista.getAdapter().getView(i, null, lista);
            sb.append(v instanceof ViewGroup ? ((android.widget.TextView) ((ViewGroup) v).getChildAt(0)).getText() : ((android.widget.TextView) v).getText()).append('|');
        }
        return sb.toString();
    }

    /**
     * Last item of the order's item list; an empty list throws, as index -1 is out of range.
     */
    static IteComanda ultimo(PedidoMesa p) {
        List<IteComanda> itens = p.itensComanda.getItensComanda();
        return itens.get(itens.size() - 1);
    }

    /** Ticks the order row of that item, as the waiter's tap on its check box does. */
    static void marcar(PedidoMesa p, int item) {
        // Every row is built and searched for a view with the given id, and each row that holds
        // one has it clicked; an id found in no row clicks nothing.
        ListView lista = p.findViewById(R.id.pedido_lvprodutos);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View linha = lista.getAdapter().getView(i, null, lista);
            if (linha.findViewById(item) != null) linha.findViewById(item).performClick();
        }
    }

    /**
     * Types qtd into the quantity field of item number item, whose id is 3000 plus the item, e.g.
     * item 1 gives id 3001; the decor view is measured and the main looper idled first so the
     * dialog's list has built its rows and the field can be found.
     */
    static void quantidade(Dialog d, int item, String qtd) {
        d.getWindow().getDecorView().measure(0, 0);
        ShadowLooper.idleMainLooper();
        ((EditText) d.findViewById(3000 + item)).setText(qtd);
    }

    @Test
    public void gruposSubgruposEFavoritos() {
        caixa.produtos.add(new Produto("9000101", "Agua tonica", "UN", "", "", 10, 6.0, 0)); // its code ends in a favourite's
        PedidoMesa pedido = mesa("ADMINISTRADOR", "1234", 0, 1);
        clicar(pedido, R.id.pedido_BtnAddProd);
        AdicionarProduto_SelProduto sel = seguir(pedido, AdicionarProduto_SelProduto.class);
        ListView grupos = sel.findViewById(R.id.lista_prods_lvGrupos);
        ListView produtos = sel.findViewById(R.id.lista_prods_lvprodutos);
        // Clicking a top group lists its products and replaces the group list with its subgroups,
        // so the second click at position 0 opens Cervejas rather than a top group.
        assertEquals("Bebidas|Lanches|", nomes(grupos));
        grupos.performItemClick(null, 0, 0);
        assertEquals("Agua da casa|Refrigerante|Suco de Laranja|", nomes(produtos));
        assertEquals("Cervejas|", nomes(grupos));
        grupos.performItemClick(null, 0, 0);
        assertEquals("Cerveja Long Neck|Chopp|", nomes(produtos));
        TabHost abas = sel.findViewById(R.id.lista_prods_tabHost);
        // After a group is picked the tab host sits on tab index 1, the one holding the product
        // list.
        assertEquals(1, abas.getCurrentTab());

        abas.setCurrentTabByTag("Favoritos");
        ListView favoritos = sel.findViewById(R.id.lista_prods_lvFavoritos);
        // The favourites tab lists favourite groups; clicking one fills the product list and moves
        // to tab 1, and Agua tonica is absent although its code ends like a favourite's.
        assertEquals("Mais pedidos|", nomes(favoritos));
        favoritos.performItemClick(null, 0, 0);
        assertEquals("Refrigerante|X-Salada|", nomes(produtos));
        assertEquals(1, abas.getCurrentTab());

        // Refresh brings the group list back to its top level and the tab host back to tab 0.
        clicar(sel, R.id.lista_prods_btnAtualizar);
        assertEquals("Bebidas|Lanches|", nomes(grupos));
        assertEquals(0, abas.getCurrentTab());
    }

    @Test
    public void buscaPorCodigoENome() {
        PedidoMesa pedido = mesa("ADMINISTRADOR", "1234", 0, 1);
        clicar(pedido, R.id.pedido_BtnAddProd);
        AdicionarProduto_SelProduto sel = seguir(pedido, AdicionarProduto_SelProduto.class);
        clicar(sel, R.id.lista_prods_btn_busca);
        // An empty search field is refused with a toast and no search is made.
        assertEquals("informe um texto a ser localizado!", ShadowToast.getTextOfLatestToast());
        ListView produtos = sel.findViewById(R.id.lista_prods_lvprodutos);
        // The digits "201" match X-Salada alone, and the lower-case "cerv" matches Cerveja Long
        // Neck alone.
        digitar(sel, R.id.lista_prods_txt_pesquisa, "201");
        clicar(sel, R.id.lista_prods_btn_busca);
        assertEquals("X-Salada|", nomes(produtos));
        digitar(sel, R.id.lista_prods_txt_pesquisa, "cerv");
        clicar(sel, R.id.lista_prods_btn_busca);
        assertEquals("Cerveja Long Neck|", nomes(produtos));
    }

    @Test
    public void adicionarComQuantidadeObservacaoEAdicionais() {
        PedidoMesa pedido = mesa("ADMINISTRADOR", "1234", 0, 1);
        AdicionarProduto_SelProduto sel = escolher(pedido, "X-Salada");
        Dialog add = popup();
        EditText qtd = add.findViewById(R.id.AddProd_txt_qtd);
        assertEquals("1", qtd.getText().toString());
        // Plus twice and minus once from 1 gives 2; the field starts as the plain "1" but the
        // buttons write the value back as a double, "2.0".
        add.findViewById(R.id.AddProd_btn_mais).performClick();
        add.findViewById(R.id.AddProd_btn_mais).performClick();
        add.findViewById(R.id.AddProd_btn_menos).performClick();
        assertEquals("2.0", qtd.getText().toString());
        ((EditText) add.findViewById(R.id.txt_item_obs)).setText("Sem tomate");

        add.findViewById(R.id.AddProd_btn_adicionais).performClick();
        Dialog adic = popup();
        ListView lista = adic.findViewById(R.id.adicionais_lvAdicionais);
        assertEquals(3, lista.getAdapter().getCount()); // Bacon (group), Queijo extra (product), Para viagem (all)
        lista.getAdapter().getView(0, null, lista).findViewById(1).performClick();
        lista = adic.findViewById(R.id.adicionais_lvAdicionais);
        lista.getAdapter().getView(1, null, lista).findViewById(2).performClick();
        // The additions value is the sum of the two picked additions, 5,50, shown with a comma as
        // decimal separator.
        assertEquals("5,50", ((EditText) adic.findViewById(R.id.adicionais_valor)).getText().toString());
        ((EditText) adic.findViewById(R.id.adicionais_edPesquisa)).setText("queijo");
        // Text in the search field filters the additions list down to the one whose name matches.
        assertEquals(1, ((ListView) adic.findViewById(R.id.adicionais_lvAdicionais)).getAdapter().getCount());
        adic.findViewById(R.id.adicionais_btnOk).performClick();
        // On OK the add dialog lists each picked addition on its own line, each prefixed by '-'.
        assertEquals("-Bacon\n-Queijo extra", ((EditText) add.findViewById(R.id.AddProd_txt_adicionais)).getText().toString());

        add.findViewById(R.id.AddProd_btnOk).performClick();
        PedidoMesa volta = seguir(sel, PedidoMesa.class);
        IteComanda item = ultimo(volta);
        assertEquals(2f, item.getQTD(), 0);
        assertEquals(41.5, item.getValorTotal(), 0.001); // 2 x 18,00 + 5,50 of additions
        assertEquals(5.5, item.getValorAdicionais(), 0.001);
        assertEquals(6.225, item.getComissao(), 0.001); // X-Salada's own 15%
        assertEquals("Sem tomate", item.getObs());
        // The screen total is the item value plus its commission: 41,50 + 6,225 = 47,725, shown
        // rounded as 47,73.
        assertEquals("47,73", texto(volta.getWindow().getDecorView(), R.id.pedido_tvValorTotal));
        View linha = ((ListView) volta.findViewById(R.id.pedido_lvprodutos)).getAdapter().getView(0, null, null);
        // The row's status text marks that the item has additions.
        assertEquals("Adicionais\n", texto(linha, R.id.pedidoRow_tvstatus));
    }

    @Test
    public void quantidadesRecusadasEAdicionaisCancelados() {
        PedidoMesa pedido = mesa("ADMINISTRADOR", "1234", 0, 1);
        AdicionarProduto_SelProduto sel = escolher(pedido, "X-Salada");
        Dialog add = popup();
        EditText qtd = add.findViewById(R.id.AddProd_txt_qtd);
        // Minus from 1 leaves 1.0, so the quantity is not taken below 1.
        add.findViewById(R.id.AddProd_btn_menos).performClick();
        assertEquals("1.0", qtd.getText().toString());
        qtd.setText(","); // a lone separator counts as an empty field
        add.findViewById(R.id.AddProd_btn_menos).performClick();
        assertEquals("1.0", qtd.getText().toString());
        // An empty field with plus also ends at 1.0.
        qtd.setText("");
        add.findViewById(R.id.AddProd_btn_mais).performClick();
        assertEquals("1.0", qtd.getText().toString());
        // Plus at 9999 is refused with a toast and the field stays at 9999.0.
        qtd.setText("9999");
        add.findViewById(R.id.AddProd_btn_mais).performClick();
        assertEquals("Quantidade maior que 9999 não permitida!", ShadowToast.getTextOfLatestToast());
        assertEquals("9999.0", qtd.getText().toString());
        // OK with 10000 clears the field and adds no product.
        qtd.setText("10000");
        add.findViewById(R.id.AddProd_btnOk).performClick();
        assertEquals("", qtd.getText().toString());
        // A quantity of 0 is refused on OK with a toast.
        qtd.setText("0");
        add.findViewById(R.id.AddProd_btnOk).performClick();
        assertEquals("Quantidade Inválida!", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.AddProd_btn_adicionais).performClick();
        Dialog adic = popup();
        ListView lista = adic.findViewById(R.id.adicionais_lvAdicionais);
        lista.getAdapter().getView(0, null, lista).findViewById(1).performClick();
        // Cancel in the additions dialog drops the pick, so the add dialog's additions text stays
        // empty.
        adic.findViewById(R.id.adicionais_btnCancelar).performClick();
        assertEquals("", ((EditText) add.findViewById(R.id.AddProd_txt_adicionais)).getText().toString());
        add.findViewById(R.id.AddProd_btn_adicionais).performClick();
        adic = popup();
        ((EditText) adic.findViewById(R.id.adicionais_valor)).setText(","); // no digits: a value of 0
        adic.findViewById(R.id.adicionais_btnOk).performClick();
        // valoradicionais on the selection screen holds the additions' value that the next product
        // will carry.
        assertEquals(0, sel.valoradicionais, 0);

        // additions chosen, then the add dialog closed: the next product carries none of their value
        add.findViewById(R.id.AddProd_btn_adicionais).performClick();
        adic = popup();
        lista = adic.findViewById(R.id.adicionais_lvAdicionais);
        lista.getAdapter().getView(0, null, lista).findViewById(1).performClick();
        adic.findViewById(R.id.adicionais_btnOk).performClick();
        add.findViewById(R.id.AddProd_btncancelar).performClick();
        digitar(sel, R.id.lista_prods_txt_pesquisa, "Pastel");
        clicar(sel, R.id.lista_prods_btn_busca);
        ((ListView) sel.findViewById(R.id.lista_prods_lvprodutos)).performItemClick(null, 0, 0);
        // The Pastel found by the search is opened in a fresh add dialog and confirmed with no
        // additions picked there.
        produtoAtualizado(sel);
        popup().findViewById(R.id.AddProd_btnOk).performClick();
        // 8,00 is the Pastel alone, so the Bacon chosen before the add dialog was cancelled added
        // nothing.
        assertEquals(8.0, ultimo(seguir(sel, PedidoMesa.class)).getValorTotal(), 0.001);
    }

    @Test
    public void adicionaisDaDemo() {
        // The demo data set, opened on table 1 with waiter index 0, offers a product named Xis
        // whose additions include priced and zero-priced ones.
        escolher(abrir(mapa(demo(), 0), 1), "Xis");
        popup().findViewById(R.id.AddProd_btn_adicionais).performClick();
        ListView lista = popup().findViewById(R.id.adicionais_lvAdicionais);
        StringBuilder valores = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            valores.append(((CMDAdicional) lista.getAdapter().getItem(i)).getNome()).append(' ')
                    .append(texto(lista.getAdapter().getView(i, null, lista), R.id.adicionalRow_tvvalortotal)).append('|');
        // contains rather than equals lets other additions sit in the list; the built string is
        // the failure message, so a failure shows the whole list.
        assertTrue(valores.toString(), valores.toString().contains("Catupiry 3,50|Sem tomate 0,00|Sem milho 0,00|Sem ervilha 0,00|"));
    }

    @Test
    public void comissoes() {
        // Config 0's caixinha flag is set before the table is opened, so the new item's commission
        // uses it.
        caixa.configs.get(0).setUsaCaixinha(1);
        PedidoMesa gorjeta = adicionar(mesa("ADMINISTRADOR", "1234", 1, 1), "Pastel", "1");
        assertEquals(0.8, ultimo(gorjeta).getComissao(), 0.001); // tip 10% instead of Ana's 8%
        // Turned off before table 2 is opened so the next items use the waiter's or product's
        // rate.
        caixa.configs.get(0).setUsaCaixinha(0);
        PedidoMesa garcom = adicionar(mesa("ADMINISTRADOR", "1234", 1, 2), "Pastel", "1");
        assertEquals(0.64, ultimo(garcom).getComissao(), 0.001); // Ana's 8%
        garcom = adicionar(garcom, "X-Salada", "1");
        assertEquals(2.7, ultimo(garcom).getComissao(), 0.001); // the product's 15%
        // The comanda total sums each item's value and its commission: 8 + 0,64 + 18 + 2,70 =
        // 29,34.
        assertEquals(8 + 0.64 + 18 + 2.7, garcom.comanda.getTotal(), 0.001);
    }

    @Test
    public void estoqueEPrecoZero() {
        // Table 6 already holds a Chopp on the cashier, and an order of 2 more is refused for lack
        // of stock.
        pedidoNoCaixa(caixa, 6, "000104", "Chopp", 1, 12.5);
        PedidoMesa pedido = mesa("ADMINISTRADOR", "1234", 0, 1);
        AdicionarProduto_SelProduto sel = escolher(pedido, "Chopp");
        ((EditText) popup().findViewById(R.id.AddProd_txt_qtd)).setText("2");
        popup().findViewById(R.id.AddProd_btnOk).performClick();
        assertTrue(mensagem(), mensagem().startsWith("Produto indisponível, Você não possui quantidade suficiente em estoque!"));

        caixa.produtos.get(3).setQTD(5); // the cashier's stock, read again by request 7
        // Back returns to the order screen; the next pick reads the cashier's new stock of 5 and
        // the 2 Chopps are added.
        sel.onBackPressed();
        PedidoMesa volta = adicionar(seguir(sel, PedidoMesa.class), "Chopp", "2");
        assertEquals("Chopp", ultimo(volta).getDescricaoProduto());

        // The product found by "Agua" has price zero, so picking it shows a message and starts no
        // screen.
        AdicionarProduto_SelProduto zero = escolher(volta, "Agua");
        assertEquals("Não é possível vender produtos com valor zero!", mensagem());
        assertNull(shadowOf(zero).getNextStartedActivity());
    }

    @Test
    public void menuCancelarVoltaSemAlteracoes() {
        // Table 3 holds 2 Refrigerantes at 5,00, 11,00 with its 10% commission.
        pedidoNoCaixa(caixa, 3, "000101", "Refrigerante", 2, 5.0);
        PedidoMesa pedido = mesa("ADMINISTRADOR", "1234", 0, 3);
        clicar(pedido, R.id.pedido_BtnAddProd);
        AdicionarProduto_SelProduto sel = seguir(pedido, AdicionarProduto_SelProduto.class);
        sel.comanda.setTotal(99);
        // Menu item 1 returns to the order screen with the comanda as it was: the total forced to
        // 99 is not kept and the single item remains.
        shadowOf(sel).clickMenuItem(1);
        PedidoMesa volta = seguir(sel, PedidoMesa.class);
        assertEquals(11.0, volta.comanda.getTotal(), 0.001);
        assertEquals(1, volta.itensComanda.getItensComanda().size());
    }

    @Test
    public void cancelarTudoEParte() {
        pedidoNoCaixa(caixa, 3, "000101", "Refrigerante", 2, 5.0);
        // MARIA may cancel; item 1 is the Refrigerante already on the cashier and the 2 X-Salada
        // come after it.
        PedidoMesa pedido = adicionar(mesa("MARIA", "maria", 0, 3), "X-Salada", "2");
        clicar(pedido, R.id.pedido_btnExcluir);
        assertEquals("Não existe item selecionado!", mensagem());

        marcar(pedido, 1);
        clicar(pedido, R.id.pedido_btnExcluir);
        Dialog d = popup();
        // A lone ',' has no digits and is refused.
        quantidade(d, 1, ",");
        d.findViewById(R.id.popupcancelaritem_btCancelarItens).performClick();
        assertEquals("Quantidades Inválidas!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // 3 is more than the item's quantity of 2, so it is refused as well.
        quantidade(d, 1, "3");
        EditText campo = d.findViewById(3001);
        ListView linhas = d.findViewById(R.id.popupcancelaritem_lvProdutos);
        linhas.getAdapter().getView(0, (View) campo.getParent(), linhas); // the row bound again, as after scrolling
        // The typed quantity survives the rebind of its row.
        assertEquals("3", campo.getText().toString());
        d.findViewById(R.id.popupcancelaritem_btCancelarItens).performClick();
        assertEquals("Quantidades Inválidas!", ShadowToast.getTextOfLatestToast());
        // Cancelling the whole quantity of 2 flags the item as cancelled and keeps it in the list.
        quantidade(d, 1, "2");
        d.findViewById(R.id.popupcancelaritem_btCancelarItens).performClick();
        assertEquals(1, pedido.itensComanda.getItensComanda().get(0).getCancelado());
        View linha = ((ListView) pedido.findViewById(R.id.pedido_lvprodutos)).getAdapter().getView(0, null, null);
        assertEquals("Cancelado", texto(linha, R.id.pedidoRow_tvstatus));
        // The total is the X-Salada's 36,00 plus its 15% commission, 5,40; the cancelled
        // Refrigerante adds nothing.
        assertEquals(36 + 5.4, pedido.comanda.getTotal(), 0.001);

        // OK sends the order to the cashier and returns to the map, where comanda 003 stores the
        // cancellation and the total 41,40.
        clicar(pedido, R.id.pedido_btnOk);
        seguir(pedido, Mesas.class);
        assertEquals(1, caixa.itens.get(0).getCancelado());
        assertEquals(41.4, caixa.comandas.get("003").getTotal(), 0.001);
    }

    @Test
    public void cancelarParteComAdicionais() {
        PedidoMesa pedido = mesa("MARIA", "maria", 0, 1);
        AdicionarProduto_SelProduto sel = escolher(pedido, "X-Salada");
        Dialog add = popup();
        ((EditText) add.findViewById(R.id.AddProd_txt_qtd)).setText("2");
        add.findViewById(R.id.AddProd_btn_adicionais).performClick();
        Dialog adic = popup();
        ListView lista = adic.findViewById(R.id.adicionais_lvAdicionais);
        lista.getAdapter().getView(0, null, lista).findViewById(1).performClick();
        adic.findViewById(R.id.adicionais_btnOk).performClick();
        add.findViewById(R.id.AddProd_btnOk).performClick();
        pedido = seguir(sel, PedidoMesa.class);
        assertEquals(39.0, ultimo(pedido).getValorTotal(), 0.001); // 2 x 18,00 + Bacon 3,00

        marcar(pedido, 1);
        clicar(pedido, R.id.pedido_btnExcluir);
        Dialog d = popup();
        // Cancelling 1 of the 2 splits the item: the first keeps quantity 1 and the Bacon, 21,00,
        // and a cancelled item of 18,00 without additions is appended last.
        quantidade(d, 1, "1");
        d.findViewById(R.id.popupcancelaritem_btCancelarItens).performClick();
        IteComanda resta = pedido.itensComanda.getItensComanda().get(0);
        assertEquals(1f, resta.getQTD(), 0);
        assertEquals(21.0, resta.getValorTotal(), 0.001); // 18,00 + the additions it keeps
        assertEquals(21.0, pedido.comanda.getTotalProdutos(), 0.001);
        assertEquals(1, ultimo(pedido).getCancelado());
        assertEquals(18.0, ultimo(pedido).getValorTotal(), 0.001);
    }

    @Test
    public void cancelarSemPermissao() {
        pedidoNoCaixa(caixa, 3, "000101", "Refrigerante", 2, 5.0);
        // JOAO may not cancel the Refrigerante already on the cashier, so ticking item 1 alone is
        // refused.
        PedidoMesa pedido = adicionar(mesa("JOAO", "joao", 0, 3), "Pastel", "1");
        marcar(pedido, 1);
        clicar(pedido, R.id.pedido_btnExcluir);
        assertEquals("Seu usuário não tem permissão para esta operação!", mensagem());
        // Clicking item 1 a second time unticks it, leaving only the Pastel ticked.
        marcar(pedido, 1);
        marcar(pedido, 2); // not sent yet: may be cancelled
        clicar(pedido, R.id.pedido_btnExcluir);
        Dialog d = popup();
        quantidade(d, 2, "1");
        d.findViewById(R.id.popupcancelaritem_btCancelarItens).performClick();
        assertEquals(1, pedido.itensComanda.getItensComanda().get(1).getCancelado());
    }

    @Test
    public void transferirParteETudo() {
        pedidoNoCaixa(caixa, 3, "000101", "Refrigerante", 2, 5.0);
        IteComanda comLimao = caixa.itens.get(0); // with Limao 1,50: 11,50 and 10% on it, 12,65 in all
        comLimao.setAdicionais("Limao");
        comLimao.setValorAdicionais(1.5);
        comLimao.setValorTotal(11.5);
        comLimao.setComissao(1.15);
        caixa.comandas.get("003").setTotalProdutos(11.5);
        caixa.comandas.get("003").setComissao(1.15);
        caixa.comandas.get("003").setTotal(12.65);
        PedidoMesa pedido = mesa("MARIA", "maria", 0, 3);
        marcar(pedido, 1);
        clicar(pedido, R.id.pedido_btnTransf);
        Dialog d = popup();
        EditText destino = d.findViewById(R.id.popuptransferiritem_etMesaDestino);
        // An empty destination, the table itself and a number above the table count are each
        // refused with a toast.
        d.findViewById(R.id.popuptransferiritem_btTransferirItens).performClick();
        assertEquals("Mesa Destino Inválida!", ShadowToast.getTextOfLatestToast());
        destino.setText("3");
        d.findViewById(R.id.popuptransferiritem_btTransferirItens).performClick();
        assertEquals("Mesa Destino Inválida!", ShadowToast.getTextOfLatestToast());
        destino.setText("21");
        d.findViewById(R.id.popuptransferiritem_btTransferirItens).performClick();
        assertEquals("Mesa Destino Inválida! Nº maior que controle!", ShadowToast.getTextOfLatestToast());
        destino.setText("4");
        // 1 of the 2 Refrigerantes goes to table 4; the 1 left keeps the Limao, (5,00 + 1,50) plus
        // 10% = 7,15.
        quantidade(d, 1, "1");
        d.findViewById(R.id.popuptransferiritem_btTransferirItens).performClick();
        assertEquals(1f, pedido.itensComanda.getItensComanda().get(0).getQTD(), 0);
        assertEquals(7.15, pedido.comanda.getTotal(), 0.001); // the part that stays keeps the additions

        clicar(pedido, R.id.pedido_btnOk);
        Mesas mapa = seguir(pedido, Mesas.class);
        // The map entry at index 3 now shows status 4.
        assertEquals(4, (int) mapa.statusMesas[3][1]);
        PedidoMesa mesa4 = abrir(mapa, 4);
        assertEquals("5,50", texto(mesa4.getWindow().getDecorView(), R.id.pedido_tvValorTotal)); // 5,00 and its 10%
        IteComanda veio = mesa4.itensComanda.getItensComanda().get(0);
        assertEquals(1f, veio.getQTD(), 0);
        assertEquals("003", veio.getMesaOrigem());
        View linha = ((ListView) mesa4.findViewById(R.id.pedido_lvprodutos)).getAdapter().getView(0, null, null);
        // The status text lists the additions, a blank line, then the origin table.
        assertEquals("Adicionais\n\nTransf: 003", texto(linha, R.id.pedidoRow_tvstatus));

        marcar(mesa4, 1);
        clicar(mesa4, R.id.pedido_btnTransf);
        d = popup();
        ((EditText) d.findViewById(R.id.popuptransferiritem_etMesaDestino)).setText("3");
        d.findViewById(R.id.popuptransferiritem_btTransferirItens).performClick();
        seguir(mesa4, Mesas.class); // nothing left: the table is saved and closed by itself
        assertNull(caixa.comandas.get("004"));
        // Table 3 again holds two items, and its stored totals are back to those set at the start.
        assertEquals(2, caixa.itens.size());
        assertEquals(11.5, caixa.comandas.get("003").getTotalProdutos(), 0.001); // the part came back without the additions again
        assertEquals(12.65, caixa.comandas.get("003").getTotal(), 0.001);
    }

    @Test
    public void transferirSemPermissao() {
        pedidoNoCaixa(caixa, 3, "000101", "Refrigerante", 2, 5.0);
        PedidoMesa pedido = mesa("JOAO", "joao", 0, 3);
        marcar(pedido, 1);
        // JOAO may not transfer an item already on the cashier.
        clicar(pedido, R.id.pedido_btnTransf);
        assertEquals("Seu usuário não tem permissão para esta operação!", mensagem());
    }

    @Test
    public void transferirNaDemo() {
        // In the demo 1 of the 2 Pasteis is moved to table 2 the same way.
        PedidoMesa pedido = adicionar(abrir(mapa(demo(), 0), 1), "Pastel", "2");
        marcar(pedido, 1);
        clicar(pedido, R.id.pedido_btnTransf);
        Dialog d = popup();
        ((EditText) d.findViewById(R.id.popuptransferiritem_etMesaDestino)).setText("2");
        quantidade(d, 1, "1");
        d.findViewById(R.id.popuptransferiritem_btTransferirItens).performClick();
        clicar(pedido, R.id.pedido_btnOk);
        PedidoMesa mesa2 = abrir(seguir(pedido, Mesas.class), 2);
        assertEquals("Pastel de Carne", mesa2.itensComanda.getItensComanda().get(0).getDescricaoProduto());
        assertEquals("3,15", texto(mesa2.getWindow().getDecorView(), R.id.pedido_tvValorTotal));
        assertEquals(1f, mesa2.itensComanda.getItensComanda().get(0).getQTD(), 0);

        // Here the row is ticked through the view with id 3000.
        marcar(mesa2, 3000);
        clicar(mesa2, R.id.pedido_btnTransf);
        d = popup();
        ((EditText) d.findViewById(R.id.popuptransferiritem_etMesaDestino)).setText("1");
        // No quantity is typed, and the whole item moves back to table 1, which then shows twice
        // 3,15.
        d.findViewById(R.id.popuptransferiritem_btTransferirItens).performClick();
        PedidoMesa mesa1 = abrir(seguir(mesa2, Mesas.class), 1);
        assertEquals("6,30", texto(mesa1.getWindow().getDecorView(), R.id.pedido_tvValorTotal)); // its 3,15 and the one back
    }
}
