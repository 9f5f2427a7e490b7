/*
 * Chooses between a Chinese and an English string using the device locale from the Context given
 * to init. An English locale picks the English text; Chinese and all other locales pick the
 * Chinese text. init must be called before selectText; without it detection fails and the Chinese
 * text is returned.
 */
package com.renletro.language;

import android.content.Context;

import com.renletro.log.Logger;

import java.util.Locale;

public class LanguageUtils {

    private static LanguageUtils instance;

    /**
     * Last detected code, 1 for Chinese or 2 for English; it stays 0 until a detection succeeds.
     */
    private int language;

    private Context context;

    private LanguageUtils(){

    }

    public static LanguageUtils getInstance(){
        synchronized (LanguageUtils.class){
            if(instance == null){
                instance = new LanguageUtils();
            }
        }
        return instance;
    }

    public void init(Context context){
        this.context = context;
    }

    // language 1:中文 2：英文
    private int detectLanguage(){
        try{
            Locale locale = context.getResources().getConfiguration().locale;
            String lang = locale.getLanguage().toString();
            if (lang.equals("zh")) {
                Logger.logInfo(getClass(), "当前系统语言为中文");
                language =  1;
            } else if (lang.equals("en")) {
                Logger.logInfo(getClass(), "The current system language is English");
                language = 2;
            } else {
                Logger.logInfo(getClass(), "当前系统语言为默认");
                language =  1;
            }
        }catch (NullPointerException e){
            Logger.logError(getClass(), "LanguageUtils未初始化，请先调用LanguageUtils.getInstanse().init(context);进行初始化");
        }
        return language;
    }

    // language 1:中文 2：英文
    // 传入语言资源，根据语言识别结果选择语言
    public String selectText(String cnText, String enText){
        String text = cnText;
        // Only code 2 switches to enText, so a locale of fr yields 1 and returns cnText.
        switch (detectLanguage()){
            case 2:
                text = enText;
                break;
            default:
        }
        return text;
    }

}
