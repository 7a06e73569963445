/*
 * Serializable company record of ID, name and logo URL; unlike most IDs in these models,
 * mCompanyID defaults to 0.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 公司信息
 */
public class CompanyModel implements Serializable {
    private static final long serialVersionUID = 1811259586039621126L;
    public long mCompanyID = 0;
    public String mCompanyName = null;
    public String mLogoURL = null;
}
