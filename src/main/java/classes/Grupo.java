/*
 * Describes one group with its own int code, two description strings and an int SubItemDe, as a
 * plain serializable bean with accessors and no checks.
 */
package classes;

import java.io.Serializable;

public class Grupo implements Serializable {
    private int CodigoProprio;
    private String DescricaoOriginal;
    private String DescricaoSimples;
    private int SubItemDe;

    public Grupo() {
    }

    /**
     * Parameter order (description, code, simple description, SubItemDe) differs from the field
     * order; the two Strings and the two ints can be swapped by mistake without a compile error.
     */
    public Grupo(String descricaoOriginal,int codpro,String descsimples, int subitemde){
        setDescricaoOriginal(descricaoOriginal);
        setCodigoProprio(codpro);
        setDescricaoSimples(descsimples);
        setSubItemDe(subitemde);
    }

    public String getDescricaoOriginal() {
        return DescricaoOriginal;
    }

    public void setDescricaoOriginal(String descricaoOriginal) {
        DescricaoOriginal = descricaoOriginal;
    }

    public int getCodigoProprio() {
        return CodigoProprio;
    }

    public void setCodigoProprio(int codigoProprio) {
        CodigoProprio = codigoProprio;
    }

    public String getDescricaoSimples() {
        return DescricaoSimples;
    }

    public void setDescricaoSimples(String descricaoSimples) {
        DescricaoSimples = descricaoSimples;
    }

    public int getSubItemDe() {
        return SubItemDe;
    }

    public void setSubItemDe(int subItemDe) {
        SubItemDe = subItemDe;
    }
}
