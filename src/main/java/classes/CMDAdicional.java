/*
 * Holds a name, a float value and a link given as both an int type and a string, as a serializable
 * bean whose fields are set and read only through plain accessors.
 */
package classes;

import java.io.Serializable;

public class CMDAdicional implements Serializable {
    private String Nome;
    private float Valor;
    private int Idd;
    private int Vinculo_Tipo;
    private String Vinculo;

    public CMDAdicional() {
    }

    /**
     * Fills the four given fields through the setters; Idd is not a parameter and stays 0 until
     * setIdd is called.
     */
    public CMDAdicional(String nome, float valor,int vinculotipo,String vinculo )
    {
        setNome(nome);
        setValor(valor);
        setVinculo_Tipo(vinculotipo);
        setVinculo(vinculo);
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public float getValor() {
        return Valor;
    }

    public void setValor(float valor) {
        Valor = valor;
    }

    public int getIdd() {
        return Idd;
    }

    public void setIdd(int idd) {
        Idd = idd;
    }

    public int getVinculo_Tipo() {
        return Vinculo_Tipo;
    }

    public void setVinculo_Tipo(int vinculo_Tipo) {
        Vinculo_Tipo = vinculo_Tipo;
    }

    public String getVinculo() {
        return Vinculo;
    }

    public void setVinculo(String vinculo) {
        Vinculo = vinculo;
    }
}
