/*
 * Pairs an int with a code and a name as a serializable bean; the constructor passes all three
 * through the setters and the getters return them unchanged, with no check for null or empty
 * strings.
 */
package classes;

import java.io.Serializable;

public class FavoritoItem implements Serializable {
    private int Favorito;
    private String Codigo;
    private String Nome;

    public FavoritoItem() {
    }

    public FavoritoItem(int favorito, String codigo, String nome) {
        setFavorito(favorito);
        setCodigo(codigo);
        setNome(nome);
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public int getFavorito() {
        return Favorito;
    }

    public void setFavorito(int favorito) {
        Favorito = favorito;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }
}
