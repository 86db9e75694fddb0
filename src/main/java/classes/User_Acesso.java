/*
 * Links a user name, a module name and an access value, all Strings, in a serializable bean; the
 * constructor stores the three through setters and nothing validates or interprets the access
 * string.
 */
package classes;

import java.io.Serializable;

public class User_Acesso implements Serializable {
    private String Usuario;
    private String Modulo;
    private String Acesso;

    public User_Acesso() {
    }

    public User_Acesso(String usuario, String modulo, String acesso) {
        setUsuario(usuario);
        setModulo(modulo);
        setAcesso(acesso);
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }

    public String getModulo() {
        return Modulo;
    }

    public void setModulo(String modulo) {
        Modulo = modulo;
    }

    public String getAcesso() {
        return Acesso;
    }

    public void setAcesso(String acesso) {
        Acesso = acesso;
    }
}
