/*
 * Generic page of results: a list, a keyed map of lists that starts empty, a page number
 * defaulting to 0, and a string that starts empty.
 */
package com.prileto.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultPage<T> implements Serializable{
    public List<T> resultLists;
    public Map<String,List<T>> resultMap = new HashMap<String,List<T>>();
    public long pagenum;
    public String firstLetter = "";
}
