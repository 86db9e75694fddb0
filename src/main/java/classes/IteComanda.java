/*
 * Holds one line item of a comanda: the comanda and item number, the product's code, description,
 * unit and group, quantity and prices, cancellation and print state, launch date and time, origin
 * and destination for transfers, commission, extras with their value, and several int flags. The
 * class is a serializable bean with no behaviour; every value enters through a setter, directly or
 * via the 27-argument constructor, and leaves through the matching getter. No field is derived
 * from another, so whoever fills the object keeps the totals consistent.
 */
package classes;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;

public class IteComanda implements Serializable {
    private String ComandaMesa;
    private int Item;
    private String CodigoProduto;
    private String DescricaoProduto;
    private String UNDProduto;
    private String GrupoProduto;
    /**
     * QTD is a float while prices are doubles; mixing them widens the float, so 0.1f becomes
     * 0.10000000149011612 in a double product, and quantities keep only about seven significant
     * digits.
     */
    private float QTD;
    private double ValorUnita;
    /**
     * Stored as given and never recomputed from QTD and ValorUnita; changing either with its
     * setter leaves ValorTotal unchanged.
     */
    private double ValorTotal;
    /**
     * Cancelado, ImpressoCozinha, Transferido, JaCadastrado, Alterado, Ativo and Pronto are ints,
     * not booleans, so any int is accepted; the class gives no meaning to particular values.
     */
    private int Cancelado;
    private Date DataLancamento;
    private Time HoraLancamento;
    private int ImpressoCozinha;
    private String GarcomVendedor;
    /**
     * MesaDestino and MesaOrigem sit beside the Transferido flag, but the class keeps no link
     * between them, so setting one does not change the others.
     */
    private String MesaDestino;
    private String MesaOrigem;
    private int Transferido;
    /**
     * Comissao is a double and PerComissao a float; nothing here derives either from the other or
     * from ValorTotal.
     */
    private double Comissao;
    private float PerComissao;
    /**
     * Adicionais is a single String and ValorAdicionais a separate double; the class neither
     * parses the string nor adds it into ValorAdicionais or ValorTotal.
     */
    private String Adicionais;
    private double ValorAdicionais;
    private int JaCadastrado;
    private int Alterado;
    private int Ativo;
    private int Pronto;
    private String Operador;
    private String Obs;

    public IteComanda() {

    }

    /**
     * Arguments are positional and their order differs from the field order: valorAdicionais comes
     * after ativo, near the end, not beside adicionais, and many neighbouring parameters share a
     * type, so a misplaced argument still compiles.
     */
    public IteComanda(String comandaMesa, int item, String codigoProduto, String descricaoProduto,
                      String undProduto, String grupoProduto, float qtd, double valorUnita, double valorTotal,
                      int cancelado, Date dataLancamento, Time horaLancamento,
                      int impressoCozinha, String garcomVendedor, String mesaDestino, String mesaOrigem, int transferido,
                      double comissao, float perComissao, String adicionais, int jaCadastrado, int alterado, int ativo,
                      double valorAdicionais, int pronto,String operador,String obs) {
        // Every value goes through its setter, so a subclass that overrides a setter also changes
        // what this constructor stores.
        setComandaMesa(comandaMesa);
        setItem(item);
        setCodigoProduto(codigoProduto);
        setDescricaoProduto(descricaoProduto);
        setUNDProduto(undProduto);
        setGrupoProduto(grupoProduto);
        setQTD(qtd);
        setValorUnita(valorUnita);
        setValorTotal(valorTotal);
        setCancelado(cancelado);
        setDataLancamento(dataLancamento);
        setHoraLancamento(horaLancamento);
        setImpressoCozinha(impressoCozinha);
        setGarcomVendedor(garcomVendedor);
        setMesaDestino(mesaDestino);
        setMesaOrigem(mesaOrigem);
        setTransferido(transferido);
        setComissao(comissao);
        setPerComissao(perComissao);
        setAdicionais(adicionais);
        setJaCadastrado(jaCadastrado);
        setAlterado(alterado);
        setAtivo(ativo);
        setValorAdicionais(valorAdicionais);
        setPronto(pronto);
        setOperador(operador);
        setObs(obs);
    }

