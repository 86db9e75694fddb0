/*
 * Wraps a list of IteComanda items so it can be passed as one object; the getter returns the
 * stored list itself, so edits to it change this holder.
 */
package classes;

import java.io.Serializable;
import java.util.List;

public class ListaItensComanda implements Serializable {
    private List<IteComanda> ItensComanda;

    public ListaItensComanda() {
    }

    public ListaItensComanda(List<IteComanda> itensComanda) {
        setItensComanda(itensComanda);
    }

    public List<IteComanda> getItensComanda() {
        return ItensComanda;
    }

    public void setItensComanda(List<IteComanda> itensComanda) {
        ItensComanda = itensComanda;
    }
}
