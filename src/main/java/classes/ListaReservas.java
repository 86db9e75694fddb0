/*
 * Wraps a list of CMDReserva records in a serializable holder; the list is kept by reference and
 * stays null unless set.
 */
package classes;

import java.io.Serializable;
import java.util.List;

public class ListaReservas implements Serializable {
    private List<CMDReserva> Reservas;

    public ListaReservas() {
    }

    public ListaReservas(List<CMDReserva> reservas) {
        setReservas(reservas);
    }

    public List<CMDReserva> getReservas() {
        return Reservas;
    }

    public void setReservas(List<CMDReserva> reservas) {
        Reservas = reservas;
    }
}
