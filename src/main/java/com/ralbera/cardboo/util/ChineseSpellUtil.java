/*
 * Turns a name into a string of uppercase initials with pinyin4j, and uses the first initial to
 * group a list of cards by letter. converterToFirstSpell maps each character above code 128 to the
 * first letter of its first pinyin reading and keeps other characters as they are. sortList runs
 * it on each card's mName, drops the card into one of 26 letter buckets or an "other" bucket, then
 * joins "other" first followed by A through Z. Cards keep their input order inside a bucket, so
 * names are grouped by first letter only, not fully sorted.
 */
package com.ralbera.cardboo.util;

import com.ralbera.cardboo.database.model.CardModel;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 从一个汉字字符串中获取拼音首字母（大写）
 */
public class ChineseSpellUtil {
        
    /**
     * 取汉字的首字母
     * @param chines 汉字
     * @return 返回大写的首字母串，多音字只取第一个读音的首字母，非汉字字符原样保留
     */
    public static String converterToFirstSpell(String chines){
        // The result is built up by string concatenation, one character per loop step.
        String pinyinName = "";  
        // A null argument throws NullPointerException here.
        char[] nameChar = chines.toCharArray();  
        if (nameChar == null) {
            return null;
        }
        // Lower case with no tone marks makes each reading start with a plain letter, e.g. 张 gives
        // "zhang", whose first character is 'z'.
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();  
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);  
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
        for (int i = 0; i < nameChar.length; i++) {  
        // Characters above code 128 are looked up as Chinese, and all others, 128 included, are
        // copied unchanged; e.g. "李A明" gives "l" + "A" + "m", then "LAM".
        if (nameChar[i] > 128) {  
            try {  
            	// A character with several readings returns several strings, and only the first is
            	// used; a non-Chinese character above 128 returns null and adds nothing.
            	String[] pinyinArray =  PinyinHelper.toHanyuPinyinStringArray(nameChar[i],defaultFormat);
                if(pinyinArray != null && pinyinArray.length>0){
                	pinyinName +=pinyinArray[0].charAt(0);
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {  
                // Thrown only for an invalid output format combination; the character is then
                // skipped and the loop goes on.
                e.printStackTrace();
            } 
        } else {  
            pinyinName += nameChar[i];  
        }  
       }  
        // Upper-casing at the end also raises kept ASCII letters, so "bob" becomes "BOB".
        return pinyinName.toUpperCase();  
    }
    
    public static List<CardModel> sortList(List<CardModel> mySourceDatas) {
        // A null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (mySourceDatas == null || mySourceDatas.size() < 1) {
            return null;
        }
        // Collects cards whose first initial is not A to Z, such as digits, symbols or empty
        // names; it then becomes the returned list, with the letter buckets appended.
        List<CardModel> list_other = new ArrayList<CardModel>();
        List<CardModel> list_a = new ArrayList<CardModel>();
        List<CardModel> list_b = new ArrayList<CardModel>();
        List<CardModel> list_c = new ArrayList<CardModel>();
        List<CardModel> list_d = new ArrayList<CardModel>();
        List<CardModel> list_e = new ArrayList<CardModel>();
        List<CardModel> list_f = new ArrayList<CardModel>();
        List<CardModel> list_g = new ArrayList<CardModel>();
        List<CardModel> list_h = new ArrayList<CardModel>();
        List<CardModel> list_i = new ArrayList<CardModel>();
        List<CardModel> list_j = new ArrayList<CardModel>();
        List<CardModel> list_k = new ArrayList<CardModel>();
        List<CardModel> list_l = new ArrayList<CardModel>();
        List<CardModel> list_m = new ArrayList<CardModel>();
        List<CardModel> list_n = new ArrayList<CardModel>();
        List<CardModel> list_o = new ArrayList<CardModel>();
        List<CardModel> list_p = new ArrayList<CardModel>();
        List<CardModel> list_q = new ArrayList<CardModel>();
        List<CardModel> list_r = new ArrayList<CardModel>();
        List<CardModel> list_s = new ArrayList<CardModel>();
        List<CardModel> list_t = new ArrayList<CardModel>();
        List<CardModel> list_u = new ArrayList<CardModel>();
        List<CardModel> list_v = new ArrayList<CardModel>();
        List<CardModel> list_w = new ArrayList<CardModel>();
        List<CardModel> list_x = new ArrayList<CardModel>();
        List<CardModel> list_y = new ArrayList<CardModel>();
        List<CardModel> list_z = new ArrayList<CardModel>();
        
        
        String mySpell = null;
        for (CardModel model : mySourceDatas) {
            // Each card's mName goes through converterToFirstSpell, so a null mName throws
            // NullPointerException.
            mySpell = converterToFirstSpell(model.mName);
            // Only the first initial decides the bucket; a one-character result is kept as is, and
            // an empty result stays empty and ends up in "other".
            if (mySpell != null && mySpell.length() > 1) {
                mySpell = mySpell.substring(0, 1);
            }
            // Each test compares against an exact uppercase letter, and the first match wins.
            if ("A".equals(mySpell) && list_a != null) {
                list_a.add(model);
            } else if ("B".equals(mySpell) && list_b != null) {
                list_b.add(model);
            }else if ("C".equals(mySpell) && list_c != null) {
                list_c.add(model);
            }else if ("D".equals(mySpell) && list_d != null) {
                list_d.add(model);
            }else if ("E".equals(mySpell) && list_e != null) {
                list_e.add(model);
            }else if ("F".equals(mySpell) && list_f != null) {
                list_f.add(model);
            }else if ("G".equals(mySpell) && list_g != null) {
                list_g.add(model);
            }else if ("H".equals(mySpell) && list_h != null) {
                list_h.add(model);
            }else if ("I".equals(mySpell) && list_i != null) {
                list_i.add(model);
            }else if ("J".equals(mySpell) && list_j != null) {
                list_j.add(model);
            }else if ("K".equals(mySpell) && list_k != null) {
                list_k.add(model);
            }else if ("L".equals(mySpell) && list_l != null) {
                list_l.add(model);
            }else if ("M".equals(mySpell) && list_m != null) {
                list_m.add(model);
            }else if ("N".equals(mySpell) && list_n != null) {
                list_n.add(model);
            }else if ("O".equals(mySpell) && list_o != null) {
                list_o.add(model);
            }else if ("P".equals(mySpell) && list_p != null) {
                list_p.add(model);
            }else if ("Q".equals(mySpell) && list_q != null) {
                list_q.add(model);
            }else if ("R".equals(mySpell) && list_r != null) {
                list_r.add(model);
            }else if ("S".equals(mySpell) && list_s != null) {
                list_s.add(model);
            }else if ("T".equals(mySpell) && list_t != null) {
                list_t.add(model);
            }else if ("U".equals(mySpell) && list_u != null) {
                list_u.add(model);
            }else if ("V".equals(mySpell) && list_v != null) {
                list_v.add(model);
            }else if ("W".equals(mySpell) && list_w != null) {
                list_w.add(model);
            }else if ("X".equals(mySpell) && list_x != null) {
                list_x.add(model);
            }else if ("Y".equals(mySpell) && list_y != null) {
                list_y.add(model);
            }else if ("Z".equals(mySpell) && list_z != null) {
                list_z.add(model);
            } else {
                // Anything not matching a single uppercase A to Z lands here, e.g. "1" from a name
                // starting with a digit.
                if (list_other != null) {
                    list_other.add(model);
                }
            }
        }
        // Buckets are appended in order A to Z after the "other" cards; e.g. names "Zoe", "1st"
        // and "安" come out as "1st", "安", "Zoe".
        if (list_a != null && list_other != null) {
            list_other.addAll(list_a);
        }
        if (list_b != null && list_other != null) {
            list_other.addAll(list_b);
        }
        if (list_c != null && list_other != null) {
            list_other.addAll(list_c);
        }
        if (list_d != null && list_other != null) {
            list_other.addAll(list_d);
        }
        if (list_e != null && list_other != null) {
            list_other.addAll(list_e);
        }
        if (list_f != null && list_other != null) {
            list_other.addAll(list_f);
        }
        if (list_g != null && list_other != null) {
            list_other.addAll(list_g);
        }
        if (list_h != null && list_other != null) {
            list_other.addAll(list_h);
        }
        if (list_i != null && list_other != null) {
            list_other.addAll(list_i);
        }
        if (list_j != null && list_other != null) {
            list_other.addAll(list_j);
        }
        if (list_k != null && list_other != null) {
            list_other.addAll(list_k);
        }
        if (list_l != null && list_other != null) {
            list_other.addAll(list_l);
        }
        if (list_m != null && list_other != null) {
            list_other.addAll(list_m);
        }
        if (list_n != null && list_other != null) {
            list_other.addAll(list_n);
        }
        if (list_o != null && list_other != null) {
            list_other.addAll(list_o);
        }
        if (list_p != null && list_other != null) {
            list_other.addAll(list_p);
        }
        if (list_q != null && list_other != null) {
            list_other.addAll(list_q);
        }
        if (list_r != null && list_other != null) {
            list_other.addAll(list_r);
        }
        if (list_s != null && list_other != null) {
            list_other.addAll(list_s);
        }
        if (list_t != null && list_other != null) {
            list_other.addAll(list_t);
        }
        if (list_u != null && list_other != null) {
            list_other.addAll(list_u);
        }
        if (list_v != null && list_other != null) {
            list_other.addAll(list_v);
        }
        if (list_w != null && list_other != null) {
            list_other.addAll(list_w);
        }
        if (list_x != null && list_other != null) {
            list_other.addAll(list_x);
        }
        if (list_y != null && list_other != null) {
            list_other.addAll(list_y);
        }
        if (list_z != null && list_other != null) {
            list_other.addAll(list_z);
        }
        // A new list is returned and the input list is not changed.
        return list_other;
    }
}
