/*
 * Per-hole row holding score, holeno, par and putter as strings, plus a Gson parser for a JSON
 * array of such rows.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ScoreBean implements Serializable {

    private static final long serialVersionUID = -5305805273760476140L;
    
    public String score;
    public String holeno;
    public String par;
    public String putter;
    
    /**
     * Returns null for null or empty data, and malformed JSON throws to the caller. Values stay
     * strings, so they must be converted before any arithmetic.
     */
    public static List<ScoreBean> getScoreBeans(String data){
        List<ScoreBean> sbl = null;
        Type listType = new TypeToken<ArrayList<ScoreBean>>(){}.getType();
        Gson gson = new Gson();
        sbl = gson.fromJson(data, listType); 
        return sbl;
    }
}
