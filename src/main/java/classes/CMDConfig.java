/*
 * Carries a set of settings as a serializable bean: counts and switches kept as ints, a time as
 * java.sql.Time and a percentage-like value as a double. Values go in through the constructor or
 * setters and come back unchanged through the getters; nothing checks ranges.
 */
package classes;

import java.io.Serializable;
import java.sql.Time;

public class CMDConfig implements Serializable {
    private int ControleQTD;
    private Time TempoAviso;
    private int EstoqueNegativo;
    private int UsaCaixinha;
    /**
     * Stored as given; the class neither scales PerCaixinha nor checks its range, so negative or
     * over-100 values are accepted.
     */
    private double PerCaixinha;
    private int PafEcf;
    private int Versao;

    public CMDConfig() {
    }

    /**
     * Sets six of the seven fields; Versao is left at 0 and has to be set separately with
     * setVersao.
     */
    public CMDConfig(int controleQTD, Time tempoAviso,
                     int estoqueNegativo, int usaCaixinha, double perCaixinha,int pafecf
    ) {
        setControleQTD(controleQTD);
        setTempoAviso(tempoAviso);
        setEstoqueNegativo(estoqueNegativo);
        setUsaCaixinha(usaCaixinha);
        setPerCaixinha(perCaixinha);
        setPafEcf(pafecf);
    }

    public int getVersao() {
        return Versao;
    }

    public void setVersao(int versao) {
        Versao = versao;
    }

    public int getControleQTD() {
        return ControleQTD;
    }

    public void setControleQTD(int controleQTD) {
        ControleQTD = controleQTD;
    }

    public Time getTempoAviso() {
        return TempoAviso;
    }

    public void setTempoAviso(Time tempoAviso) {
        TempoAviso = tempoAviso;
    }

    public int getEstoqueNegativo() {
        return EstoqueNegativo;
    }

    public void setEstoqueNegativo(int estoqueNegativo) {
        EstoqueNegativo = estoqueNegativo;
    }

    public int getUsaCaixinha() {
        return UsaCaixinha;
    }

    public void setUsaCaixinha(int usaCaixinha) {
        UsaCaixinha = usaCaixinha;
    }

    public double getPerCaixinha() {
        return PerCaixinha;
    }

    public void setPerCaixinha(double perCaixinha) {
        PerCaixinha = perCaixinha;
    }

    public int getPafEcf() {
        return PafEcf;
    }

    public void setPafEcf(int pafEcf) {
        PafEcf = pafEcf;
    }
}
