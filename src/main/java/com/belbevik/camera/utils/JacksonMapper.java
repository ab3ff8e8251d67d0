/*
 * Lazily builds one shared Jackson ObjectMapper that ignores unknown JSON properties; the
 * synchronized getter keeps concurrent first calls from creating two.
 */
package com.belbevik.camera.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonMapper {
	private static ObjectMapper mapper;
	public static synchronized ObjectMapper getInstance(){
		if(mapper == null){
			mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		}
		return mapper;
	}
}
