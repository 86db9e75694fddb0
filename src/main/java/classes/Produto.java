/*
 * Describes one product as a serializable bean: code, description, unit, family and group as
 * Strings, a float quantity, and a double sale price and commission. Values enter through the
 * constructor or setters and are returned unchanged; nothing checks nulls or ranges.
 */
package classes;

import java.io.Serializable;

public class Produto implements Serializable {
    private String Codigo;
    private String Descricao;
    private String UND;
    private String Familia;
    private String Grupo;
    /**
     * A float keeps about seven significant digits, so above 16777216 whole units are lost:
     * 16777217f is stored as 16777216. Multiplying it by PrecoVenda widens it to double first.
     */
    private float QTD;
    private double PrecoVenda;
    private double Comissao;

    public Produto() {
    }


    /**
     * The five String parameters come first and are positional, so swapping, say, und and familia
     * compiles but stores each in the wrong field.
     */
    public Produto(String codigo, String descricao, String und, String familia, String grupo,
                   float qtd, double precoVenda, double comissao) {
        setCodigo(codigo);
        setDescricao(descricao);
        setUND(und);
        setFamilia(familia);
        setGrupo(grupo);
        setQTD(qtd);
        setPrecoVenda(precoVenda);
        setComissao(comissao);
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public String getUND() {
        return UND;
    }

    public void setUND(String uND) {
        UND = uND;
    }

    public String getFamilia() {
        return Familia;
    }

    public void setFamilia(String familia) {
        Familia = familia;
    }

    public String getGrupo() {
        return Grupo;
    }

    public void setGrupo(String grupo) {
        Grupo = grupo;
    }

    public float getQTD() {
        return QTD;
    }

    public void setQTD(float qTD) {
        QTD = qTD;
    }

    public double getPrecoVenda() {
        return PrecoVenda;
    }

    public void setPrecoVenda(double precoVenda) {
        PrecoVenda = precoVenda;
    }

    public double getComissao() {
        return Comissao;
    }

    public void setComissao(double comissao) {
        Comissao = comissao;
    }
}
