package classes;

public class DCARUS {

    /**
     * Repeats sP1 iQt1 times, e.g. ("ab", 3) gives "ababab". An iQt1 of 0 or less returns "".
     */
    public static String IncluirString(String sP1, int iQt1) {
        String sP2 = "";
        for (int i = 1; i <= iQt1; i++) {
            sP2 = sP2 + sP1;
        }
        return sP2;
    }

}
