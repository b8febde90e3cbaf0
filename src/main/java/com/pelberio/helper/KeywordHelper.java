package com.pelberio.helper;

import com.pelberio.bean.Keyword;

import java.util.List;

/**
 * Case-insensitive lookups of keywords by text.
 */
public class KeywordHelper {
    /**
     * Permet de retourner un mot clé (d'un index) à partir d'un mot clé string
     */
    public static Keyword getKeyword(String kwString, List<Keyword> lstKwObj)
    {
        Keyword existingKwFound=null;
        for(Keyword kw : lstKwObj)
        {
            if (kw!=null && kw.getText()!=null && kwString!=null && kwString.toUpperCase().equals(kw.getText().toUpperCase()))
            {
                existingKwFound = kw;
            }
        }
        return existingKwFound;
    }

    /**
     * Permet lister si un mot clé (d'un index) existe dans une liste d'index
     */
    public static boolean isKeywordInList(Keyword kwObj, List<Keyword> lstKwObj)
    {
        boolean isKeywordInList=false;
        for(Keyword kw : lstKwObj)
        {
            if (kw!=null && kwObj!=null && kwObj.getText()!= null && kw.getText()!= null && kwObj.getText().toUpperCase().equals(kw.getText().toUpperCase()))
            {
                isKeywordInList = true;
            }
        }
        return isKeywordInList;
    }

}
