/*
 * Holds the header of one comanda: who opened it, when it was opened and last touched, status as
 * both text and a numeric ID, money totals, occupancy, a reservation id, block state, a DAV id and
 * a last item number. It is a serializable bean with no logic; every value goes in through a
 * setter and comes back through a getter. Since no serialVersionUID is declared, the JVM derives
 * one from the class shape, so adding, removing or retyping a field makes earlier serialized
 * copies unreadable.
 */
package classes;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;

public class CabComanda implements Serializable {
    private String ComandaMesa;
    private String GarcomVendedor;
    private String Cliente;
    private String Nome;
    private Date DataAbertura;
    private Time HoraAbertura;
    /**
     * The last-record date and time pair is kept apart from the opening pair; nothing here updates
     * it when items change.
     */
    private Date DataUltimoRegistro;
    private Time HoraUltimoRegistro;
    /**
     * Kept as an int, not a boolean, so any int is accepted; the class gives no meaning to
     * particular values.
     */
    private int Impressa;
    /**
     * Status text and StatusID are independent fields; setting one never updates the other, so
     * callers keep them in step.
     */
    private String Status;
    private int StatusID;
    /**
     * TotalProdutos, Comissao and Total are stored, not derived: nothing here computes Total from
     * the other two, so changing one leaves the others as they were.
     */
    private double TotalProdutos;
    private double Comissao;
    private double Total;
    private String Usuario;
    private int Ocupantes;
    private int IDReserva;
    private int JaCadastrada;
    /**
     * Defaults to 1 so an object built with the no-arg constructor starts with this flag on; the
     * full constructor overwrites it with the comComissao argument.
     */
    private int ComComissao = 1;
    private int Bloqueada;
    private String BloqMotivo;
    private String Obs;
    private int idDav;
    private int ultimoItem;

    public CabComanda() {
    }

    public int getIdDav() {
        return idDav;
    }

    public int getUltimoItem() {
        return ultimoItem;
    }



    /**
     * Arguments are positional and their order differs from the field order (statusID follows
     * usuario rather than status), so check each position against the parameter names when
     * calling; each value passes through its setter.
     */
    public CabComanda(String comandaMesa, String garcomVendedor, String cliente, String nome, Date dataAbertura,
                      Time horaAbertura, Date dataUltimoRegistro, Time horaUltimoRegistro, int impressa,
                      String status, double totalProdutos, double comissao, double total, String usuario,
                      int statusID, int ocupantes, int idReserva, int jaCadastrada, int comComissao,
                      int bloqueada, String bloqMotivo,String obs,int idDav,int ultimoItem)
    {

        setComandaMesa(comandaMesa);
        setGarcomVendedor(garcomVendedor);
        setCliente(cliente);
        setNome(nome);
        setDataAbertura(dataAbertura);
        setHoraAbertura(horaAbertura);
        setDataUltimoRegistro(dataUltimoRegistro);
        setHoraUltimoRegistro(horaUltimoRegistro);
        setImpressa(impressa);
        setStatus(status);
        setTotalProdutos(totalProdutos);
        setComissao(comissao);
        setTotal(total);
        setUsuario(usuario);
        setStatusID(statusID);
        setOcupantes(ocupantes);
        setIDReserva(idReserva);
        setJaCadastrada(jaCadastrada);
        setComComissao(comComissao);
        setBloqueada(bloqueada);
        setBloqMotivo(bloqMotivo);
        setObs(obs);
        setIdDav(idDav);
        setUltimoItem(ultimoItem);

    }

    public String getComandaMesa() {
        return ComandaMesa;
    }

    public void setComandaMesa(String comandaMesa) {
        ComandaMesa = comandaMesa;
    }

    public String getGarcomVendedor() {
        return GarcomVendedor;
    }

    public void setGarcomVendedor(String garcomVendedor) {
        GarcomVendedor = garcomVendedor;
    }

    public String getCliente() {
        return Cliente;
    }

    public void setCliente(String cliente) {
        Cliente = cliente;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public Date getDataAbertura() {
        return DataAbertura;
    }

    public void setDataAbertura(Date dataAbertura) {
        DataAbertura = dataAbertura;
    }

    public Time getHoraAbertura() {
        return HoraAbertura;
    }

    public void setHoraAbertura(Time horaAbertura) {
        HoraAbertura = horaAbertura;
    }

    public Date getDataUltimoRegistro() {
        return DataUltimoRegistro;
    }

    public void setDataUltimoRegistro(Date dataUltimoRegistro) {
        DataUltimoRegistro = dataUltimoRegistro;
    }

    public Time getHoraUltimoRegistro() {
        return HoraUltimoRegistro;
    }

    public void setHoraUltimoRegistro(Time horaUltimoRegistro) {
        HoraUltimoRegistro = horaUltimoRegistro;
    }

    public int getImpressa() {
        return Impressa;
    }

    public void setImpressa(int impressa) {
        Impressa = impressa;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public double getTotalProdutos() {
        return TotalProdutos;
    }

    public void setTotalProdutos(double totalProdutos) {
        TotalProdutos = totalProdutos;
    }

    public double getComissao() {
        return Comissao;
    }

    public void setComissao(double comissao) {
        Comissao = comissao;
    }

    public double getTotal() {
        return Total;
    }

    public void setTotal(double total) {
        Total = total;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }

    public int getStatusID() {
        return StatusID;
    }

    public void setStatusID(int statusID) {
        StatusID = statusID;
    }

    public int getOcupantes() {
        return Ocupantes;
    }

    public void setOcupantes(int ocupantes) {
        Ocupantes = ocupantes;
    }

    public int getIDReserva() {
        return IDReserva;
    }

    public void setIDReserva(int iDReserva) {
        IDReserva = iDReserva;
    }

    public int getJaCadastrada() {
        return JaCadastrada;
    }

    public void setJaCadastrada(int jaCadastrada) {
        JaCadastrada = jaCadastrada;
    }

    public int getComComissao() {
        return ComComissao;
    }

    public void setComComissao(int comComissao) {
        ComComissao = comComissao;
    }

    public int getBloqueada() {
        return Bloqueada;
    }

    public void setBloqueada(int bloqueada) {
        Bloqueada = bloqueada;
    }

    public String getBloqMotivo() {
        return BloqMotivo;
    }

    public void setBloqMotivo(String bloqMotivo) {
        BloqMotivo = bloqMotivo;
    }
    public String getObs() {
        return Obs;
    }
    public void setObs(String obs) {
        Obs = obs;
    }

    /**
     * Like the other setters these just store the value, with no check on zero or negative
     * numbers.
     */
    public void setUltimoItem(int ultimoItem){
        this.ultimoItem = ultimoItem;
    }

    public void setIdDav(int idDav){
        this.idDav = idDav;
    }
}
