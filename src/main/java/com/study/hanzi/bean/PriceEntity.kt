/*
 * Gson shape of the price list; each Price has an id and two prices.
 */
package com.study.hanzi.bean

class PriceEntity(val data: List<Price>?) {
    class Price(val afpId: Int, val afpPrice: Double, val afpOriginalPrice: Double)
}
