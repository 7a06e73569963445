/*
 * Holds five counters, mValue_5 down to mValue_1, each starting at zero, for counts of customer
 * appraisals.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 客户评价个数
 */
public class AppraiseCountModel implements Serializable {
    private static final long serialVersionUID = 7573664562425468286L;
    public int mValue_5 = 0;
    public int mValue_4 = 0;
    public int mValue_3 = 0;
    public int mValue_2 = 0;
    public int mValue_1 = 0;
}
