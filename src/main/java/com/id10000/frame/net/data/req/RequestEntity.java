/*
 * Contract for serializable request objects that turn themselves into a string-to-string parameter
 * map.
 */
package com.id10000.frame.net.data.req;

import java.io.Serializable;
import java.util.Map;

/**
 * 
 * 网路请求的实体类的公共父接口
 */
public interface RequestEntity extends Serializable {
	public Map<String, String> envelopSelf();

}
