/*
 * Holds one stored tab: its database id, zero until read back, and its url.
 */
package com.PelteTec.peltetec.model

class Tab() {
    var id = 0

    var url =""

    constructor(url:String):this(){
        this.url = url

    }
}
