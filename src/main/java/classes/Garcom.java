/*
 * Holds a name and a float commission as a serializable bean; the two-argument constructor stores
 * both through setters, while the empty one leaves them null and 0.
 */
package classes;

import java.io.Serializable;

public class Garcom implements Serializable {
    private String Nome;
    private float Comissao;

    public Garcom() {

    }

    public Garcom(String nome,float comissao){
        setNome(nome);
        setComissao(comissao);
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public float getComissao() {
        return Comissao;
    }

    public void setComissao(float comissao) {
        Comissao = comissao;
    }
}
