package com.taltavik.platform;

import java.util.LinkedHashMap;

public class LinkedDictionaryKeyValue<K, V> extends DictionaryKeyValue
{
	public LinkedDictionaryKeyValue()
	{
		map = new LinkedHashMap();
	}
}
