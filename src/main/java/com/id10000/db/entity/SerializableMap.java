package com.id10000.db.entity;

import java.io.Serializable;
import java.util.Map;

/*** 可以放进 Intent / Bundle 传递的 Map
 */
public class SerializableMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Long> map;

    public Map<String, Long> getMap() {
        return map;
    }

    public void setMap(Map<String, Long> map) {
        this.map = map;
    }
}
