/*
 * LitePal-persisted, serializable song record whose id column is declared unique, with size,
 * duration, song, path and singer.
 */
package com.vellenia.aromadiffuser.bean;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class Song extends DataSupport implements Serializable {

    @Column(unique = true)
    public long id;
    public long size;
    public int duration;
    public String song;
    public String path;
    public String singer;


}
