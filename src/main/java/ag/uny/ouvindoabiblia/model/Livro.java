/*
 * Holds one catalog entry. Every field but the chapter list is fixed by the constructor; the list
 * starts null and is filled later through setCapitulos. Implementing Serializable lets the object
 * be put in an Intent extra or a Bundle.
 */
package ag.uny.ouvindoabiblia.model;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the backend's catalog. tipo is "vod" for a book, whose traks is the address of its
 * chapter list, or "playlist" for the live stream, whose traks is the stream's own address.
 */
public class Livro implements Serializable {

    private String nome;
    private int totalCapitulo;
    private String capa;
    private String traks;
    private String tipo;
    /**
     * Null until setCapitulos is called, so callers must handle a book whose chapters are not
     * loaded yet.
     */
    private List<Capitulos> capitulos;

    public Livro(String nome, int totalCapitulo, String capa, String traks, String tipo) {
        this.nome = nome;
        this.totalCapitulo = totalCapitulo;
        this.capa = capa;
        this.traks = traks;
        this.tipo = tipo;
    }

    public String getNome() {
        return nome;
    }

    public int getTotalCapitulo() {
        return totalCapitulo;
    }

    public String getCapa() {
        return capa;
    }

    public String getTraks() {
        return traks;
    }

    public String getTipo() {
        return tipo;
    }

    public List<Capitulos> getCapitulos() {
        return capitulos;
    }

    public void setCapitulos(List<Capitulos> capitulos) {
        this.capitulos = capitulos;
    }
}
