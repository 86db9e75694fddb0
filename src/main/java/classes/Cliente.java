/*
 * Holds a customer as five strings, Codigo, Nome, Fantasia, CNPJ_CPF and IE_RG. The five-argument
 * constructor sets them through the setters, and the empty one leaves them null. Being
 * Serializable and in the classes package, it passes the name check in ObjectInputStreamCaixa.
 */
package classes;

import java.io.Serializable;

public class Cliente implements Serializable {
    private String Codigo;
    private String Nome;
    private String Fantasia;
    private String CNPJ_CPF;
    private String IE_RG;

    public Cliente() {
    }

    /**
     * The arguments go in order to Codigo, Nome, Fantasia, CNPJ_CPF and IE_RG.
     */
    public Cliente(String codigo, String nome, String fantasia, String cnpj_cpf, String ie_rg) {
        setCodigo(codigo);
        setNome(nome);
        setFantasia(fantasia);
        setCNPJ_CPF(cnpj_cpf);
        setIE_RG(ie_rg);
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public String getFantasia() {
        return Fantasia;
    }

    public void setFantasia(String fantasia) {
        Fantasia = fantasia;
    }

    public String getCNPJ_CPF() {
        return CNPJ_CPF;
    }

    public void setCNPJ_CPF(String cNPJ_CPF) {
        CNPJ_CPF = cNPJ_CPF;
    }

    public String getIE_RG() {
        return IE_RG;
    }

    public void setIE_RG(String iE_RG) {
        IE_RG = iE_RG;
    }
}
