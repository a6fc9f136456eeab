package com.draradex.android.bean;

import java.io.Serializable;

/**
 * 类功能说明：所有数据类的基类，可在Intent与Bundle中传递
 */
public class BaseBean implements Serializable {
}
