package classes;

public class DCARUS {

    /**
     * Repeats sTexto iQtd times, e.g. ("ab", 3) gives "ababab". An iQtd of 0 or less returns "".
     */
    public static String IncluirString(String sTexto, int iQtd) {
        String sResultado = "";
        for (int i = 1; i <= iQtd; i++) {
            sResultado = sResultado + sTexto;
        }
        return sResultado;
    }

}
