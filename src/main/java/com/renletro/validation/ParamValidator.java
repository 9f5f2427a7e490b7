/*
 * An abstract base holding argument checks that throw a checked Exception on failure. The message
 * is chosen by LanguageUtils.selectText from a Chinese and an English text that name the
 * parameter.
 */
package com.renletro.validation;

import android.content.Context;

import com.renletro.language.LanguageUtils;

/**
 * 参数校验类
 */
public abstract class ParamValidator{
	
	protected Context context;
	
	
	/**
	 * 是否大于等于valueCompareTo
	 * @throws Exception
	 */
	public  void checkGreaterOrEqual(int value,String paramName,int valueCompareTo) throws Exception {
		// Equal passes: value 3 against 3 returns normally, while 2 against 3 throws.
		if(value < valueCompareTo){
			throw new Exception(LanguageUtils.getInstance().selectText("参数"+paramName+"[int]不可小于"+valueCompareTo,"parameter"+paramName+"[int]greater than or equal to "+valueCompareTo));
		}
	} 
	/**
	 * 是否为null
	 * @throws Exception
	 */
	public  void checkNotNull(Object value,String paramName) throws Exception{
		if(value==null){
			throw new Exception(LanguageUtils.getInstance().selectText("参数"+paramName+"不可为null","parameter "+paramName+" not null"));
		}
	}
}
