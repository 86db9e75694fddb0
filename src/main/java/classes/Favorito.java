/*
 * Pairs an int ID with a name; DBAdapterFavoritos stores them as the ID and NOME columns and
 * rebuilds each row with the two-argument constructor.
 */
package classes;

import java.io.Serializable;

public class Favorito implements Serializable {
    private int ID;
    private String Nome;

    public Favorito() {
    }

    public Favorito(int id, String nome) {
        setID(id);
        setNome(nome);
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }
}
