/*
 * Holds a user's name and password as plain strings, set by the two-argument constructor; being
 * Serializable in classes, ObjectInputStreamCaixa admits it.
 */
package classes;

import java.io.Serializable;

public class Usuario implements Serializable {
    private String Nome;
    private String Senha;

    public Usuario() {
    }

    public Usuario(String nome, String senha) {
        setNome(nome);
        setSenha(senha);
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public String getSenha() {
        return Senha;
    }

    public void setSenha(String senha) {
        Senha = senha;
    }
}
