/*
 * Stand-in for the restaurant's cashier PC ("PC Caixa"), the program the waiter app talks to.
 * That program can't be had, so this small server takes its place on this machine: it listens on
 * TCP port 45317, reads one List per connection (request code first) and answers with the
 * project's own classes.*, as the app expects. Its data comes from stubs/caixa.txt; tables,
 * comandas and items live in memory. The printer behind request 8 is a device: the check is
 * written to this server's output instead, when the terminal releases the table ("Ao salvar a
 * mesa a impressão será enviada", the app tells the waiter).
 */
package stubs;

import classes.CMDAdicional;
import classes.CMDConfig;
import classes.CMDReserva;
import classes.CabComanda;
import classes.Cliente;
import classes.Favorito;
import classes.FavoritoItem;
import classes.Garcom;
import classes.Grupo;
import classes.IteComanda;
import classes.Produto;
import classes.User_Acesso;
import classes.Usuario;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CaixaServer {
    public static final int PORTA = 45317;

    public final List<CMDConfig> configs = new ArrayList<CMDConfig>();
    public final List<Usuario> usuarios = new ArrayList<Usuario>();
    public final List<User_Acesso> acessos = new ArrayList<User_Acesso>();
    public final List<Garcom> garcons = new ArrayList<Garcom>();
    public final List<Cliente> clientes = new ArrayList<Cliente>();
    public final List<Grupo> grupos = new ArrayList<Grupo>();
    public final List<Produto> produtos = new ArrayList<Produto>();
    public final List<CMDAdicional> adicionais = new ArrayList<CMDAdicional>();
    public final List<Favorito> favoritos = new ArrayList<Favorito>();
    public final List<FavoritoItem> favItens = new ArrayList<FavoritoItem>();
    public final List<CMDReserva> reservas = new ArrayList<CMDReserva>();
    /** The tables' comandas by table ("012"), and the items the tables hold. */
    public final Map<String, CabComanda> comandas = new LinkedHashMap<String, CabComanda>();
    public final List<IteComanda> itens = new ArrayList<IteComanda>();
    public String versao = "";

    private final PrintStream impressora;
    private final Set<Integer> impressoesPendentes = new HashSet<Integer>();
    private int ultimoDav = 0;
    private ServerSocket servidor;
    private Thread escuta;

    public CaixaServer(String arquivoDados, PrintStream impressora) throws IOException {
        this.impressora = impressora;
        for (String linha : Files.readAllLines(Paths.get(arquivoDados), StandardCharsets.UTF_8)) {
            if (linha.trim().isEmpty() || linha.startsWith("#")) continue;
            String[] c = Arrays.copyOf(linha.split(";", -1), 9);
            for (int i = 0; i < c.length; i++) if (c[i] == null) c[i] = "";
            switch (c[0]) {
                case "versao": versao = c[1]; break;
                case "config": configs.add(new CMDConfig(Integer.parseInt(c[1]), new Time(0), Integer.parseInt(c[2]),
                        Integer.parseInt(c[3]), Double.parseDouble(c[4]), Integer.parseInt(c[5]))); break;
                case "usuario": usuarios.add(new Usuario(c[1], c[2])); break;
                case "acesso": acessos.add(new User_Acesso(c[1], c[2], c[3])); break;
                case "garcom": garcons.add(new Garcom(c[1], Float.parseFloat(c[2]))); break;
                case "cliente": clientes.add(new Cliente(c[1], c[2], c[3], c[4], c[5])); break;
                case "grupo": grupos.add(new Grupo(c[1], Integer.parseInt(c[2]), c[3], Integer.parseInt(c[4]))); break;
                case "produto": produtos.add(new Produto(c[1], c[2], c[3], c[4], c[5], Float.parseFloat(c[6]),
                        Double.parseDouble(c[7]), Double.parseDouble(c[8]))); break;
                case "adicional": adicionais.add(new CMDAdicional(c[1], Float.parseFloat(c[2]), Integer.parseInt(c[3]), c[4])); break;
                case "favorito": favoritos.add(new Favorito(Integer.parseInt(c[1]), c[2])); break;
                case "favitem": favItens.add(new FavoritoItem(Integer.parseInt(c[1]), c[2], c[3])); break;
                case "reserva": reservas.add(new CMDReserva(Integer.parseInt(c[1]), Integer.parseInt(c[2]), agora(),
                        hora(), c[3], c[4], Integer.parseInt(c[5]), c[6], 0)); break;
                case "comanda":
                    CabComanda cab = novaComanda(mesa(Integer.parseInt(c[1])), Integer.parseInt(c[2]), c[3]);
                    cab.setUsuario(c[4]);
                    cab.setBloqueada(Integer.parseInt(c[5]));
                    cab.setBloqMotivo(c[6]);
                    break;
                default: throw new IOException("linha desconhecida: " + linha);
            }
        }
    }

    /** Listens on the given address in a thread of its own, one request per connection. */
    public CaixaServer iniciar(String endereco, int porta) throws IOException {
        servidor = new ServerSocket(porta, 50, InetAddress.getByName(endereco));
        escuta = new Thread(new Runnable() {
            public void run() {
                while (!servidor.isClosed()) {
                    try (Socket s = servidor.accept()) {
                        ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                        Object resposta = responder((List) in.readObject());
                        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
                        out.writeObject(resposta);
                        out.flush();
                    } catch (Exception e) {
                        if (!servidor.isClosed()) impressora.println("Erro na solicitação: " + e);
                    }
                }
            }
        }, "PC Caixa");
        escuta.setDaemon(true);
        escuta.start();
        return this;
    }

    /** Returns once the listening thread has ended: a connection that races the close can't reach a stopped server. */
    public void parar() throws IOException, InterruptedException {
        servidor.close();
        escuta.join();
    }

    public synchronized Object responder(List pedido) {
        int codigo = (Integer) pedido.get(0);
        switch (codigo) {
            case 5:
                return lista(configs, usuarios, acessos, lista(versao));
            case 1:
                return lista(configs, reservasAbertas(), adicionais, garcons, clientes, grupos, produtos,
                        new ArrayList<CabComanda>(comandas.values()), itensParaExibir(null), favoritos, favItens);
            case 2:
                return lista(reservasAbertas(), new ArrayList<CabComanda>(comandas.values()), itensParaExibir(null));
            case 3: {
                String mesa = mesa((Integer) pedido.get(1));
                return lista(lista(comandas.get(mesa)), itensParaExibir(mesa), reservasAbertas(), adicionais);
            }
            case 4:
                salvarPedido((CabComanda) pedido.get(1), (List<IteComanda>) pedido.get(2),
                        (List<IteComanda>) pedido.get(3), (CMDReserva) pedido.get(4));
                return lista(reservasAbertas(), new ArrayList<CabComanda>(comandas.values()));
            case 6:
                return lista(lista(mudarStatus((CabComanda) pedido.get(1))));
            case 7: {
                List<Produto> produto = new ArrayList<Produto>();
                for (Produto p : produtos) if (p.getCodigo().equals(pedido.get(1))) produto.add(p);
                List<IteComanda> consumo = new ArrayList<IteComanda>();
                for (IteComanda i : itens) if (i.getCancelado() == 0) consumo.add(i);
                return lista(produto, consumo);
            }
            case 8:
                impressoesPendentes.add((Integer) pedido.get(1));
                return lista(pedido.get(1));
            default:
                return null;
        }
    }

    /** Request 4: the table's comanda and items replace what it held; transferred items go to their tables. */
    private void salvarPedido(CabComanda comanda, List<IteComanda> itensMesa, List<IteComanda> transferidos, CMDReserva reserva) {
        String mesa = comanda.getComandaMesa();
        CabComanda anterior = comandas.get(mesa);
        itens.removeIf(i -> i.getComandaMesa().equals(mesa));
        for (IteComanda i : itensMesa) {
            if (i.getAtivo() != 1) continue; // transferred out
            i.setComandaMesa(mesa);
            guardarItem(i);
        }
        if (itensParaExibir(mesa).isEmpty()) {
            comandas.remove(mesa);
        } else {
            comanda.setStatusID(4);
            comanda.setStatus("Consumindo");
            comanda.setJaCadastrada(1);
            comanda.setBloqueada(0);
            datar(comanda);
            comanda.setIdDav(anterior != null && anterior.getIdDav() > 0 ? anterior.getIdDav() : ++ultimoDav);
            comanda.setUltimoItem(ultimoItem(mesa));
            comandas.put(mesa, comanda);
        }
        for (IteComanda t : transferidos) {
            String destino = t.getComandaMesa();
            CabComanda cab = comandas.get(destino);
            if (cab == null) {
                cab = novaComanda(destino, 4, "Consumindo");
                cab.setGarcomVendedor(comanda.getGarcomVendedor());
                cab.setCliente("000000");
                cab.setNome("Consumidor");
            }
            t.setItem(ultimoItem(destino) + 1);
            t.setTransferido(1);
            guardarItem(t);
            cab.setUltimoItem(t.getItem());
            cab.setTotalProdutos(cab.getTotalProdutos() + t.getValorTotal());
            cab.setComissao(cab.getComissao() + t.getComissao());
            cab.setTotal(cab.getTotalProdutos() + cab.getComissao());
        }
        if (reserva != null) {
            for (CMDReserva r : reservas) if (r.getID() == reserva.getID()) r.setFinalizado(1);
        }
        imprimirPendente(comandas.get(mesa));
    }

    /** Request 6: 3 Atendendo, 4 Consumindo, 2 Ocupada set the table's status (2 ends its reservation); 0 frees the table. */
    private CabComanda mudarStatus(CabComanda pedido) {
        String mesa = pedido.getComandaMesa();
        CabComanda cab = comandas.get(mesa);
        if (pedido.getStatusID() == 0) {
            if (cab != null && itensParaExibir(mesa).isEmpty()) comandas.remove(mesa);
            return null;
        }
        if (cab == null) cab = novaComanda(mesa, pedido.getStatusID(), pedido.getStatus());
        cab.setStatusID(pedido.getStatusID());
        if (pedido.getStatus() != null && !pedido.getStatus().isEmpty()) cab.setStatus(pedido.getStatus());
        cab.setUsuario(pedido.getUsuario());
        cab.setObs(pedido.getObs());
        if (cab.getIdDav() == 0) cab.setIdDav(++ultimoDav);
        if (cab.getStatusID() == 2) for (CMDReserva r : reservas) if (r.getMesa() == Integer.parseInt(mesa)) r.setFinalizado(1);
        if (cab.getStatusID() != 3) imprimirPendente(cab);
        return cab;
    }

    /** Request 8 asked for this table check: the printer's stand-in writes it to the output once the table is released. */
    private void imprimirPendente(CabComanda cab) {
        if (cab != null && impressoesPendentes.remove(cab.getIdDav())) {
            int idDav = cab.getIdDav();
            StringBuilder sb = new StringBuilder();
            sb.append("==== CONFERENCIA DE MESA ").append(cab.getComandaMesa()).append(" (DAV ").append(idDav).append(") ====\n");
            for (IteComanda i : itensParaExibir(cab.getComandaMesa())) {
                if (i.getCancelado() == 1) continue;
                sb.append(String.format(Locale.ROOT, "%6.2f x %-24s %8.2f %9.2f%n", i.getQTD(), i.getDescricaoProduto(),
                        i.getValorUnita(), i.getValorTotal()));
                if (i.getAdicionais() != null && !i.getAdicionais().isEmpty())
                    sb.append("         ").append(i.getAdicionais().replace("\n", " ")).append('\n');
            }
            sb.append(String.format(Locale.ROOT, "Produtos: %.2f  Comissao: %.2f  TOTAL: %.2f%n",
                    cab.getTotalProdutos(), cab.getComissao(), cab.getTotal()));
            sb.append(String.format("Garcom: %s  Ocupantes: %d%n", cab.getGarcomVendedor(), cab.getOcupantes()));
            impressora.print(sb);
            impressora.flush();
        }
    }

    private CabComanda novaComanda(String mesa, int statusId, String status) {
        CabComanda cab = new CabComanda();
        cab.setComandaMesa(mesa);
        cab.setStatusID(statusId);
        cab.setStatus(status);
        cab.setOcupantes(1);
        datar(cab);
        comandas.put(mesa, cab);
        return cab;
    }

    private void guardarItem(IteComanda i) {
        if (i.getDataLancamento() == null) i.setDataLancamento(agora());
        if (i.getHoraLancamento() == null) i.setHoraLancamento(hora());
        itens.add(i);
    }

    /** Items as the app shows them: active and already stored. A null table gives every table's items. */
    private List<IteComanda> itensParaExibir(String mesa) {
        List<IteComanda> r = new ArrayList<IteComanda>();
        for (IteComanda i : itens) {
            if (mesa != null && !mesa.equals(i.getComandaMesa())) continue;
            i.setAtivo(1);
            i.setJaCadastrado(1);
            i.setAlterado(0);
            r.add(i);
        }
        return r;
    }

    private int ultimoItem(String mesa) {
        int n = 0;
        for (IteComanda i : itens) if (i.getComandaMesa().equals(mesa)) n = Math.max(n, i.getItem());
        return n;
    }

    private List<CMDReserva> reservasAbertas() {
        List<CMDReserva> r = new ArrayList<CMDReserva>();
        for (CMDReserva res : reservas) if (res.getFinalizado() == 0) r.add(res);
        return r;
    }

    private static void datar(CabComanda cab) {
        if (cab.getDataAbertura() == null) cab.setDataAbertura(agora());
        if (cab.getHoraAbertura() == null) cab.setHoraAbertura(hora());
        cab.setDataUltimoRegistro(agora());
        cab.setHoraUltimoRegistro(hora());
    }

    private static Date agora() {
        return new Date(System.currentTimeMillis());
    }

    private static Time hora() {
        return new Time(System.currentTimeMillis());
    }

    public static String mesa(int numero) {
        return String.format("%03d", numero);
    }

    private static List<Object> lista(Object... elementos) {
        return new ArrayList<Object>(Arrays.asList(elementos));
    }

    /** Starts the stand-in: [data file] [address], by default stubs/caixa.txt on 127.0.0.1. */
    public static void main(String[] args) throws Exception {
        String dados = args.length > 0 ? args[0] : "stubs/caixa.txt";
        String endereco = args.length > 1 ? args[1] : "127.0.0.1";
        new CaixaServer(dados, System.out).iniciar(endereco, PORTA);
        System.out.println("PC Caixa (stand-in) ouvindo em " + endereco + ":" + PORTA + " com os dados de " + dados);
        Thread.currentThread().join();
    }
}
