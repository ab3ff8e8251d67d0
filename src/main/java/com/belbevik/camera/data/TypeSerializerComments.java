/*
 * ActiveAndroid serializer that keeps ArrayList fields in a String column. serialize stores the
 * list's toString, which wraps each element's own toString in brackets, separated by commas.
 * deserialize chooses one of six element bean types by checking marker substrings in a fixed
 * order. It then parses the whole text as a JSON array of that type with the shared Jackson
 * mapper.
 */
package com.belbevik.camera.data;

import com.activeandroid.serializer.TypeSerializer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.CommonBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.MessageBean;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.utils.JacksonMapper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 用于序列化以及反序列化ArrayList
 */
public class TypeSerializerComments extends TypeSerializer {

	@Override
	public Class<?> getDeserializedType() {
		return ArrayList.class;
	}

	@Override
	public Class<?> getSerializedType() {
		return String.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object serialize(Object data) {
		String result = null;
		if (data == null)
			return null;
		// Works for any element type, because only toString is called on the list.
		ArrayList<Object> comments = (ArrayList<Object>) data;
		result = comments.toString();
		return result;
	}

	@Override
	public Object deserialize(Object data) {
		// Remains null if parsing throws IOException, which is only printed.
		ArrayList<?> result = null;
		if (data == null) {
			return null;
		}
		String commentString = (String) data;
		try {
			// the element type is guessed from field names in the stored JSON
			if (commentString.contains("articleid")) {
				// The first matching marker wins, and contains also matches inside values. Text
				// holding both "articleid" and "distance" becomes CommentBean items, never
				// ContactBean.
				result = JacksonMapper.getInstance().readValue(commentString, new TypeReference<ArrayList<CommentBean>>() {});
			} else if (commentString.contains("distance")) {
				result = JacksonMapper.getInstance().readValue(commentString, new TypeReference<ArrayList<ContactBean>>() {});
			} else if (commentString.contains("uid")) {
				// Checked only after "articleid" and "distance", so text carrying "uid" together
				// with either of those never reaches this branch.
				result = JacksonMapper.getInstance().readValue(commentString, new TypeReference<ArrayList<PartnerBean>>() {});
			} else if (commentString.contains("thumbPath")) {
				result = JacksonMapper.getInstance().readValue(commentString, new TypeReference<ArrayList<PictureBean>>() {});
			} else if (commentString.contains("count")) {
				result = JacksonMapper.getInstance().readValue(commentString, new TypeReference<ArrayList<CommonBean>>() {});
			} else {
				// Fallback when no marker appears. This includes an empty list stored as "[]",
				// which parses to an empty MessageBean list.
				result = JacksonMapper.getInstance().readValue(commentString, new TypeReference<ArrayList<MessageBean>>() {});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

}
