/*
 * Wraps a list of CabComanda headers in a serializable holder; the setter keeps the caller's list
 * itself, and the no-arg constructor leaves it null.
 */
package classes;

import java.io.Serializable;
import java.util.List;

public class ListaComandas implements Serializable {
    private List<CabComanda> Comandas;

    public ListaComandas() {
    }

    public ListaComandas(List<CabComanda> comandas) {
        setComandas(comandas);
    }

    public List<CabComanda> getComandas() {
        return Comandas;
    }

    public void setComandas(List<CabComanda> comandas) {
        Comandas = comandas;
    }
}
