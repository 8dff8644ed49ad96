/*
 * Mutable, Serializable holder for one chapter's audio: book name, duration, chapter number,
 * artwork and streaming URL. Each value can be reached through its public field or through its
 * getter and setter. Serializable lets instances be put into Intent extras or Bundles.
 */
package ag.uny.ouvindoabiblia.model;

import java.io.Serializable;

public class Capitulos implements Serializable {

    public String livro;
    public double duracao;
    public int capitulo;
    public String albumArtwork;
    public String streamingURL;

    public Capitulos(String livro, double duracao, int capitulo, String albumArtwork, String streamingURL) {
        this.livro = livro;
        this.duracao = duracao;
        this.capitulo = capitulo;
        this.albumArtwork = albumArtwork;
        this.streamingURL = streamingURL;
    }

    public String getLivro() {
        return livro;
    }

    public void setLivro(String livro) {
        this.livro = livro;
    }

    public double getDuracao() {
        return duracao;
    }

    public void setDuracao(double duracao) {
        this.duracao = duracao;
    }

    public int getCapitulo() {
        return capitulo;
    }

    public void setCapitulo(int capitulo) {
        this.capitulo = capitulo;
    }

    public String getAlbumArtwork() {
        return albumArtwork;
    }

    public void setAlbumArtwork(String albumArtwork) {
        this.albumArtwork = albumArtwork;
    }

    /**
     * Stored without an extension; MediaService appends ".mp3" before streaming chapters from a
     * list.
     */
    public String getStreamingURL() {
        return streamingURL;
    }

    public void setStreamingURL(String streamingURL) {
        this.streamingURL = streamingURL;
    }

}
