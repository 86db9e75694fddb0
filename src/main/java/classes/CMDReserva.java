/*
 * Groups one record's table number, date and time as separate java.sql values, client code and
 * name, occupant count, notes and an int flag into a serializable bean. Each field is reached only
 * through its getter and setter, and the full constructor routes every value through those
 * setters.
 */
package classes;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;

public class CMDReserva implements Serializable {
    private int ID;
    private int Mesa;
    /**
     * Data and Hora are separate objects, so a full moment needs both; the setters keep the
     * caller's reference, so mutating the passed Date afterwards also changes this object.
     */
    private Date Data;
    private Time Hora;
    private String CliCodigo;
    private String CliNome;
    private int Ocupantes;
    private String Observacoes;
    private int Finalizado;

    public CMDReserva() {
    }

    /**
     * Arguments are positional, and the adjacent cliCodigo and cliNome are both Strings, so
     * swapping them compiles without error and silently stores each in the other's field.
     */
    public CMDReserva(int id, int mesa, Date data, Time hora,
                      String cliCodigo, String cliNome, int ocupantes,String observacoes,int finalizado){
        setID(id);
        setMesa(mesa);
        setData(data);
        setHora(hora);
        setCliCodigo(cliCodigo);
        setCliNome(cliNome);
        setOcupantes(ocupantes);
        setObservacoes(observacoes);
        setFinalizado(finalizado);
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public int getMesa() {
        return Mesa;
    }

    public void setMesa(int mesa) {
        Mesa = mesa;
    }

    public Date getData() {
        return Data;
    }

    public void setData(Date data) {
        Data = data;
    }

    public Time getHora() {
        return Hora;
    }

    public void setHora(Time hora) {
        Hora = hora;
    }

    public String getCliCodigo() {
        return CliCodigo;
    }

    public void setCliCodigo(String cliCodigo) {
        CliCodigo = cliCodigo;
    }

    public String getCliNome() {
        return CliNome;
    }

    public void setCliNome(String cliNome) {
        CliNome = cliNome;
    }

    public int getOcupantes() {
        return Ocupantes;
    }

    public void setOcupantes(int ocupantes) {
        Ocupantes = ocupantes;
    }

    public String getObservacoes() {
        return Observacoes;
    }

    public void setObservacoes(String observacoes) {
        Observacoes = observacoes;
    }

    public int getFinalizado() {
        return Finalizado;
    }

    public void setFinalizado(int finalizado) {
        Finalizado = finalizado;
    }
}
