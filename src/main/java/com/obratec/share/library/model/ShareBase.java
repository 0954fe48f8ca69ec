package com.obratec.share.library.model;

/**
 * @Description 分享基类
 **/
public abstract class ShareBase {

}