    public String getComandaMesa() {
        return ComandaMesa;
    }

    public void setComandaMesa(String comandaMesa) {
        ComandaMesa = comandaMesa;
    }

    public int getItem() {
        return Item;
    }

    public void setItem(int item) {
        Item = item;
    }

    public String getCodigoProduto() {
        return CodigoProduto;
    }

    public void setCodigoProduto(String codigoProduto) {
        CodigoProduto = codigoProduto;
    }

    public String getDescricaoProduto() {
        return DescricaoProduto;
    }

    public void setDescricaoProduto(String descricaoProduto) {
        DescricaoProduto = descricaoProduto;
    }

    public String getUNDProduto() {
        return UNDProduto;
    }

    public void setUNDProduto(String uNDProduto) {
        UNDProduto = uNDProduto;
    }

    public String getGrupoProduto() {
        return GrupoProduto;
    }

    public void setGrupoProduto(String grupoProduto) {
        GrupoProduto = grupoProduto;
    }

    public float getQTD() {
        return QTD;
    }

    public void setQTD(float qTD) {
        QTD = qTD;
    }

    public double getValorUnita() {
        return ValorUnita;
    }

    public void setValorUnita(double valorUnita) {
        ValorUnita = valorUnita;
    }

    public double getValorTotal() {
        return ValorTotal;
    }

    public void setValorTotal(double valorTotal) {
        ValorTotal = valorTotal;
    }

    public int getCancelado() {
        return Cancelado;
    }

    public void setCancelado(int cancelado) {
        Cancelado = cancelado;
    }

    public Date getDataLancamento() {
        return DataLancamento;
    }

    public void setDataLancamento(Date dataLancamento) {
        DataLancamento = dataLancamento;
    }

    public Time getHoraLancamento() {
        return HoraLancamento;
    }

    public void setHoraLancamento(Time horaLancamento) {
        HoraLancamento = horaLancamento;
    }

    public int getImpressoCozinha() {
        return ImpressoCozinha;
    }

    public void setImpressoCozinha(int impressoCozinha) {
        ImpressoCozinha = impressoCozinha;
    }

    public String getGarcomVendedor() {
        return GarcomVendedor;
    }

    public void setGarcomVendedor(String garcomVendedor) {
        GarcomVendedor = garcomVendedor;
    }

    public String getMesaDestino() {
        return MesaDestino;
    }

    public void setMesaDestino(String mesaDestino) {
        MesaDestino = mesaDestino;
    }

    public String getMesaOrigem() {
        return MesaOrigem;
    }

    public void setMesaOrigem(String mesaOrigem) {
        MesaOrigem = mesaOrigem;
    }

    public int getTransferido() {
        return Transferido;
    }

    public void setTransferido(int transferido) {
        Transferido = transferido;
    }

    public double getComissao() {
        return Comissao;
    }

    public void setComissao(double comissao) {
        Comissao = comissao;
    }

    public float getPerComissao() {
        return PerComissao;
    }

    public void setPerComissao(float perComissao) {
        PerComissao = perComissao;
    }

    public String getAdicionais() {
        return Adicionais;
    }

    public void setAdicionais(String adicionais) {
        Adicionais = adicionais;
    }

    public int getJaCadastrado() {
        return JaCadastrado;
    }

    public void setJaCadastrado(int jaCadastrado) {
        JaCadastrado = jaCadastrado;
    }

    public int getAlterado() {
        return Alterado;
    }

    public void setAlterado(int alterado) {
        Alterado = alterado;
    }

    public int getAtivo() {
        return Ativo;
    }

    public void setAtivo(int ativo) {
        Ativo = ativo;
    }

    public double getValorAdicionais() {
        return ValorAdicionais;
    }

    public void setValorAdicionais(double valorAdicionais) {
        ValorAdicionais = valorAdicionais;
    }

    public int getPronto() {
        return Pronto;
    }

    public void setPronto(int pronto) {
        Pronto = pronto;
    }

    public String getOperador() {
        return Operador;
    }

    public void setOperador(String operador) {
        Operador = operador;
    }

    public String getObs() {
        return Obs;
    }

    public void setObs(String obs) {
        Obs = obs;
    }
}
