/*
 * A DictionaryKeyValue backed by a LinkedHashMap, so its entries keep insertion order.
 */
package com.taltavik.platform;

import java.util.LinkedHashMap;

public class LinkedDictionaryKeyValue<K, V> extends DictionaryKeyValue<K, V>
{
	public LinkedDictionaryKeyValue()
	{
		map = new LinkedHashMap();
	}
}
