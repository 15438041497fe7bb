/*
 * Gson shape of the QR code answer: data carries the image URL.
 */
package com.study.hanzi.bean

class ApplicationQRcodeEntity(val data: Data) {
    class Data(val wxQrcodeUrl: String)
}
