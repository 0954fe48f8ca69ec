package com.obratec.share.library.bean;

/**
 * 分享内容实体类
 */

public abstract class ShareEntity {
}
