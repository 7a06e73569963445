/*
 * Self-built card record with the same fields as the contact card, told apart only by its class.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 自建名片数据结构
 */
public class SelfBuiltCardModel extends ContactCardModel implements Serializable {
	private static final long serialVersionUID = 2540980515938936086L;
}
