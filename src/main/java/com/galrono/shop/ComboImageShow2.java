package com.galrono.shop;

/**
 * 首页轮播广告点开的360全景：Main0传入的generalView360url是广告的entityId，与ComboImageShow一样显示。
 */
public class ComboImageShow2 extends ComboImageShow {
}
